/*
 * Wraps the connection-free authentication endpoints of a Retrofit AuthApi behind a lazily built
 * singleton. The constructor reads the stored auth token once and puts it in an Authorization
 * header. It then builds the shared static api with an SSL context from SslConfig. Each request
 * method builds its arguments, enqueues the call and passes the Retrofit result through the
 * inherited handleResponse or handleFailure to the caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.model.apirequest.auth.LoginRequest;
import com.drarovan.android.model.apirequest.auth.ResetPasswordRequest;
import com.drarovan.android.model.apirequest.auth.TokenRequest;
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.AuthApi;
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
import java.util.WeakHashMap;

/**
 * One static api serves every reference to this class, and its header values are fixed when it is
 * built, so a token saved later is only sent after clearInstance and a fresh getInstance.
 */
public class AuthService extends BaseResponseHandler {

	/** service singleton instance **/
	private static AuthService instance;

	/** retrofit auth api **/
	private static AuthApi api;

	/** Context **/
	private Context context;

	/** Private Constructor, to disable instantiating **/
	private AuthService(Context context) {
		this.context = context;

		HashMap<String, String> headers = new HashMap<>();
		// The token is read once here; ApiFactory's interceptor drops this header when the value
		// is shorter than eight characters, so a 3-character value is not sent while a
		// 20-character one is.
		headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));

		// api is cleared first, so on any caught exception it stays null and getInstance builds a
		// new instance on its next call.
		api = null;
		try {
			// Any failure building the SSL context or client lands in one of the catches below; a
			// null SSL context makes ApiFactory's builder return null, so create throws the
			// NullPointerException caught last.
			api = ApiFactory.create(AuthApi.class,	headers, SslConfig.getInstance().createSslContext(context));
		} catch (CertificateException e) {
			// Errors are only printed; the constructor still completes and getInstance returns an
			// instance whose api is null.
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
	 * @param context Context
	 * @return AuthService instance
	 */
	public static AuthService getInstance(Context context) {
		// Rebuilds when nothing is cached or the last build left api null, so a failed SSL setup
		// is retried on each call; since api is static, a rebuild also changes the api used by
		// older references.
		if (instance == null || api == null) {
			instance = new AuthService(context.getApplicationContext());
		}
		return instance;
	}


	/**
	 * Only drops the cached reference; the next getInstance runs the constructor again, which
	 * resets api and rebuilds it with the token stored at that time.
	 */
	public void clearInstance(){instance = null;}

	/**
	 * Call request password reset API  request.
	 * @param email  user  email
	 * @param callback response
	 */
	public void requestPasswordReset(final String email, final ApiCallback<BaseResponse> callback) {
		final WeakHashMap<String, String> data = new WeakHashMap<>();
		// The map holds only the key "email" and is passed to api.requestPasswordReset.
		data.put("email", email);

		// api must be non-null here, which holds only if the last build succeeded, because
		// getInstance also returns an instance after a failed build.
		Call<BaseResponse> call = api.requestPasswordReset(data);
		// enqueue returns at once; on Android, Retrofit delivers the callbacks below on the main
		// thread.
		call.enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				// Retrofit calls onResponse for any HTTP reply, including error status codes, so
				// onSuccess is reached for those too and the outcome rests on what handleResponse
				// returns.
				callback.onSuccess(handleResponse(call, response, BaseResponse.class));
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				// onFailure covers calls that got no HTTP reply, such as network errors;
				// handleFailure must yield a BaseResponse, so the caller's onFailure gets that
				// type rather than the Throwable.
				callback.onFailure(handleFailure(call, t, BaseResponse.class));
			}
		});
	}

	/**
	 * Login API request.
	 * @param email  user  email
	 * @param password user password
	 * @param callback login response
	 */
	public void login(String email, String password, final ApiCallback<LoginResponse> callback) {
		LoginRequest jsonObject = new LoginRequest(email, password);
		Call<LoginResponse> call = api.login(jsonObject);

		call.enqueue(new Callback<LoginResponse>() {
			@Override
			public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
				callback.onSuccess(handleResponse(call, response, LoginResponse.class));
			}

			@Override
			public void onFailure(Call<LoginResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, LoginResponse.class));
			}
		});
	}

	/**
	 * Resets the unread notification count of one type on the server.
	 */
	public void resetNotificationCount(String type, final ApiCallback<BaseResponse> callback) {
		// type is passed to the api unchanged, with no check for null or empty values.
		Call<BaseResponse> call = api.resetNotificationCount(type);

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
	 * Reset password API request.
	 * @param code Reset code
	 * @param newPassword User new password
	 * @param callback BaseDataResponse response
	 */
	public void resetPassword(String code, String newPassword, final ApiCallback<BaseDataResponse> callback) {
		ResetPasswordRequest jsonObject = new ResetPasswordRequest(code, newPassword);
		Call<BaseDataResponse> call = api.setPassword(jsonObject);
		call.enqueue(new Callback<BaseDataResponse>() {
			@Override
			public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
				callback.onSuccess(handleResponse(call, response, BaseDataResponse.class));
			}

			@Override
			public void onFailure(Call<BaseDataResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, BaseDataResponse.class));
			}
		});
	}

	/**
	 * Refreshing Token API request.
	 * @param token Token
	 * @param callback BaseDataResponse response
	 */
	public void refreshToken(String token, final ApiCallback<BaseDataResponse> callback) {
		// The token is wrapped in a TokenRequest and sent through api.verifyAccount, with the
		// reply typed as BaseDataResponse.
		TokenRequest tokenRequest = new TokenRequest(token);
		Call<BaseDataResponse> call = api.verifyAccount(tokenRequest);
		call.enqueue(new Callback<BaseDataResponse>() {
			@Override
			public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
				callback.onSuccess(handleResponse(call, response, BaseDataResponse.class));
			}

			@Override
			public void onFailure(Call<BaseDataResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, BaseDataResponse.class));
			}
		});
	}

	/**
	 * Send verification code API request.
	 * @param email  user  email
	 * @param phone   user phone number
	 * @param callback  API response
	 */
	public void sendVerificationCode(String email, String phone, final ApiCallback<BaseResponse> callback) {
		WeakHashMap<String, String> data = new WeakHashMap<>();
		data.put("email", email);
		// Both keys are always put, so a null phone still appears as a key with a null value.
		data.put("phone", phone);

		Call<BaseResponse> call = api.updateVerificationCode(data);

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
	 * The given string goes to api.validateToken as is; it is separate from the Authorization
	 * header captured at construction, which the interceptor still adds to this request.
	 */
	public void authorize(String authorization, final ApiCallback<BaseDataResponse> callback) {
		Call<BaseDataResponse> call = api.validateToken(authorization);

		call.enqueue(new Callback<BaseDataResponse>() {
			@Override
			public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
				callback.onSuccess(handleResponse(call, response, BaseDataResponse.class));
			}

			@Override
			public void onFailure(Call<BaseDataResponse> call, Throwable t) {
				callback.onFailure(handleFailure(call, t, BaseDataResponse.class));
			}
		});
	}

	/**
	 * Verify phone number API request.
	 *
	 * @param email               user  email
	 * @param authorizationToken  code entered by the user
	 * @param callback            API response
	 */
	public void verifyPhone(String email, String authorizationToken, final ApiCallback<BaseResponse> callback) {
		WeakHashMap<String, String> data = new WeakHashMap<>();
		data.put("email", email);
		// The user's code goes under the key "code", alongside the email.
		data.put("code", authorizationToken);

		Call<BaseResponse> call = api.completeAccountVerification(data);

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
}
