/*
 * Sends the social-feed requests (listing and filtering feeds, liking, commenting, sharing,
 * creating, reporting, deleting, notifications, share links and URL parsing) through FeedService
 * clients held by a single process-wide instance. Two clients are built with the same
 * Authorization header: feedApi for ordinary calls, and longTimeoutFeedApi, made by
 * createWithTimeout, which only createFeed uses, for its multipart form. getInstance stores a new
 * instance only when both clients were created, so a failed build is handed back to that one
 * caller and tried again on the next call. Each request is enqueued, and its reply or error is
 * converted by the inherited handleResponse or handleFailure into the typed object given to the
 * caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.FeedService;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.model.GroupList;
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
import com.drarovan.android.model.apiresponse.social.SharedFeed;
import com.drarovan.android.utilities.SessionManager;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SocialDataManager extends BaseResponseHandler {
    private final String tag = "SocialDataManager...";
    /**
     * Client used by every request method except createFeed; null if the constructor threw before
     * it was assigned.
     */
    private FeedService feedApi;
    /**
     * Built the same way as feedApi, except through createWithTimeout with the extra argument 10;
     * createFeed is its only user.
     */
    private FeedService longTimeoutFeedApi;
    /**
     * Holds an instance only when both clients were created; clearInstance sets it back to null.
     */
    private static SocialDataManager instance;

    public static SocialDataManager getInstance(Context context) {
        if (instance == null) {
            SocialDataManager created = new SocialDataManager(context.getApplicationContext());
            // Unlike SettingsDataManager, a build with a missing client is returned to this caller
            // but not stored, so every later call retries. Example: the first call fails inside
            // SslConfig and returns an instance whose feedApi is null; the second call succeeds,
            // and that instance is cached and reused.
            if (created.feedApi != null && created.longTimeoutFeedApi != null) {
                instance = created;
            }
            return created;
        }
        return instance;
    }

    /**
     * Clears the static field even though this is an instance method; the next getInstance builds
     * new clients and reads the auth token again, while references already held keep their old
     * clients.
     */
    public void clearInstance() {
        instance = null;
    }

    private SocialDataManager(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read once, here, and both clients receive the same header map.
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        try {
            // createSslContext is called separately for each client. If the first call throws,
            // neither client is set; if the second call throws, feedApi is set but
            // longTimeoutFeedApi stays null, which getInstance treats as a failed build.
            feedApi = ApiFactory.create(FeedService.class, headers, SslConfig
                    .getInstance().createSslContext(context));

            longTimeoutFeedApi = ApiFactory.createWithTimeout(FeedService.class, headers, SslConfig
                    .getInstance().createSslContext(context), 10);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * page and limit are passed straight to the API; this method checks neither of them.
     */
    public void getAllFeeds(int page, int limit, final ApiCallback<GetFeedsResponse> callback){
        feedApi.getAllFeeds(page, limit).enqueue(new Callback<GetFeedsResponse>() {
            @Override
            public void onResponse(Call<GetFeedsResponse> call, Response<GetFeedsResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetFeedsResponse.class));
            }

            @Override
            public void onFailure(Call<GetFeedsResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFeedsResponse.class));
            }
        });
    }

    /**
     * The tag parameter shadows the tag field, so the caller's argument is what gets sent.
     */
    public void getTimelineByTag(String tag, int page, int limit, final ApiCallback<GetFeedsResponse> callback){
        feedApi.getTimelineByTag(tag, page, limit).enqueue(new Callback<GetFeedsResponse>() {
            @Override
            public void onResponse(Call<GetFeedsResponse> call, Response<GetFeedsResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetFeedsResponse.class));
            }

            @Override
            public void onFailure(Call<GetFeedsResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFeedsResponse.class));
            }
        });
    }

    public void likeFeed(String feedId, final ApiCallback<LikeFeedResponse> callback){
        feedApi.likeFeed(feedId).enqueue(new Callback<LikeFeedResponse>() {
            @Override
            public void onResponse(Call<LikeFeedResponse> call, Response<LikeFeedResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        LikeFeedResponse.class));
            }

            @Override
            public void onFailure(Call<LikeFeedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, LikeFeedResponse.class));
            }
        });
    }

    /**
     * Unlike the other list calls, page and limit here are boxed Integers, so the type accepts
     * null; both are passed to the API as given.
     */
    public void getNotifications(String category, Integer page, Integer limit,
                                 final ApiCallback<GetNotification> callback) {

        feedApi.getNotifications(category, page, limit).enqueue(new Callback<GetNotification>() {
            @Override
            public void onResponse(Call<GetNotification> call, Response<GetNotification> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetNotification.class));
            }

            @Override
            public void onFailure(Call<GetNotification> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetNotification.class));
            }
        });
    }

    /**
     * category and type go to getTimelineByType in that order, followed by the paging values.
     */
    public void getTimelineByType(String category, String type, int page, int limit,
                                 final ApiCallback<GetFeedsResponse> callback){
        feedApi.getTimelineByType(category, type, page, limit).enqueue(new Callback<GetFeedsResponse>() {
            @Override
            public void onResponse(Call<GetFeedsResponse> call, Response<GetFeedsResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetFeedsResponse.class));
            }

            @Override
            public void onFailure(Call<GetFeedsResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFeedsResponse.class));
            }
        });
    }

    /**
     * The comment text goes in the request body, while the feed id is a separate argument to
     * postComment.
     */
    public void postComment(String feedId, String comment, final ApiCallback<NewCommentResponse> callback){
        NewCommentRequest request = new NewCommentRequest();
        request.setComment(comment);
        feedApi.postComment(feedId, request).enqueue(new Callback<NewCommentResponse>() {
            @Override
            public void onResponse(Call<NewCommentResponse> call, Response<NewCommentResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        NewCommentResponse.class));
            }

            @Override
            public void onFailure(Call<NewCommentResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, NewCommentResponse.class));
            }
        });
    }

    public void shareFeed(String feedId, String content, List<String> privacy,
                          final ApiCallback<ShareFeedResponse> callback) {
        Call<ShareFeedResponse> call;
        // A null or empty privacy list selects a different endpoint and request type, one that
        // carries only the content. Example: privacy ["g1"] sends a ShareFeedRequest that wraps a
        // GroupList through shareFeed; null or an empty list sends a ShareFeedEmptyPrivacyRequest
        // through shareFeedEmptyPrivacy.
        if (privacy != null && !privacy.isEmpty()) {
            ShareFeedRequest request = new ShareFeedRequest(content, new GroupList(privacy));
            call = feedApi.shareFeed(feedId, request);

        } else {
            ShareFeedEmptyPrivacyRequest request = new ShareFeedEmptyPrivacyRequest(content);
            call = feedApi.shareFeedEmptyPrivacy(feedId, request);
        }
        // One callback serves both branches because both calls return ShareFeedResponse.
        call.enqueue(new Callback<ShareFeedResponse>() {
            @Override
            public void onResponse(Call<ShareFeedResponse> call, Response<ShareFeedResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        ShareFeedResponse.class));
            }

            @Override
            public void onFailure(Call<ShareFeedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, ShareFeedResponse.class));
            }
        });
    }

    public void createFeed(String content, List<String> fileList, List<String> privacyList,
                           SharedFeed.SourceData sourceData, String source, final ApiCallback<BaseResponse> callback) {
        // Parts are added in this order: one images part per path, then privacy, then sourceData
        // and its source part when sourceData is present, and content last.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String path : fileList) {
            File file = new File(path);
            builder.addFormDataPart("images", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        // privacy is always added as Gson's JSON for a GroupList, even when privacyList is empty.
        GroupList privacy = new GroupList(privacyList);
        builder.addFormDataPart("privacy", new Gson().toJson(privacy));

        if (sourceData != null) {
            // sourceData is serialized to JSON by Gson and placed alongside the raw source string
            // added next.
            builder.addFormDataPart("sourceData", new Gson().toJson(sourceData));
            // Chooses the part name for source: a media type equal to "video" names the part
            // videos, and any other value, or a null media type, names it link. The null check
            // comes first so that equals is never called on null. Example: media type "video" with
            // source "/a.mp4" adds the part videos=/a.mp4.
            builder.addFormDataPart(sourceData.getMediaType() != null && sourceData.getMediaType().equals("video")
                    ? "videos" : "link", source);
        }
        builder.addFormDataPart("content", content);

        MultipartBody body = builder.build();

        // Sent through the client built by createWithTimeout; no cast is needed because the call
        // is already typed BaseResponse.
        longTimeoutFeedApi.createFeed(body).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callback.onSuccess(handleResponse(call, response, BaseResponse.class));
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseResponse.class));
            }
        });
    }

    public void getCategoryFeeds(String category, int page, int limit,
                                 final ApiCallback<GetFeedsResponse> callback){
        // Takes the same paging pair as the other list calls, scoped here by category alone.
        feedApi.getCategoryFeeds(category, page, limit).enqueue(new Callback<GetFeedsResponse>() {
            @Override
            public void onResponse(Call<GetFeedsResponse> call, Response<GetFeedsResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetFeedsResponse.class));
            }

            @Override
            public void onFailure(Call<GetFeedsResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFeedsResponse.class));
            }
        });
    }

    public void getFeed(String feedId,
                        final ApiCallback<GetFeedResponse> callback){
        feedApi.getFeed(feedId).enqueue(new Callback<GetFeedResponse>() {
            @Override
            public void onResponse(Call<GetFeedResponse> call, Response<GetFeedResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetFeedResponse.class));
            }

            @Override
            public void onFailure(Call<GetFeedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFeedResponse.class));
            }
        });
    }

    public void getComments(String feedId, final ApiCallback<GetCommentsResponse> callback){
        // The literal "feed_Id" is sent as the first argument, ahead of the feed id itself.
        feedApi.getComments("feed_Id", feedId).enqueue(new Callback<GetCommentsResponse>() {
            @Override
            public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetCommentsResponse.class));
            }

            @Override
            public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetCommentsResponse.class));
            }
        });
    }

    public void getFeedLikes(String feedId, final ApiCallback<GetLikesListResponse> callback){
        feedApi.getFeedLikes(feedId).enqueue(new Callback<GetLikesListResponse>() {
            @Override
            public void onResponse(Call<GetLikesListResponse> call, Response<GetLikesListResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetLikesListResponse.class));
            }

            @Override
            public void onFailure(Call<GetLikesListResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetLikesListResponse.class));
            }
        });
    }

    public void reportFeed(String feedId, final ApiCallback<ReportInAppropriateResponse> callback){
        // Sends only the feed id; the reply is parsed as ReportInAppropriateResponse.
        feedApi.reportFeed(feedId).enqueue(new Callback<ReportInAppropriateResponse>() {
            @Override
            public void onResponse(Call<ReportInAppropriateResponse> call, Response<ReportInAppropriateResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        ReportInAppropriateResponse.class));
            }

            @Override
            public void onFailure(Call<ReportInAppropriateResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t,
                        ReportInAppropriateResponse.class));
            }
        });
    }

    public void deleteFeed(String feedId, final ApiCallback<DeleteFeedResponse> callback){
        // Sends only the feed id; the reply is parsed as DeleteFeedResponse.
        feedApi.deleteFeed(feedId).enqueue(new Callback<DeleteFeedResponse>() {
            @Override
            public void onResponse(Call<DeleteFeedResponse> call, Response<DeleteFeedResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        DeleteFeedResponse.class));
            }

            @Override
            public void onFailure(Call<DeleteFeedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, DeleteFeedResponse.class));
            }
        });
    }

    public void markNotificationRead(String feedId,
                                     final ApiCallback<BaseResponse> callback){
        // The id is passed to markNotificationRead unchanged, and the reply needs no cast because
        // it is a plain BaseResponse.
        feedApi.markNotificationRead(feedId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callback.onSuccess(handleResponse(call, response, BaseResponse.class));
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseResponse.class));
            }
        });
    }

    public void deleteNotification(String feedId,
                                     final ApiCallback<BaseResponse> callback){
        // Built like markNotificationRead; only the API method differs.
        feedApi.deleteNotification(feedId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callback.onSuccess(handleResponse(call, response, BaseResponse.class));
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseResponse.class));
            }
        });
    }

    public void getShareLink(String feedId,
                             final ApiCallback<ShareFacebookResponse> callback){
        // The reply is parsed as ShareFacebookResponse, which carries the link for the given feed.
        feedApi.getShareLink(feedId).enqueue(new Callback<ShareFacebookResponse>() {
            @Override
            public void onResponse(Call<ShareFacebookResponse> call, Response<ShareFacebookResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        ShareFacebookResponse.class));
            }

            @Override
            public void onFailure(Call<ShareFacebookResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, ShareFacebookResponse.class));
            }
        });
    }

    public void parseUrl(String url, final ApiCallback<ParseUrlResponse> callback){
        // The url string is passed as given; this method neither encodes nor checks it.
        feedApi.parseUrl(url).enqueue(new Callback<ParseUrlResponse>() {
            @Override
            public void onResponse(Call<ParseUrlResponse> call, Response<ParseUrlResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        ParseUrlResponse.class));
            }

            @Override
            public void onFailure(Call<ParseUrlResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, ParseUrlResponse.class));
            }
        });
    }



}
