/*
 * Wraps the InstantApi client behind one shared ChatService for chat, group, call and message
 * requests. getInstance builds the client once, with an Authorization header from SessionManager
 * and an SSL context from SslConfig, and every request method uses that client. Each request
 * method builds a body from its arguments (path values, a small map, a request object or a
 * multipart form) and enqueues the call to run asynchronously. Except in markChatRead, the outcome
 * goes through the inherited handleResponse or handleFailure and then to the caller's ApiCallback.
 * The send methods also copy the caller's mapperKey onto the failure result, and reset must run
 * after the token changes.
 */
package com.drarovan.android.api.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.InstantApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.model.Media;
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
import com.drarovan.android.model.apiresponse.instant.LocationData;
import com.drarovan.android.model.apiresponse.instant.ReactionMessageResponse;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.model.apiresponse.social.SourceData;
import com.drarovan.android.utilities.ImageRotator;
import com.drarovan.android.utilities.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChatService extends BaseResponseHandler {
    /**
     * Shared by all callers. getInstance replaces it when it is null or when its client failed to
     * build, and reset clears it.
     */
    private static ChatService instance;
    /**
     * Set once in the constructor, and left null if building the client throws one of the caught
     * exceptions. Every request method goes through this client, so its headers stay the ones
     * fixed at construction.
     */
    private InstantApi api;

    /**
     * Only the first call's context is used; later calls return the cached instance and ignore
     * their argument, unless its client failed to build, in which case it is built again. The
     * check is not synchronized, so two threads entering together can each build an instance.
     */
    public static ChatService getInstance(Context context) {
        if(instance == null || instance.api == null)
        {
            // Passing the application context means the singleton does not keep a reference to an
            // Activity handed in as the context.
            instance = new ChatService(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * Clears the shared static field even though it is called on an instance. The object it was
     * called on keeps its old client. The auth token is read only in the constructor, so after the
     * stored token changes this must run before the next getInstance; only then do requests carry
     * the new Authorization header.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Runs only from getInstance. The token read here becomes the Authorization value for every
     * request this instance sends, and it is not refreshed until reset and a rebuild.
     */
    private ChatService(Context context){
        Map<String, String> headers = new HashMap<String, String>();
        // The token goes into the header exactly as returned; no prefix is added here.
        String token = SessionManager.getInstance().getAuthToken(context);
        headers.put("Authorization", token);
        // If any exception listed below is thrown, its stack trace is printed and construction
        // still completes with api left null. getInstance then treats that null api as a reason to
        // build again on its next call.
        try {
            api = ApiFactory.create(InstantApi.class, headers, SslConfig.getInstance().createSslContext(context));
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
     * Page and limit are passed to the api as given, with no range check here. enqueue returns at
     * once, and one of the two handlers below runs later with the outcome.
     */
    public void getChatThreads(int page, int limit, final ApiCallback<GetChatThreadResponse> apiCallback) {
        Call<GetChatThreadResponse> call = api.getChatThreads(page, limit);
        call.enqueue(new Callback<GetChatThreadResponse>() {
            @Override
            public void onResponse(Call<GetChatThreadResponse> call, Response<GetChatThreadResponse> response) {
                // Retrofit calls onResponse for any HTTP reply, error status codes included, so
                // handleResponse decides what the typed object holds. This method forwards it to
                // onSuccess whatever it contains.
                GetChatThreadResponse r = handleResponse(call, response, GetChatThreadResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetChatThreadResponse> call, Throwable t) {
                // onFailure covers calls that produced no usable reply, such as a lost connection
                // or a body that could not be converted. handleFailure returns the same response
                // class, so the caller gets one type on both paths.
                GetChatThreadResponse r = handleFailure(call, t, GetChatThreadResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void searchGroups(final ApiCallback<GetGroupResponse> apiCallback) {
        // The search term is fixed here, and callers have no parameter to pass their own query.
        Call<GetGroupResponse> call = api.searchGroups("digidex");
        call.enqueue(new Callback<GetGroupResponse>() {
            @Override
            public void onResponse(Call<GetGroupResponse> call, Response<GetGroupResponse> response) {
                GetGroupResponse r = handleResponse(call, response, GetGroupResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetGroupResponse> call, Throwable t) {
                GetGroupResponse r = handleFailure(call, t, GetGroupResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Adds nothing to the caller's InitiateCallRequest: it only sends the request and routes the
     * reply.
     */
    public void initiateCall(InitiateCallRequest body, final ApiCallback<InitiateCallResponse> apiCallback) {
        Call<InitiateCallResponse> call = api.initiateCall(body);
        call.enqueue(new Callback<InitiateCallResponse>() {
            @Override
            public void onResponse(Call<InitiateCallResponse> call, Response<InitiateCallResponse> response) {
                InitiateCallResponse r = handleResponse(call, response, InitiateCallResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<InitiateCallResponse> call, Throwable t) {
                InitiateCallResponse r = handleFailure(call, t, InitiateCallResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void submitReview(String callId, float rating, String comment, final ApiCallback<BaseResponse> apiCallback) {
        HashMap<String, Object> body = new HashMap<>();
        // The float rating is boxed into a Float inside the map. For example, rating 4.5 with
        // comment "ok" is sent as {"rating": 4.5, "comment": "ok"}, and a null comment is stored
        // as a null value rather than left out.
        body.put("rating", rating);
        body.put("comment", comment);
        Call<BaseResponse> call = api.submitReview(callId, body);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse r = handleResponse(call, response, BaseResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse r = handleFailure(call, t, BaseResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Lists one chat's attachments one page at a time, with the same pass-through of page and
     * limit as getChatThreads.
     */
    public void getChatAttachments(String chatId, int page, int limit, final ApiCallback<GetChatAttachmentResponse> apiCallback) {
        Call<GetChatAttachmentResponse> call = api.getChatAttachments(chatId, page, limit);
        call.enqueue(new Callback<GetChatAttachmentResponse>() {
            @Override
            public void onResponse(Call<GetChatAttachmentResponse> call, Response<GetChatAttachmentResponse> response) {
                GetChatAttachmentResponse r = handleResponse(call, response, GetChatAttachmentResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetChatAttachmentResponse> call, Throwable t) {
                GetChatAttachmentResponse r = handleFailure(call, t, GetChatAttachmentResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * This class holds no position between calls, so the caller supplies limit and beforeTime
     * again on every call. Both are passed through unchanged.
     */
    public void getGroupMessages(String groupId, int limit, long beforeTime, final ApiCallback<GetMessageOfGroup> apiCallback) {
        Call<GetMessageOfGroup> call = api.getGroupMessages(groupId, limit, beforeTime);
        call.enqueue(new Callback<GetMessageOfGroup>() {
            @Override
            public void onResponse(Call<GetMessageOfGroup> call, Response<GetMessageOfGroup> response) {
                GetMessageOfGroup r = handleResponse(call, response, GetMessageOfGroup.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetMessageOfGroup> call, Throwable t) {
                GetMessageOfGroup r = handleFailure(call, t, GetMessageOfGroup.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * groupId goes into the api call as given; a null id is not rejected here.
     */
    public void getChatGroup(String groupId, final ApiCallback<ChatGroupDetailResponse> apiCallback) {
        Call<ChatGroupDetailResponse> call = api.getChatGroup(groupId);
        call.enqueue(new Callback<ChatGroupDetailResponse>() {
            @Override
            public void onResponse(Call<ChatGroupDetailResponse> call, Response<ChatGroupDetailResponse> response) {
                ChatGroupDetailResponse r = handleResponse(call, response, ChatGroupDetailResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<ChatGroupDetailResponse> call, Throwable t) {
                ChatGroupDetailResponse r = handleFailure(call, t, ChatGroupDetailResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * The reply is typed as CreateGroupResponse, the same class createGroup returns, so one
     * handler type serves both calls.
     */
    public void updateGroup(String id, UpdateGroupRequest body, final ApiCallback<CreateGroupResponse> apiCallback) {
        Call<CreateGroupResponse> call = api.updateGroup(id, body);
        call.enqueue(new Callback<CreateGroupResponse>() {
            @Override
            public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                CreateGroupResponse r = handleResponse(call, response, CreateGroupResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                CreateGroupResponse r = handleFailure(call, t, CreateGroupResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Starts a chat whose content is a location. The form always has a members part and always
     * uses request type "location", even when locationData is null and no location part is sent.
     */
    public void createLocationChat(String mapperKey, LocationData locationData, List<String> members, final ApiCallback<CreateChatResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data. Without it, OkHttp's builder defaults to
        // multipart/mixed.
        builder.setType(MultipartBody.FORM);

        // An empty mapperKey counts as missing, so "" adds no mapperKey part instead of adding an
        // empty one.
        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }
        if(locationData != null) {
            // The whole LocationData is sent as one form field holding JSON text, not as separate
            // form parts.
            Gson gson = new Gson();
            String location = gson.toJson(locationData);
            builder.addFormDataPart("location", location);
        }

        Gson gson1 = new GsonBuilder().create();
        // members travels as one JSON-array string. For example, the list ["u1","u2"] becomes the
        // part value ["u1","u2"], and a null list becomes the text null, because Gson writes null
        // that way.
        builder.addFormDataPart("members", gson1.toJson(members));
        final MultipartBody requestBody = builder.build();
        // The type string is the first argument of createChatWithMedia but the second of
        // sendMessageWithMedia. Keep the order straight when moving code between the two.
        Call<CreateChatResponse> call = api.createChatWithMedia("location", requestBody);
        call.enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                CreateChatResponse r = handleResponse(call, response, CreateChatResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                CreateChatResponse r = handleFailure(call, t, CreateChatResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void replyToCall(String callId, String status, final ApiCallback<ReplyCallResponse> apiCallback) {
        HashMap<String, Object> body = new HashMap<>(1);
        // status is the only entry, which is why the map is created with capacity 1. It is sent as
        // {"status": status}, and its value is not checked here.
        body.put("status", status);
        Call<ReplyCallResponse> call = api.replyToCall(callId, body);
        call.enqueue(new Callback<ReplyCallResponse>() {
            @Override
            public void onResponse(Call<ReplyCallResponse> call, Response<ReplyCallResponse> response) {
                ReplyCallResponse r = handleResponse(call, response, ReplyCallResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<ReplyCallResponse> call, Throwable t) {
                ReplyCallResponse r = handleFailure(call, t, ReplyCallResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Posts a location into an existing group under type "location". groupId is always added; the
     * location part is added only when locationData is non-null.
     */
    public void sendLocationMessage(String mapperKey, String groupId, LocationData locationData, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // OkHttp's addFormDataPart does not accept a null value, so groupId must be non-null here
        // and in every other send method.
        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }


        if(locationData != null) {
            Gson gson = new Gson();
            String location = gson.toJson(locationData);
            builder.addFormDataPart("location", location);
        }


        final MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call = api.sendMessageWithMedia(requestBody, "location");
        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // The failure result's message gets the mapperKey the caller passed, so the
                // failure it receives carries the same key. This step expects handleFailure to
                // return a result whose getMessage() is non-null.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Sends text plus a serialized SourceData under type "sourceData". Unlike sendMessage, only a
     * null message is skipped, so an empty string is still sent as an empty part.
     */
    public void sendSourceMessage(String mapperKey, String groupId, String message, SourceData sourceData, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }


        if(message != null) {
            builder.addFormDataPart("message", message);
        }
        if(sourceData != null) {
            Gson gson = new Gson();
            // SourceData is Gson-encoded into a single form field, the same way location is
            // encoded in sendLocationMessage.
            String source = gson.toJson(sourceData);
            builder.addFormDataPart("sourceData", source);
        }


        final MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call = api.sendMessageWithMedia(requestBody, "sourceData");
        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // Same mapperKey copy as in sendLocationMessage, so a failed source message can be
                // matched to the key the caller supplied.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Sends text with an optional image. Decoding, rotating and JPEG-encoding the image all run on
     * the calling thread before enqueue, so a large photo holds up the caller for that long.
     */
    public void sendImageMessage(String mapperKey, String groupId, String message, String filePath, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }

        if(message != null) {
            builder.addFormDataPart("message", message);
        }

        // Only null skips the image. An empty filePath still goes down the decode path, whereas
        // sendMessage treats "" as no file.
        if (filePath != null) {
            File file = new File(filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, so filePath
            // must name a readable image. The path and the decoded bitmap both go to
            // ImageRotator.rotate, and whatever it returns is what gets uploaded.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Bitmap rotatedBitmap = ImageRotator.rotate(file.getAbsolutePath(), bitmap);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 80 whatever the source format was. A PNG file, for
            // example, is uploaded as JPEG bytes under its original file name.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] bitmapData = bos.toByteArray();

            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bitmapData);
            builder.addFormDataPart("media", file.getName(), requestBody);
        }

        final MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call;
        // The endpoint depends only on filePath. A null path sends a plain message through
        // sendMessage; any other value goes through sendMessageWithMedia with type "image".
        if (filePath == null) {
            call = api.sendMessage(requestBody);
        } else {
            call = api.sendMessageWithMedia(requestBody, "image");
        }

        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // Copies the caller's mapperKey onto the failed message, as the other send methods
                // do.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Starts a chat with members and any mix of attachments. Unlike sendMessage, there is no plain
     * fallback: apiType goes to createChatWithMedia even when it stays "", for example when only
     * message and members are given.
     */
    public void createChatWithAttachments(String message, String cloudId, String noteId, String mediaId, String filePath, SourceData sourceData, List<String> members, final ApiCallback<CreateChatResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);


        // the last attachment kind added decides the request type
        String apiType = "";
        // For cloudId, message, mediaId, filePath and noteId alike, an empty string counts as
        // absent. Passing "" for any of them adds no part and leaves apiType unchanged.
        if(cloudId!= null && !cloudId.equals("")) {
            apiType = "cloud";
            builder.addFormDataPart("cloudId", cloudId);
        }
        // message is not an attachment, so it never sets apiType.
        if(message != null && !message.equals("")) {
            builder.addFormDataPart("message", message);
        }



        Gson gson1 = new GsonBuilder().create();
        // members is added before any media part, and the parts appear in the order of these
        // calls.
        builder.addFormDataPart("members", gson1.toJson(members));

        // Tracing the order: cloudId "c1" with noteId "n1" gives apiType "note", and the form
        // carries both a cloudId and a noteId part. Adding sourceData as well turns the type into
        // "sourceData".
        if (mediaId != null && !mediaId.equals("")) {
            apiType = "image";
            // An existing mediaId is sent as a Media JSON whose url is the id and whose mediaType
            // is "image". It uses the same part name, "media", as an uploaded file.
            Media m = new Media();
            m.setUrl(mediaId);
            m.setMediaType("image");
            Gson gson = new Gson();
            String json = gson.toJson(m);
            builder.addFormDataPart("media", json);
        }

        // If both mediaId and filePath are given, the form holds two "media" parts, one JSON and
        // one file, and apiType is "image" either way.
        if (filePath != null && !filePath.equals("")) {
            apiType = "image";
            File file = new File(filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Unlike in sendImageMessage, the file is not passed through ImageRotator, and it is
            // re-encoded at JPEG quality 60. decodeFile returns null for a file it cannot read, so
            // filePath must name a decodable image. This work runs on the calling thread.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            byte[] bitmapData = bos.toByteArray();

            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bitmapData);
            builder.addFormDataPart("media", file.getName(), requestBody);
        }
        if(noteId!= null && !noteId.equals("")) {
            apiType = "note";
            builder.addFormDataPart("noteId", noteId);
        }
        if(sourceData != null){
            apiType = "sourceData";
            Gson gson = new Gson();
            String data = gson.toJson(sourceData);
            builder.addFormDataPart("sourceData", data);
        }

        final MultipartBody requestBody = builder.build();
        Call<CreateChatResponse> call = api.createChatWithMedia(apiType, requestBody);
        call.enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                CreateChatResponse r = handleResponse(call, response, CreateChatResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                CreateChatResponse r = handleFailure(call, t, CreateChatResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Sends into an existing group with any mix of text and attachments. Parts and apiType are
     * worked out in the same order as in createChatWithAttachments, with groupId and mapperKey
     * added and no members part.
     */
    public void sendMessage(String mapperKey, String groupId, String message, String cloudId, String noteId, String mediaId, String filePath, SourceData sourceData, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);


        // the last attachment kind added decides the request type; none means a plain message
        String apiType = "";


        // groupId is added unconditionally and is the first part of the form.
        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }

        // Empty strings count as absent here too, so "" for cloudId neither adds a part nor sets
        // the type.
        if(cloudId!= null && !cloudId.equals("")) {
            apiType = "cloud";
            builder.addFormDataPart("cloudId", cloudId);
        }
        if(message != null && !message.equals("")) {
            builder.addFormDataPart("message", message);
        }

        // mediaId is sent as a Media JSON part named "media", the same as in
        // createChatWithAttachments.
        if (mediaId != null && !mediaId.equals("")) {
            apiType = "image";
            Media m = new Media();
            m.setUrl(mediaId);
            m.setMediaType("image");
            Gson gson = new Gson();
            String json = gson.toJson(m);
            builder.addFormDataPart("media", json);
        }

        if (filePath != null && !filePath.equals("")) {
            apiType = "image";
            File file = new File(filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded without rotation and re-encoded at JPEG quality 60 on the calling thread. A
            // file that decodeFile cannot read gives a null bitmap, so filePath must name a
            // decodable image.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            byte[] bitmapData = bos.toByteArray();

            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bitmapData);
            builder.addFormDataPart("media", file.getName(), requestBody);
        }

        // noteId is checked after the image branches, so a note overrides "image" as the type.
        if(noteId!= null && !noteId.equals("")) {
            apiType = "note";
            builder.addFormDataPart("noteId", noteId);
        }
        if(sourceData != null){
            apiType = "sourceData";
            Gson gson = new Gson();
            String data = gson.toJson(sourceData);
            builder.addFormDataPart("sourceData", data);
        }



        final MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call;
        // With only a message, apiType stays "" and the plain sendMessage endpoint is used. A
        // message with a mediaId goes to sendMessageWithMedia as "image". A mediaId with
        // sourceData goes as "sourceData", because sourceData is checked last.
        if (apiType.equals("")) {
            call = api.sendMessage(requestBody);
        } else {
            call = api.sendMessageWithMedia(requestBody, apiType);
        }
        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // Copies the caller's mapperKey onto the failed message, as the other send methods
                // do.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Starts a chat around a cloud item. Only null is skipped here, so an empty cloudId or message
     * is still sent as an empty part, and the request type is "cloud" either way.
     */
    public void createCloudChat(String cloudId, String message, List<String> members, final ApiCallback<CreateChatResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        if(cloudId != null) {
            builder.addFormDataPart("cloudId", cloudId);
        }
        if(message != null) {
            builder.addFormDataPart("message", message);
        }

        Gson gson = new GsonBuilder().create();
        // members is encoded as one JSON-array string, as in createLocationChat.
        builder.addFormDataPart("members", gson.toJson(members));
        final MultipartBody requestBody = builder.build();
        Call<CreateChatResponse> call = api.createChatWithMedia("cloud", requestBody);
        call.enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                CreateChatResponse r = handleResponse(call, response, CreateChatResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                CreateChatResponse r = handleFailure(call, t, CreateChatResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void createForwardChat(String messageId, List<String> members, final ApiCallback<CreateChatResponse> apiCallback) {
        // Forwarding sends a CreateChatRequest object rather than a multipart form. It is built
        // from the message id and member list, and "forward" is passed as the type argument.
        final CreateChatRequest request = new CreateChatRequest(messageId, members);
        Call<CreateChatResponse> call = api.createChat("forward", request);
        call.enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                CreateChatResponse r = handleResponse(call, response, CreateChatResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                CreateChatResponse r = handleFailure(call, t, CreateChatResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void updateChannelSettings(String groupId, boolean muted, final ApiCallback<BaseResponse> apiCallback) {
        HashMap<String, Object> body = new HashMap<>(1);
        // The key is the literal string "notifications.muted", dot included, stored as a single
        // map entry. For example, muted=true sends {"notifications.muted": true}.
        body.put("notifications.muted", muted);
        Call<BaseResponse> call = api.updateChannelSettings(groupId, body);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse r = handleResponse(call, response, BaseResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse r = handleFailure(call, t, BaseResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Starts a chat with members only, through createChatFromBody, which takes no type string.
     * members is the single form part.
     */
    public void createChatWithMembers(List<String> members, final ApiCallback<CreateChatResponse> apiCallback) {
        MultipartBody.Builder builder  = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        Gson gson = new GsonBuilder().create();
        builder.addFormDataPart("members", gson.toJson(members));
        final MultipartBody requestBody = builder.build();
        Call<CreateChatResponse> call = api.createChatFromBody(requestBody);
        call.enqueue(new Callback<CreateChatResponse>() {
            @Override
            public void onResponse(Call<CreateChatResponse> call, Response<CreateChatResponse> response) {
                CreateChatResponse r = handleResponse(call, response, CreateChatResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateChatResponse> call, Throwable t) {
                CreateChatResponse r = handleFailure(call, t, CreateChatResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * The call log is typed as GetChatThreadResponse, the same class getChatThreads returns, and
     * it takes the same page and limit arguments.
     */
    public void getCallLog(int page, int limit, final ApiCallback<GetChatThreadResponse> apiCallback) {
        Call<GetChatThreadResponse> call = api.getCallLog(page, limit);
        call.enqueue(new Callback<GetChatThreadResponse>() {
            @Override
            public void onResponse(Call<GetChatThreadResponse> call, Response<GetChatThreadResponse> response) {
                GetChatThreadResponse r = handleResponse(call, response, GetChatThreadResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetChatThreadResponse> call, Throwable t) {
                GetChatThreadResponse r = handleFailure(call, t, GetChatThreadResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Mirrors getChatAttachments but calls api.getChatImages; both return
     * GetChatAttachmentResponse.
     */
    public void getChatImages(String groupId, int page, int limit, final ApiCallback<GetChatAttachmentResponse> apiCallback) {
        Call<GetChatAttachmentResponse> call = api.getChatImages(groupId, page, limit);
        call.enqueue(new Callback<GetChatAttachmentResponse>() {
            @Override
            public void onResponse(Call<GetChatAttachmentResponse> call, Response<GetChatAttachmentResponse> response) {
                GetChatAttachmentResponse r = handleResponse(call, response, GetChatAttachmentResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetChatAttachmentResponse> call, Throwable t) {
                GetChatAttachmentResponse r = handleFailure(call, t, GetChatAttachmentResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Deletes a whole conversation by group id. deleteCall returns the same
     * DeleteConversationResponse type.
     */
    public void deleteConversation(String groupId, final ApiCallback<DeleteConversationResponse> apiCallback) {
        Call<DeleteConversationResponse> call = api.deleteConversation(groupId);
        call.enqueue(new Callback<DeleteConversationResponse>() {
            @Override
            public void onResponse(Call<DeleteConversationResponse> call, Response<DeleteConversationResponse> response) {
                DeleteConversationResponse r = handleResponse(call, response, DeleteConversationResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<DeleteConversationResponse> call, Throwable t) {
                DeleteConversationResponse r = handleFailure(call, t, DeleteConversationResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void updateMessage(String id, String message, final ApiCallback<BaseResponse> apiCallback) {
        Map<String, Object> body = new HashMap<>();
        // message is the body's only field. A null message is stored as a null value rather than
        // left out.
        body.put("message", message);
        Call<BaseResponse> call = api.updateMessage(id, body);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse r = handleResponse(call, response, BaseResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse r = handleFailure(call, t, BaseResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Posts a cloud item into a group with type "cloud". cloudId is skipped only when null, so ""
     * becomes an empty part, while an empty message is left out.
     */
    public void sendCloudMessage(String mapperKey, String groupId, String cloudId, String message, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }

        if(cloudId != null) {
            builder.addFormDataPart("cloudId", cloudId);
        }
        if(message != null && !message.equals("")) {
            builder.addFormDataPart("message", message);
        }

        MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call = api.sendMessageWithMedia(requestBody, "cloud");
        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // Copies the caller's mapperKey onto the failed message, as the other send methods
                // do.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    public void createGroup(String name, List<String> members, final ApiCallback<CreateGroupResponse> apiCallback) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        // members goes into the map as the List itself, not as the Gson string the multipart
        // methods build. How it is encoded depends on how InstantApi.createGroup sends its body.
        data.put("members", members);
        Call<CreateGroupResponse> call = api.createGroup(data);
        call.enqueue(new Callback<CreateGroupResponse>() {
            @Override
            public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                CreateGroupResponse r = handleResponse(call, response, CreateGroupResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                CreateGroupResponse r = handleFailure(call, t, CreateGroupResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Removes a call entry by id, with the same response type as deleteConversation.
     */
    public void deleteCall(String callId, final ApiCallback<DeleteConversationResponse> apiCallback) {
        Call<DeleteConversationResponse> call = api.deleteCall(callId);
        call.enqueue(new Callback<DeleteConversationResponse>() {
            @Override
            public void onResponse(Call<DeleteConversationResponse> call, Response<DeleteConversationResponse> response) {
                DeleteConversationResponse r = handleResponse(call, response, DeleteConversationResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<DeleteConversationResponse> call, Throwable t) {
                DeleteConversationResponse r = handleFailure(call, t, DeleteConversationResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    public void reactToMessage(String id, String code, final ApiCallback<ReactionMessageResponse> apiCallback) {
        Map<String, Object> body = new HashMap<>();
        // The reaction code is the body's only field, and this method does not check its value.
        body.put("code", code);
        Call<ReactionMessageResponse> call = api.reactToMessage(id, body);
        call.enqueue(new Callback<ReactionMessageResponse>() {
            @Override
            public void onResponse(Call<ReactionMessageResponse> call, Response<ReactionMessageResponse> response) {
                ReactionMessageResponse r = handleResponse(call, response, ReactionMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<ReactionMessageResponse> call, Throwable t) {
                ReactionMessageResponse r = handleFailure(call, t, ReactionMessageResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Sends a reply that quotes another message. quoteId carries the quoted message's id and is
     * skipped only when null. An empty message is left out, so a quote with no text sends just
     * groupId, the optional mapperKey and quoteId.
     */
    public void sendQuoteMessage(String mapperKey, String groupId, String id, String message, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }

        if(id != null) {
            builder.addFormDataPart("quoteId", id);
        }
        if(message != null && !message.equals("")) {
            builder.addFormDataPart("message", message);
        }

        MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call = api.sendMessageWithMedia(requestBody, "quote");
        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // Copies the caller's mapperKey onto the failed message, as the other send methods
                // do.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Both handlers below are empty, so apiCallback is never called: the read mark is sent, and
     * its outcome, success or failure, is dropped.
     */
    public void markChatRead(String groupId, final ApiCallback<BaseResponse> apiCallback) {
        Call<BaseResponse> call = api.markChatRead(groupId);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Same layout as sendQuoteMessage, but the id goes in as noteId and the type is "note".
     */
    public void sendNoteMessage(String mapperKey, String groupId, String id, String message, final ApiCallback<SendMessageResponse> apiCallback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("groupId", groupId);

        if(mapperKey != null && mapperKey.length() > 0) {
            builder.addFormDataPart("mapperKey", mapperKey);
        }

        if(id != null) {
            builder.addFormDataPart("noteId", id);
        }
        if(message != null && !message.equals("")) {
            builder.addFormDataPart("message", message);
        }

        MultipartBody requestBody = builder.build();
        Call<SendMessageResponse> call = api.sendMessageWithMedia(requestBody, "note");
        call.enqueue(new Callback<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                SendMessageResponse r = handleResponse(call, response, SendMessageResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                SendMessageResponse r = handleFailure(call, t, SendMessageResponse.class);
                // Copies the caller's mapperKey onto the failed message, as the other send methods
                // do.
                r.getMessage().setMapperKey(mapperKey);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Looks up a call by group id. The reply is typed as InitiateCallResponse, the same class
     * initiateCall returns.
     */
    public void getCall(String groupId, final ApiCallback<InitiateCallResponse> apiCallback) {
        Call<InitiateCallResponse> call = api.getCall(groupId);
        call.enqueue(new Callback<InitiateCallResponse>() {
            @Override
            public void onResponse(Call<InitiateCallResponse> call, Response<InitiateCallResponse> response) {
                InitiateCallResponse r = handleResponse(call, response, InitiateCallResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<InitiateCallResponse> call, Throwable t) {
                InitiateCallResponse r = handleFailure(call, t, InitiateCallResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * The details come back as ChatDetailsBean and follow the same success and failure routing as
     * the other lookups.
     */
    public void getChatDetails(String groupId, final ApiCallback<ChatDetailsBean> apiCallback) {
        Call<ChatDetailsBean> call = api.getChatDetails(groupId);
        call.enqueue(new Callback<ChatDetailsBean>() {
            @Override
            public void onResponse(Call<ChatDetailsBean> call, Response<ChatDetailsBean> response) {
                ChatDetailsBean r = handleResponse(call, response, ChatDetailsBean.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<ChatDetailsBean> call, Throwable t) {
                ChatDetailsBean r = handleFailure(call, t, ChatDetailsBean.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Call history is fetched per group id, and the whole list arrives in one
     * GetCallHistoryResponse; there are no page or limit arguments.
     */
    public void getCallHistory(String groupId, final ApiCallback<GetCallHistoryResponse> apiCallback) {
        Call<GetCallHistoryResponse> call = api.getCallHistory(groupId);
        call.enqueue(new Callback<GetCallHistoryResponse>() {
            @Override
            public void onResponse(Call<GetCallHistoryResponse> call, Response<GetCallHistoryResponse> response) {
                GetCallHistoryResponse r = handleResponse(call, response, GetCallHistoryResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<GetCallHistoryResponse> call, Throwable t) {
                GetCallHistoryResponse r = handleFailure(call, t, GetCallHistoryResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Deletes a group by id, with the same BaseResponse routing as deleteMessage.
     */
    public void deleteGroup(String groupId, final ApiCallback<BaseResponse> apiCallback) {
        Call<BaseResponse> call = api.deleteGroup(groupId);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse r = handleResponse(call, response, BaseResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse r = handleFailure(call, t, BaseResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * The group's shared items come back as CloudFileListResponse, and there are no page or limit
     * arguments.
     */
    public void getGroupShares(String groupId, final ApiCallback<CloudFileListResponse> apiCallback) {
        Call<CloudFileListResponse> call = api.getGroupShares(groupId);
        call.enqueue(new Callback<CloudFileListResponse>() {
            @Override
            public void onResponse(Call<CloudFileListResponse> call, Response<CloudFileListResponse> response) {
                CloudFileListResponse r = handleResponse(call, response, CloudFileListResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<CloudFileListResponse> call, Throwable t) {
                CloudFileListResponse r = handleFailure(call, t, CloudFileListResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }

    /**
     * Deletes a single message by its id; the reply is a plain BaseResponse.
     */
    public void deleteMessage(String messageId, final ApiCallback<BaseResponse> apiCallback) {
        Call<BaseResponse> call = api.deleteMessage(messageId);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse r = handleResponse(call, response, BaseResponse.class);
                apiCallback.onSuccess(r);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse r = handleFailure(call, t, BaseResponse.class);
                apiCallback.onFailure(r);
            }
        });
    }
}
