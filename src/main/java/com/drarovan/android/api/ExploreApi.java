/*
 * Declares explore and brand endpoints for Retrofit: category and brand listings, brand detail and
 * follow state. Follow and unfollow are both PUTs that carry a raw HashMap and return
 * FollowResponse.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apiresponse.explore.BrandDetailResponse;
import com.drarovan.android.model.apiresponse.explore.BrandResponse;
import com.drarovan.android.model.apiresponse.explore.CategoryBrandResponse;
import com.drarovan.android.model.apiresponse.explore.ExploreResponse;
import com.drarovan.android.model.apiresponse.explore.FollowResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ExploreApi {

    @GET("explore")
    Call<ExploreResponse> getExplore();

    @GET("explore/{categoryId}")
    Call<BrandResponse> getBrandsInCategory(@Path("categoryId") String categoryId);

    /**
     * The raw HashMap is serialized by the configured converter as-is, with no compile-time check
     * of keys or values.
     */
    @PUT("brands/follow")
    Call<FollowResponse> followBrand(@Body HashMap hashMap);

    @GET("brands/follow")
    Call<BrandResponse> getFollowedBrands();

    @GET("brands/{brand_id}/info")
    Call<BrandDetailResponse> getBrandDetail(@Path("brand_id") String brandId);

    @PUT("brands/unfollow")
    Call<FollowResponse> unfollowBrand(@Body HashMap hashMap);

    /**
     * Category brands are fetched with a POST and a map body, not by a path id as in
     * getBrandsInCategory.
     */
    @POST("explore/category")
    Call<CategoryBrandResponse> getCategoryBrands(@Body HashMap hashMap);
}
