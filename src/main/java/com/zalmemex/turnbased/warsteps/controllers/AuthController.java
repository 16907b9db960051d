/*
 * Handles sign-in, sign-up, app-launch reporting and the locally stored JWT. Sign-in and sign-up
 * send their request through the REST service from MainGameActivity. Each result then reaches
 * screens through a PublishSubject, which does not replay, so a subscriber must be attached before
 * the request is made. The token lives in SQLite through DataProviderSQLite and is mirrored into
 * the static GameConstants.AUTH_TOKEN. saveJwtToken sets both copies. cleanJwtToken and
 * logoutWithError clear both, after first firing a server logout with the stored refresh token;
 * logoutWithError also moves the game to another screen.
 */
package com.zalmemex.turnbased.warsteps.controllers;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.PauseMenu;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.LaunchAppDto;
import com.zalmemex.turnbased.warsteps.api.models.LoginDto;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SignUpDto;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import io.reactivex.rxjava3.subjects.PublishSubject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthController {

    private final static String TAG = AuthController.class.toString();
    /**
     * Every token read in this class goes to the SQLite store through this provider, so there is
     * no cached token in the controller. The static logoutWithError builds its own provider
     * instead of using this one.
     */
    DataProviderSQLite dataProviderSQLite;

    public PublishSubject<MyResponse<JwtResponseModel, ErrorApi>> getSiginSubject() {
        return siginSubject;
    }

    /**
     * Exposed both as a public field and through getSiginSubject; it receives one value per
     * sign-in call that either completes with a body or fails in transport.
     */
    public PublishSubject<MyResponse<JwtResponseModel, ErrorApi>> siginSubject;
    public PublishSubject<MyResponse<JwtResponseModel, ErrorApi>> signUpSubject;

    public PublishSubject<MyResponse<JwtResponseModel, ErrorApi>> getSignUpSubject() {
        return signUpSubject;
    }

    /**
     * The subjects are created per instance, so subscribers of one AuthController see only the
     * requests made through that same instance.
     */
    public AuthController() {
        dataProviderSQLite = new DataProviderSQLite();

        siginSubject = PublishSubject.create();
        signUpSubject = PublishSubject.create();
    }

    /**
     * Sends the login, password and device ID asynchronously and returns at once. The outcome
     * arrives only on siginSubject. Nothing is stored here; saveJwtToken is the method that stores
     * a token.
     */
    public void signinUser(String login, String password) {
        LoginDto dto = new LoginDto(login, password, GameConstants.ANDROID_DEVICE_ID);
        MainGameActivity.getRestService().signin2(dto).enqueue(new Callback<MyResponse<JwtResponseModel, ErrorApi>>() {
            @Override
            public void onResponse(Call<MyResponse<JwtResponseModel, ErrorApi>> call,
                                   Response<MyResponse<JwtResponseModel, ErrorApi>> response) {

                Gdx.app.log(TAG, "-----------> onResponse() #1 = " + response.code());
                // Retrofit leaves body() null for an HTTP error status. Such a response is only
                // logged, and subscribers receive nothing for this call.
                if (response.body() != null) {
                    Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                    siginSubject.onNext((MyResponse<JwtResponseModel, ErrorApi>) response.body());
                } else {
                    Gdx.app.error(TAG, "---------> response.body() is null !");
                }
            }

            @Override
            public void onFailure(Call<MyResponse<JwtResponseModel, ErrorApi>> call, Throwable t) {
                Gdx.app.error(TAG, "-----------> onFailure() t = " + t.getMessage() + " | " + t.toString());
                // A transport failure, such as no connection or an unreadable body, is turned into
                // a MyResponse built from two nulls and an ErrorApi with code 2 and the
                // throwable's message. Subscribers therefore see an error instead of no value.
                siginSubject.onNext(MyResponse.create(null, null, new ErrorApi(2, t.getMessage())));
            }
        });
    }

    /**
     * Follows the same flow as signinUser, but publishes to signUpSubject. The dto is sent exactly
     * as the caller built it, and no device ID is added here.
     */
    public void signUpUser(SignUpDto dto) {
        MainGameActivity.getRestService().signUp(dto).enqueue(new Callback<MyResponse<JwtResponseModel, ErrorApi>>() {
            @Override
            public void onResponse(Call<MyResponse<JwtResponseModel, ErrorApi>> call,
                                   Response<MyResponse<JwtResponseModel, ErrorApi>> response) {

                Gdx.app.log(TAG, "-----------> onResponse() #2 = " + response.code());
                if (response.body() != null) {
                    signUpSubject.onNext((MyResponse<JwtResponseModel, ErrorApi>) response.body());
                } else {
                    Gdx.app.error(TAG, "---------> response.body() is null !");
                }
            }

            @Override
            public void onFailure(Call<MyResponse<JwtResponseModel, ErrorApi>> call, Throwable t) {
                Gdx.app.error(TAG, "-----------> onFailure() t = " + t.getMessage() + " | " + t.toString());
                signUpSubject.onNext(MyResponse.create(null, null, new ErrorApi(2, t.getMessage())));
            }
        });
    }

    /**
     * Reports the app launch with the device ID and the push flag. The outcome is only logged:
     * nothing is published, stored or returned.
     */
    public void launchAppCall(boolean isFromPush) {

        Gdx.app.log(TAG, "---------> launchApp() isFromPush = " + isFromPush);
        MainGameActivity.getRestService().launchApp(GameConstants.ANDROID_DEVICE_ID, isFromPush)
                .enqueue(new Callback<MyResponse<LaunchAppDto, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<LaunchAppDto, ErrorApi>> call,
                                           Response<MyResponse<LaunchAppDto, ErrorApi>> response) {
                        // A null body falls through without any log line. When both a result and
                        // an error are present, the result branch is taken.
                        if (response.body() != null) {
                            if (response.body().getResult() != null) {
                                LaunchAppDto launchAppDto = response.body().getResult();
                                Gdx.app.log(TAG, "-----------> launchApp: success | " +
                                        "launchAppDto.isNeedToRefreshPushToken = " + launchAppDto.isNeedToRefreshPushToken());

                                launchAppDto.isNeedToRefreshPushToken();
                            } else if (response.body().getError() != null) {
                                Gdx.app.log(TAG, "----------> launchApp error: " + response.body().getError().getMessage());
                            } else {
                                Gdx.app.log(TAG, "---------> launchApp: unknown error");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MyResponse<LaunchAppDto, ErrorApi>> call, Throwable t) {
                        Gdx.app.log(TAG, "---------> launchApp onFailure()");
                    }
                });

    }

    /**
     * Only checks that a token row can be read. It does not look at expiry or contact the server.
     */
    public boolean isAuthenticated() {
        JwtResponseModel jwtToken = dataProviderSQLite.selectJwtToken();
        Gdx.app.log(TAG, "-------> isAuthenticated = " + (jwtToken != null));
        return jwtToken != null;
    }

    /**
     * Returns null when no token is stored, the same as the access token being null itself.
     */
    public String getJwtToken() {
        JwtResponseModel jwtToken = dataProviderSQLite.selectJwtToken();
        if (jwtToken != null) {
            return jwtToken.getAccessToken();
        } else {
            return null;
        }
    }

    public JwtResponseModel getJwtTokenModel() {
        return dataProviderSQLite.selectJwtToken();
    }

    /**
     * The refresh token must be read before deleteJwtToken removes the row. The logout request is
     * asynchronous, so the local token and AUTH_TOKEN are cleared at once, whatever the server
     * answers.
     */
    public void cleanJwtToken() {
        Gdx.app.log(TAG, "---------> cleanJwtToken()");
        JwtResponseModel jwtResponseModel = dataProviderSQLite.selectJwtToken();
        if (jwtResponseModel != null) {
            callLogout(jwtResponseModel.getRefreshToken());
        }
        dataProviderSQLite.deleteJwtToken();
        GameConstants.AUTH_TOKEN = null;
    }

    /**
     * Fire-and-forget: a success is only logged, and a failure or null body is dropped silently.
     * It is static so that logoutWithError can use it without an instance.
     */
    public static void callLogout(String refreshToken) {
        MainGameActivity.getRestService().logout(refreshToken, GameConstants.ANDROID_DEVICE_ID).enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
            @Override
            public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response) {
                if (response.body() != null && response.body().getResult() != null) {
                    Gdx.app.log(TAG, "---------> callLogout successful, status = " + response.body().getResult().getStatus());
                }
            }

            @Override
            public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
            }
        });
    }

    /**
     * Repeats the clearing steps of cleanJwtToken without needing an instance. It then posts the
     * screen change with postRunnable, so the change runs on the libGDX render thread on a later
     * frame.
     */
    public static void logoutWithError(String errorMsg) {
        Gdx.app.log(TAG, "---------> logoutWithError() errorMsg = " + errorMsg);

        DataProviderSQLite dataProviderSQLite = new DataProviderSQLite();

        JwtResponseModel jwtResponseModel = dataProviderSQLite.selectJwtToken();
        if (jwtResponseModel != null) {
            callLogout(jwtResponseModel.getRefreshToken());
        }
        dataProviderSQLite.deleteJwtToken();
        GameConstants.AUTH_TOKEN = null;

        Gdx.app.postRunnable(() -> {
            // During a level, the multiplayer session check runs first, then the loading menu is
            // shown. Otherwise the current screen is disposed before any new one: mobile opens the
            // registration activity, and other platforms load and then show the signing screen.
            if (GameConstants.IS_LEVEL_STARTED) {
                PauseMenu.checkMultiplayerSessionOpened();
                ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_MENU_SCREEN);
            } else {
                ScreenManager.getInstance().disposeCurrentScreen();
                if (GameConstants.IS_MOBILE_PLATFORM) {
                    MainGameActivity.openRegistrationActivity();
                } else {
                    ScreenManager.getInstance().loadSigningScreen();
                    ScreenManager.getInstance().showScreen(ScreenEnum.SIGNING_SCREEN);
                }
            }
        });
    }

    /**
     * Replaces the stored token first, then mirrors the access token into GameConstants.AUTH_TOKEN.
     * model must not be null.
     */
    public void saveJwtToken(final JwtResponseModel model) {
        dataProviderSQLite.deleteJwtToken();
        dataProviderSQLite.insertJwtToken(model);
        Gdx.app.log(TAG, "--------> saveJwtToken()");
        GameConstants.AUTH_TOKEN = model.getAccessToken();
    }
}
