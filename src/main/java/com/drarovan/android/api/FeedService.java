/*
 * Declares the Retrofit HTTP calls for the social feed, comments, likes, sharing, reporting and
 * notifications. Retrofit generates the implementation and resolves each relative path against the
 * base URL it was built with. Each method only returns a Call, and nothing is sent until the
 * caller executes or enqueues it. List endpoints take skip and limit query values for offset
 * paging: for example, a third page of 20 passes skip 40 and limit 20. Several methods share one
 * endpoint and differ only in their query parameters or body type.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apirequest.social.NewCommentRequest;
import com.drarovan.android.model.apirequest.social.ShareFeedEmptyPrivacyRequest;
import com.drarovan.android.model.apirequest.social.ShareFeedRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notification.GetNotification;
import com.drarovan.android.model.apiresponse.social.DeleteFeedResponse;
import com.drarovan.android.model.apiresponse.social.GetCommentsResponse;
import com.drarovan.android.model.apiresponse.social.GetFeedResponse;
import com.drarovan.android.model.apiresponse.social.GetFeedsResponse;
import com.drarovan.android.model.apiresponse.social.GetLikesListResponse;
import com.drarovan.android.model.apiresponse.social.LikeFeedResponse;
import com.drarovan.android.model.apiresponse.social.NewCommentResponse;
import com.drarovan.android.model.apiresponse.social.ParseUrlResponse;
import com.drarovan.android.model.apiresponse.social.ReportInAppropriateResponse;
import com.drarovan.android.model.apiresponse.social.ShareFacebookResponse;
import com.drarovan.android.model.apiresponse.social.ShareFeedResponse;


import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FeedService {

    /**
     * The category segment is the literal all here, while getCategoryFeeds fills the same position
     * from its id argument.
     */
    @GET("feeds/category/all")
    Call<GetFeedsResponse> getAllFeeds(@Query("skip") int skip, @Query("limit") int limit);

    @GET("feeds/{id}")
    Call<GetFeedResponse> getFeed(@Path("id") String feedId);

    /**
     * Same endpoint as getTimelineByType, but only tag is sent. Retrofit omits a query parameter
     * whose value is null.
     */
    @GET("feeds/timeline")
    Call<GetFeedsResponse> getTimelineByTag(@Query("tag") String tag, @Query("skip") int skip, @Query("limit") int limit);

    @PUT("feeds/comment/{id}")
    Call<NewCommentResponse> postComment(@Path("id") String feedId, @Body NewCommentRequest body);

    /**
     * Both share methods PUT to the same endpoint and differ only in the request body class that
     * gets serialized.
     */
    @PUT("feeds/share/{id}")
    Call<ShareFeedResponse> shareFeedEmptyPrivacy(@Path("id") String feedId, @Body ShareFeedEmptyPrivacyRequest body);

    @PUT("feeds/share/{id}")
    Call<ShareFeedResponse> shareFeed(@Path("id") String feedId, @Body ShareFeedRequest body);

    @GET("comments")
    Call<GetCommentsResponse> getComments(@Query("type") String type, @Query("typeId") String typeId);

    @GET("feeds/timeline")
    Call<GetFeedsResponse> getTimelineByType(@Query("type") String type, @Query("typeId") String typeId, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * Takes a prebuilt RequestBody, so the caller encodes the content and sets its media type.
     */
    @POST("feeds")
    Call<BaseResponse> createFeed(@Body RequestBody body);

    /**
     * Sends a PUT with no body, so the feed id in the path is the only input.
     */
    @PUT("feeds/like/{id}")
    Call<LikeFeedResponse> likeFeed(@Path("id") String feedId);

    @GET("feeds/category/{id}")
    Call<GetFeedsResponse> getCategoryFeeds(@Path("id") String type, @Query("skip") int skip, @Query("limit") int limit);

    @GET("feeds/likes/{id}")
    Call<GetLikesListResponse> getFeedLikes(@Path("id") String feedId);

    /**
     * Lists notifications by a type path segment. markNotificationRead and deleteNotification
     * address a single notification by id under the same prefix.
     */
    @GET("notification/{type}")
    Call<GetNotification> getNotifications(@Path("type") String type, @Query("skip") int skip, @Query("limit") int limit);

    @PUT("feeds/{id}/report")
    Call<ReportInAppropriateResponse> reportFeed(@Path("id") String feedId);

    @DELETE("feeds/{id}")
    Call<DeleteFeedResponse> deleteFeed(@Path("id") String feedId);

    @PUT("notification/{id}")
    Call<BaseResponse> markNotificationRead(@Path("id") String notificationId);

    @DELETE("notification/{id}")
    Call<BaseResponse> deleteNotification(@Path("id") String notificationId);

    @GET("feeds/socialShareLink")
    Call<ShareFacebookResponse> getShareLink(@Query("feedId") String feedId);

    /**
     * The url to parse is sent as a query value, which Retrofit URL-encodes.
     */
    @GET("feeds/parse")
    Call<ParseUrlResponse> parseUrl(@Query("url") String url);
}
