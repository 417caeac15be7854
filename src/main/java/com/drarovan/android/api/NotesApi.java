/*
 * Declares the notes endpoints for Retrofit: notebooks, notes inside a notebook, search, recent
 * and shared notes, sharing and share participants. Notebooks page with max and offset, while
 * shared lists use offset and limit. Note creation and update are each declared several times on
 * one URL, so a meeting note, a to-do list and a prebuilt RequestBody each go through their own
 * method. Those URLs are notes/create, notes/{notebookId}/note and
 * notes/{notebookId}/note/{noteId}.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apirequest.digidex.ShareFileRequest;
import com.drarovan.android.model.apirequest.notes.CreateMeetingNoteRequest;
import com.drarovan.android.model.apirequest.notes.CreateNotebookRequest;
import com.drarovan.android.model.apirequest.notes.CreateToDoListRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotebookResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.apiresponse.notes.GetNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.GetRecentNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.GetSharedNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.SearchNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.UpdateToDoListResponse;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NotesApi {

    /**
     * max caps the page size. Both parameters are boxed, so null leaves that parameter out.
     */
    @GET("notes/notebook")
    Call<GetNotebookResponse> getNotebooks(
            @Query("max") Integer max,
            @Query("offset") Integer offset);

    @GET("notes/{notebookId}/note")
    Call<GetNotesListResponse> getNotes(
            @Path("notebookId") String notebookId,
            @Query("max") Integer max,
            @Query("offset") Integer offset);

    @GET("notes/{id}")
    Call<CreateNotesResponse> getNote(@Path("id") String noteId);

    @GET("notes/search")
    Call<SearchNotesListResponse> searchNotes(@Query("query") String query);

    /**
     * The path ends in a slash, which Retrofit keeps in the URL as written.
     */
    @GET("notes/shared/")
    Call<GetSharedNotesListResponse> getSharedNotes(
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @GET("notes/recent")
    Call<GetRecentNotesListResponse> getRecentNotes();

    /**
     * Uses the same ShareFileRequest type as CloudApi.shareFile.
     */
    @PUT("notes/sharing")
    Call<BaseResponse> shareNotes(@Body ShareFileRequest shareFileRequest);

    @POST("notes/notebook")
    Call<CreateNotebookResponse> createNotebook(@Body CreateNotebookRequest createNotebookRequest);

    /**
     * createMeetingNote, createToDoList and createNote all POST to notes/create. addMeetingNote,
     * addToDoList and addNoteContent likewise share notes/{notebookId}/note.
     */
    @POST("notes/create")
    Call<BaseResponse> createMeetingNote(@Body CreateMeetingNoteRequest createMeetingNoteRequest);

    @POST("notes/create")
    Call<BaseResponse> createToDoList(@Body CreateToDoListRequest createToDoListRequest);

    @POST("notes/{notebookId}/note")
    Call<BaseResponse> addMeetingNote(
            @Path("notebookId") String notebookId,
            @Body CreateMeetingNoteRequest createMeetingNoteRequest);

    @PUT("notes/notebook/{id}")
    Call<CreateNotebookResponse> updateNotebook(
            @Path("id") String notebookId,
            @Body CreateNotebookRequest createNotebookRequest);

    @POST("notes/{notebookId}/note")
    Call<BaseResponse> addToDoList(
            @Path("notebookId") String notebookId,
            @Body CreateToDoListRequest createToDoListRequest);

    /**
     * Three methods share this PUT URL. updateToDoList and updateNoteContent decode typed results,
     * while this one reads only a BaseResponse.
     */
    @PUT("notes/{notebookId}/note/{noteId}")
    Call<BaseResponse> updateMeetingNote(
            @Path("notebookId") String notebookId,
            @Path("noteId") String noteId,
            @Body CreateMeetingNoteRequest createMeetingNoteRequest);

    @PUT("notes/{notebookId}/note/{noteId}")
    Call<UpdateToDoListResponse> updateToDoList(
            @Path("notebookId") String notebookId,
            @Path("noteId") String noteId,
            @Body CreateToDoListRequest createToDoListRequest);

    /**
     * The RequestBody is sent without conversion, and the reply decodes into the same
     * CreateNotesResponse that getNote returns.
     */
    @PUT("notes/{notebookId}/note/{noteId}")
    Call<CreateNotesResponse> updateNoteContent(
            @Path("notebookId") String notebookId,
            @Path("noteId") String noteId,
            @Body RequestBody body);

    /**
     * notebookId goes in the path, and the raw Map body is converted as given.
     */
    @PUT("notes/{notebookId}/move_notes")
    Call<BaseResponse> moveNotes(
            @Path("notebookId") String notebookId,
            @Body Map body);

    @POST("notes/{notebookId}/note")
    Call<CreateNotesResponse> addNoteContent(
            @Path("notebookId") String notebookId,
            @Body RequestBody body);

    /**
     * Deleting notebooks and deleting notes are both PUTs with raw Map bodies.
     */
    @PUT("notes/delete_notebooks")
    Call<BaseResponse> deleteNotebooks(@Body Map body);

    @POST("notes/create")
    Call<CreateNotesResponse> createNote(@Body RequestBody body);

    /**
     * Returns the same model as getSharedNotes, scoped by userId in the path.
     */
    @GET("notes/{userId}/shares")
    Call<GetSharedNotesListResponse> getUserSharedNotes(
            @Path("userId") String userId,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @PUT("notes/delete")
    Call<BaseResponse> deleteNotes(@Body Map body);

    /**
     * Shares CloudSharedUserResponse with CloudApi.getShareParticipants.
     */
    @GET("notes/{noteId}/share_participants")
    Call<CloudSharedUserResponse> getNoteShareParticipants(@Path("noteId") String noteId);
}
