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

import e.b.o;
import e.b.p;
import e.b.s;
import e.b.t;

import okhttp3.ab;

/**
 * Retrofit-style service for the feed, comment, like, share and notification endpoints. Every call
 * returns an unexecuted call object, so nothing is sent until the caller runs it.
 */
public interface FeedService {

    /**
     * Paging is by offset: skip counts the items already loaded and limit is the page size. For
     * example, skip 20 with limit 10 asks for items 21 to 30.
     */
    @e.b.f(a = "feeds/category/all")
    e.b_2<GetFeedsResponse> getAllFeeds(@t(a = "skip") int skip, @t(a = "limit") int limit);

    @e.b.f(a = "feeds/{id}")
    e.b_2<GetFeedResponse> getFeed(@s(a = "id") String feedId);

    /**
     * This shares the "feeds/timeline" path with getTimelineByType. The two differ only in the
     * query keys they send: tag here, type and typeId there.
     */
    @e.b.f(a = "feeds/timeline")
    e.b_2<GetFeedsResponse> getTimelineByTag(@t(a = "tag") String tag, @t(a = "skip") int skip, @t(a = "limit") int limit);

    @p(a = "feeds/comment/{id}")
    e.b_2<NewCommentResponse> postComment(@s(a = "id") String feedId, @e.b.a_2 NewCommentRequest body);

    /**
     * Same path as shareFeed. Only the request body type differs, so the body class alone decides
     * which JSON reaches the server.
     */
    @p(a = "feeds/share/{id}")
    e.b_2<ShareFeedResponse> shareFeedEmptyPrivacy(@s(a = "id") String feedId, @e.b.a_2 ShareFeedEmptyPrivacyRequest body);

    @p(a = "feeds/share/{id}")
    e.b_2<ShareFeedResponse> shareFeed(@s(a = "id") String feedId, @e.b.a_2 ShareFeedRequest body);

    @e.b.f(a = "comments")
    e.b_2<GetCommentsResponse> getComments(@t(a = "type") String type, @t(a = "typeId") String typeId);

    @e.b.f(a = "feeds/timeline")
    e.b_2<GetFeedsResponse> getTimelineByType(@t(a = "type") String type, @t(a = "typeId") String typeId, @t(a = "skip") int skip, @t(a = "limit") int limit);

    /**
     * The body is sent exactly as the caller builds it. The caller must set the content type and
     * encoding the server expects for a new feed.
     */
    @o(a = "feeds")
    e.b_2<BaseResponse> createFeed(@e.b.a_2 ab body);

    /**
     * The feed id goes in the path. No body is sent.
     */
    @p(a = "feeds/like/{id}")
    e.b_2<LikeFeedResponse> likeFeed(@s(a = "id") String feedId);

    /**
     * Here the category id goes in the path. getAllFeeds uses the literal segment "all" in the
     * same position.
     */
    @e.b.f(a = "feeds/category/{id}")
    e.b_2<GetFeedsResponse> getCategoryFeeds(@s(a = "id") String type, @t(a = "skip") int skip, @t(a = "limit") int limit);

    @e.b.f(a = "feeds/likes/{id}")
    e.b_2<GetLikesListResponse> getFeedLikes(@s(a = "id") String feedId);

    /**
     * The notification type is a path segment, not a query key. It is paged with skip and limit
     * like the feeds.
     */
    @e.b.f(a = "notification/{type}")
    e.b_2<GetNotification> getNotifications(@s(a = "type") String type, @t(a = "skip") int skip, @t(a = "limit") int limit);

    @p(a = "feeds/{id}/report")
    e.b_2<ReportInAppropriateResponse> reportFeed(@s(a = "id") String feedId);

    @e.b.b_2(a = "feeds/{id}")
    e.b_2<DeleteFeedResponse> deleteFeed(@s(a = "id") String feedId);

    @p(a = "notification/{id}")
    e.b_2<BaseResponse> markNotificationRead(@s(a = "id") String notificationId);

    @e.b.b_2(a = "notification/{id}")
    e.b_2<BaseResponse> deleteNotification(@s(a = "id") String notificationId);

    /**
     * The feed id is a query parameter here, not a path segment as in the other feed calls.
     */
    @e.b.f(a = "feeds/socialShareLink")
    e.b_2<ShareFacebookResponse> getShareLink(@t(a = "feedId") String feedId);

    /**
     * The URL to parse travels as a query parameter, so the request layer encodes it before
     * sending.
     */
    @e.b.f(a = "feeds/parse")
    e.b_2<ParseUrlResponse> parseUrl(@t(a = "url") String url);
}
