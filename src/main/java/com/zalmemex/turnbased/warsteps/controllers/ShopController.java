/*
 * Wraps the shop REST calls: listing items by type and names, buying an item, clearing a boost
 * item and redeeming a promo code. Each method starts an asynchronous request and returns at once;
 * a non-null response body is published on the matching PublishSubject. Of the four calls, only
 * clearBoostItem also publishes when the request fails in transport. The other three only log a
 * failure or ignore it, leaving their subscribers without a value. Because the subjects do not
 * replay, a screen must subscribe through the getters before calling a request method.
 */
package com.zalmemex.turnbased.warsteps.controllers;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemBuyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemsDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemsResponse;
import com.zalmemex.turnbased.warsteps.api.models.user.EnterPromoResponse;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopController {

    private final static String TAG = ShopController.class.toString();

    DataProviderSQLite dataProviderSQLite;

    /**
     * Each subject is created once in the constructor and is never completed, so subscriptions
     * stay open until the subscriber disposes them.
     */
    PublishSubject<MyResponse<ShopItemsResponse, ErrorApi>> shopItemsSubject;
    PublishSubject<MyResponse<ShopItemBuyResponse, ErrorApi>> itemBuySubject;
    PublishSubject<MyResponse<SuccessDto, ErrorApi>> clearBoostItemSubject;
    PublishSubject<MyResponse<EnterPromoResponse, ErrorApi>> enterPromoSubject;


    public PublishSubject<MyResponse<ShopItemsResponse, ErrorApi>> getShopItemsSubject() {
        return shopItemsSubject;
    }

    public PublishSubject<MyResponse<ShopItemBuyResponse, ErrorApi>> getItemBuySubject() {
        return itemBuySubject;
    }

    public PublishSubject<MyResponse<SuccessDto, ErrorApi>> getClearBoostItemSubject() {
        return clearBoostItemSubject;
    }

    public PublishSubject<MyResponse<EnterPromoResponse, ErrorApi>> getEnterPromoSubject() {
        return enterPromoSubject;
    }

    public ShopController() {
        dataProviderSQLite = new DataProviderSQLite();

        shopItemsSubject = PublishSubject.create();
        itemBuySubject = PublishSubject.create();
        clearBoostItemSubject = PublishSubject.create();
        enterPromoSubject = PublishSubject.create();
    }

    /**
     * The type and the item names are packed into one ShopItemsDto and sent as given. An empty or
     * null list is not checked here.
     */
    public void requestShopItems(String type, ArrayList<String> items) {
        ShopItemsDto dto = new ShopItemsDto(type, items);
        MainGameActivity.getRestService().getShopItems(dto).
                enqueue(new Callback<MyResponse<ShopItemsResponse, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<ShopItemsResponse, ErrorApi>> call,
                                           Response<MyResponse<ShopItemsResponse, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> onResponse() requestShopItems = " + response.code());
                        // Retrofit leaves body() null for an HTTP error status, so such a response
                        // is only logged and shopItemsSubject gets nothing.
                        if (response.body() != null) {
                            Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                            shopItemsSubject.onNext((MyResponse<ShopItemsResponse, ErrorApi>) response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    // A transport failure is dropped without logging or emitting, so a screen
                    // waiting on shopItemsSubject receives nothing for this call.
                    @Override
                    public void onFailure(Call<MyResponse<ShopItemsResponse, ErrorApi>> call, Throwable t) {

                    }
                });
    }

    /**
     * Only the item's name is sent. shopItem must be non-null, because getName() runs before the
     * request is made.
     */
    public void buyItem(ShopItem shopItem) {
        MainGameActivity.getRestService().buyShopItem(shopItem.getName()).
                enqueue(new Callback<MyResponse<ShopItemBuyResponse, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<ShopItemBuyResponse, ErrorApi>> call,
                                           Response<MyResponse<ShopItemBuyResponse, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> onResponse() buyItem = " + response.code());
                        if (response.body() != null) {
                            Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                            itemBuySubject.onNext((MyResponse<ShopItemBuyResponse, ErrorApi>) response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    // A failure is logged only. Unlike clearBoostItem, no error value is pushed to
                    // itemBuySubject.
                    @Override
                    public void onFailure(Call<MyResponse<ShopItemBuyResponse, ErrorApi>> call, Throwable t) {
                        Gdx.app.error(TAG, "----------> buyItem() onFailure() t.msg = " + t.getMessage());
                    }
                });
    }

    /**
     * Same pattern as buyItem, keyed by name. The body is published whether it carries a result or
     * an error; a failure is published as an error.
     */
    public void clearBoostItem(String name) {
        MainGameActivity.getRestService().clearBoostItem(name).
                enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call,
                                           Response<MyResponse<SuccessDto, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> onResponse() clearBoostItem = " + response.code());
                        // A null body is only logged, so unlike a transport failure it publishes
                        // nothing to clearBoostItemSubject.
                        if (response.body() != null) {
                            Gdx.app.log(TAG, "-----------> response = " + response.body().getResult());
                            clearBoostItemSubject.onNext((MyResponse<SuccessDto, ErrorApi>) response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    @Override
                    public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                        Gdx.app.error(TAG, "----------> clearBoostItem() onFailure() t.msg = " + t.getMessage());
                        clearBoostItemSubject.onNext(MyResponse.create(null, null, new ErrorApi(2, t.getMessage())));
                    }
                });
    }

    /**
     * Sends the code string unchanged. The reply arrives on enterPromoSubject only when a body is
     * present.
     */
    public void sendPromoCode(String code) {
        MainGameActivity.getRestService().sendPromoCode(code).
                enqueue(new Callback<MyResponse<EnterPromoResponse, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<EnterPromoResponse, ErrorApi>> call,
                                           Response<MyResponse<EnterPromoResponse, ErrorApi>> response) {

                        Gdx.app.log(TAG, "-----------> enterPromoCode() clearBoostItem = " + response.code());
                        if (response.body() != null) {
                            enterPromoSubject.onNext(response.body());
                        } else {
                            Gdx.app.error(TAG, "---------> response.body() is null !");
                        }
                    }

                    // A failure is logged only, so a screen waiting on enterPromoSubject gets no
                    // value.
                    @Override
                    public void onFailure(Call<MyResponse<EnterPromoResponse, ErrorApi>> call, Throwable t) {
                        Gdx.app.error(TAG, "----------> enterPromoCode() onFailure() t.msg = " + t.getMessage());
                    }
                });
    }

}
