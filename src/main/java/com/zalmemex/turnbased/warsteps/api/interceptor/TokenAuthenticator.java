/*
 * Handles OkHttp authentication challenges by exchanging the stored refresh token for a new access
 * token. It saves the new token through AuthController and retries the failed request with the new
 * bearer header. With no stored model, no refresh token, no body or no result, it returns null and
 * OkHttp stops, delivering the original response. A 403 error from the refresh also logs the user
 * out.
 */
package com.zalmemex.turnbased.warsteps.api.interceptor;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import retrofit2.Call;

public class TokenAuthenticator implements Authenticator {

    private static final String TAG = TokenAuthenticator.class.toString();

    /**
     * Each authenticator owns its own AuthController, created along with the instance.
     */
    AuthController authController = new AuthController();

    @Override
    public @Nullable
    Request authenticate(@Nullable Route route, Response response) throws IOException {
        Gdx.app.log(TAG, "---------> authenticate()");
        JwtResponseModel jwtResponseModel = authController.getJwtTokenModel();
        if (jwtResponseModel != null) {
            if (jwtResponseModel.getRefreshToken() != null) {
                Gdx.app.log(TAG, "---------> jwtResponseModel.refreshToken is present");
                Call<MyResponse<JwtResponseModel, ErrorApi>> call = MainGameActivity.getRestService().refreshToken(jwtResponseModel.getRefreshToken());
                // execute runs the refresh synchronously and blocks the thread of the failing
                // call; an IOException from it propagates out and fails the original call.
                MyResponse<JwtResponseModel, ErrorApi> tokenResponse = call.execute().body();
                if (tokenResponse != null) {
                    if (tokenResponse.getResult() != null) {
                        JwtResponseModel newToken = tokenResponse.getResult();
                        // Only the access token and expiry are replaced, so the stored refresh
                        // token is kept and reused for the next refresh.
                        jwtResponseModel.setAccessToken(newToken.getAccessToken());
                        jwtResponseModel.setExpireDate(newToken.getExpireDate());
                        authController.saveJwtToken(jwtResponseModel);
                        // header replaces the old Authorization value on the copied request rather
                        // than adding a second one.
                        return response.request().newBuilder()
                                .header("Authorization", "Bearer " + tokenResponse.getResult().getAccessToken())
                                .build();
                    } else {
                        if (tokenResponse.getError() != null) {
                            Gdx.app.log(TAG, "--------> error.code = " + tokenResponse.getError().getCode() + " | error.msg = " + tokenResponse.getError().getMessage());
                            // Only code 403 logs the user out; any other error code just falls
                            // through to return null.
                            if (tokenResponse.getError().getCode() == 403) {
                                /**
                                 * Refresh was rejected, so the user is logged out
                                 */
                                AuthController.logoutWithError("Auth require!");
                            }
                        }
                    }
                } else {
                    Gdx.app.error(TAG, "---------> tokenResponse is null !");
                }
            } else {
                Gdx.app.error(TAG, "------> refresh token is null !!!!");
            }
        }
        Gdx.app.error(TAG, "-------> jwtResponseModel is null !");
        // Every failure path above ends here, not only a missing model, so this log line also
        // appears when the model existed.
        return null;
    }
}
