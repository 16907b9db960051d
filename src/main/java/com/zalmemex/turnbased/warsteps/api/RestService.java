/*
 * Declares the game server's HTTP endpoints for Retrofit, which turns each method into a Call that
 * runs on the client built by RetrofitClient.from. Most methods return a MyResponse that pairs a
 * result type with ErrorApi. TokenAuthenticator reads getResult first and falls back to getError.
 * SingleResponseInterceptor reports every status as 200, so both successes and server errors
 * arrive as parsed bodies inside this wrapper.
 */
package com.zalmemex.turnbased.warsteps.api;

import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneOpenResponse;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneResponse;
import com.zalmemex.turnbased.warsteps.api.models.EmptyResponse;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.LaunchAppDto;
import com.zalmemex.turnbased.warsteps.api.models.LeadersResponse;
import com.zalmemex.turnbased.warsteps.api.models.LoginDto;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SignUpDto;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemBuyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemsDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemsResponse;
import com.zalmemex.turnbased.warsteps.api.models.user.EnterPromoResponse;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path here starts with a slash, so Retrofit resolves it against the host of the base URL
 * and drops any path the base URL carries.
 */
public interface RestService {

    /**
     * signin2 and signin post the same LoginDto to the same path and differ only in how the body
     * is decoded: signin2 into the result/error wrapper, signin into EmptyResponse.
     */
    @POST("/api/auth/signin")
    Call<MyResponse<JwtResponseModel, ErrorApi>> signin2(
            @retrofit2.http.Body LoginDto loginDto
    );

    @POST("/api/auth/signin")
    Call<EmptyResponse> signin(
            @retrofit2.http.Body LoginDto loginDto
    );

    @POST("/api/auth/signup")
    Call<MyResponse<JwtResponseModel, ErrorApi>> signUp(
            @retrofit2.http.Body SignUpDto signUpDto
    );

    @GET("/api/v1/logout")
    Call<MyResponse<SuccessDto, ErrorApi>> logout(
            @Query("refreshToken") String refreshToken,
            @Query("deviceId") String deviceId
    );

    /**
     * TokenAuthenticator calls this synchronously from inside an authentication retry. The refresh
     * token travels as a query parameter, not in the Authorization header.
     */
    @GET("/api/public/token/refresh")
    Call<MyResponse<JwtResponseModel, ErrorApi>> refreshToken(
            @Query("refreshToken") String refreshToken
    );

    @GET("/api/v1/user/info")
    Call<MyResponse<UserInfoModel, ErrorApi>> getUserInfo(
            @Query("clientVersionName") String clientVersionName
    );

    /**
     * isFromPush is sent as the text true or false.
     */
    @GET("/api/public/launchApp")
    Call<MyResponse<LaunchAppDto, ErrorApi>> launchApp(
            @Query("deviceId") String deviceId,
            @Query("isFromPush") boolean isFromPush
    );

    @GET("/api/public/countVisitApp")
    Call<MyResponse<SuccessDto, ErrorApi>> countVisitApp(
            @Query("deviceId") String deviceId,
            @Query("type") String type,
            @Query("lang") String lang
    );

    /**
     * Takes the same four parameters as sendDevicePushTokenAuthorized; the two differ only in
     * path, /api/public versus /api/v1.
     */
    @GET("/api/public/sendPushToken")
    Call<MyResponse<SuccessDto, ErrorApi>> sendDevicePushToken(
            @Query("deviceId") String deviceId,
            @Query("token") String token,
            @Query("type") String type,
            @Query("lang") String lang
    );

    @GET("/api/v1/sendPushToken")
    Call<MyResponse<SuccessDto, ErrorApi>> sendDevicePushTokenAuthorized(
            @Query("deviceId") String deviceId,
            @Query("token") String token,
            @Query("type") String type,
            @Query("lang") String lang
    );

    /**
     * Both ints and the score-type string go into the query exactly as given, and the client
     * checks none of their ranges.
     */
    @GET("/api/v1/users/leaders-board")
    Call<MyResponse<LeadersResponse, ErrorApi>> getLeadersBoard(
            @Query("firstResult") int firstResult,
            @Query("maxResults") int maxResults,
            @Query("leadersScoreType") String leadersScoreType
    );

    // Shop
    @POST("/api/v1/shop/get-items")
    Call<MyResponse<ShopItemsResponse, ErrorApi>> getShopItems(@retrofit2.http.Body ShopItemsDto shopItemsDto);

    @GET("/api/v1/shop/buy-item")
    Call<MyResponse<ShopItemBuyResponse, ErrorApi>> buyShopItem(@Query("itemName") String itemName);

    /**
     * soldierId is sent as a decimal int and skinShopItemName exactly as given, both in the query
     * string.
     */
    @GET("/api/v1/user/change-soldier-skin")
    Call<MyResponse<SuccessDto, ErrorApi>> changeSoldierSkin(@Query("soldierId") int soldierId,
                                                             @Query("skinShopItemName") String skinShopItemName);

    @GET("/api/v1/inventory/select-boost-item")
    Call<MyResponse<SuccessDto, ErrorApi>> selectBoostItem(@Query("itemName") String itemName);

    @GET("/api/v1/inventory/clear-boost-item")
    Call<MyResponse<SuccessDto, ErrorApi>> clearBoostItem(@Query("itemName") String itemName);

    @GET("/api/v1/sendPromoCode")
    Call<MyResponse<EnterPromoResponse, ErrorApi>> sendPromoCode(@Query("promoCode") String promoCode);

    /**
     * Takes no arguments, so the answer depends only on the server and on the Authorization header
     * that HeadersInterceptor adds when a token is set.
     */
    @GET("/api/v1/shop/getBoxFortuneChances")
    Call<MyResponse<BoxFortuneResponse, ErrorApi>> getBoxFortuneChances();

    @GET("/api/v1/shop/openBoxFortune")
    Call<MyResponse<BoxFortuneOpenResponse, ErrorApi>> openBoxFortune(@Query("clientTimestamp") long clientTimestamp);
}
