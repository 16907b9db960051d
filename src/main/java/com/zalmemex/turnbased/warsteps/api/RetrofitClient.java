/*
 * Builds a Retrofit instance for a base URL. It wires OkHttp with the header and response
 * interceptors, the timeouts, token refresh on authentication challenges and, when the SDK version
 * is below 25, a custom TLS trust setup. Each call to from builds a fresh client and Retrofit and
 * records the URL in hostUrl. The returned Retrofit is what turns RestService declarations into
 * live calls, with Gson decoding the bodies.
 */
package com.zalmemex.turnbased.warsteps.api;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.interceptor.HeadersInterceptor;
import com.zalmemex.turnbased.warsteps.api.interceptor.SingleResponseInterceptor;
import com.zalmemex.turnbased.warsteps.api.interceptor.TokenAuthenticator;
import com.zalmemex.turnbased.warsteps.utils.TrustManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static String hostUrl;
    private static final String TAG = RetrofitClient.class.toString();
    private static Retrofit retrofit = null;

    /**
     * Holds six location-related keys in a list built by double-brace initialisation, which
     * creates an anonymous ArrayList subclass.
     */
    private static final ArrayList<String> arrayOfKeysToAvoid = new ArrayList<String>(){{
        add("country");
        add("country_top");
        add("region_top");
        add("region");
        add("city_top");
        add("city");
    }};

    public static Retrofit from(String baseUrl) {
        hostUrl = baseUrl;

        // retryOnConnectionFailure lets OkHttp retry a request on its own after connection
        // problems such as a stale pooled connection.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().retryOnConnectionFailure(true);

        // Application interceptors run in the order they are added. HeadersInterceptor sets
        // headers before SingleResponseInterceptor sees the request, and the 200-rewritten
        // response passes back out through HeadersInterceptor. The 360 s callTimeout bounds the
        // whole call, including retries and the authenticator's follow-up; the connect, read and
        // write limits apply to each stage.
        okHttpClientBuilder
                .addInterceptor(new HeadersInterceptor())
                .addInterceptor(new SingleResponseInterceptor())
                .callTimeout(360, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS) // connect timeout
                .readTimeout(60, TimeUnit.SECONDS) // socket timeout
                .writeTimeout(60, TimeUnit.SECONDS)
                .authenticator(new TokenAuthenticator());

        Gdx.app.log(TAG, "--------> MainGameActivity.getSdkVersion() = " + MainGameActivity.getSdkVersion());
        // Below SDK version 25 the socket factory is built from TrustManager's factory; from 25
        // up, OkHttp's default trust setup is used.
        if (MainGameActivity.getSdkVersion() < 25) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManager.getTrustManagerFactory();
                SSLContext context = SSLContext.getInstance("TLS");
                // A null key manager array means no client certificate is offered, and a null
                // SecureRandom leaves the default randomness source.
                context.init(null, trustManagerFactory.getTrustManagers(), null);
                // Only the first trust manager is used, and it must be an X509TrustManager or the
                // cast throws ClassCastException.
                okHttpClientBuilder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
            } catch (NoSuchAlgorithmException e) {
                // Each checked setup exception is wrapped in a RuntimeException, so from declares
                // none and any failure aborts building the client.
                throw new RuntimeException(e);
            } catch (KeyStoreException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (CertificateException e) {
                throw new RuntimeException(e);
            } catch (KeyManagementException e) {
                throw new RuntimeException(e);
            }
        }

        OkHttpClient client = okHttpClientBuilder.build();

        // Lenient Gson accepts slightly malformed JSON, such as unquoted names or single-quoted
        // strings, instead of throwing.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // Retrofit.Builder throws for a base URL it cannot parse, or one whose path does not end
        // in a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }
}
