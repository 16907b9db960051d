/*
 * Describes an API error as a numeric code, a message and an optional payload of type E, mapped to
 * JSON by Gson; MyResponse holds one under the error key. The constants give the code values,
 * which are -1 and then 1 through 29, plus two string tags for kinds of captcha.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class ErrorApi<E> {

    /**
     * The only negative code, kept apart from the numbered series that starts at 1.
     */
    public static final int SERVICE_IS_UNAVAILABLE = -1;

    public static final int ERROR_TRANSPORT = 1;
    public static final int ERROR_NORESULT = 2;
    public static final int ERROR_SIGN = 3;
    public static final int ERROR_PARAM_REQUIRE = 4;
    public static final int ERROR_PARAM_WRONG = 5;
    public static final int ERROR_WRONG_REQUEST = 6;
    public static final int ERROR_NOTFOUND = 7;
    public static final int ERROR_FORBIDDEN = 8;
    public static final int ERROR_AUTH_REQUIRE = 9;
    public static final int ERROR_METHOD_NOTFOUND = 10;
    public static final int ERROR_NEED_MORE_DATA = 11;
    public static final int ERROR_NEED_FILE = 12;
    public static final int ERROR_ANNOUNCEMENT_REQUIRE = 13;
    public static final int ERROR_REFERER_REQUIRE = 14;
    public static final int ERROR_USER_ERROR = 15;
    public static final int ERROR_INTERNAL_ERROR = 16;
    public static final int ERROR_SERVICE_UNAVAILABLE = 17;
    public static final int ERROR_VERSION_CHECK = 18;

    /**
     * From 19 on the codes are declared as Integer rather than int, matching the type of the code
     * field and getCode.
     */
    public static final Integer ERROR_CAPTCHA_REQUIRE = 19;
    public static final Integer ERROR_USERNAME_EXIST = 20;
    public static final Integer ERROR_EMAIL_EXIST = 21;
    public static final Integer ERROR_NAME_EXIST = 22;
    public static final Integer ERROR_NOT_ENOUGH_MONEY = 23;
    public static final Integer ERROR_ITEM_NOT_FOUND = 24;
    public static final Integer ERROR_ITEM_BOOST_ALREADY_SELECTED = 25;

    public static final Integer ERROR_UNKNOWN = 26;
    public static final Integer ERROR_UPDATE_CLIENT = 27;
    public static final Integer ERROR_WRONG_REFERRAL_CODE = 28;
    public static final Integer ERROR_REFERRAL_CODE_EXPIRED = 29;

    /**
     * String values that tell an image captcha from a recaptcha; they are separate from the
     * numeric codes.
     */
    public static final String CAPTCHA_REQUIRE = "image";
    public static final String RECAPTCHA_REQUIRE = "recaptcha";

    /**
     * Boxed, so a JSON error without a code leaves it null; check for null before unboxing it into
     * an int.
     */
    @SerializedName("code")
    Integer code;

    @SerializedName("message")
    String message;

    /**
     * Null when the JSON has no data key or when the two-argument constructor is used.
     */
    @Nullable
    @SerializedName("data")
    private E data;

    public ErrorApi(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorApi(Integer code, String message, E data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Leaves every field null, to be filled by deserialisation or the setters.
     */
    public ErrorApi() {
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(@Nullable E data) {
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public E getData() {
        return data;
    }


}
