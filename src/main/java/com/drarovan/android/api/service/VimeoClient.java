package com.drarovan.android.api.service;

import com.drarovan.android.model.apiresponse.social.VimeoResponse;

import com.drarovan.android.network.callback.ValueCallback;
import com.drarovan.android.api.VimeoService;
import com.drarovan.android.api.base.BaseResponseHandler;

import e.b_2;
import e.d_2;
import e.r;
import e.s;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.x;

/**
 * Singleton wrapper around the Vimeo service; the service proxy is created once, when the instance
 * is first built.
 */
public class VimeoClient extends BaseResponseHandler {

    private VimeoService service;
    private static VimeoClient instance;

    private VimeoClient() {

        this.service = createResponse(VimeoService.class);
    }

    /**
     * Lazy singleton with no locking, so two threads calling this at once can each build an
     * instance.
     */
    public static VimeoClient getInstance() {

        if (instance == null) {

            instance = new VimeoClient();
        }

        return instance;
    }

    public static <S> S createResponse(Class<S> serviceClass) {

        // Each call builds a new OkHttp client and Retrofit instance; callers that reuse the
        // result share one client.
        s retrofit = buildRetrofit();

        return retrofit.a(serviceClass);
    }

    // Retrofit client for the public Vimeo video API, logging full request and response bodies.
    private static s buildRetrofit() {

        okhttp3.a.a_2 interceptor = new okhttp3.a.a_2();
        // BODY level logs headers and full bodies of every request and response.
        interceptor.a(okhttp3.a.a_2.a_3.BODY);

        // Two minute timeouts on the builder calls here, so a stalled request can hold its
        // callback for up to that long.
        x okHttpClient = new x.a_2()
                .b(2, TimeUnit.MINUTES)
                .a(2, TimeUnit.MINUTES)
                .a(interceptor)
                .a();

        return new s.a_2()
                .a(" https://vimeo.com/api/v2/video/")
                .a(okHttpClient)
                .a(e.a.a.a_2.a())
                .a();
    }

    public void loadVimeoVideos(String videoId, final ValueCallback<List<VimeoResponse>> callback) {

        b_2<List<VimeoResponse>> call = service.getVimeoVideos(videoId);

        call.a(new d_2<List<VimeoResponse>>() {


            @Override
            public void a(b_2<List<VimeoResponse>> call, r<List<VimeoResponse>> response) {

                // Only HTTP 200 counts as success here; any other code, including other 2xx codes,
                // reaches onError.
                if (!isSuccess(response.a())) {

                    callback.onError("Sorry. Unexpected occurred. Please try again after sometime");

                } else {

                    // The list is passed on as read from the response body, so an empty or absent
                    // body is not turned into an error here.
                    callback.onResult(response.d());
                }
            }

            @Override
            public void a(b_2<List<VimeoResponse>> call, Throwable t) {

                callback.onError("Sorry. Unexpected occurred. Please try again after sometime");
            }
        });

    }

    /**
     * Only drops the static reference; the next getInstance builds a new client and service.
     */
    public void clearInstance(){

        instance = null;
    }
}
