/*
 * Declares the cloud-storage HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method returns an unexecuted Call that the caller runs once with
 * execute or enqueue. Paths are relative to the base URL of the Retrofit instance that builds the
 * proxy. Listing and search methods return typed models. Upload, move, delete, restore and share
 * methods return a BaseResponse. Bodies may be typed request objects, raw maps or prebuilt okhttp
 * RequestBody instances. Boxed Integer and String query parameters that are null are left out of
 * the URL.
 */
package com.drarovan.android.api;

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
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.apiresponse.settings.SettingCloudResponse;

import java.util.List;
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

public interface CloudApi {

    @GET("cloud/recent_photos")
    Call<CloudRecentPhotoResponse> getRecentPhotos();

    @GET("cloud/albums")
    Call<CloudAlbumResponse> getAlbums();

    /**
     * Both limits are boxed, so passing null drops that parameter. For example, imageLimit 6 with
     * fileLimit null requests cloud/recent_multimedia?limit_images=6.
     */
    @GET("cloud/recent_multimedia")
    Call<CloudRecentFileResponse> getRecentMultimedia(
            @Query("limit_images") Integer imageLimit,
            @Query("limit_files") Integer fileLimit);

    /**
     * offset and limit page the result, so with limit 20 the second page starts at offset 20. type
     * is sent as a separate filter and is also omitted when null.
     */
    @GET("cloud/shared")
    Call<CloudSharedResponse> getSharedFiles(
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("type") String type);

    /**
     * Folder lists decode into GetNotebookResponse, the same type NotesApi.getNotebooks returns.
     */
    @GET("cloud/folders")
    Call<GetNotebookResponse> getFolders(@Query("nature") String nature);

    /**
     * cloud/{folderId}/file is also declared by getFolderContents and listFolderFiles. The three
     * differ in response type and in whether paging parameters are sent, so choose the one whose
     * model the caller needs.
     */
    @GET("cloud/{folderId}/file")
    Call<CloudFileListResponse> getFilesInFolder(
            @Path("folderId") String folderId,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @GET("cloud/{id}/folders")
    Call<GetNotebookResponse> getSubfolders(
            @Path("id") String parentId,
            @Query("nature") String nature);

    /**
     * Comments page with skip rather than offset. typeId fills the typeId query key even though
     * the Java parameter is named fileId.
     */
    @GET("comments")
    Call<CloudCommentResponse> getComments(
            @Query("typeId") String fileId,
            @Query("type") String type,
            @Query("skip") Integer skip,
            @Query("limit") Integer limit);

    /**
     * Hits the same comments URL as getComments but never sends skip or limit.
     */
    @GET("comments")
    Call<CloudCommentResponse> getCommentsByType(
            @Query("typeId") String typeId,
            @Query("type") String type);

    /**
     * Posting goes through a cloud file path, while updateComment and deleteComment address the
     * comment alone by id. The body maps each key to a list of strings.
     */
    @POST("cloud/{folderId}/file/{fileId}/comment")
    Call<BaseResponse> addFileComment(
            @Path("folderId") String folderId,
            @Path("fileId") String fileId,
            @Body Map<String, List<String>> body);

    @PUT("comments/{id}")
    Call<BaseResponse> updateComment(
            @Path("id") String commentId,
            @Body Map<String, String> body);

    @DELETE("cloud/comment/{id}")
    Call<BaseResponse> deleteComment(@Path("id") String commentId);

    @PUT("cloud/folders/{id}")
    Call<BaseResponse> updateFolder(
            @Path("id") String folderId,
            @Body Map<String, String> body);

    /**
     * A RequestBody is sent as given without passing through a converter, so the caller builds the
     * payload and its content type.
     */
    @POST("cloud/{nature}/upload")
    Call<BaseResponse> uploadFile(
            @Path("nature") String nature,
            @Body RequestBody body);

    @POST("cloud/folders")
    Call<CreateFolderCloudResponse> createFolder(@Body Map<String, String> body);

    /**
     * Parameter order does not matter to Retrofit here, because the annotations bind the body and
     * the path.
     */
    @POST("cloud/{folderId}/file")
    Call<BaseResponse> uploadFileToFolder(
            @Body RequestBody body,
            @Path("folderId") String folderId);

    @GET("cloud/files/{fileId}")
    Call<CloudFileDetailResponse> getFileDetail(@Path("fileId") String fileId);

    /**
     * Same URL and paging as getFilesInFolder, decoded into GetFileInFolderResponse instead.
     */
    @GET("cloud/{id}/file")
    Call<GetFileInFolderResponse> getFolderContents(
            @Path("id") String folderId,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @GET("cloud/search")
    Call<CloudFileListResponse> searchFiles(
            @Query("nature") String nature,
            @Query("query") String query);

    /**
     * Deletion is a PUT with a raw Map body, so whatever keys and values the caller puts in are
     * serialized without compile-time type checks.
     */
    @PUT("cloud/delete")
    Call<BaseResponse> deleteFiles(@Body Map body);

    @GET("cloud/space")
    Call<SettingCloudResponse> getStorageSpace();

    @GET("cloud/{fileId}/share_participants")
    Call<CloudSharedUserResponse> getShareParticipants(@Path("fileId") String fileId);

    /**
     * folderId fills the path, and the raw Map body is converted as given, like deleteFiles.
     */
    @PUT("cloud/{folderId}/changeFolder")
    Call<BaseResponse> moveFileToFolder(
            @Path("folderId") String folderId,
            @Body Map body);

    @PUT("cloud/restore")
    Call<BaseResponse> restoreFiles(@Body Map body);

    @GET("cloud/details")
    Call<CloudDetailResponse> getCloudDetails();

    /**
     * Same URL as getFolderContents but sends no paging parameters.
     */
    @GET("cloud/{id}/file")
    Call<GetFileInFolderResponse> listFolderFiles(@Path("id") String folderId);

    @GET("cloud/{userId}/{nature}/shares")
    Call<CloudSharedResponse> getUserShares(
            @Path("userId") String userId,
            @Path("nature") String nature);

    /**
     * Unlike deleteFiles and restoreFiles, which use PUT, this delete is a POST.
     */
    @POST("cloud/delete_permanently")
    Call<BaseResponse> deletePermanently(@Body Map body);

    @GET("cloud/deleted")
    Call<CloudGetDeletedResponse> getDeletedFiles();

    /**
     * Takes the same ShareFileRequest type as NotesApi.shareNotes.
     */
    @PUT("cloud/sharing")
    Call<BaseResponse> shareFile(@Body ShareFileRequest request);

    /**
     * Sits under common/ rather than cloud/, so it resolves outside the cloud path prefix.
     */
    @GET("common/groupsAndConnections")
    Call<GetConnectionGroupResponse> getGroupsAndConnections();
}
