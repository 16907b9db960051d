/*
 * Adds the fixed headers every request carries and, when GameConstants.AUTH_TOKEN is set, a bearer
 * Authorization header. The token is read on each request, so a new token takes effect on the next
 * call without rebuilding the client.
 */
package com.zalmemex.turnbased.warsteps.api.interceptor;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        final HttpUrl rawHttpUrl = original.url();
        // Only scheme and host are kept, with port, path and query dropped, so requests to
        // different paths on one host share a single Referer value.
        final String baseUrl = String.format("%s://%s", rawHttpUrl.scheme(), rawHttpUrl.host());

        Gdx.app.log("HeadersInterceptor", "---------> intercept() url = " + rawHttpUrl + " | referer = " + baseUrl);

        if (GameConstants.AUTH_TOKEN != null) {
            Gdx.app.log("HeadersInterceptor", "---------> set request jwtToken");
        }

        // header replaces any earlier value of the same name, so these override whatever the
        // request already had; both language headers are fixed to LangUtils.LANG_SYMBOL_ENGLISH.
        Request.Builder requestBuilder = original.newBuilder()
                .header("Content-Type", "application/json")
                .header("Referer", baseUrl)
                .header("Accept-Language", LangUtils.LANG_SYMBOL_ENGLISH)
                .header("X-Client-Device-Language", LangUtils.LANG_SYMBOL_ENGLISH)
                .header("LimitRequestLine", "5000");

        if (GameConstants.AUTH_TOKEN != null) {
            // addHeader appends rather than replaces, so an Authorization header already on the
            // incoming request would stay beside this one.
            requestBuilder.addHeader("Authorization", "Bearer " + GameConstants.AUTH_TOKEN);
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
