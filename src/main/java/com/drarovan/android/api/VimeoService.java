/*
 * Retrofit call fetching a JSON list of VimeoResponse for one video, whose id forms the path.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apiresponse.social.VimeoResponse;


import java.util.List;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface VimeoService {

    @GET("{video_id}.json")
    Call<List<VimeoResponse>> getVimeoVideos(@Path("video_id") String videoId);
}
