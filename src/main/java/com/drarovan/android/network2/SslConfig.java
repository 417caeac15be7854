/*
 * Builds the TLS pieces an HTTP client needs to accept the server only against one bundled
 * certificate. createSslContext parses that certificate from a raw resource into an in-memory key
 * store and makes a TLS context whose trust managers are built from that store alone. It also
 * records the first trust manager for getTrustManager, which returns null until a successful call.
 * The hostname verifier delegates to the platform default.
 */
package com.drarovan.android.network2;

import android.content.Context;

import com.drarovan.android.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslConfig {

    private static SslConfig instance;
    private final String password = "<keystore-password>";
    /**
     * This is set only by a successful createSslContext. A later failed call leaves the earlier
     * value in place.
     */
    private X509TrustManager trustManager;

    private SslConfig() {

    }

    public static SslConfig getInstance() {

        if (instance == null) {

            instance = new SslConfig();
        }

        return instance;
    }

    // Builds a TLS context that trusts only the certificate bundled in the raw resources; null on failure.
    public SSLContext createSslContext(Context context) {

        SSLContext sslContext = null;

        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate ca;
            try (InputStream ca_live = context.getResources().openRawResource(R.raw.ed5887f8c4aba20a)) {

                ca = cf.generateCertificate(ca_live);
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, into which the single
            // certificate is added under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            tmf.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            // The first element of the default factory's trust managers is cast to
            // X509TrustManager for use with the socket factory.
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

        } catch (Exception e) {

            // Any failure returns null, for example a missing resource or an unparsable
            // certificate, so callers must check the result before using it.
            return null;
        }


        return sslContext;
    }

    // The trust manager of the last context built, which an HTTP client needs beside its socket factory.
    public X509TrustManager getTrustManager() {

        return trustManager;
    }

    public HostnameVerifier createHostnameVerifier() {

        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {

                // The default verifier is looked up on every call, so a later change to it takes
                // effect here.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
