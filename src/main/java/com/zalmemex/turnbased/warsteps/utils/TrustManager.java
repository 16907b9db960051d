package com.zalmemex.turnbased.warsteps.utils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManagerFactory;

/**
 * Trust managers for the REST client's TLS on old Android versions (RetrofitClient uses this only
 * below SDK 25).
 */
public class TrustManager {

    /**
     * Builds the factory on the platform's default trust store (a null KeyStore), so the server's
     * certificate is checked against the system's CAs. The first manager it gives is an
     * X509TrustManager. The IO and certificate exceptions are declared because RetrofitClient
     * catches them.
     */
    public static TrustManagerFactory getTrustManagerFactory() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        return trustManagerFactory;
    }
}
