/*
 * Sends this device's push token to the backend and reports an app visit, both through the REST
 * service held by MainGameActivity. initPushToken reads the local player row and checks
 * authentication. It then sends the token to either the authorized or the anonymous endpoint. On a
 * response whose body carries a result, it writes the new token into the local database for that
 * player. countVisitApp only logs what comes back. Both requests are enqueued, so their callbacks
 * run after the method has returned; if the REST service is null, nothing is sent and an error is
 * logged.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationUtils {

    private final static String TAG = NotificationUtils.class.toString();

    public static void initPushToken(String newToken) {
        Gdx.app.log(TAG, "----------> initPushToken() token = " + newToken);
        DataProviderSQLite dataProviderSQLite = new DataProviderSQLite();
        // The player row is read before the request and captured as final so the callback can use
        // its id. The DataProviderSQLite instance is captured the same way.
        final PlayerModel playerModel = dataProviderSQLite.selectPlayer();
        AuthController authController = new AuthController();
        // Authentication is sampled once, here. A change in login state while the request is in
        // flight does not switch endpoints.
        boolean isAuthenticated = authController.isAuthenticated();
        Gdx.app.log(TAG, "----------> playerModel.token = " + playerModel.getPushToken());
        if (MainGameActivity.getRestService() != null) {
            if (isAuthenticated) {
                Gdx.app.log(TAG, "----------> send token AUTHENTICATED");
                MainGameActivity.getRestService().sendDevicePushTokenAuthorized(GameConstants.ANDROID_DEVICE_ID, newToken,
                        GameConstants.PUSH_TYPE, GameConstants.LANG)
                        .enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                            @Override
                            public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response) {
                                Gdx.app.log(TAG, "--------> onResponse() sendTokenAuthorized");
                                // The local token is updated only when both the body and its
                                // result are non-null. A response without a body, such as an error
                                // status, leaves the stored token unchanged.
                                if ((response.body() != null) && (response.body().getResult() != null)) {
                                    SuccessDto successDto = response.body().getResult();
                                    Gdx.app.log(TAG, "---------> successDto.status = " + successDto.getStatus());
                                    Gdx.app.log(TAG, "----------> dataProviderSQLite.updatePushToken() GameConstants.ANDROID_DEVICE_ID = " + GameConstants.ANDROID_DEVICE_ID);
                                    // The write happens inside the callback, after the server has
                                    // accepted the token, so the database never holds a token the
                                    // server rejected.
                                    dataProviderSQLite.updatePushToken(newToken, playerModel.getId());
                                }
                            }

                            @Override
                            public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                                // On a network failure only an error is logged; the stored token
                                // keeps its old value and there is no retry here.
                                Gdx.app.error(TAG, "--------> onFailure() sendToken");

                            }
                        });
            } else {
                Gdx.app.log(TAG, "----------> send token NOT authenticated");
                // Same flow as the authorized branch. Only the endpoint differs, and so does the
                // log text in onResponse.
                MainGameActivity.getRestService().sendDevicePushToken(GameConstants.ANDROID_DEVICE_ID, newToken,
                        GameConstants.PUSH_TYPE, GameConstants.LANG)
                        .enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                            @Override
                            public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response) {
                                Gdx.app.log(TAG, "--------> onResponse() sendToken");
                                if ((response.body() != null) && (response.body().getResult() != null)) {
                                    SuccessDto successDto = response.body().getResult();
                                    Gdx.app.log(TAG, "---------> successDto.status = " + successDto.getStatus());
                                    Gdx.app.log(TAG, "----------> dataProviderSQLite.updatePushToken() GameConstants.ANDROID_DEVICE_ID = " + GameConstants.ANDROID_DEVICE_ID);
                                    dataProviderSQLite.updatePushToken(newToken, playerModel.getId());
                                }
                            }

                            @Override
                            public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                                Gdx.app.error(TAG, "--------> onFailure() sendToken");
                            }
                        });
            }
        } else {
            Gdx.app.error(TAG, "-----------> error: MainGameActivity.getRestService() is null !!");
        }
    }

    /**
     * Fire-and-forget visit report: the result status is only logged, and nothing is stored
     * locally on success or failure.
     */
    public static void countVisitApp() {
        Gdx.app.log(TAG, "----------> countVisitApp()");
        if (MainGameActivity.getRestService() != null) {
            MainGameActivity.getRestService().countVisitApp(GameConstants.ANDROID_DEVICE_ID,
                    GameConstants.PUSH_TYPE, GameConstants.LANG)
                    .enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                        @Override
                        public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call,
                                               Response<MyResponse<SuccessDto, ErrorApi>> response) {
                            if (response.body() != null && response.body().getResult() != null) {
                                Gdx.app.log(TAG, "----------> response (countVisitApp): " + response.body().getResult().getStatus());
                            }
                        }

                        @Override
                        public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                            Gdx.app.log(TAG, "----------> onFailure (countVisitApp): " + t.getMessage());
                        }
                    });
        } else {
            Gdx.app.error(TAG, "-----------> error: MainGameActivity.getRestService() is null !");
        }
    }
}
