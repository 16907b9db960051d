/*
 * Reads each response body into a string and logs it with the status, then hands back a rebuilt
 * response whose status is set to 200.
 */
package com.zalmemex.turnbased.warsteps.api.interceptor;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SingleResponseInterceptor implements Interceptor {

    private static final String TAG = SingleResponseInterceptor.class.toString();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        String commandString = "";
        MediaType mediaType = null;

        ResponseBody body = response.body();
        int responseCode = response.code();
        if (body != null) {
            // string() reads the whole body into memory and closes it, so the body has to be
            // recreated below before Retrofit can read it.
            commandString = body.string();
            Gdx.app.log(TAG, " ---------------------- body.string = -----------------------");
            Gdx.app.log(TAG, commandString);
            Gdx.app.log(TAG, "-------------------------------------------------------------");
            Gdx.app.log(TAG, "---------> responseCode = " + responseCode);
            mediaType = body.contentType();
        }

        Gdx.app.log(TAG, "-----------> commandString = " + commandString);
        // Rebuild the consumed body and always report HTTP 200
        ResponseBody newBody = ResponseBody.create(mediaType, commandString);
        return response.newBuilder().body(newBody).code(200).build();
    }
}
