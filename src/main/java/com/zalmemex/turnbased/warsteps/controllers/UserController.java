/*
 * Requests a user's profile info, a page of the leaderboard and a change of soldier skin through
 * the shared REST service. Each method returns at once, and a non-null response body is published
 * later on the matching PublishSubject. A transport failure is ignored, and a null body (for
 * example an HTTP error status) is only logged; in both cases subscribers receive nothing for that
 * call. Subscribers must be attached through the getters before a request is made, since a
 * PublishSubject delivers only values sent after subscription.
 */
package com.zalmemex.turnbased.warsteps.controllers;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.LeadersResponse;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;
import com.zalmemex.turnbased.warsteps.utils.LeadersScoreType;

import io.reactivex.rxjava3.subjects.PublishSubject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserController {

    private final static String TAG = UserController.class.toString();

    DataProviderSQLite dataProviderSQLite;

    /**
     * One subject per request kind, created in the constructor and never completed.
     */
    PublishSubject<MyResponse<UserInfoModel, ErrorApi>> userInfoSubject;
    PublishSubject<MyResponse<LeadersResponse, ErrorApi>> leadersBoardSubject;
    PublishSubject<MyResponse<SuccessDto, ErrorApi>> changeSkinSubject;


    public PublishSubject<MyResponse<UserInfoModel, ErrorApi>> getUserInfoSubject() {
        return userInfoSubject;
    }

    public PublishSubject<MyResponse<LeadersResponse, ErrorApi>> getLeadersBoardSubject() {
        return leadersBoardSubject;
    }

    public PublishSubject<MyResponse<SuccessDto, ErrorApi>> getChangeSkinSubject() {
        return changeSkinSubject;
    }

    public UserController() {
        dataProviderSQLite = new DataProviderSQLite();

        userInfoSubject = PublishSubject.create();
        leadersBoardSubject = PublishSubject.create();
        changeSkinSubject = PublishSubject.create();
    }

    /**
     * The userId is passed unchanged to the service; the outcome appears only on userInfoSubject.
     */
    public void requestUserInfo(String userId) {
        MainGameActivity.getRestService().getUserInfo(userId).
                enqueue(new Callback<MyResponse<UserInfoModel, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<UserInfoModel, ErrorApi>> call,
                                           Response<MyResponse<UserInfoModel, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> onResponse() requestUserInfo = " + response.code());
                        if (response.body() != null) {
                            Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                            userInfoSubject.onNext((MyResponse<UserInfoModel, ErrorApi>) response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    // Empty handler: a failed request produces no log and no emission.
                    @Override
                    public void onFailure(Call<MyResponse<UserInfoModel, ErrorApi>> call, Throwable t) {

                    }
                });
    }

    /**
     * page and size are forwarded without range checks, and type is sent as its toString() text.
     * For example, page 0 with size 20 asks the server for that page of 20 entries.
     */
    public void requestLeadersBoard(int page, int size, LeadersScoreType type) {
        MainGameActivity.getRestService().getLeadersBoard(page, size, type.toString()).
                enqueue(new Callback<MyResponse<LeadersResponse, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<LeadersResponse, ErrorApi>> call,
                                           Response<MyResponse<LeadersResponse, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> onResponse() requestLeadersBoard = " + response.code());
                        if (response.body() != null) {
                            Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                            leadersBoardSubject.onNext((MyResponse<LeadersResponse, ErrorApi>) response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    // A transport failure is swallowed, so leadersBoardSubject stays silent for
                    // this request.
                    @Override
                    public void onFailure(Call<MyResponse<LeadersResponse, ErrorApi>> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends the skin slot index and skin ID as given. Success or a server error arrives as the
     * published body on changeSkinSubject.
     */
    public void requestChangeSoldierSkin(int skinTypeIndex, String skinId) {
        MainGameActivity.getRestService().changeSoldierSkin(skinTypeIndex, skinId).
                enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call,
                                           Response<MyResponse<SuccessDto, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> onResponse() requestChangeSoldierSkin = " + response.code());
                        if (response.body() != null) {
                            Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                            changeSkinSubject.onNext((MyResponse<SuccessDto, ErrorApi>) response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    // No emission on failure, so callers waiting for changeSkinSubject get no
                    // value.
                    @Override
                    public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {

                    }
                });
    }

}
