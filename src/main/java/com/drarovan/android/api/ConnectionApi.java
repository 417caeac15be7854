/*
 * Retrofit declarations for the connection list, invitations, device registration, user profiles,
 * search and the server-side flags that mark intro pages as visited. Each method yields an
 * unexecuted Call, and its response type tells the converter which model the JSON body is read
 * into. Several endpoints share the path "connection" and differ only in HTTP method, so the
 * annotation verb, not the path, selects the operation. Paths are relative to the base URL of the
 * Retrofit instance that creates this interface.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apirequest.digidex.ShareConnectionRequest;
import com.drarovan.android.model.apirequest.digidex.UpdateConnectionRequest;
import com.drarovan.android.model.apirequest.invite.InviteViaEmailRequest;
import com.drarovan.android.model.apirequest.invite.InviteViaPhoneRequest;
import com.drarovan.android.model.apirequest.push.UserDeviceRequest;
import com.drarovan.android.model.apiresponse.auth.SignUpResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionResponse;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionWithIdResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.invite.GetSuggestedFriendsResponse;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.model.apiresponse.profile.GetBFImageResponse;
import com.drarovan.android.model.apiresponse.profile.GetCountriesListResponse;
import com.drarovan.android.model.apiresponse.profile.GetFloatingAlertsResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.push.UserDeviceResponse;
import com.drarovan.android.model.apiresponse.search.SearchUserResponse;


import java.util.HashMap;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConnectionApi {

    @GET("connection")
    Call<GetConnectionListResponse> getConnections();

    @PUT("connection")
    Call<BaseResponse> updateConnection(@Body UpdateConnectionRequest request);

    /**
     * This is a POST to the same path that getConnections reads and updateConnection writes; only
     * the verb makes it an email invite.
     */
    @POST("connection")
    Call<InviteViaEmailResponse> inviteViaEmail(@Body InviteViaEmailRequest request);

    @POST("connection/phone-invites")
    Call<BaseResponse> inviteViaPhone(@Body InviteViaPhoneRequest request);

    @POST("userDevice")
    Call<UserDeviceResponse> registerUserDevice(@Body UserDeviceRequest request);

    /**
     * The id goes directly after connection/, unlike deleteConnectionWithUserId, which places its
     * id after connection/user/.
     */
    @DELETE("connection/{id}")
    Call<DeleteConnectionResponse> deleteConnection(@Path("id") String connectionId);

    /**
     * The path id and a converted body are sent together in one request.
     */
    @POST("connection/{id}/share")
    Call<BaseResponse> shareConnection(@Path("id") String id, @Body ShareConnectionRequest request);

    /**
     * The raw HashMap body is serialized as a JSON object, with no compile-time type on its keys
     * or values.
     */
    @PUT("users/fixedAlert")
    Call<BaseResponse> updateFixedAlert(@Body HashMap map);

    /**
     * A RequestBody is sent as given, without passing through the converter, so the caller chooses
     * its content type, for example multipart.
     */
    @POST("users")
    Call<SignUpResponse> signUp(@Body RequestBody requestBodyMap);

    @GET("users/config")
    Call<GetBFImageResponse> getConfig();

    /**
     * The countries the location screen offers, each with its time zone and the zone's abbreviation.
     */
    @GET("countries")
    Call<GetCountriesListResponse> getCountries();

    /**
     * This reuses the email-invite request model as the body for adding connections by their ids.
     */
    @POST("connection/ids")
    Call<BaseResponse> addConnectionsByIds(@Body InviteViaEmailRequest request);

    @DELETE("connection/user/{id}")
    Call<DeleteConnectionWithIdResponse> deleteConnectionWithUserId(@Path("id") String connectionId);

    @PUT("users/floatingAlert")
    Call<BaseResponse> updateFloatingAlert(@Body HashMap map);

    /**
     * As with signUp, the body bypasses the converter. The reply is the same profile model that
     * getMyProfile returns.
     */
    @PUT("users/me")
    Call<MyProfileResponse> updateMyProfile(@Body RequestBody requestBody);

    @GET("users/me")
    Call<MyProfileResponse> getMyProfile();

    @GET("users/{id}")
    Call<MyProfileResponse> getUserProfile(@Path("id") String id);

    /**
     * The intro endpoints send no body, so each one's effect is set only by its path.
     */
    @PUT("users/digidex-intro-complete")
    Call<BaseResponse> completeDigidexIntro();

    /**
     * The value is appended as ?query=…, and Retrofit URL-encodes it. A null value omits the
     * parameter entirely.
     */
    @GET("users/search")
    Call<SearchUserResponse> searchUsers(@Query("query") String query);

    @PUT("users/cloud-intro-complete")
    Call<BaseResponse> completeCloudIntro();

    @GET("connection/publicConnections/{id}")
    Call<GetConnectionListResponse> getPublicConnections(@Path("id") String userId);

    @PUT("users/visit-invite-intro-page")
    Call<BaseResponse> completeVisitInviteIntro();

    @PUT("users/visit-sms-invite-page")
    Call<BaseResponse> completeSmsInviteIntro();

    @PUT("users/instant-intro-complete")
    Call<BaseResponse> completeInstantIntro();

    @PUT("users/messenger-intro-complete")
    Call<BaseResponse> completeMessengerIntro();

    @PUT("users/profile-intro-complete")
    Call<BaseResponse> completeProfileIntro();

    @PUT("users/social-intro-complete")
    Call<BaseResponse> completeSocialIntro();

    @GET("users/floatingAlert")
    Call<GetFloatingAlertsResponse> getFloatingAlerts();

    @GET("connection/suggestions")
    Call<GetSuggestedFriendsResponse> getSuggestedFriends();
}
