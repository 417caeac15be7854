/*
 * Launch screen that decides which screen comes next. onCreate clears the launcher badge, finishes
 * when an app task already holds more than one activity, resets the call flags in AppState, and
 * copies push extras into fields. With no intent data, startupRunnable runs after 4 s. With intent
 * data, Firebase Dynamic Links resolves the link. A found link is routed at once by the private
 * applyStatusBarForActivity(String). When no link is found, or the lookup fails, startup runs
 * after 1 s. startupRunnable opens the activation screen, the drawer with the push fields, or
 * MainActivity. onDestroy removes any pending run.
 */
package com.drarovan.android.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.drarovan.android.GlobalApplication;
import com.drarovan.android.R;
import com.drarovan.android.activities.auth.MainActivity;
import com.drarovan.android.activities.auth.ResetPasswordActivity;
import com.drarovan.android.activities.settings.GeneralAccountActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.config.AppState;
import com.drarovan.android.model.PushMetaData;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.utilities.DialogHelper;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YearUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * The Constant TAG.
     */
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Reassigned each time startupRunnable is scheduled. onDestroy removes callbacks only from the
     * latest handler.
     */
    private Handler handler;
    /**
     * Filled from push extras in onCreate and read later by startupRunnable. An empty value is not
     * forwarded.
     */
    private String category = "";
    private PushMetaData pushMetaData = null;
    /**
     * A separate field from BaseActivity's private field of the same name. It holds the push
     * "activity" extra, which is forwarded to the drawer.
     */
    private String activityName = "";
    /**
     * Set only when the metaData describes an audio or video call whose status is INITIATED.
     */
    private CallDetail pushCallDetail = null;
    /**
     * When true, a logged-in user is sent to GeneralAccountActivity instead of the drawer.
     */
    private boolean activationRequired = false;

    @Override
    public void finish() {
        super.finish();
        // The fade transition applies to every finish, including the early one in onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // Clearing the badge and resetting the counter are best-effort. A failure is logged
            // and the launch continues.
            ShortcutBadger.removeCount(this);
            AppPreferences.getInstance(this).resetPushNotificationCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //check whether the app is already opened
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // If a task whose base activity is this screen or the drawer holds more than one activity,
        // this splash finishes. finish() does not leave onCreate, so the extras below are still
        // read and startup is still scheduled.
        List recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < recentTasks.size(); i++) {
            ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo) recentTasks.get(i);
            if (info.baseActivity.getClassName().equals(SplashActivity.class.getName()) || info.baseActivity.getClassName().equals(NavigationDrawerActivity.class.getName())) {
                if (info.numActivities > 1) {
                    finish();
                }
            }
        }

        // Every launch starts with all call-related flags cleared.
        AppState.isCallActive = false;
        AppState.isAudioCall = false;
        AppState.isVideoCall = false;
        AppState.isCallEnded = false;
        AppState.isPoorConnection = false;
        AppState.isCallSurvey = false;

        /**
         * extra data received in notification come here
         */
        if (getIntent().getExtras() != null) {
            Log.e("extra", getIntent().getExtras().toString());

            // Keys are matched case-insensitively, and only String values are parsed by key. A
            // non-string value is read only for isActivationRequired.
            for (String key : getIntent().getExtras().keySet()) {
                if (getIntent().getExtras().get(key) instanceof String) {
                    String value = getIntent().getExtras().getString(key);
                    if (key.equalsIgnoreCase("category")) {
                        category = value;

                        // Any category that contains "instant" clears the cached instant list.
                        if (category.contains("instant")) {
                            //reset the cached list of instant items
                            AppState.instantList.clear();
                        }
                    } else if (key.equalsIgnoreCase("metaData")) {

                        try {
                            // For example, {"type":"Video","status":"initiated"} becomes a
                            // CallDetail, {"type":"audio","status":"ENDED"} stores nothing, and
                            // {"type":"feed"} or JSON with no type becomes a PushMetaData. An
                            // audio or video payload with no "status" throws a JSONException,
                            // which is caught and leaves both fields unchanged.
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.has("type")) {
                                String type = jsonObject.getString("type");
                                if (type.toLowerCase().equals("audio") || type.toLowerCase().equals("video")) {
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("INITIATED")) {
                                        pushCallDetail = new GsonBuilder().create().fromJson(value, CallDetail.class);
                                    }
                                } else {
                                    pushMetaData = new GsonBuilder().create().fromJson(value, PushMetaData.class);
                                }
                            } else {
                                pushMetaData = new GsonBuilder().create().fromJson(value, PushMetaData.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (key.equalsIgnoreCase("activity")) {
                        activityName = value;
                    } else if (key.equalsIgnoreCase("_id")) {
                        // The push id is stored globally in AppState.
                        AppState.pushId = value;
                    }
                } else {
                    if (key.equalsIgnoreCase("isActivationRequired")) {
                        activationRequired = getIntent().getBooleanExtra("isActivationRequired", false);
                    }
                }

            }
        }

        // A plain launch or a push notification brings no data, so startup runs after 4000 ms.
        if (getIntent().getData() == null) {
            handler = new Handler();
            handler.postDelayed(startupRunnable, 4000L);
        } else {
            // When the dynamic link lookup fails, a warning is logged and the normal startup
            // flow runs after the shorter 1 second delay.
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            // A null result or a null link runs the normal startup after 1 s. A
                            // found link is routed at once, with no delay.
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }
                            if (deepLink != null) {
                                // Resolves to SplashActivity's own private method, not
                                // BaseActivity's private method of the same signature.
                                applyStatusBarForActivity(deepLink.toString());
                            } else {
                                handler = new Handler();
                                handler.postDelayed(startupRunnable, 1000L);
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);
                            handler = new Handler();
                            handler.postDelayed(startupRunnable, 1000L);
                        }
                    }
            );
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is null when nothing was ever posted, for example when a deep link opened a
        // screen directly.
        if (handler != null) {
            handler.removeCallbacks(startupRunnable);
        }
    }

    /**
     * Handle the deep link url and open the screen it points to
     */
    private void applyStatusBarForActivity(String url) {
        /**
         * check NavigationDrawerActivity is not available in entries list
         * if available it means application is already opened under NavigationDrawerActivity
         */
        boolean isFound = false;
        // Entries hold package-qualified names, as added by BaseActivity.onCreate, so the check is
        // on the simple name. If the drawer is already present, the method returns without
        // starting or scheduling anything.
        for (String value : GlobalApplication.entries) {
            if (value.contains(NavigationDrawerActivity.class.getSimpleName())) {
                isFound = true;
                break;
            }
        }
        if (isFound) {
            return;
        }

        // The link's token, type and userId are read from the URL's query parameters through
        // YearUtils.getParamValue.
        String token = YearUtils.getInstance().getParamValue(url, "token");
        String type = YearUtils.getInstance().getParamValue(url, "type");
        String userId = YearUtils.getInstance().getParamValue(url, "userId");
        // A non-empty stored user id means that a user is logged in.
        String currentUserId = AppPreferences.getInstance(this).getUserProfile().getUserId();

        // A type that matches no case leaves -1, and the default branch opens MainActivity.
        int typeNum = -1;
        /*0 - for forgot password
        * 1 - for email verification
        * 2 - for social feed
        * 3 - for profile
        * 4 - for digidex*/
        switch (type) {
            case "forget_password":
                typeNum = 0;
                break;
            case "email_verification":
                typeNum = 1;
                break;
            case "social_feed":
                typeNum = 2;
                break;
            case "profile":
                typeNum = 3;
                break;
            case "digidex":
                typeNum = 4;
                break;
        }

        String message;
        DialogInterface.OnClickListener positiveClickListener;
        DialogInterface.OnClickListener negativeClickListener;

        Intent intent;
        String loginStatus;
        PushMetaData metaData;
        switch (typeNum) {
            case 0:
                // A logged-in user is asked to log out first. "Logout" runs the reset with a
                // server logout, and "Cancel" runs the normal startup after 1 s. A logged-out user
                // goes straight to the reset screen without a server logout.
                if (currentUserId.length() > 0) {
                    if (!currentUserId.equals(userId)) {
                        // The wording depends on whether the link's userId matches the stored user
                        // id.
                        message = "You are logged-in with different user. Do you want to log-out and continue setting up the new password?";
                    } else {
                        message = "You are already logged-in. Do you want to log-out and change the password for your account?";
                    }

                    positiveClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openResetPassword(token, true);
                        }
                    };

                    negativeClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            handler = new Handler();
                            handler.postDelayed(startupRunnable, 1000L);
                        }
                    };

                    DialogHelper.getInstance().showDialog(this, null, message, positiveClickListener, negativeClickListener, "Logout", "Cancel");
                } else {
                    openResetPassword(token, false);
                }

                break;
            case 1:
                // Same dialog flow as case 0, with the same texts, but "Logout" calls
                // verifyEmailToken instead.
                if (currentUserId.length() > 0) {
                    if (!currentUserId.equals(userId)) {
                        message = "You are logged-in with different user. Do you want to log-out and continue setting up the new password?";
                    } else {
                        message = "You are already logged-in. Do you want to log-out and change the password for your account?";
                    }

                    positiveClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verifyEmailToken(token, true);
                        }
                    };

                    negativeClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            handler = new Handler();
                            handler.postDelayed(startupRunnable, 1000L);
                        }
                    };

                    DialogHelper.getInstance().showDialog(this, null, message, positiveClickListener, negativeClickListener, "Logout", "Cancel");
                } else {
                    verifyEmailToken(token, false);
                }
                break;
            case 2:
                // The feed id is sent to the drawer inside a PushMetaData under
                // "metaData_social_feed".
                String feedId = YearUtils.getInstance().getParamValue(url, "feedId");
                loginStatus = AppPreferences.getInstance(this).getString("user_token");
                // Logged in here means a non-empty user_token and an activate flag of true.
                // Otherwise MainActivity opens.
                if (!loginStatus.equals("") && AppPreferences.getInstance(this).getBoolean("activate")) {
                    intent = new Intent(this, NavigationDrawerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    metaData = new PushMetaData();
                    metaData.setFeedId(feedId);
                    intent.putExtra("is_came_throw_deep_link", true);
                    intent.putExtra("type", "social_feed");
                    intent.putExtra("metaData_social_feed", metaData);
                    startActivity(intent);
                    finish();
                } else {
                    goToMain();
                }

                break;
            case 3:
                // The link's userId and connectionId travel in a PushMetaData under the same extra
                // key as the social feed.
                String connectionId = YearUtils.getInstance().getParamValue(url, "connectionId");
                loginStatus = AppPreferences.getInstance(this).getString("user_token");
                if (!loginStatus.equals("") && AppPreferences.getInstance(this).getBoolean("activate")) {
                    intent = new Intent(this, NavigationDrawerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    metaData = new PushMetaData();
                    metaData.setUserId(userId);
                    metaData.setConnectionId(connectionId);
                    intent.putExtra("is_came_throw_deep_link", true);
                    intent.putExtra("type", "profile");
                    intent.putExtra("metaData_social_feed", metaData);
                    startActivity(intent);
                    finish();
                } else {
                    goToMain();
                }
                break;
            case 4:
                // Only the type is sent, with no metadata.
                loginStatus = AppPreferences.getInstance(this).getString("user_token");
                if (!loginStatus.equals("") && AppPreferences.getInstance(this).getBoolean("activate")) {
                    intent = new Intent(this, NavigationDrawerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("is_came_throw_deep_link", true);
                    intent.putExtra("type", "digidex");
                    startActivity(intent);
                    finish();
                } else {
                    goToMain();
                }
                break;
            default:
                goToMain();
                break;
        }
    }

    /**
     * Open form to set password
     */
    private void openResetPassword(String token, boolean status) {
        // The server logout is requested with empty callbacks and its result is not awaited. In
        // both cases the socket is disconnected and the local preferences are cleared before the
        // reset screen opens.
        if (status) {
            //log out from backend
            SettingsDataManager.getInstance(this).logout(new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {

                }

                @Override
                public void onFailure(BaseResponse response) {

                }
            });
        }
        //clear local session
        SocketManager.getInstance(this).disconnect();
        AppPreferences.getInstance(SplashActivity.this).clear();
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("TOKEN_RESET_PASS", token);
        // The clear-task flags make the reset screen the only one in the new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Verify email token and generate session token from backend
     */
    private void verifyEmailToken(String token, boolean status) {
        // Unlike openResetPassword, the local session is cleared only when status is true.
        if (status) {
            //log out and clear all session.
            SettingsDataManager.getInstance(this).logout(new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {

                }

                @Override
                public void onFailure(BaseResponse response) {

                }
            });
            SocketManager.getInstance(this).disconnect();
            AppPreferences.getInstance(SplashActivity.this).clear();
        }

        // The progress dialog stays up until responseCallback hides it on either outcome.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        AuthService.getInstance(this).refreshToken(token, responseCallback);
    }

    /**
     * Both branches hide the progress dialog and then open MainActivity, but only for a non-null
     * response. With a null response the splash stays open. An error toast appears when the error
     * handler returns true.
     */
    private ApiCallback<BaseDataResponse> responseCallback = new ApiCallback<BaseDataResponse>() {
        @Override
        public void onFailure(BaseDataResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(SplashActivity.this, response)) {
                    //show error message received in response
                    ToastHelper.getInstance().showToast(SplashActivity.this, response.getErrorMsg());
                }
                goToMain();
            }
        }

        @Override
        public void onSuccess(BaseDataResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(SplashActivity.this, response)) {
                    //show error message received in response
                    ToastHelper.getInstance().showToast(SplashActivity.this, response.getData().getMessage());
                }
                goToMain();
            }
        }
    };

    /**
     * Clears the task so that going back cannot return to the splash.
     */
    private void goToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Runnable that opens the next screen after a delay
     */
    private Runnable startupRunnable = new Runnable() {
        @Override
        public void run() {
                /**
                 * If the user has a token and an activated account, open the account activation screen
                 * when activation is required, else the navigation drawer with the received push data.
                 * Otherwise open MainActivity.
                 */
            String token = AppPreferences.getInstance(SplashActivity.this).getString("user_token");

            // Being logged in needs a non-empty user_token and an activate flag of true. Otherwise
            // MainActivity opens with a cleared task.
            if (!token.equals("") && AppPreferences.getInstance(SplashActivity.this).getBoolean("activate")) {
                Intent intent;
                // The activation intent gets no clear-task flags, and the splash still finishes
                // after starting it.
                if (activationRequired) {
                    intent = new Intent(SplashActivity.this, GeneralAccountActivity.class);
                    intent.putExtra("is_activated", false);
                } else {
                    intent = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Each push field is forwarded only when onCreate filled it.
                    if (category != null && category.length() > 0) {
                        intent.putExtra("category", category);
                    }

                    if (pushMetaData != null) {
                        intent.putExtra("metaData", pushMetaData);
                    }

                    if (activityName != null && activityName.length() > 0) {
                        intent.putExtra("activity", activityName);
                    }

                    if (pushCallDetail != null) {
                        intent.putExtra("push_call_detail", pushCallDetail);
                    }
                }
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    };
}
