/*
 * Fetches the metadata list for a video id and hands it to a ValueCallback asynchronously. The
 * lazily created singleton builds one Retrofit service in its constructor. The base URL comes from
 * the drarovan.server system property when set, otherwise from a fixed Vimeo address.
 * clearInstance drops the singleton so the next getInstance builds a new client.
 */
package com.drarovan.android.api.service;

import com.drarovan.android.model.apiresponse.social.VimeoResponse;

import com.drarovan.android.network.callback.ValueCallback;
import com.drarovan.android.api.VimeoService;
import com.drarovan.android.api.base.BaseResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;

public class VimeoClient extends BaseResponseHandler {

    private VimeoService service;
    private static VimeoClient instance;

    private VimeoClient() {

        this.service = createResponse(VimeoService.class);
    }

    public static VimeoClient getInstance() {

        if (instance == null) {

            instance = new VimeoClient();
        }

        return instance;
    }

    /**
     * This is unrelated to the handler's private createResponse. It builds a fresh OkHttp client
     * and Retrofit instance on every call and returns a proxy implementing the given service
     * interface.
     */
    public static <S> S createResponse(Class<S> serviceClass) {

        Retrofit retrofit = buildRetrofit();

        return retrofit.create(serviceClass);
    }

    // Retrofit client for the public Vimeo video API, logging full request and response bodies.
    private static Retrofit buildRetrofit() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // At BODY level, the headers and full bodies of every request and response are logged.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Both read and connect wait up to two minutes before a call fails.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(interceptor)
                .build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("drarovan.server") != null
                        ? System.getProperty("drarovan.server") + "/api/v1/vimeo/" : " https://vimeo.com/api/v2/video/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public void loadVimeoVideos(String videoId, final ValueCallback<List<VimeoResponse>> callback) {

        Call<List<VimeoResponse>> call = service.getVimeoVideos(videoId);

        call.enqueue(new Callback<List<VimeoResponse>>() {


            @Override
            public void onResponse(Call<List<VimeoResponse>> call, Response<List<VimeoResponse>> response) {

                // Only exactly 200 passes. A non-200 reply and a transport failure deliver the
                // same message, so the callback cannot tell them apart.
                if (!isSuccess(response.code())) {

                    callback.onError("Sorry. Unexpected occurred. Please try again after sometime");

                } else {

                    callback.onResult(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<VimeoResponse>> call, Throwable t) {

                callback.onError("Sorry. Unexpected occurred. Please try again after sometime");
            }
        });

    }

    /**
     * This clears only the static field. A client already held elsewhere keeps its service and
     * still works.
     */
    public void clearInstance(){

        instance = null;
    }
}
