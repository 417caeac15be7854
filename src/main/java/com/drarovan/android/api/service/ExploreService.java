/*
 * Wraps the explore and brand endpoints of ExploreApi behind a lazily built singleton. getInstance
 * creates the instance, and its constructor builds the client from an Authorization token and an
 * SSL context. Each fetch, follow or unfollow method enqueues one asynchronous call. The raw
 * Retrofit response or throwable is passed to BaseResponseHandler's handleResponse or
 * handleFailure with the expected response class, and the result goes to the caller's ApiCallback.
 * All callers share the instance and its client until reset clears the instance.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.ExploreApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.explore.BrandDetailResponse;
import com.drarovan.android.model.apiresponse.explore.BrandResponse;
import com.drarovan.android.model.apiresponse.explore.CategoryBrandResponse;
import com.drarovan.android.model.apiresponse.explore.ExploreResponse;
import com.drarovan.android.model.apiresponse.explore.FollowResponse;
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

public class ExploreService extends BaseResponseHandler {

    /**
     * Shared by every caller of getInstance, and replaced whenever it is null or its api was never
     * built.
     */
    private static ExploreService instance;
    private ExploreApi api;

    /**
     * Builds a new instance when none exists or when the last construction left api null, so a
     * failed build is tried again on the next call rather than handed out.
     */
    public static ExploreService getInstance(Context context) {
        if (instance == null || instance.api == null) {
            // Only the application context is passed on; the constructor uses it just to read the
            // auth token and to build the SSL context.
            instance = new ExploreService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clears only the shared reference. Callers still holding this object keep using its existing
     * client, and the next getInstance builds a new one with a freshly read token.
     */
    public void reset() {
        instance = null;
    }

    private ExploreService(Context context) {
        // The token is read once here, so a changed token reaches requests only after reset and a
        // new getInstance.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        // Every listed exception is only printed, so api stays null and the first fetch or follow
        // call then throws NullPointerException. getInstance builds a new instance on its next
        // call while api is null.
        try {
            api = ApiFactory.create(ExploreApi.class, headers, SslConfig.getInstance().createSslContext(context));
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

    public void fetchExplore(final ApiCallback<ExploreResponse> callback) {
        // Retrofit's enqueue runs the call asynchronously and reports back through exactly one of
        // onResponse or onFailure.
        api.getExplore().enqueue(new Callback<ExploreResponse>() {
            // onSuccess is called for every response Retrofit delivers, including non-2xx status
            // codes; what the typed result holds is left to handleResponse.
            @Override
            public void onResponse(Call<ExploreResponse> call, Response<ExploreResponse> response) {
                // The double cast through the raw r type lets the typed response go to
                // handleResponse, which takes Response<BaseResponse>. handleResponse must return an
                // instance of the class it is given.
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, ExploreResponse.class));
            }

            // Retrofit calls this on network errors, or when the request or response could not be
            // processed. The callback gets whatever handleFailure builds from the call, the
            // throwable and the expected class.
            @Override
            public void onFailure(Call<ExploreResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, ExploreResponse.class));
            }
        });
    }

    /**
     * Asks for the brands of one category by its id. fetchBrands below returns the same
     * BrandResponse type but calls getFollowedBrands with no category.
     */
    public void fetchBrand(String categoryId, final ApiCallback<BrandResponse> callback) {
        api.getBrandsInCategory(categoryId).enqueue(new Callback<BrandResponse>() {
            @Override
            public void onResponse(Call<BrandResponse> call, Response<BrandResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, BrandResponse.class));
            }

            @Override
            public void onFailure(Call<BrandResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BrandResponse.class));
            }
        });
    }

    public void fetchCategoryBrands(ArrayList<String> list, final ApiCallback<CategoryBrandResponse> callback) {
        // All category ids go into one map under the single key categories, so one request covers
        // the whole list; an empty list is passed on as is.
        HashMap<String, ArrayList<String>> headers = new HashMap<>();
        headers.put("categories", list);
        api.getCategoryBrands(headers).enqueue(new Callback<CategoryBrandResponse>() {
            @Override
            public void onResponse(Call<CategoryBrandResponse> call, Response<CategoryBrandResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, CategoryBrandResponse.class));
            }

            @Override
            public void onFailure(Call<CategoryBrandResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, CategoryBrandResponse.class));
            }
        });
    }

    /**
     * Takes no argument and calls getFollowedBrands, unlike fetchBrand, which narrows by category
     * id.
     */
    public void fetchBrands(final ApiCallback<BrandResponse> callback) {
        api.getFollowedBrands().enqueue(new Callback<BrandResponse>() {
            @Override
            public void onResponse(Call<BrandResponse> call, Response<BrandResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, BrandResponse.class));
            }

            @Override
            public void onFailure(Call<BrandResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BrandResponse.class));
            }
        });
    }

    public void fetchBrandDetail(String brandId, final ApiCallback<BrandDetailResponse> callback) {
        api.getBrandDetail(brandId).enqueue(new Callback<BrandDetailResponse>() {
            @Override
            public void onResponse(Call<BrandDetailResponse> call, Response<BrandDetailResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, BrandDetailResponse.class));
            }

            @Override
            public void onFailure(Call<BrandDetailResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BrandDetailResponse.class));
            }
        });
    }

    public void followBrand(String brandId, final ApiCallback<FollowResponse> callback) {
        // A map sized for one entry holds the single key brandIds, whose value is a one-element
        // array, so each call follows exactly one brand.
        HashMap<String, String[]> headers = new HashMap<>(1);
        headers.put("brandIds", new String[] {brandId});
        api.followBrand(headers).enqueue(new Callback<FollowResponse>() {
            @Override
            public void onResponse(Call<FollowResponse> call, Response<FollowResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, FollowResponse.class));
            }

            @Override
            public void onFailure(Call<FollowResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, FollowResponse.class));
            }
        });
    }

    public void unfollowBrand(String brandId, final ApiCallback<FollowResponse> callback) {
        // Builds the same brandIds shape as followBrand and expects the same FollowResponse type;
        // only the api method differs.
        HashMap<String, String[]> headers = new HashMap<>(1);
        headers.put("brandIds", new String[]{brandId});
        api.unfollowBrand(headers).enqueue(new Callback<FollowResponse>() {
            @Override
            public void onResponse(Call<FollowResponse> call, Response<FollowResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response, FollowResponse.class));
            }

            @Override
            public void onFailure(Call<FollowResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, FollowResponse.class));
            }
        });
    }
}
