/*
 * Wraps the suggestion, search, invite and connection endpoints of ConnectionApi behind a lazily
 * built singleton whose client sits in a static field. getInstance creates the instance, and its
 * constructor builds the client from an Authorization token and an SSL context. Each method
 * enqueues one asynchronous call. The response or throwable goes through handleResponse or
 * handleFailure with the expected class before reaching the caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.ConnectionApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.model.apirequest.invite.InviteViaEmailRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.invite.GetSuggestedFriendsResponse;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.model.apiresponse.search.SearchUserResponse;
import com.drarovan.android.utilities.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendService extends BaseResponseHandler {

    private static FriendService instance;
    /**
     * This field is static, unlike the instance field in ExploreService. Any new construction
     * overwrites it, and it is not cleared by reset. If construction fails after reset, it is
     * left null, so no earlier client stays in use.
     */
    private static ConnectionApi api;

    /**
     * Tests the static api rather than a per-instance field, so a null client from a failed build
     * triggers another construction attempt.
     */
    public static FriendService getInstance(Context context) {
        if (instance == null || api == null) {
            instance = new FriendService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Leaves the static api in place. Because api is static, objects obtained before reset also
     * switch to the new client once the next getInstance builds one.
     */
    public void reset() {
        instance = null;
    }

    private FriendService(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read once here, so a changed token reaches requests only after a new
        // instance is constructed.
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        // All listed exceptions are swallowed. api is cleared first, so a failure leaves it null,
        // calls on this instance then throw on null, and getInstance builds a new one.
        api = null;
        try {
            api = ApiFactory.create(ConnectionApi.class, headers, SslConfig.getInstance().createSslContext(context));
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

    public void fetchSuggestedFriends(final ApiCallback<GetSuggestedFriendsResponse> callback) {
        // The call runs asynchronously, and exactly one of the two methods below reports back.
        api.getSuggestedFriends().enqueue(new Callback<GetSuggestedFriendsResponse>() {
            // onSuccess is called for every response Retrofit delivers, whatever its status code;
            // what the typed result holds is left to handleResponse.
            @Override
            public void onResponse(Call<GetSuggestedFriendsResponse> call, Response<GetSuggestedFriendsResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetSuggestedFriendsResponse.class));
            }

            @Override
            public void onFailure(Call<GetSuggestedFriendsResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetSuggestedFriendsResponse.class));
            }
        });
    }

    public void searchUsers(String keyword, final ApiCallback<SearchUserResponse> callback) {
        // The keyword goes to searchUsers unchanged; nothing here trims it or checks it for null
        // or empty.
        api.searchUsers(keyword).enqueue(new Callback<SearchUserResponse>() {
            @Override
            public void onResponse(Call<SearchUserResponse> call, Response<SearchUserResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, SearchUserResponse.class));
            }

            @Override
            public void onFailure(Call<SearchUserResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, SearchUserResponse.class));
            }
        });
    }

    public void inviteViaEmail(ArrayList<String> emails, final ApiCallback<InviteViaEmailResponse> callback) {
        // The email list is wrapped in an InviteViaEmailRequest body; the answer is typed as
        // InviteViaEmailResponse.
        InviteViaEmailRequest request = new InviteViaEmailRequest();
        request.setEmailIds(emails);
        api.inviteViaEmail(request).enqueue(new Callback<InviteViaEmailResponse>() {
            @Override
            public void onResponse(Call<InviteViaEmailResponse> call, Response<InviteViaEmailResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, InviteViaEmailResponse.class));
            }

            @Override
            public void onFailure(Call<InviteViaEmailResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, InviteViaEmailResponse.class));
            }
        });
    }

    public void sendInviteEmails(List<String> emails, final ApiCallback<BaseResponse> callback) {
        // Uses the same request type as inviteViaEmail but calls addConnectionsByIds and expects
        // only BaseResponse; it accepts any List, not just ArrayList.
        InviteViaEmailRequest request = new InviteViaEmailRequest();
        request.setEmailIds(emails);
        api.addConnectionsByIds(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // No casts are needed here because the response is already Response<BaseResponse>.
                callback.onSuccess(handleResponse(call, response, BaseResponse.class));
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseResponse.class));
            }
        });
    }
}
