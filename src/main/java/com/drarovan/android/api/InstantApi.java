/*
 * Declares the instant-messaging and calling endpoints for Retrofit: chat threads and groups,
 * messages and reactions, attachments, calls, call history, and a review submission under
 * reviews/. Several methods share one URL and differ only in parameters or response type. Examples
 * are the four POSTs to instant/group and the two POSTs to instant/message, so callers choose by
 * the body they hold and the model they need. Paging parameters here are primitive int and long,
 * so unlike boxed parameters they are always sent.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apirequest.digidex.UpdateGroupRequest;
import com.drarovan.android.model.apirequest.instant.CreateChatRequest;
import com.drarovan.android.model.apirequest.instant.InitiateCallRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.digidex.CreateGroupResponse;
import com.drarovan.android.model.apiresponse.explore.ReplyCallResponse;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.ChatGroupDetailResponse;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.DeleteConversationResponse;
import com.drarovan.android.model.apiresponse.instant.GetCallHistoryResponse;
import com.drarovan.android.model.apiresponse.instant.GetChatAttachmentResponse;
import com.drarovan.android.model.apiresponse.instant.GetChatThreadResponse;
import com.drarovan.android.model.apiresponse.instant.GetGroupResponse;
import com.drarovan.android.model.apiresponse.instant.GetMessageOfGroup;
import com.drarovan.android.model.apiresponse.instant.InitiateCallResponse;
import com.drarovan.android.model.apiresponse.instant.ReactionMessageResponse;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InstantApi {

    /**
     * Offset/limit paging on instant/groups. searchGroups uses the same URL but sends criteria
     * instead and decodes into GetGroupResponse.
     */
    @GET("instant/groups")
    Call<GetChatThreadResponse> getChatThreads(
            @Query("offset") int offset,
            @Query("limit") int limit);

    @POST("instant/call")
    Call<InitiateCallResponse> initiateCall(@Body InitiateCallRequest request);

    @DELETE("instant/message/{id}")
    Call<BaseResponse> deleteMessage(@Path("id") String messageId);

    @GET("instant/chatAttachments/{groupId}")
    Call<GetChatAttachmentResponse> getChatAttachments(
            @Path("groupId") String groupId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Messages are paged by a timestamp cursor rather than an offset, with limit capping each
     * response. Because timestamp is a primitive long it is always in the query, including 0.
     */
    @GET("instant/messages/{groupId}")
    Call<GetMessageOfGroup> getGroupMessages(
            @Path("groupId") String groupId,
            @Query("limit") int limit,
            @Query("timestamp") long timestamp);

    @PUT("instant/group/{groupId}")
    Call<CreateGroupResponse> updateGroup(
            @Path("groupId") String groupId,
            @Body UpdateGroupRequest request);

    /**
     * action is added to the query while the typed request is converted to the body.
     * createChatWithMedia, createGroup and createChatFromBody post to the same URL with other body
     * forms.
     */
    @POST("instant/group")
    Call<CreateChatResponse> createChat(
            @Query("action") String action,
            @Body CreateChatRequest request);

    @PUT("instant/channel/{groupId}/settings")
    Call<BaseResponse> updateChannelSettings(
            @Path("groupId") String groupId,
            @Body HashMap hashMap);

    @PUT("instant/message/{id}")
    Call<BaseResponse> updateMessage(
            @Path("id") String messageId,
            @Body Map data);

    /**
     * The RequestBody goes out unconverted, so the caller builds the payload, and mediaType
     * travels in the query.
     */
    @POST("instant/group")
    Call<CreateChatResponse> createChatWithMedia(
            @Query("mediaType") String mediaType,
            @Body RequestBody body);

    @POST("instant/group")
    Call<CreateGroupResponse> createGroup(@Body Map data);

    /**
     * sendMessage and sendMessageWithMedia hit the same endpoint; the second only adds mediaType
     * to the query.
     */
    @POST("instant/message")
    Call<SendMessageResponse> sendMessage(@Body RequestBody body);

    @POST("instant/message")
    Call<SendMessageResponse> sendMessageWithMedia(
            @Body RequestBody body,
            @Query("mediaType") String mediaType);

    /**
     * The call log pages with skip instead of offset, yet decodes into the same
     * GetChatThreadResponse as getChatThreads.
     */
    @GET("instant/call_log")
    Call<GetChatThreadResponse> getCallLog(
            @Query("skip") int skip,
            @Query("limit") int limit);

    @DELETE("instant/conversation/{groupId}")
    Call<DeleteConversationResponse> deleteConversation(@Path("groupId") String groupId);

    @GET("instant/chatImages/{groupId}")
    Call<GetChatAttachmentResponse> getChatImages(
            @Path("groupId") String groupId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * The caller builds the raw HashMap body. The response type ReplyCallResponse comes from the
     * explore model package.
     */
    @PUT("instant/call/{id}")
    Call<ReplyCallResponse> replyToCall(
            @Path("id") String callId,
            @Body HashMap messageData);

    /**
     * The reaction map is sent unchecked, and the result decodes into ReactionMessageResponse.
     */
    @PUT("instant/message/{id}/reaction")
    Call<ReactionMessageResponse> reactToMessage(
            @Path("id") String messageId,
            @Body Map reactionData);

    @POST("instant/group")
    Call<CreateChatResponse> createChatFromBody(@Body RequestBody body);

    @DELETE("instant/call/{groupId}")
    Call<DeleteConversationResponse> deleteCall(@Path("groupId") String groupId);

    /**
     * Sits under reviews/ rather than instant/. id fills the path and the raw map is the body.
     */
    @POST("reviews/{id}")
    Call<BaseResponse> submitReview(
            @Path("id") String id,
            @Body HashMap hashMap);

    /**
     * This PUT declares no body parameter, so Retrofit sends an empty request body.
     */
    @PUT("instant/read/{groupId}")
    Call<BaseResponse> markChatRead(@Path("groupId") String groupId);

    @GET("instant/call/{id}")
    Call<InitiateCallResponse> getCall(@Path("id") String callId);

    @GET("instant/group/{groupId}")
    Call<ChatGroupDetailResponse> getChatGroup(@Path("groupId") String groupId);

    @GET("instant/details/{groupId}")
    Call<ChatDetailsBean> getChatDetails(@Path("groupId") String groupId);

    @GET("instant/{userId}/call_history")
    Call<GetCallHistoryResponse> getCallHistory(@Path("userId") String userId);

    @GET("instant/groups")
    Call<GetGroupResponse> searchGroups(@Query("criteria") String criteria);

    @DELETE("instant/group/{groupId}")
    Call<BaseResponse> deleteGroup(@Path("groupId") String groupId);

    /**
     * Group shares decode into the cloud model CloudFileListResponse.
     */
    @GET("instant/group/{groupId}/shares")
    Call<CloudFileListResponse> getGroupShares(@Path("groupId") String groupId);
}
