/*
 * Fetches the fortune box chances and opens a box through the shared REST service. Each non-null
 * response body is pushed on its own PublishSubject. Transport failures and null bodies (for
 * example HTTP error statuses) publish nothing, so a subscriber gets no value for those calls.
 * Subscribers have to be attached before the request, because a PublishSubject does not replay
 * earlier values.
 */
package com.zalmemex.turnbased.warsteps.controllers;

import com.badlogic.gdx.utils.TimeUtils;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneOpenResponse;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneResponse;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;

import io.reactivex.rxjava3.subjects.PublishSubject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoxFortuneController {

    private final static String TAG = BoxFortuneController.class.toString();

    /**
     * Carries the chances list returned by requestGetBoxFortuneItems, one value per successful
     * call.
     */
    PublishSubject<MyResponse<BoxFortuneResponse, ErrorApi>> boxFortuneResponseSubject;

    public PublishSubject<MyResponse<BoxFortuneResponse, ErrorApi>> getBoxFortuneResponseSubject() {
        return boxFortuneResponseSubject;
    }

    /**
     * Carries the outcome of requestOpenBoxFortune. Whether the body holds a result or an ErrorApi
     * is left to the subscriber.
     */
    PublishSubject<MyResponse<BoxFortuneOpenResponse, ErrorApi>> openBoxFortuneSubject;

    public PublishSubject<MyResponse<BoxFortuneOpenResponse, ErrorApi>> getOpenBoxFortuneSubject() {
        return openBoxFortuneSubject;
    }

    public BoxFortuneController() {
        boxFortuneResponseSubject = PublishSubject.create();
        openBoxFortuneSubject = PublishSubject.create();
    }

    /**
     * Takes no arguments and returns immediately; the body arrives later on
     * boxFortuneResponseSubject.
     */
    public void requestGetBoxFortuneItems() {
        MainGameActivity.getRestService().getBoxFortuneChances().enqueue(new Callback<MyResponse<BoxFortuneResponse, ErrorApi>>() {
            @Override
            public void onResponse(Call<MyResponse<BoxFortuneResponse, ErrorApi>> call, Response<MyResponse<BoxFortuneResponse, ErrorApi>> response) {
                if (response.body() != null) {
                    boxFortuneResponseSubject.onNext(response.body());
                }
            }

            // A failure is swallowed, with no log and no emission.
            @Override
            public void onFailure(Call<MyResponse<BoxFortuneResponse, ErrorApi>> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the current epoch time in milliseconds from TimeUtils.millis() with the open request.
     * Each call therefore carries a different value.
     */
    public void requestOpenBoxFortune() {
        MainGameActivity.getRestService().openBoxFortune(TimeUtils.millis()).enqueue(new Callback<MyResponse<BoxFortuneOpenResponse, ErrorApi>>() {
            @Override
            public void onResponse(Call<MyResponse<BoxFortuneOpenResponse, ErrorApi>> call, Response<MyResponse<BoxFortuneOpenResponse, ErrorApi>> response) {
                if (response.body() != null) {
                    openBoxFortuneSubject.onNext(response.body());
                }
            }

            @Override
            public void onFailure(Call<MyResponse<BoxFortuneOpenResponse, ErrorApi>> call, Throwable t) {
            }
        });
    }

}
