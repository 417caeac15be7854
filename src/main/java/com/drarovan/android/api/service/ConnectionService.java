/*
 * Wraps the connection endpoints of a Retrofit ConnectionApi behind a singleton whose static api
 * is built with the stored token in an Authorization header. getInstance caches the service only
 * when that build produced an api. A failed build hands back an uncached service, and the next
 * call tries again. Each request method builds its path value or body, enqueues the call and
 * routes the reply through handleResponse or handleFailure to the caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.model.apirequest.digidex.ShareConnectionRequest;
import com.drarovan.android.model.apirequest.digidex.UpdateConnectionRequest;
import com.drarovan.android.model.apirequest.invite.InviteViaPhoneRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionResponse;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionWithIdResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.ConnectionApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.utilities.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;

/**
 * getInstance checks only the cached instance, so once a service is cached it is reused until
 * clearInstance, and the token it sends stays the one read at that build.
 */
public class ConnectionService extends BaseResponseHandler {

	/** service singleton instance **/
	private static ConnectionService instance;

	/** retrofit connection api **/
	private static ConnectionApi api;

	/** Private Constructor, to disable instantiating **/
	private ConnectionService(Context context) {

		HashMap<String, String> headers = new HashMap<>();
		// Read once per build; a token saved after that is sent only after clearInstance and a new
		// getInstance.
		headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));


		// api is cleared first, so if an exception is caught here it stays null; getInstance then
		// does not cache the instance, so a later call builds it again.
		api = null;
		try {
			// A null SSL context makes the builder in ApiFactory return null, so create throws the
			// NullPointerException caught last; every caught error is only printed.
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
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * To get this service instance
	 *
	 * @param context Activity context.
	 * @return ConnectionService instance.
	 */
	public static ConnectionService getInstance(Context context) {
		if (instance == null) {
			// Building always runs the constructor, which resets the static api even when the
			// result below is not cached.
			ConnectionService created = new ConnectionService(context.getApplicationContext());
			if (api == null) {
				// The caller still gets a service, but its request methods need api, which is null
				// in this case.
				return created;
			}
			// Only a build that produced an api is kept for later calls.
			instance = created;
		}
		return instance;
	}


	/**
	 * Drops only the cached service; the static api stays until the next getInstance rebuilds it
	 * with the current token.
	 */
	public void clearInstance(){instance = null;}

	/**
	 * Get all connections fetch API
	 *
	 * @param callback API response
	 */
	public void getConnections(final ApiCallback<GetConnectionListResponse> callback) {
		// Needs a non-null api, that is, a service returned after a successful build.
		Call<GetConnectionListResponse> call = api.getConnections();

		call.enqueue(new Callback<GetConnectionListResponse>() {
			@Override
			public void onResponse(Call<GetConnectionListResponse> call, Response<GetConnectionListResponse> response) {
				// Retrofit calls onResponse for any HTTP reply, including error status codes, so
				// onSuccess also receives what handleResponse makes of those.
				callback.onSuccess(handleResponse(call, response, GetConnectionListResponse.class));
			}

			@Override
			public void onFailure(Call<GetConnectionListResponse> call, Throwable t) {
				// Reached only when no HTTP reply arrived, such as on a network error;
				// handleFailure must yield a GetConnectionListResponse for the caller's onFailure.
				callback.onFailure(handleFailure(call, t, GetConnectionListResponse.class));
			}
		});
	}

	/**
	 * Delete connection API request.
	 *
	 * @param connectionId  Connection Id of a selected user connection
	 * @param callback      API response
	 */
	public void deleteConnection(String connectionId, final ApiCallback<DeleteConnectionResponse> callback) {

		// connectionId goes to api.deleteConnection unchanged; where it appears in the request is
		// set by the ConnectionApi declaration.
		Call<DeleteConnectionResponse> call = api.deleteConnection(connectionId);

		call.enqueue(new Callback<DeleteConnectionResponse>() {
			@Override
			public void onResponse(Call<DeleteConnectionResponse> call, Response<DeleteConnectionResponse> response) {
				callback.onSuccess(handleResponse(call, response, DeleteConnectionResponse.class));
			}

			@Override
			public void onFailure(Call<DeleteConnectionResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, DeleteConnectionResponse.class));
			}
		});
	}

	/**
	 * Share connection with a selected user(s) or group(s) API request.
	 *
	 * @param connectionId  Connection Id of user to be exchanged
	 * @param connectionGroup  to be shared with
	 * @param callback    API response
	 */
	public void shareConnection(String connectionId, ConnectionGroup connectionGroup, final ApiCallback<BaseResponse> callback) {
		// A group target sends type "group" and any other "users"; connectionGroup must be
		// non-null since isGroup is called on it, so a group with id 7 yields the request (7,
		// "group").
		String type = connectionGroup.isGroup() ? "group" : "users";

		// The same getId value is used for both kinds of target; only type tells them apart.
		ShareConnectionRequest shareconnection = new ShareConnectionRequest(connectionGroup.getId(), type);

		// The shared connection's id travels as its own argument, apart from the request body.
		Call<BaseResponse> call = api.shareConnection(connectionId, shareconnection);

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
	 * Update user connection name API request.
	 *
	 * @param connectionId connection id
	 * @param connectionName connection name
	 * @param callback API response
	 */
	public void updateConnection(String connectionId, String connectionName, final ApiCallback<BaseResponse> callback) {
		// Build body

		UpdateConnectionRequest updateConnection = new UpdateConnectionRequest(connectionId, connectionName);

		// Both id and new name travel in the UpdateConnectionRequest; unlike shareConnection, no
		// id is passed separately.
		Call<BaseResponse> call = api.updateConnection(updateConnection);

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
	 * Invite via phone API request.
	 *
	 * @param phoneNumbers phone numbers
	 * @param callback API response
	 */
	public void inviteViaPhone(List<String> phoneNumbers, final ApiCallback<BaseResponse> callback) {
		// Build body

		InviteViaPhoneRequest invitePhones = new InviteViaPhoneRequest();
		// The list is set as given, with no check for null, empty or duplicate numbers.
		invitePhones.setPhoneNumbers(phoneNumbers);

		Call<BaseResponse> call = api.inviteViaPhone(invitePhones);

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

	public void deleteConnectionWithId(String connectionId, final ApiCallback<DeleteConnectionWithIdResponse> callback) {

		// Goes through api.deleteConnectionWithUserId, and the reply is typed
		// DeleteConnectionWithIdResponse rather than DeleteConnectionResponse.
		Call<DeleteConnectionWithIdResponse> call = api.deleteConnectionWithUserId(connectionId);

		call.enqueue(new Callback<DeleteConnectionWithIdResponse>() {
			@Override
			public void onResponse(Call<DeleteConnectionWithIdResponse> call, Response<DeleteConnectionWithIdResponse> response) {
				callback.onSuccess(handleResponse(call, response, DeleteConnectionWithIdResponse.class));
			}

			@Override
			public void onFailure(Call<DeleteConnectionWithIdResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, DeleteConnectionWithIdResponse.class));
			}
		});
	}

	/**
	 * The groupId is passed to api.getPublicConnections unchanged.
	 */
	public void getConnectionsByGroup(String groupId, final ApiCallback<GetConnectionListResponse> callback) {
		Call<GetConnectionListResponse> call = api.getPublicConnections(groupId);

		// Replies share the GetConnectionListResponse type with getConnections, so one caller
		// callback can serve both.
		call.enqueue(new Callback<GetConnectionListResponse>() {
			@Override
			public void onResponse(Call<GetConnectionListResponse> call, Response<GetConnectionListResponse> response) {
				callback.onSuccess(handleResponse(call, response, GetConnectionListResponse.class));
			}

			@Override
			public void onFailure(Call<GetConnectionListResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, GetConnectionListResponse.class));
			}
		});
	}
}
