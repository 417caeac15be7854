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
import com.drarovan.android.model.apiresponse.profile.GetFloatingAlertsResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.push.UserDeviceResponse;
import com.drarovan.android.model.apiresponse.search.SearchUserResponse;

import e.b.o;
import e.b.p;
import e.b.s;
import e.b.t;

import java.util.HashMap;

import okhttp3.ab;

/**
 * Retrofit interface for connection, invite, device and user profile endpoints; paths are relative
 * to the base URL of the Retrofit instance that builds it.
 */
public interface ConnectionApi {

    @e.b.f(a = "connection")
    e.b_2<GetConnectionListResponse> getConnections();

    @p(a = "connection")
    e.b_2<BaseResponse> updateConnection(@e.b.a_2 UpdateConnectionRequest request);

    @o(a = "connection")
    e.b_2<InviteViaEmailResponse> inviteViaEmail(@e.b.a_2 InviteViaEmailRequest request);

    @o(a = "connection/phone-invites")
    e.b_2<BaseResponse> inviteViaPhone(@e.b.a_2 InviteViaPhoneRequest request);

    @o(a = "userDevice")
    e.b_2<UserDeviceResponse> registerUserDevice(@e.b.a_2 UserDeviceRequest request);

    /**
     * The connection id goes into the path; a different endpoint below deletes by the other user's
     * id.
     */
    @e.b.b_2(a = "connection/{id}")
    e.b_2<DeleteConnectionResponse> deleteConnection(@s(a = "id") String connectionId);

    @o(a = "connection/{id}/share")
    e.b_2<BaseResponse> shareConnection(@s(a = "id") String id, @e.b.a_2 ShareConnectionRequest request);

    /**
     * Raw HashMap body; its keys and values are sent as given, with no typed request class.
     */
    @p(a = "users/fixedAlert")
    e.b_2<BaseResponse> updateFixedAlert(@e.b.a_2 HashMap map);

    /**
     * Takes a prebuilt request body, so the caller chooses its content type.
     */
    @o(a = "users")
    e.b_2<SignUpResponse> signUp(@e.b.a_2 ab requestBodyMap);

    @e.b.f(a = "users/config")
    e.b_2<GetBFImageResponse> getConfig();

    /**
     * Reuses the email invite request type as the body for adding connections by id.
     */
    @o(a = "connection/ids")
    e.b_2<BaseResponse> addConnectionsByIds(@e.b.a_2 InviteViaEmailRequest request);

    @e.b.b_2(a = "connection/user/{id}")
    e.b_2<DeleteConnectionWithIdResponse> deleteConnectionWithUserId(@s(a = "id") String connectionId);

    @p(a = "users/floatingAlert")
    e.b_2<BaseResponse> updateFloatingAlert(@e.b.a_2 HashMap map);

    /**
     * Profile update also takes a prebuilt body, which lets the caller send non-JSON content.
     */
    @p(a = "users/me")
    e.b_2<MyProfileResponse> updateMyProfile(@e.b.a_2 ab requestBody);

    @e.b.f(a = "users/me")
    e.b_2<MyProfileResponse> getMyProfile();

    @e.b.f(a = "users/{id}")
    e.b_2<MyProfileResponse> getUserProfile(@s(a = "id") String id);

    /**
     * The intro-complete endpoints below are PUTs with no body; each sets one flag on the current
     * user.
     */
    @p(a = "users/digidex-intro-complete")
    e.b_2<BaseResponse> completeDigidexIntro();

    /**
     * The query is sent as a URL query parameter, encoded by Retrofit.
     */
    @e.b.f(a = "users/search")
    e.b_2<SearchUserResponse> searchUsers(@t(a = "query") String query);

    @p(a = "users/cloud-intro-complete")
    e.b_2<BaseResponse> completeCloudIntro();

    @e.b.f(a = "connection/publicConnections/{id}")
    e.b_2<GetConnectionListResponse> getPublicConnections(@s(a = "id") String userId);

    @p(a = "users/visit-invite-intro-page")
    e.b_2<BaseResponse> completeVisitInviteIntro();

    @p(a = "users/visit-sms-invite-page")
    e.b_2<BaseResponse> completeSmsInviteIntro();

    @p(a = "users/instant-intro-complete")
    e.b_2<BaseResponse> completeInstantIntro();

    @p(a = "users/messenger-intro-complete")
    e.b_2<BaseResponse> completeMessengerIntro();

    @p(a = "users/profile-intro-complete")
    e.b_2<BaseResponse> completeProfileIntro();

    @p(a = "users/social-intro-complete")
    e.b_2<BaseResponse> completeSocialIntro();

    @e.b.f(a = "users/floatingAlert")
    e.b_2<GetFloatingAlertsResponse> getFloatingAlerts();

    @e.b.f(a = "connection/suggestions")
    e.b_2<GetSuggestedFriendsResponse> getSuggestedFriends();
}
