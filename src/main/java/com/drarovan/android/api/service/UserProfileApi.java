/*
 * Wraps the profile, sign-up, configuration and alert endpoints of ConnectionApi behind one shared
 * client bound to the application context. getInstance builds the client once, with the session's
 * Authorization header and SSL context fixed at construction. Each public method builds a Retrofit
 * call, enqueues it and hands the parsed reply to the caller's ApiCallback. Replies go through the
 * inherited handleResponse and network failures through handleFailure, so both paths hand the
 * caller a typed response object. Methods that return the user's own profile also store it through
 * saveProfile when the status code is 200, which keeps AppPreferences in step with the server.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.ConnectionApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apirequest.auth.SignUpRequest;
import com.drarovan.android.model.apirequest.profile.UpdateCoverImageRequest;
import com.drarovan.android.model.apirequest.profile.UpdateProfileImageRequest;
import com.drarovan.android.model.apiresponse.auth.SignUpResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.GetBFImageResponse;
import com.drarovan.android.model.apiresponse.profile.GetCountriesListResponse;
import com.drarovan.android.model.apiresponse.profile.GetFloatingAlertsResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.utilities.SessionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileApi extends BaseResponseHandler {

    /**
     * Holds the application context passed in by getInstance. saveProfile uses it to reach
     * AppPreferences.
     */
    private Context context;
    private ConnectionApi profileService;

    private static UserProfileApi instance = null;

    /**
     * Builds a new instance when none exists, or when the last build left profileService null
     * after one of the constructor's caught exceptions, so a failed setup is retried on the next
     * call.
     */
    public static UserProfileApi getInstance(Context context) {
        if (instance == null || instance.profileService == null) {
            instance = new UserProfileApi(context.getApplicationContext());
        }
        return instance;
    }

    private UserProfileApi(Context context) {
        this.context = context;
        HashMap<String, String> headers = new HashMap<>();
        // The token is read only here. Every request sends this value until clearInstance is
        // called and getInstance builds a new client.
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        try {
            // On any caught exception the stack trace is printed and profileService stays null.
            // The methods below call profileService directly, so they need an instance whose build
            // succeeded.
            profileService = ApiFactory.create(
                    ConnectionApi.class,
                    headers,
                    SslConfig.getInstance().createSslContext(context));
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

    public void release() {
    }

    public void getMyProfile(final ApiCallback<MyProfileResponse> callback) {
        Call<MyProfileResponse> call = profileService.getMyProfile();
        call.enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                // The double cast through raw Response lets handleResponse take the generic base
                // type; its result takes the type MyProfileResponse from the call.
                MyProfileResponse profileResponse = handleResponse(call,
                        (Response<BaseResponse>) (Response) response, MyProfileResponse.class);
                // Only a reply with status 200 is written to AppPreferences. Other statuses still
                // reach onSuccess, so the caller can inspect the code itself.
                if (profileResponse.getStatusErrorCode() == 200) {
                    saveProfile(profileResponse);
                }
                callback.onSuccess(profileResponse);
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                MyProfileResponse notFound = handleFailure(call, t, MyProfileResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Copies the name, image URLs, ID and provider from the reply's data into a new UserProfile
     * and stores it in AppPreferences. getData() must be non-null, because every line dereferences
     * it.
     */
    public void saveProfile(MyProfileResponse profileResponse) {
        UserProfile profile = new UserProfile();
        profile.setName(profileResponse.getData().getName());
        profile.setMainImageUrl(profileResponse.getData().getMainImageURL());
        profile.setUserId(profileResponse.getData().getId());
        profile.setCoverImageUrl(profileResponse.getData().getCoverImageURL());
        profile.setProvider(profileResponse.getData().getProvider());
        // Only the first experience entry is read. Its position fills experience and its firm name
        // fills job title; with a null or empty list both stay unset. The casts are needed because
        // the list elements are not typed as Experience here.
        if (profileResponse.getData().getExperience() != null && profileResponse.getData().getExperience().size() > 0) {
            profile.setExperience(((Experience) profileResponse.getData().getExperience().get(0)).getPosition());
            profile.setJobTitle(((Experience) profileResponse.getData().getExperience().get(0)).getFirmName());
        }
        AppPreferences.getInstance(context).saveUserProfile(profile);
    }

    /**
     * data may be any object that Gson can serialize, and it is sent as JSON in a single form
     * field named data. Only a MyProfileResponse.Data gets the address check below.
     */
    public void updateProfileData(final Object data, final ApiCallback<MyProfileResponse> callback) {
        if (data instanceof MyProfileResponse.Data) {
            final MyProfileResponse.Data profileData = ((MyProfileResponse.Data)data);
            // An incomplete current address is not sent at all
            if (profileData.getAddress() != null) {
                // isEmpty is called on five fields, so when an address is present, its current
                // part and all five fields must be non-null. Clearing the address also changes the
                // caller's object, since profileData is the same instance. Example: city "Lyon"
                // with an empty zone abbreviation drops the whole address.
                if (profileData.getAddress().getCurrent().getCity().isEmpty() ||
                        profileData.getAddress().getCurrent().getState().isEmpty() ||
                        profileData.getAddress().getCurrent().getCountry().isEmpty() ||
                        profileData.getAddress().getCurrent().getZone().isEmpty() ||
                                profileData.getAddress().getCurrent().getZoneAbbreviation().isEmpty()) {
                    profileData.setAddress(null);
                }
            }
        }
        // Serialization runs after the address check, so a cleared address is left out of the
        // JSON, because Gson skips null fields by default.
        String dataString = new GsonBuilder().create().toJson(data);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // FORM gives the body a multipart/form-data content type. The same update endpoint
        // receives this type for both profile data and image uploads.
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("data", dataString);
        MultipartBody requestBody = builder.build();

        Call<MyProfileResponse> call = profileService.updateMyProfile(requestBody);
        call.enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                MyProfileResponse profileResponse = handleResponse(call,
                        (Response<BaseResponse>) (Response) response, MyProfileResponse.class);
                // Same 200 rule as getMyProfile. The profile is saved before the callback runs, so
                // AppPreferences is already current when onSuccess is reached.
                if (profileResponse.getStatusErrorCode() == 200) {
                    saveProfile(profileResponse);
                }
                callback.onSuccess(profileResponse);
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                MyProfileResponse notFound = handleFailure(call, t, MyProfileResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Fetches a profile by user id. Unlike the calls for the user's own profile, this reply is
     * never written to AppPreferences.
     */
    public void getProfile(String id, final ApiCallback<MyProfileResponse> callback) {
        Call<MyProfileResponse> call = profileService.getUserProfile(id);
        call.enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                callback.onSuccess(handleResponse(call,
                        (Response<BaseResponse>) (Response) response, MyProfileResponse.class));
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                MyProfileResponse notFound = handleFailure(call, t, MyProfileResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Uploads either image or both, as form parts named main and cover, to the same update
     * endpoint used for profile data. At least one path must be non-null, because OkHttp refuses
     * to build a multipart body with no parts. Each file is labelled image/jpeg whatever its real
     * format, and its file name is sent along with it.
     */
    public void uploadProfileImages(String mainImagePath, String coverImagePath, final ApiCallback<MyProfileResponse> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        File file;
        if (mainImagePath != null) {
            file = new File(mainImagePath);
            // The request body refers to the file and OkHttp reads it only when the call is
            // written out, so the file must still exist at that point.
            builder.addFormDataPart("main", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        if (coverImagePath != null) {
            file = new File(coverImagePath);
            builder.addFormDataPart("cover", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }

        MultipartBody requestBody = builder.build();

        Call<MyProfileResponse> call = profileService.updateMyProfile(requestBody);
        call.enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                MyProfileResponse profileResponse = handleResponse(call,
                        (Response<BaseResponse>) (Response) response, MyProfileResponse.class);
                if (profileResponse.getStatusErrorCode() == 200) {
                    // A 200 reply refreshes the stored profile, so the new image URLs reach
                    // AppPreferences.
                    saveProfile(profileResponse);
                }
                callback.onSuccess(profileResponse);
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                MyProfileResponse notFound = handleFailure(call, t, MyProfileResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Fills the request's own contact info and name objects in place, sends the request as JSON in
     * the data part, and adds the optional image as a main part. The sign-up reply goes back to
     * the caller without being saved locally.
     */
    public void signUp(String firstName, String lastName, String email, String password, String mainImage, final ApiCallback<SignUpResponse> callback) {
        SignUpRequest request = new SignUpRequest();
        request.getContactInfo().setEmail(email);
        Name name = request.getName();
        name.setFirstName(firstName);
        name.setLastName(lastName);
        request.setPassword(password);

        // A GsonBuilder with no settings behaves like a plain Gson, so null fields of the request
        // are left out of the JSON.
        String dataString = new GsonBuilder().create().toJson(request);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("data", dataString);
        // Without an image the body still has the data part, so building it always succeeds.
        if (mainImage != null) {
            File file = new File(mainImage);
            builder.addFormDataPart("main", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }


        MultipartBody requestBody = builder.build();

        Call<SignUpResponse> call = profileService.signUp(requestBody);
        call.enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                callback.onSuccess(handleResponse(call,
                        (Response<BaseResponse>) (Response) response, SignUpResponse.class));
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                SignUpResponse notFound = handleFailure(call, t, SignUpResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Clears the static instance for every caller, so the next getInstance builds a client with
     * the session's current token.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Calls the getConfig endpoint and parses its body as GetBFImageResponse, without saving
     * anything locally.
     */
    public void getBFImage(final ApiCallback<GetBFImageResponse> callback) {
        Call<GetBFImageResponse> call = profileService.getConfig();
        call.enqueue(new Callback<GetBFImageResponse>() {
            @Override
            public void onResponse(Call<GetBFImageResponse> call, Response<GetBFImageResponse> response) {
                callback.onSuccess(handleResponse(call,
                        (Response<BaseResponse>) (Response) response, GetBFImageResponse.class));
            }

            @Override
            public void onFailure(Call<GetBFImageResponse> call, Throwable t) {
                GetBFImageResponse notFound = handleFailure(call, t, GetBFImageResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Calls the countries endpoint and parses the reply as GetCountriesListResponse.
     */
    public void getCountries(final ApiCallback<GetCountriesListResponse> callback) {
        Call<GetCountriesListResponse> call = profileService.getCountries();
        call.enqueue(new Callback<GetCountriesListResponse>() {
            @Override
            public void onResponse(Call<GetCountriesListResponse> call, Response<GetCountriesListResponse> response) {
                callback.onSuccess(handleResponse(call,
                        (Response<BaseResponse>) (Response) response, GetCountriesListResponse.class));
            }

            @Override
            public void onFailure(Call<GetCountriesListResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetCountriesListResponse.class));
            }
        });
    }

    /**
     * Sends a single alertId entry to updateFloatingAlert. For example, id "a7" becomes the map
     * {alertId=a7}. The reply is a plain BaseResponse, so no cast is needed before handleResponse.
     */
    public void dismissAlert(String id, final ApiCallback<BaseResponse> callback) {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("alertId", id);
        Call<BaseResponse> call = profileService.updateFloatingAlert(mapParams);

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
     * Unlike uploadProfileImages, this sends JSON requests instead of files: each given value is
     * wrapped in its request type and added as a data part. When both values are given, the body
     * carries two parts that are both named data, the profile part first and then the cover part.
     * With neither value, OkHttp refuses to build the empty body.
     */
    public void updateProfileImages(String profileImage, String coverImage, final ApiCallback<MyProfileResponse> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        if (profileImage != null) {
            UpdateProfileImageRequest mainImage = new UpdateProfileImageRequest(profileImage);
            Gson gson = new Gson();
            // A fresh Gson is created for each value. Its output is the same as that of the
            // builder used in updateProfileData.
            String mainImageData = gson.toJson(mainImage);
            builder.addFormDataPart("data", mainImageData);
        }
        if (coverImage != null) {
            UpdateCoverImageRequest coverImageData = new UpdateCoverImageRequest(coverImage);

            Gson gson = new Gson();
            String coverImageRequest = gson.toJson(coverImageData);
            builder.addFormDataPart("data", coverImageRequest);
        }
        MultipartBody requestBody = builder.build();

        Call<MyProfileResponse> call = profileService.updateMyProfile(requestBody);
        call.enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                MyProfileResponse profileResponse = handleResponse(call,
                        (Response<BaseResponse>) (Response) response, MyProfileResponse.class);
                // As in the other updates to the user's own profile, a 200 reply is saved before
                // the callback runs.
                if (profileResponse.getStatusErrorCode() == 200) {
                    saveProfile(profileResponse);
                }
                callback.onSuccess(profileResponse);
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                MyProfileResponse notFound = handleFailure(call, t, MyProfileResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Marks one intro as finished on the server through a call with no body. The other
     * complete...Intro methods below follow the same pattern and also need no cast, since they use
     * BaseResponse.
     */
    public void completeInstantIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeInstantIntro();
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
     * Same single-call pattern as completeInstantIntro, sent to the completeCloudIntro endpoint.
     */
    public void completeCloudIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeCloudIntro();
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
     * Same single-call pattern, sent to the completeVisitInviteIntro endpoint.
     */
    public void completeVisitInviteIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeVisitInviteIntro();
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
     * Same single-call pattern, sent to the completeSmsInviteIntro endpoint.
     */
    public void completeSmsInviteIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeSmsInviteIntro();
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
     * Unlike the complete...Intro methods, this sets its flag by posting optionsIntroComplete=true
     * through updateFixedAlert. The map holds Object values, so the flag is passed as a Boolean
     * and not as a String.
     */
    public void setOptionsIntroComplete(final ApiCallback<BaseResponse> callback) {
        HashMap<String, Object> mapParams = new HashMap<>();
        mapParams.put("optionsIntroComplete", true);
        Call<BaseResponse> call = profileService.updateFixedAlert(mapParams);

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
     * Fetches the current floating alerts. dismissAlert sends one alert's id back through
     * updateFloatingAlert.
     */
    public void getFloatingAlerts(final ApiCallback<GetFloatingAlertsResponse> callback) {
        Call<GetFloatingAlertsResponse> call = profileService.getFloatingAlerts();
        call.enqueue(new Callback<GetFloatingAlertsResponse>() {
            @Override
            public void onResponse(Call<GetFloatingAlertsResponse> call, Response<GetFloatingAlertsResponse> response) {
                callback.onSuccess(handleResponse(call,
                        (Response<BaseResponse>) (Response) response, GetFloatingAlertsResponse.class));
            }

            @Override
            public void onFailure(Call<GetFloatingAlertsResponse> call, Throwable t) {
                GetFloatingAlertsResponse notFound = handleFailure(call, t, GetFloatingAlertsResponse.class);
                callback.onFailure(notFound);
            }
        });
    }

    /**
     * Same single-call pattern as completeInstantIntro, sent to the completeDigidexIntro endpoint.
     */
    public void completeDigidexIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeDigidexIntro();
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
     * Same single-call pattern, sent to the completeMessengerIntro endpoint.
     */
    public void completeMessengerIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeMessengerIntro();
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
     * Same single-call pattern, sent to the completeProfileIntro endpoint. It does not touch the
     * stored profile.
     */
    public void completeProfileIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeProfileIntro();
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
     * Same single-call pattern, sent to the completeSocialIntro endpoint. Its failure path also
     * goes through handleFailure with BaseResponse.
     */
    public void completeSocialIntro(final ApiCallback<BaseResponse> callback) {
        Call<BaseResponse> call = profileService.completeSocialIntro();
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
