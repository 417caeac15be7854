/*
 * Builds Retrofit service proxies backed by an OkHttp client with a given SSL context, timeouts, a
 * header-adding interceptor and BASIC logging. create and createWithTimeout differ only in how
 * timeouts are set; both use a private builder that returns null when no SSL context is given.
 * Each call builds a new client and Retrofit instance, so no connection pool or client is shared
 * between services.
 */
package com.drarovan.android.network;

import com.drarovan.android.network2.SslConfig;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    private static String baseUrl = "https://www.app.example/api/v1/";
    /**
     * BASIC logs only the request and response lines, not headers or bodies, so the Authorization
     * value does not reach the log.
     */
    private static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BASIC;

    /**
     * The setting "drarovan.server" (a system property, e.g. "http://127.0.0.1:8080") replaces the
     * server when set; it is read each time a client is built.
     */
    private static String getBaseUrl() {
        String server = System.getProperty("drarovan.server");
        return server != null ? server + "/api/v1/" : baseUrl;
    }

    private static Retrofit createRetrofit(final Map<String, String> headers, SSLContext sslContext) {

        // No client is built without an SSL context; callers then call create on null.
        if(sslContext == null){
            return null;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(logLevel);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The trust manager comes from the SslConfig singleton rather than from the passed
        // sslContext.
        builder.sslSocketFactory(sslContext.getSocketFactory(), SslConfig.getInstance().getTrustManager());
        // Fixed timeouts: reads 1 minute, writes 2 minutes, connecting 3 minutes.
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(2, TimeUnit.MINUTES);
        builder.connectTimeout(3, TimeUnit.MINUTES);
        // Added before the logging interceptor, so the request passed on to logging and the
        // network already carries these headers.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // a too short authorization value is dropped instead of sent
                    if (header.getKey().equalsIgnoreCase("Authorization") && header.getValue()!= null && header.getValue().length() < 8) {
                        // removeHeader also strips any Authorization already set on the request,
                        // so a 5-character token means the request goes out with no Authorization
                        // at all.
                        requestBuilder.removeHeader(header.getKey());
                    } else {
                        // addHeader appends, so a header of the same name already on the request
                        // is kept and both are sent.
                        requestBuilder.addHeader(header.getKey(), header.getValue());
                    }
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        builder.addInterceptor(loggingInterceptor);
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Same as createRetrofit except that one timeout value, in minutes, is used for read, write
     * and connect; timeout 5 gives 5 minutes each, and 0 means no timeout in OkHttp.
     */
    private static Retrofit createRetrofitWithTimeout(final Map<String, String> headers, SSLContext sslContext, int timeout) {

        if(sslContext == null){
            return null;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(logLevel);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(sslContext.getSocketFactory(), SslConfig.getInstance().getTrustManager());
        builder.readTimeout(timeout, TimeUnit.MINUTES);
        builder.writeTimeout(timeout, TimeUnit.MINUTES);
        builder.connectTimeout(timeout, TimeUnit.MINUTES);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // a too short authorization value is dropped instead of sent
                    if (header.getKey().equalsIgnoreCase("Authorization") && header.getValue()!= null && header.getValue().length() < 8) {
                        requestBuilder.removeHeader(header.getKey());
                    } else {
                        requestBuilder.addHeader(header.getKey(), header.getValue());
                    }
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        builder.addInterceptor(loggingInterceptor);
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <S> S create(Class<S> serviceClass, Map<String, String> headers, SSLContext sslContext)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // With a null sslContext, createRetrofit returns null, so this throws NullPointerException
        // rather than one of the declared exceptions.
        return createRetrofit(headers, sslContext).create(serviceClass);
    }

    public static <S> S createWithTimeout(Class<S> serviceClass, Map<String, String> headers, SSLContext sslContext, int timeout)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        return createRetrofitWithTimeout(headers, sslContext, timeout).create(serviceClass);
    }
}
