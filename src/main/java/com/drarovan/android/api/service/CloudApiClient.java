/*
 * Wraps the cloud storage REST interface in callback-style methods for albums, folders, files,
 * sharing, comments, trash and settings. One shared instance, reached through getInstance, holds
 * two CloudApi objects from ApiFactory. Both carry an Authorization header that is read from
 * SessionManager once, when the instance is built. Each public method builds its request data (a
 * map, a multipart form or a ShareFileRequest), takes a retrofit2 Call from service and enqueues
 * it. The anonymous Callback then passes the reply through the inherited handleResponse or
 * handleFailure and hands the result to the caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.CloudApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.model.apirequest.digidex.ShareFileRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudAlbumResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudCommentResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudDetailResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFileDetailResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudGetDeletedResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentFileResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentPhotoResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.model.apiresponse.cloud.CreateFolderCloudResponse;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.cloud.GetFileInFolderResponse;
import com.drarovan.android.model.apiresponse.cloud.ShareData;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.apiresponse.settings.SettingCloudResponse;
import com.drarovan.android.utilities.SessionManager;

import retrofit2.Call;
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
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Extends BaseResponseHandler to reach handleResponse and handleFailure, which every callback
 * below uses to turn a Retrofit reply or throwable into the typed response object it passes on.
 */
public class CloudApiClient extends BaseResponseHandler {
    /**
     * Process-wide shared client. getInstance replaces it whenever it is null or either of its
     * services failed to build, and reset clears it.
     */
    private static CloudApiClient instance;
    /**
     * Both are built in the constructor from the same header map. longTimeoutService differs only
     * by the extra argument 10 passed to ApiFactory.createWithTimeout. getInstance treats the
     * client as incomplete unless both are non-null.
     */
    private CloudApi service, longTimeoutService;

    /**
     * Math.pow returns a double, so the cast is needed; 2 to the 16th is 65536.
     */
    private static final int BUFFER_SIZE = (int) Math.pow(2, 16); // 64 KiB

    /**
     * The token is read once, so the header stays fixed for this object's lifetime. A changed
     * token only takes effect after reset followed by a new getInstance call.
     */
    private CloudApiClient(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        // Any caught exception leaves the fields not yet assigned at null. Because service is
        // assigned first, a failure in the second build leaves service set but longTimeoutService
        // null, and getInstance treats that the same as a full failure.
        try {
            service = ApiFactory.create(
                    CloudApi.class,
                    headers,
                    SslConfig.getInstance().createSslContext(context)
            );
            // createSslContext is called a second time here rather than reusing the result from
            // the first build; the same headers map object is shared by both.
            longTimeoutService = ApiFactory.createWithTimeout(
                    CloudApi.class,
                    headers,
                    SslConfig.getInstance().createSslContext(context),
                    10
            );
        } catch (CertificateException e) {
            // Each failure is only printed, never rethrown, so the constructor always completes
            // and getInstance still returns an instance, possibly with null services.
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
     * Creates the client lazily and rebuilds it whenever either service is null, so a construction
     * that failed earlier is retried on each call until both build. The application context is
     * passed so the shared object does not hold on to an Activity.
     */
    public static CloudApiClient getInstance(Context context) {
        if (instance == null || instance.service == null || instance.longTimeoutService == null)
            instance = new CloudApiClient(context.getApplicationContext());
        return instance;
    }

    /**
     * An instance method that clears the static field, so calling it on any instance discards the
     * shared one. References already handed out keep working with the old token; only the next
     * getInstance builds a new client.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Fetches albums with no arguments. Like every request method here, it returns at once and the
     * result arrives later through callback.
     */
    public void getAlbums(final ApiCallback<CloudAlbumResponse> callback) {
        Call<CloudAlbumResponse> call = service.getAlbums();
        // enqueue returns immediately; Retrofit runs the request in the background and then calls
        // exactly one of the two methods below.
        call.enqueue(new Callback<CloudAlbumResponse>() {

            @Override
            public void onResponse(Call<CloudAlbumResponse> call, Response<CloudAlbumResponse> response) {
                // Retrofit calls onResponse for every HTTP reply, error statuses included, so
                // onSuccess receives whatever handleResponse makes of a 4xx or 5xx reply too.
                callback.onSuccess(handleResponse(call, response, CloudAlbumResponse.class));
            }

            @Override
            public void onFailure(Call<CloudAlbumResponse> call, Throwable t) {
                // Network errors and other exceptions, where no HTTP reply exists, end here
                // instead of in onResponse; the class argument tells handleFailure which response
                // type is expected.
                callback.onFailure(handleFailure(call, t, CloudAlbumResponse.class));
            }
        });
    }

    public void getSharedFiles(Integer page, Integer limit, String sharedBy,final ApiCallback<CloudSharedResponse> callback){
        // Passes limit before page, the reverse of this method's own parameter order. Null values
        // for page, limit or sharedBy are forwarded unchanged.
        Call<CloudSharedResponse> call = service.getSharedFiles(limit,page,sharedBy);
        call.enqueue(new Callback<CloudSharedResponse>() {
            @Override
            public void onResponse(Call<CloudSharedResponse> call, Response<CloudSharedResponse> response) {
                callback.onSuccess(handleResponse(call,response,CloudSharedResponse.class));
            }

            @Override
            public void onFailure(Call<CloudSharedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call,t,CloudSharedResponse.class));
            }
        });
    }

    public void getNotebook(String personalNbId, final ApiCallback<GetNotebookResponse> callback) {
        // The personal notebook id is sent through getFolders, and the reply is parsed as a
        // GetNotebookResponse, the same type getMultimedia uses.
        Call<GetNotebookResponse> call = service.getFolders(personalNbId);
        call.enqueue(new Callback<GetNotebookResponse>() {

            @Override
            public void onResponse(Call<GetNotebookResponse> call, Response<GetNotebookResponse> response) {
                callback.onSuccess(handleResponse(call, response, GetNotebookResponse.class));
            }

            @Override
            public void onFailure(Call<GetNotebookResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetNotebookResponse.class));
            }
        });
    }

    public void getFilesInFolder(String folderId, Integer page, Integer limit, final ApiCallback<GetFileInFolderResponse> callback) {
        // Keeps page before limit, unlike getFileList and getSharedFiles, which put the row count
        // first.
        Call<GetFileInFolderResponse> call = service.getFolderContents(folderId, page, limit);
        call.enqueue(new Callback<GetFileInFolderResponse>() {

            @Override
            public void onResponse(Call<GetFileInFolderResponse> call, Response<GetFileInFolderResponse> response) {
                callback.onSuccess(handleResponse(call, response, GetFileInFolderResponse.class));
            }

            @Override
            public void onFailure(Call<GetFileInFolderResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFileInFolderResponse.class));
            }
        });
    }

    public void renameFile(String folderId, String folderName, final ApiCallback<BaseResponse> callback) {
        // The updateFolder body holds only the new name. The key is a string literal, which stays
        // strongly reachable, so the WeakHashMap keeps the entry while the request is built.
        Map<String, String> param = new WeakHashMap<>(1);
        param.put("name", folderName);
        Call<BaseResponse> call = service.updateFolder(folderId,param);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Uploads a local file into folder gFolderId as a one-part multipart form. In the parameter
     * list the callback comes before mimeType.
     */
    public void uploadFile(String filePath, String gFolderId, final ApiCallback<BaseResponse> callback, String mimeType) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Only a path object is created here; nothing checks that the file exists or is readable
        // before the request is enqueued.
        File file = new File(filePath);
        // The part is named document and uses the last path segment as its filename, so
        // /sdcard/a/b.pdf gives b.pdf. OkHttp reads the file only when the body is written, so the
        // file must still exist when the queued call runs.
        builder.addFormDataPart("document", file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));
        MultipartBody body = builder.build();
        // uploadFileToFolder takes the body first and the folder id second, the opposite of the
        // id-then-body order used by updateFile.
        Call<BaseResponse> call = service.uploadFileToFolder(body,gFolderId);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Creates a folder named folderName with the given nature, placed under parentId when one is
     * supplied.
     */
    public void createFolder(String folderName, String nature, String parentId, final ApiCallback<CreateFolderCloudResponse> callback) {

        // The capacity of 2 is only a starting size; when a parent is added as a third entry, the
        // map grows.
        Map<String, String> param = new WeakHashMap<>(2);
        param.put("name", folderName);
        param.put("nature", nature);
        // With a null parentId the parent key is left out of the body entirely rather than sent
        // with a null value.
        if (parentId != null) param.put("parent", parentId);
        Call<CreateFolderCloudResponse> call = service.createFolder(param);
        call.enqueue(new Callback<CreateFolderCloudResponse>() {

            @Override
            public void onResponse(Call<CreateFolderCloudResponse> call, Response<CreateFolderCloudResponse> response) {
                callback.onSuccess(handleResponse(call, response, CreateFolderCloudResponse.class));
            }

            @Override
            public void onFailure(Call<CreateFolderCloudResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CreateFolderCloudResponse.class));
            }
        });
    }

    /**
     * Moves the listed files into gFolderId. The caller's list goes under fileIds as is, with no
     * null or empty check, unlike removeItems and restoreItems.
     */
    public void moveFiles(String gFolderId, List<String> gDocIds, final ApiCallback<BaseResponse> callback) {
        Map<String, List<String>> postParam = new HashMap<>();
        postParam.put("fileIds", gDocIds);

        Call<BaseResponse> call = service.moveFileToFolder(gFolderId,postParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Shares one document with users and groups. The single id is wrapped in a one-element list
     * because ShareFileRequest takes a list of file ids.
     */
    public void shareFile(String gDocId, List<String> gDigitalCardIds, List<String> gConnectionGroupIds, final ApiCallback<BaseResponse> callback) {
        List<String> fileIds = new ArrayList<>();
        fileIds.add(gDocId);

        Map<String, List<String>> postParam = new HashMap<>();
        List<ShareData> shareDataList = new ArrayList<>();
        // Each user id becomes a ShareData of kind user, then each group id one of kind group, so
        // users come before groups. For example, two user ids and one group id give three entries.
        // A null or empty list adds nothing.
        if (gDigitalCardIds != null && !gDigitalCardIds.isEmpty()) {
            for (String strUserId : gDigitalCardIds) {
                // The third ShareData argument is 0 here but 1 in shareFiles; that value is the
                // only difference between the entries the two methods build for the same id.
                shareDataList.add(new ShareData("user", strUserId, "0", "1"));
            }
        }
        if (gConnectionGroupIds != null && !gConnectionGroupIds.isEmpty()) {
            for (String strUserId : gConnectionGroupIds) {
                shareDataList.add(new ShareData("group", strUserId, "0", "1"));
            }
        }

        // If both id lists are null or empty, the request is still sent, carrying an empty share
        // list.
        ShareFileRequest shareParam = new ShareFileRequest(fileIds,shareDataList);
        Call<BaseResponse> call = service.shareFile(shareParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Moves the listed documents to trash by id, sending them under docIds; removeItems and
     * restoreItems use fileIds for files instead.
     */
    public void deleteFiles(List<String> gDocId, final ApiCallback<BaseResponse> callback) {
        Map<String, List<String>> postParam = new HashMap<>();
        postParam.put("docIds",gDocId);

        Call<BaseResponse> call = service.deleteFiles(postParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Like shareFile, but for many documents at once; gDocIds is passed straight through as the
     * file id list, without a null or empty check.
     */
    public void shareFiles(List<String> gDocIds, List<String> gDigitalCardIds, List<String> gConnectionGroupIds, final ApiCallback<BaseResponse> callback) {
        Map<String, List<String>> postParam = new HashMap<>();
        List<ShareData> shareDataList = new ArrayList<>();
        if (gDigitalCardIds != null && !gDigitalCardIds.isEmpty()) {
            for (String strUserId : gDigitalCardIds) {
                shareDataList.add(new ShareData("user", strUserId, "1", "1"));
            }
        }
        // Only a null check here. An empty list runs the loop zero times, so the outcome matches
        // the emptiness check used for the user list.
        if (gConnectionGroupIds != null) {
            for (String strUserId : gConnectionGroupIds) {
                shareDataList.add(new ShareData("group", strUserId, "1", "1"));
            }
        }

        ShareFileRequest shareParam = new ShareFileRequest(gDocIds,shareDataList);
        Call<BaseResponse> call = service.shareFile(shareParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Sends the selected folders, notebooks, files and notes to deletePermanently in a single
     * request, each list under its own key.
     */
    public void removeItems(List<String> gFolderIds, List<String> gNotebookIds, List<String> gDocIds, List<String> gNoteIds, final ApiCallback<BaseResponse> callback) {
        Map<String, List<String>> postParam = new HashMap<>();

        // A null or empty list leaves its key out of the body. For example, folder ids [a] and
        // file ids [b, c] with the other two null give a body with only folderIds and fileIds. If
        // all four are empty, an empty map is still sent.
        if (gFolderIds != null && !gFolderIds.isEmpty()) {
            postParam.put("folderIds", gFolderIds);
        }
        if (gNotebookIds != null && !gNotebookIds.isEmpty()) {
            postParam.put("notebookIds", gNotebookIds);
        }
        if (gDocIds != null && !gDocIds.isEmpty()) {
            // Files go under fileIds here, while deleteFiles sends its ids under docIds.
            postParam.put("fileIds", gDocIds);
        }
        if (gNoteIds != null && !gNoteIds.isEmpty()) {
            postParam.put("noteIds", gNoteIds);
        }

        // The request is enqueued even when the body map is empty; nothing here rejects a call
        // that names no items.
        Call<BaseResponse> call =service.deletePermanently(postParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Takes no parameters; the reply is parsed as CloudRecentPhotoResponse.
     */
    public void getRecentPhotos(final ApiCallback<CloudRecentPhotoResponse> callback) {
        Call<CloudRecentPhotoResponse> call = service.getRecentPhotos();
        call.enqueue(new Callback<CloudRecentPhotoResponse>() {

            @Override
            public void onResponse(Call<CloudRecentPhotoResponse> call, Response<CloudRecentPhotoResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudRecentPhotoResponse.class));
            }

            @Override
            public void onFailure(Call<CloudRecentPhotoResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudRecentPhotoResponse.class));
            }
        });
    }

    /**
     * Asks getSubfolders for the children of gFolderId with the fixed type string multimedia, and
     * reads the reply as a GetNotebookResponse, as getNotebook does.
     */
    public void getMultimedia(String gFolderId, final ApiCallback<GetNotebookResponse> callback) {
        Call<GetNotebookResponse> call = service.getSubfolders(gFolderId,"multimedia");
        call.enqueue(new Callback<GetNotebookResponse>() {

            @Override
            public void onResponse(Call<GetNotebookResponse> call, Response<GetNotebookResponse> response) {
                callback.onSuccess(handleResponse(call, response, GetNotebookResponse.class));
            }

            @Override
            public void onFailure(Call<GetNotebookResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetNotebookResponse.class));
            }
        });
    }

    /**
     * nRow is passed before nPage, reversing this method's own parameter order. Compare
     * getFilesInFolder, which keeps page first.
     */
    public void getFileList(String gFolderId, Integer nPage, Integer nRow, final ApiCallback<CloudFileListResponse> callback) {
        Call<CloudFileListResponse> call = service.getFilesInFolder(gFolderId,nRow,nPage);
        call.enqueue(new Callback<CloudFileListResponse>() {

            @Override
            public void onResponse(Call<CloudFileListResponse> call, Response<CloudFileListResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudFileListResponse.class));
            }

            @Override
            public void onFailure(Call<CloudFileListResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudFileListResponse.class));
            }
        });
    }

    /**
     * Keyword and search type are forwarded unchanged; an empty or null keyword is not filtered
     * out before the call.
     */
    public void searchFiles(String strKeyWord, String searchType, final ApiCallback<CloudFileListResponse> callback) {
        Call<CloudFileListResponse> call = service.searchFiles(strKeyWord, searchType);
        call.enqueue(new Callback<CloudFileListResponse>() {

            @Override
            public void onResponse(Call<CloudFileListResponse> call, Response<CloudFileListResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudFileListResponse.class));
            }

            @Override
            public void onFailure(Call<CloudFileListResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudFileListResponse.class));
            }
        });
    }

    /**
     * Builds the same one-part document form as uploadFile but sends it for an existing document
     * id through service.uploadFile, with the id first and the body second.
     */
    public void updateFile(String filePath, String gDocId, final ApiCallback<BaseResponse> callback, String mimeType) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // As in uploadFile, the file is read only when the request body is written, so it must
        // stay in place until the call has run.
        File file = new File(filePath);
        builder.addFormDataPart("document", file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));
        MultipartBody body = builder.build();
        Call<BaseResponse> call = service.uploadFile(gDocId,body);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Posts a comment on strParentId of type strFileType. The text is wrapped in a one-element
     * list under comment, while addFileComment sends it as a plain string.
     */
    public void addComment(String strParentId, String strFileType, String strComment, final ApiCallback<BaseResponse> callback) {
        Map<String, List<String>> postParam = new HashMap<>();
        List<String> commentList = new ArrayList<>();
        commentList.add(strComment);
        postParam.put("comment", commentList);

        Call<BaseResponse> call = service.addFileComment(strParentId, strFileType,postParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Mirrors removeItems, with the same four keys and the same rule that null or empty lists are
     * left out, but sends the body to restoreFiles.
     */
    public void restoreItems(List<String> gFolderIds, List<String> gNotebookIds, List<String> gDocIds, List<String> gNoteIds, final ApiCallback<BaseResponse> callback){
        Map<String, List<String>> postParam = new HashMap<>();

        if (gFolderIds != null && !gFolderIds.isEmpty()) {
            postParam.put("folderIds", gFolderIds);
        }
        if (gNotebookIds != null && !gNotebookIds.isEmpty()) {
            postParam.put("notebookIds", gNotebookIds);
        }
        if (gDocIds != null && !gDocIds.isEmpty()) {
            postParam.put("fileIds", gDocIds);
        }
        if (gNoteIds != null && !gNoteIds.isEmpty()) {
            postParam.put("noteIds", gNoteIds);
        }

        Call<BaseResponse> call = service.restoreFiles(postParam);
        call.enqueue(new Callback<BaseResponse>() {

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

    /**
     * Reads the storage space figures through getStorageSpace and parses them as a
     * SettingCloudResponse.
     */
    public void getCloudSettings(final ApiCallback<SettingCloudResponse> callback){
        Call<SettingCloudResponse> call = service.getStorageSpace();
        call.enqueue(new Callback<SettingCloudResponse>() {
            @Override
            public void onResponse(Call<SettingCloudResponse> call, Response<SettingCloudResponse> response) {
                callback.onSuccess(handleResponse(call, response, SettingCloudResponse.class));
            }

            @Override
            public void onFailure(Call<SettingCloudResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, SettingCloudResponse.class));
            }
        });
    }

    /**
     * Loads the details of one document by its id.
     */
    public void getFileDetail(String gDocId, final ApiCallback<CloudFileDetailResponse> callback){
        Call<CloudFileDetailResponse> call = service.getFileDetail(gDocId);
        call.enqueue(new Callback<CloudFileDetailResponse>() {

            @Override
            public void onResponse(Call<CloudFileDetailResponse> call, Response<CloudFileDetailResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudFileDetailResponse.class));
            }

            @Override
            public void onFailure(Call<CloudFileDetailResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudFileDetailResponse.class));
            }
        });
    }

    /**
     * Chooses between the paged and the unpaged comment request before enqueuing whichever was
     * picked.
     */
    public void getComments(String gDocId, Integer page, Integer row, final ApiCallback<CloudCommentResponse> callback) {
        Call<CloudCommentResponse> call;
        // Paging applies only when both page and row are set. With page 1 and row null, for
        // example, the unpaged getCommentsByType call is used and page is ignored. Both calls send
        // the fixed type string file_Id.
        if(page != null && row != null) {
            call = service.getComments(gDocId, "file_Id", page, row);
        } else {
            call = service.getCommentsByType(gDocId, "file_Id");
        }
        call.enqueue(new Callback<CloudCommentResponse>() {

            @Override
            public void onResponse(Call<CloudCommentResponse> call, Response<CloudCommentResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudCommentResponse.class));
            }

            @Override
            public void onFailure(Call<CloudCommentResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudCommentResponse.class));
            }
        });
    }

    /**
     * Lists the children of gParentFileId through listFolderFiles, in one unpaged request, unlike
     * getFilesInFolder.
     */
    public void getFolderContents(String gParentFileId, String strNotes, final ApiCallback<GetFileInFolderResponse> callback){

        Call<GetFileInFolderResponse> call = service.listFolderFiles(gParentFileId);
        call.enqueue(new Callback<GetFileInFolderResponse>() {

            @Override
            public void onResponse(Call<GetFileInFolderResponse> call, Response<GetFileInFolderResponse> response) {
                callback.onSuccess(handleResponse(call, response, GetFileInFolderResponse.class));
            }

            @Override
            public void onFailure(Call<GetFileInFolderResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetFileInFolderResponse.class));
            }
        });
    }

    /**
     * Takes no arguments; the reply is parsed as CloudDetailResponse.
     */
    public void getCloudDetail(final ApiCallback<CloudDetailResponse> callback){
        Call<CloudDetailResponse> call = service.getCloudDetails();
        call.enqueue(new Callback<CloudDetailResponse>() {

            @Override
            public void onResponse(Call<CloudDetailResponse> call, Response<CloudDetailResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudDetailResponse.class));
            }

            @Override
            public void onFailure(Call<CloudDetailResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudDetailResponse.class));
            }
        });
    }

    /**
     * Fetches the participants of the shared object identified by objectId.
     */
    public void getSharedUsers(String objectId, final ApiCallback<CloudSharedUserResponse> callback){
        Call<CloudSharedUserResponse> call = service.getShareParticipants(objectId);
        call.enqueue(new Callback<CloudSharedUserResponse>() {

            @Override
            public void onResponse(Call<CloudSharedUserResponse> call, Response<CloudSharedUserResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudSharedUserResponse.class));
            }

            @Override
            public void onFailure(Call<CloudSharedUserResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudSharedUserResponse.class));
            }
        });
    }

    /**
     * Unlike getSharedFiles, this request is keyed by userId and takes no paging arguments.
     */
    public void getSharedFilesBy(String userId, String sharedBy,final ApiCallback<CloudSharedResponse> callback){
        Call<CloudSharedResponse> call = service.getUserShares(userId,sharedBy);
        call.enqueue(new Callback<CloudSharedResponse>() {
            @Override
            public void onResponse(Call<CloudSharedResponse> call, Response<CloudSharedResponse> response) {
                callback.onSuccess(handleResponse(call,response,CloudSharedResponse.class));
            }

            @Override
            public void onFailure(Call<CloudSharedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call,t,CloudSharedResponse.class));
            }
        });
    }

    public void getRecentFiles(final ApiCallback<CloudRecentFileResponse> callback) {
        // Not a page: getRecentMultimedia takes the image limit, then the file limit, so this asks
        // for the newest 50 images and 50 files.
        Integer nPage = 50;
        Integer nRow = 50;

        Call<CloudRecentFileResponse> call = service.getRecentMultimedia(nPage,nRow);
        call.enqueue(new Callback<CloudRecentFileResponse>() {
            @Override
            public void onResponse(Call<CloudRecentFileResponse> call, Response<CloudRecentFileResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudRecentFileResponse.class));
            }

            @Override
            public void onFailure(Call<CloudRecentFileResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudRecentFileResponse.class));
            }
        });
    }

    /**
     * Sends gCommentId to service.deleteComment, so the id passed in must be a comment id, not a
     * document id.
     */
    public void deleteFile(String gCommentId, final ApiCallback<BaseResponse> callback){
        Call<BaseResponse> call = service.deleteComment(gCommentId);
        call.enqueue(new Callback<BaseResponse>() {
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

    /**
     * Sends the new text as a plain string under comment to updateComment for gCommentId. Compare
     * addComment, which posts the text inside a list.
     */
    public void addFileComment(String gCommentId, String strComment,final ApiCallback<BaseResponse> callback){
        Map<String, String> postParam = new HashMap<>();
        postParam.put("comment",strComment);
        Call<BaseResponse> call = service.updateComment(gCommentId,postParam);
        call.enqueue(new Callback<BaseResponse>() {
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

    /**
     * Takes no arguments; the reply is parsed as CloudGetDeletedResponse.
     */
    public void getDeletedFiles(final ApiCallback<CloudGetDeletedResponse> callback){
        Call<CloudGetDeletedResponse> call = service.getDeletedFiles();
        call.enqueue(new Callback<CloudGetDeletedResponse>() {
            @Override
            public void onResponse(Call<CloudGetDeletedResponse> call, Response<CloudGetDeletedResponse> response) {
                callback.onSuccess(handleResponse(call, response, CloudGetDeletedResponse.class));
            }

            @Override
            public void onFailure(Call<CloudGetDeletedResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CloudGetDeletedResponse.class));
            }
        });
    }

    /**
     * Fetches groups and connections together through getGroupsAndConnections in a single request.
     */
    public void getConnectionGroups(final ApiCallback<GetConnectionGroupResponse> callback){
        Call<GetConnectionGroupResponse> call = service.getGroupsAndConnections();
        call.enqueue(new Callback<GetConnectionGroupResponse>() {
            @Override
            public void onResponse(Call<GetConnectionGroupResponse> call, Response<GetConnectionGroupResponse> response) {
                callback.onSuccess(handleResponse(call, response, GetConnectionGroupResponse.class));
            }

            @Override
            public void onFailure(Call<GetConnectionGroupResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetConnectionGroupResponse.class));
            }
        });
    }
}
