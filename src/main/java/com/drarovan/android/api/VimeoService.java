package com.drarovan.android.api;

import com.drarovan.android.model.apiresponse.social.VimeoResponse;

import e.b.s;

import java.util.List;

/**
 * Service with a single endpoint that returns a list, not a single object.
 */
public interface VimeoService {

    /**
     * The id is put into the path and followed by ".json", so a value of 123 requests "123.json".
     */
    @e.b.f(a = "{video_id}.json")
    e.b_2<List<VimeoResponse>> getVimeoVideos(@s(a = "video_id") String videoId);
}
