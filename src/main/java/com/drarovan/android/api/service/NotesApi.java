/*
 * Wraps the notes HTTP endpoints for the app: each public method builds a request from its
 * arguments, picks one of two Retrofit clients, enqueues the call and routes the outcome to an
 * ApiCallback. Both clients live in static fields set by the private constructor, so getInstance
 * must have run before any request method is used, and rebuilding the instance replaces the
 * clients for every holder of an earlier reference. Every onResponse passes the Retrofit response
 * through handleResponse and hands its result to onSuccess, and every onFailure passes the
 * throwable through handleFailure and hands its result to onFailure. The meeting-note, to-do and
 * note methods choose between create and add endpoints by whether an id is null or empty, and note
 * uploads go out as multipart forms with image files attached.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.model.apirequest.digidex.ShareFileRequest;
import com.drarovan.android.model.apirequest.notes.CreateMeetingNoteRequest;
import com.drarovan.android.model.apirequest.notes.CreateNotebookRequest;
import com.drarovan.android.model.apirequest.notes.CreateToDoListRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.model.apiresponse.cloud.ShareData;
import com.drarovan.android.model.apiresponse.notes.CreateNotebookResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.apiresponse.notes.GetNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.GetRecentNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.GetSharedNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.SearchNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.UpdateToDoListResponse;
import com.drarovan.android.utilities.SessionManager;

import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Singleton holding two endpoint clients built from the same api.NotesApi interface and headers.
 * One is built with an extra argument of 10 and is used for the multipart note uploads (uploadNote
 * always, updateNote only when a note id is given); every other call uses notesApi.
 */
public class NotesApi extends BaseResponseHandler {
    /**
     * Static, so each new NotesApi replaces it for all existing references as well; it is null
     * until the constructor's first create call succeeds.
     */
    private static com.drarovan.android.api.NotesApi notesApi;
    /**
     * Assigned only after notesApi in the same try block, so if building notesApi throws, this
     * field stays null too.
     */
    private static com.drarovan.android.api.NotesApi longTimeoutNotesApi;
    /**
     * Cached singleton; set back to null by clearInstance and replaced by getInstance while either
     * client field is null.
     */
    private static NotesApi instance = null;

    /**
     * The token is read from SessionManager once, when the instance is built, and put in a local
     * map that nothing here updates afterwards; both clients receive that same map.
     */
    private NotesApi(Context context) {

        HashMap<String, String> headerMap = new HashMap<>();
        // Stored under Authorization exactly as SessionManager returns it; no prefix or other
        // formatting is added here.
        headerMap.put("Authorization", SessionManager.getInstance().getAuthToken(context));

        // Each exception below is only printed. Both endpoint fields are cleared first, so if one
        // is thrown the field not yet built stays null. The half-built instance is still cached by
        // getInstance, which builds a new one on its next call while either field is null.
        notesApi = null;
        longTimeoutNotesApi = null;
        try {
            // createSslContext is called once for each client, each time with the application
            // context passed in by getInstance.
            notesApi = ApiFactory.create(com.drarovan.android.api.NotesApi.class, headerMap, SslConfig.getInstance().createSslContext(context));
            longTimeoutNotesApi = ApiFactory.createWithTimeout(com.drarovan.android.api.NotesApi.class, headerMap, SslConfig.getInstance().createSslContext(context), 10);
        } catch (java.security.cert.CertificateException e) {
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
            // A NullPointerException thrown while building either client is printed like the
            // checked errors, and getInstance's null checks then trigger a rebuild on the next
            // call.
            e.printStackTrace();
        }

    }

    /**
     * Lazily creates the shared instance on first use, and again while either client is missing.
     * Otherwise later calls ignore their context argument, so the header and SSL setup come from
     * the caller that built the instance.
     */
    public static com.drarovan.android.api.service.NotesApi getInstance(Context context) {

        // Example: if the constructor threw while building longTimeoutNotesApi, instance is set
        // but that field is null, so the next call constructs again, using the application context
        // of that new caller.
        if (instance == null || notesApi == null || longTimeoutNotesApi == null)
            instance = new NotesApi(context.getApplicationContext());
        return instance;
    }

    /**
     * Drops only the cached instance; the static clients stay in place and keep serving existing
     * references until the next getInstance call builds a new instance, which resets both.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * The result, or a failure, reaches the caller only through the callback, after this method
     * has already returned, because enqueue runs the call asynchronously.
     */
    public void getRecentNotes(final ApiCallback<GetRecentNotesListResponse> callback) {

        notesApi.getRecentNotes().enqueue(new Callback<GetRecentNotesListResponse>() {
            @Override
            public void onResponse(Call<GetRecentNotesListResponse> call, Response<GetRecentNotesListResponse> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so
                // whatever handleResponse makes of a non-2xx reply is still delivered through
                // onSuccess.
                GetRecentNotesListResponse getContactsResponse = handleResponse(call, response, GetRecentNotesListResponse.class);
                callback.onSuccess(getContactsResponse);
            }

            @Override
            public void onFailure(Call<GetRecentNotesListResponse> call, Throwable throwable) {
                // Reached when no HTTP reply was obtained; handleFailure returns an object of the
                // same response type, which is passed on to onFailure.
                GetRecentNotesListResponse getContactsResponse = handleFailure(call, throwable, GetRecentNotesListResponse.class);
                callback.onFailure(getContactsResponse);
            }
        });

    }

    /**
     * page and size go to getNotebooks unchanged, with no range check or default applied here.
     */
    public void getNotebook(Integer page, Integer size,
                            final ApiCallback<GetNotebookResponse> callback) {

        notesApi.getNotebooks(page, size).enqueue(new Callback<GetNotebookResponse>() {
            @Override
            public void onResponse(Call<GetNotebookResponse> call, Response<GetNotebookResponse> response) {
                GetNotebookResponse getContactsResponse = handleResponse(call, response, GetNotebookResponse.class);
                callback.onSuccess(getContactsResponse);
            }

            @Override
            public void onFailure(Call<GetNotebookResponse> call, Throwable throwable) {
                GetNotebookResponse getContactsResponse = handleFailure(call, throwable, GetNotebookResponse.class);
                callback.onFailure(getContactsResponse);
            }
        });

    }

    public void createNotebook(String name, final ApiCallback<CreateNotebookResponse> callback) {
        // Only the name is set on the request; createNotebookIn builds the same name-only request
        // but sends it to an existing notebook id.
        CreateNotebookRequest createNoteBookRequest = new CreateNotebookRequest();
        createNoteBookRequest.setName(name);
        notesApi.createNotebook(createNoteBookRequest).enqueue(new Callback<CreateNotebookResponse>() {

            @Override
            public void onResponse(Call<CreateNotebookResponse> call, Response<CreateNotebookResponse> response) {
                CreateNotebookResponse createNotebookResponse = handleResponse(call, response, CreateNotebookResponse.class);
                callback.onSuccess(createNotebookResponse);
            }

            @Override
            public void onFailure(Call<CreateNotebookResponse> call, Throwable throwable) {
                CreateNotebookResponse createNotebookResponse = handleFailure(call, throwable, CreateNotebookResponse.class);
                callback.onFailure(createNotebookResponse);
            }
        });
    }

    /**
     * A non-empty id selects addMeetingNote on that id, while null or "" selects createMeetingNote
     * with the same request. Example: id "" calls createMeetingNote(request); id "n7" calls
     * addMeetingNote("n7", request).
     */
    public void createMeetingNote(String id, CreateMeetingNoteRequest createMeetingNoteRequest, final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> baseResponseCall;
        if (id != null && !id.equals("")) {
            baseResponseCall = notesApi.addMeetingNote(id, createMeetingNoteRequest);
        } else {
            baseResponseCall = notesApi.createMeetingNote(createMeetingNoteRequest);
        }

        // Both branches yield a Call<BaseResponse>, so one callback serves either endpoint and the
        // result does not show which one ran.
        baseResponseCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * Same id rule as createMeetingNote: a non-empty id routes to addToDoList, otherwise to
     * createToDoList. A blank id such as " " counts as non-empty, because only equals("") is
     * tested.
     */
    public void createToDoList(String id, CreateToDoListRequest createToDoListRequest, final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> baseResponseCall;
        if (id != null && !id.equals("")) {
            baseResponseCall = notesApi.addToDoList(id, createToDoListRequest);
        } else {
            baseResponseCall = notesApi.createToDoList(createToDoListRequest);
        }

        baseResponseCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * nodeId is passed straight to getNotes along with the paging values; unlike the create
     * methods, no empty-id check is made here.
     */
    public void getNotesList(String nodeId, Integer page, Integer size, final ApiCallback<GetNotesListResponse> callback) {
        notesApi.getNotes(nodeId, page, size).enqueue(new Callback<GetNotesListResponse>() {
            @Override
            public void onResponse(Call<GetNotesListResponse> call, Response<GetNotesListResponse> response) {
                GetNotesListResponse getNotesListResponse = handleResponse(call, response, GetNotesListResponse.class);
                callback.onSuccess(getNotesListResponse);
            }

            @Override
            public void onFailure(Call<GetNotesListResponse> call, Throwable throwable) {
                GetNotesListResponse getNotesListResponse = handleFailure(call, throwable, GetNotesListResponse.class);
                callback.onFailure(getNotesListResponse);
            }
        });
    }

    /**
     * Sends a name-only request to updateNotebook keyed by notebookId; the reply is typed as
     * CreateNotebookResponse, as in createNotebook.
     */
    public void createNotebookIn(String notebookId, String name, final ApiCallback<CreateNotebookResponse> callback) {
        CreateNotebookRequest createNotebookRequest = new CreateNotebookRequest();
        createNotebookRequest.setName(name);

        notesApi.updateNotebook(notebookId, createNotebookRequest).enqueue(new Callback<CreateNotebookResponse>() {
            @Override
            public void onResponse(Call<CreateNotebookResponse> call, Response<CreateNotebookResponse> response) {
                CreateNotebookResponse createNotebookResponse = handleResponse(call, response, CreateNotebookResponse.class);
                callback.onSuccess(createNotebookResponse);
            }

            @Override
            public void onFailure(Call<CreateNotebookResponse> call, Throwable throwable) {
                CreateNotebookResponse createNotebookResponse = handleFailure(call, throwable, CreateNotebookResponse.class);
                callback.onFailure(createNotebookResponse);
            }
        });
    }

    /**
     * Passes both the notebook id and the note id to updateMeetingNote, with no empty-id
     * branching, unlike createMeetingNote.
     */
    public void createMeetingNoteIn(String notebookId, String noteId, CreateMeetingNoteRequest createMeetingNoteRequest, final ApiCallback<BaseResponse> callback) {
        notesApi.updateMeetingNote(notebookId, noteId, createMeetingNoteRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * Mirrors createMeetingNoteIn for to-do lists, but the reply is typed as
     * UpdateToDoListResponse rather than BaseResponse.
     */
    public void updateToDoList(String notebookId, String noteId, CreateToDoListRequest createToDoListRequest, final ApiCallback<UpdateToDoListResponse> callback) {
        notesApi.updateToDoList(notebookId, noteId, createToDoListRequest).enqueue(new Callback<UpdateToDoListResponse>() {
            @Override
            public void onResponse(Call<UpdateToDoListResponse> call, Response<UpdateToDoListResponse> response) {
                UpdateToDoListResponse updateToDoListResponse = handleResponse(call, response, UpdateToDoListResponse.class);
                callback.onSuccess(updateToDoListResponse);
            }

            @Override
            public void onFailure(Call<UpdateToDoListResponse> call, Throwable t) {
                UpdateToDoListResponse updateToDoListResponse = handleFailure(call, t, UpdateToDoListResponse.class);
                callback.onFailure(updateToDoListResponse);
            }
        });
    }

    /**
     * Builds a multipart form for an existing note and sends it to updateNoteContent on the
     * long-timeout client. Unlike updateNote, the name is not trimmed and a deleteImages part may
     * be added; noteBookId and noteId reach the endpoint as given.
     */
    public void uploadNote(String noteBookId, String noteId, String name, String content, List<String> imagePaths, List<String> deleteImages, final ApiCallback<CreateNotesResponse> callback) {
        //보내려는 데이터 멀티파트로 선언
        MultipartBody.Builder builder = new MultipartBody.Builder();

        //강제 멀티파트 선언
        builder.setType(MultipartBody.FORM);

        // Add part like this
        builder.addFormDataPart("name", name);

        // name and content are always added, so the form always starts with these two text parts
        // in this order.
        builder.addFormDataPart("content", content);

        if (deleteImages != null && !deleteImages.isEmpty()) {
            // The removal list travels as one text part holding a JSON array: for the list a.jpg,
            // b.jpg the part value is ["a.jpg","b.jpg"]. A null or empty list adds no part at all.
            String value = new com.google.gson.Gson().toJson(deleteImages);
            builder.addFormDataPart("deleteImages", value);
        }

        // Each path becomes its own part, all under the same field name imageUrl, so two paths
        // give two imageUrl parts in list order.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            for (String path : imagePaths) {
                // Only the last path segment is sent as the part's filename; for example
                // /data/img/p1.jpg is sent as p1.jpg.
                File file = new File(path);

                // Each file is labelled image/jpeg whatever its extension, and OkHttp reads its
                // bytes when the body is written, not at this point.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                // Add part like this
                builder.addFormDataPart("imageUrl", file.getName(), fileBody);
            }
        }

        // The name and content parts are always present, so build() always has at least the one
        // part OkHttp requires for a multipart body.
        MultipartBody requestBody = builder.build();

        longTimeoutNotesApi.updateNoteContent(noteBookId, noteId, requestBody).enqueue(new Callback<CreateNotesResponse>() {

                    @Override
                    public void onResponse(Call<CreateNotesResponse> call, Response<CreateNotesResponse> response) {
                        CreateNotesResponse createNotesResponse = handleResponse(call, response, CreateNotesResponse.class);
                        callback.onSuccess(createNotesResponse);
                    }

                    @Override
                    public void onFailure(Call<CreateNotesResponse> call, Throwable t) {
                        CreateNotesResponse createNotesResponse = handleFailure(call, t, CreateNotesResponse.class);
                        callback.onFailure(createNotesResponse);
                    }
                }

        );
    }

    /**
     * Creates a note or adds content to one from a multipart form. name must be non-null since it
     * is trimmed, e.g. "  Agenda " is sent as "Agenda", while content is sent untouched; no
     * deleteImages part is ever added here.
     */
    public void updateNote(String noteId, String name, String content, List<String> imagePaths, final ApiCallback<CreateNotesResponse> callback) {

        //보내려는 데이터 멀티파트로 선언
        MultipartBody.Builder builder = new MultipartBody.Builder();

        //강제 멀티파트 선언
        builder.setType(MultipartBody.FORM);

        // Add part like this
        builder.addFormDataPart("name", name.trim());

        // Add part like this
        builder.addFormDataPart("content", content);

        // Images are attached exactly as in uploadNote: one image/jpeg part per path, all named
        // imageUrl.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            for (String path : imagePaths) {
                File file = new File(path);

                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                // Add part like this
                builder.addFormDataPart("imageUrl", file.getName(), fileBody);
            }
        }

        MultipartBody requestBody = builder.build();

        Call<CreateNotesResponse> createNotesResponseCall;

        // The endpoint is chosen after the body is built, so both receive the same form. A
        // non-empty noteId goes to addNoteContent on the long-timeout client; null or "" goes to
        // createNote on notesApi with no id.
        if (noteId != null && !noteId.equals("")) {
            createNotesResponseCall = longTimeoutNotesApi.addNoteContent(noteId, requestBody);
        } else {
            createNotesResponseCall = notesApi.createNote(requestBody);
        }


        createNotesResponseCall.enqueue(new Callback<CreateNotesResponse>() {

            @Override
            public void onResponse(Call<CreateNotesResponse> call, Response<CreateNotesResponse> response) {
                CreateNotesResponse createNotesResponse = handleResponse(call, response, CreateNotesResponse.class);
                callback.onSuccess(createNotesResponse);
            }

            @Override
            public void onFailure(Call<CreateNotesResponse> call, Throwable t) {
                CreateNotesResponse createNotesResponse = handleFailure(call, t, CreateNotesResponse.class);
                callback.onFailure(createNotesResponse);
            }
        });

    }

    /**
     * The ids are wrapped in a single-entry map under noteIds and sent with the target notebook
     * id; the list is put in the map as given, so a null or empty list is forwarded unchanged.
     */
    public void moveNotes(String noteBookId, List<String> noteIds, final ApiCallback<BaseResponse> callback) {
        HashMap<String, List<String>> hashMap = new HashMap<>();
        hashMap.put("noteIds", noteIds);

        notesApi.moveNotes(noteBookId, hashMap).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * Shares one note with users and groups in a single request: the note id becomes a one-element
     * list, and each recipient becomes a ShareData entry.
     */
    public void shareNote(String noteId, List<String> userList, List<String> groupList, final ApiCallback<BaseResponse> callback) {
        List<String> noteIds = new ArrayList<String>();
        noteIds.add(noteId);

        List<ShareData> shareTypeIds = new ArrayList<ShareData>();

        // Users are added before groups, so users [u1] and groups [g1, g2] give entries u1, g1, g2
        // in that order; duplicates are not removed.
        if (userList != null && !userList.isEmpty()) {
            for (String userId : userList) {
                // Note shares pass "0" as the third ShareData argument, where shareNotebook passes
                // "1"; the fourth argument is "1" in both.
                shareTypeIds.add(new ShareData("user", userId, "0", "1"));
            }
        }

        // A null group list is skipped and an empty one loops zero times, so sharing with users
        // only is allowed.
        if (groupList != null && groupList != null) {
            for (String groupId : groupList) {
                shareTypeIds.add(new ShareData("group", groupId, "0", "1"));
            }
        }

        // The id list comes first and the recipients second; shareNotebook builds a request of the
        // same shape.
        ShareFileRequest shareFileRequest = new ShareFileRequest(noteIds, shareTypeIds);

        // Same shareNotes endpoint as shareNotebook; in the request body only the third ShareData
        // argument tells the two apart.
        notesApi.shareNotes(shareFileRequest).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * The ids go under the key notebookIds, where moveNotes and unshareNotes use noteIds.
     */
    public void deleteNotebooks(List<String> notebookIds, final ApiCallback<BaseResponse> callback) {
        HashMap<String, List<String>> hashMap = new HashMap<>();
        hashMap.put("notebookIds", notebookIds);

        notesApi.deleteNotebooks(hashMap).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * The argument order differs from shareNote: the recipient lists come first and the notebook
     * id last.
     */
    public void shareNotebook(List<String> userId, List<String> groupId, String notebookId, final ApiCallback<BaseResponse> callback) {

        List<String> noteBookIds = new ArrayList<String>();
        noteBookIds.add(notebookId);

        List<ShareData> shareTypeIds = new ArrayList<ShareData>();

        // Each user id, then each group id, becomes a ShareData with "1", "1" as its last two
        // arguments; with two users and no groups the request carries two entries.
        if (userId != null && !userId.isEmpty()) {
            for (String userIdShareTypeId : userId) {
                shareTypeIds.add(new ShareData("user", userIdShareTypeId, "1", "1"));
            }
        }

        if (groupId != null && groupId != null) {
            for (String groupIdShareTypeId : groupId) {
                shareTypeIds.add(new ShareData("group", groupIdShareTypeId, "1", "1"));
            }
        }

        // The notebook id goes in the same id-list slot that shareNote uses for the note id.
        ShareFileRequest shareFileRequest = new ShareFileRequest(noteBookIds, shareTypeIds);

        notesApi.shareNotes(shareFileRequest).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                BaseResponse baseResponse = handleFailure(call, t, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * Paged like getNotebook: page and size go to getSharedNotes unchanged.
     */
    public void getSharedNotes(Integer page, Integer size, final ApiCallback<GetSharedNotesListResponse> callback) {

        notesApi.getSharedNotes(page, size).enqueue(new Callback<GetSharedNotesListResponse>() {

            @Override
            public void onResponse(Call<GetSharedNotesListResponse> call, Response<GetSharedNotesListResponse> response) {
                GetSharedNotesListResponse getSharedNotesListResponse = handleResponse(call, response, GetSharedNotesListResponse.class);
                callback.onSuccess(getSharedNotesListResponse);
            }

            @Override
            public void onFailure(Call<GetSharedNotesListResponse> call, Throwable t) {
                GetSharedNotesListResponse getSharedNotesListResponse = handleFailure(call, t, GetSharedNotesListResponse.class);
                callback.onFailure(getSharedNotesListResponse);
            }
        });
    }

    /**
     * searchText is passed as is, with no trimming or empty check, so an empty string still sends
     * a request.
     */
    public void searchNotes(String searchText, final ApiCallback<SearchNotesListResponse> callback) {

        notesApi.searchNotes(searchText).enqueue(new Callback<SearchNotesListResponse>() {
            @Override
            public void onResponse(Call<SearchNotesListResponse> call, Response<SearchNotesListResponse> response) {
                SearchNotesListResponse searchNotesListResponse = handleResponse(call, response, SearchNotesListResponse.class);
                callback.onSuccess(searchNotesListResponse);
            }

            @Override
            public void onFailure(Call<SearchNotesListResponse> call, Throwable throwable) {
                SearchNotesListResponse searchNotesListResponse = handleFailure(call, throwable, SearchNotesListResponse.class);
                callback.onFailure(searchNotesListResponse);
            }
        });

    }

    /**
     * Returns the same response type as getSharedNotes, but the request is keyed by userId through
     * getUserSharedNotes.
     */
    public void getSharedNotesOf(String userId, Integer page, Integer size, final ApiCallback<GetSharedNotesListResponse> callback) {
        notesApi.getUserSharedNotes(userId, page, size).enqueue(new Callback<GetSharedNotesListResponse>() {
            @Override
            public void onResponse(Call<GetSharedNotesListResponse> call, Response<GetSharedNotesListResponse> response) {
                GetSharedNotesListResponse getNotesListResponse = handleResponse(call, response, GetSharedNotesListResponse.class);
                callback.onSuccess(getNotesListResponse);
            }

            @Override
            public void onFailure(Call<GetSharedNotesListResponse> call, Throwable throwable) {
                GetSharedNotesListResponse getNotesListResponse = handleFailure(call, throwable, GetSharedNotesListResponse.class);
                callback.onFailure(getNotesListResponse);
            }
        });
    }

    /**
     * Sends the note ids under noteIds to the deleteNotes endpoint; the map has the same shape as
     * in moveNotes, but no notebook id is sent.
     */
    public void unshareNotes(List<String> noteIds, final ApiCallback<BaseResponse> callback) {
        HashMap<String, List<String>> hashMap = new HashMap<>();
        hashMap.put("noteIds", noteIds);

        notesApi.deleteNotes(hashMap).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse baseResponse = handleResponse(call, response, BaseResponse.class);
                callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                BaseResponse baseResponse = handleFailure(call, throwable, BaseResponse.class);
                callback.onFailure(baseResponse);
            }
        });
    }

    /**
     * Fetches one note by id; the reply is typed as CreateNotesResponse, the same type that
     * uploadNote and updateNote deliver.
     */
    public void getNote(String noteId, final ApiCallback<CreateNotesResponse> callback) {

        notesApi.getNote(noteId).enqueue(new Callback<CreateNotesResponse>() {

            @Override
            public void onResponse(Call<CreateNotesResponse> call, Response<CreateNotesResponse> response) {
                CreateNotesResponse createNotesResponse = handleResponse(call, response, CreateNotesResponse.class);
                callback.onSuccess(createNotesResponse);
            }

            @Override
            public void onFailure(Call<CreateNotesResponse> call, Throwable throwable) {
                CreateNotesResponse createNotesResponse = handleFailure(call, throwable, CreateNotesResponse.class);
                callback.onFailure(createNotesResponse);
            }
        });
    }

    /**
     * Requests the share participants for the given note id, and the reply is typed as
     * CloudSharedUserResponse, the only response type here taken from the cloud package.
     */
    public void getSharedUsers(String notesId, final ApiCallback<CloudSharedUserResponse> callback) {
        notesApi.getNoteShareParticipants(notesId).enqueue(new Callback<CloudSharedUserResponse>() {

            @Override
            public void onResponse(Call<CloudSharedUserResponse> call, Response<CloudSharedUserResponse> response) {
                CloudSharedUserResponse cloudSharedUserResponse = handleResponse(call, response, CloudSharedUserResponse.class);
                callback.onSuccess(cloudSharedUserResponse);
            }

            @Override
            public void onFailure(Call<CloudSharedUserResponse> call, Throwable throwable) {
                CloudSharedUserResponse cloudSharedUserResponse = handleFailure(call, throwable, CloudSharedUserResponse.class);
                callback.onFailure(cloudSharedUserResponse);
            }
        });
    }
}
