/*
 * For GET and POST requests, rewrites the URL by stripping every query parameter while parsing
 * each one into a map. Keys with an ApiHelper type suffix become typed values. Other methods pass
 * through as an unchanged copy of the request. Malformed keys or values throw before the request
 * is sent.
 */
package com.zalmemex.turnbased.warsteps.api.interceptor;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.api.ApiHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    private static final String TAG = RequestInterceptor.class.toString();

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        switch (originalRequest.method()) {
            case "GET":
            case "POST": {
                final HttpUrl rawHttpUrl = originalRequest.url();
                final HttpUrl.Builder urlBuilder = rawHttpUrl.newBuilder();
                final Set<String> queryParameterNames = rawHttpUrl.queryParameterNames();
                final Map<String, Object> params = new HashMap<>();
                for (final String key : queryParameterNames) {
                    // Removal happens before the empty-key check, so a parameter with an empty
                    // name is still stripped. The loop reads names from the original URL, so
                    // removing them from the builder does not disturb it.
                    urlBuilder.removeAllQueryParameters(key);
                    if (key.isEmpty()) {
                        continue;
                    }
                    // Keys may carry a type suffix, e.g. "name:i" or "name:b"
                    final String[] splitKey = key.split(":");
                    if (splitKey.length == 1) {
                        Gdx.app.log(TAG, "params.put#1(" + key + ", " + rawHttpUrl.queryParameter(key));
                        // queryParameter returns the first value when a name repeats, and null
                        // when the parameter has no value.
                        params.put(key, rawHttpUrl.queryParameter(key));
                    } else if (splitKey.length == 2) {
                        switch (splitKey[1]) {
                            case ApiHelper.TYPE_BOOL: {
                                // Boolean.valueOf yields true only for "true" in any letter case,
                                // so "1", "yes" or a missing value all become false.
                                params.put(splitKey[0], Boolean.valueOf(rawHttpUrl.queryParameter(key)));
                                Gdx.app.log(TAG, "params.put#1(" + splitKey[0] + ", " + Boolean.valueOf(rawHttpUrl.queryParameter(key)));
                                break;
                            }
                            case ApiHelper.TYPE_INT: {
                                // Long.valueOf turns "7" into 7L but throws NumberFormatException
                                // for "7.5", for other non-numeric text and for a missing value.
                                params.put(splitKey[0], Long.valueOf(rawHttpUrl.queryParameter(key)));
                                Gdx.app.log(TAG, "params.put#1(" + splitKey[0] + ", " + Long.valueOf(rawHttpUrl.queryParameter(key)));
                                break;
                            }
                            default:
                                // Any suffix other than i or b, e.g. "name:s", is rejected.
                                throw new IllegalArgumentException("Incorrect data type");
                        }
                    } else {
                        // Keys with three or more parts, e.g. "a:b:c", are rejected.
                        throw new IllegalArgumentException("Unsupported request format");
                    }
                }
                // The new URL carries no query string at all.
                builder.url(urlBuilder.build());
                break;
            }
            default:
                break;
        }

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
