/*
 * Offers audio call, video call and phone dial options for another user and returns the chosen
 * call mode to the caller. onCreate parses the "detail" extra, fills the card in bindData and
 * fetches the other user's profile for a phone number. It then starts a permission chain: camera,
 * then microphone, then the draw-over-apps setting, each later step started from
 * onRequestPermissionsResult after the previous grant. The audio and video options check their
 * permissions through applyStatusBarForActivity; if granted they finish with RESULT_OK carrying
 * "mode" and "user_id", otherwise they request code 51 or 57, whose results finish the same way on
 * grant.
 */
package com.drarovan.android.activities.instant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

public class CallOptionActivity extends BaseActivity {

    private TextView initialsView;
    private ImageView statusLight;
    private ImageView profileImage;
    private ImageView backButton;
    private TextView fullNameView;
    private TextView titleView;
    private LinearLayout audioCallLayout;
    private LinearLayout videoCallLayout;
    private TextView phoneCallView;

    ChatMember chatMember;
    String otherUserId;

    /**
     * Used as switch case labels in onRequestPermissionsResult, which is legal only because they
     * are final and set from constants; the literal codes 51 and 57 must stay distinct from them.
     */
    private final int cameraRequestCode = 100;
    private final int micRequestCode = 101;

    /**
     * Returns true below API 23, where permissions are granted at install, so each
     * requestPermissions call in this class is reached only on API 23 or later; otherwise it
     * reports whether the named permission is currently granted.
     */
    private boolean applyStatusBarForActivity(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void initViews() {
        // Hides the keyboard before the views are looked up, so this screen opens without it.
        KeyboardUtils.hideKeyboard(this);
        initialsView = (TextView) findViewById(R.id.tv_name_initials);
        statusLight = (ImageView) findViewById(R.id.ivStatusLight);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        backButton = (ImageView) findViewById(R.id.iv_back);
        fullNameView = (TextView) findViewById(R.id.tv_full_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        audioCallLayout = (LinearLayout) findViewById(R.id.ll_audio_call);
        videoCallLayout = (LinearLayout) findViewById(R.id.ll_video_call);
        phoneCallView = (TextView) findViewById(R.id.tv_phone_call);
    }

    /**
     * Fills the card from chatMember or, when it is null, from a MyProfileResponse in the "data"
     * extra, then wires the click handlers, which read otherUserId and the phone tag only when
     * clicked.
     */
    private void bindData() {
        if (chatMember != null) {
            fullNameView.setText(chatMember.getName().getUserFullName());

            String initials = AppUtils.getInitials(chatMember.getName());
            initialsView.setText(initials);
            ImageLoader.getInstance().loadResource(this,
                    R.drawable.bg_blue_profile_pic, profileImage);

            // A photo counts only when its URL is non-null and non-empty; the initials are then
            // hidden so they do not cover it.
            if (chatMember.getMainImageUrl().getUrl() != null && !chatMember.getMainImageUrl().getUrl().equals("")) {
                initialsView.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(this, chatMember.getMainImageUrl().getUrl(), R.drawable.img_default_profile, R.drawable.img_default_profile, profileImage, ImageOptions.getInstance(this).getLargeUrl());
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(initials);
                ImageLoader.getInstance().loadResource(this,
                        R.drawable.bg_blue_profile_pic, profileImage);
            }

            String position = "";
            if (chatMember.getExperience() != null && chatMember.getExperience().size() > 0) {
                position = chatMember.getExperience().get(0).getPosition();
            }
            titleView.setText(position);

            // INVISIBLE keeps the light's space; the profile branch below swaps the drawable
            // instead of toggling visibility.
            if (chatMember.isOnline()) {
                statusLight.setVisibility(View.VISIBLE);
            } else {
                statusLight.setVisibility(View.INVISIBLE);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            String data;
            data = extras.getString("data");
            MyProfileResponse response = new Gson().fromJson(data, MyProfileResponse.class);

            fullNameView.setText(response.getData().getName().getFirstName() + " " + response.getData().getName().getLastName());

            String firmText = "";
            String position = "";

            // Only the first experience entry's position is shown, and only when that entry
            // exists, so with none the layout's text stays.
            if (response.getData().getExperience() != null && response.getData().getExperience().size() > 0) {
                if (response.getData().getExperience().get(0).getFirmName() != null && response.getData().getExperience().get(0).getFirmName().length() > 0) {
                    firmText = " @ " + response.getData().getExperience().get(0).getFirmName();
                }
                position = response.getData().getExperience().get(0).getPosition();
                titleView.setText(position);
            }

            String initials = AppUtils.getInitials(response.getData().getName());
            initialsView.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic_without_stroke, profileImage);

            if (response.getData().getMainImageURL().getUrl() != null && !response.getData().getMainImageURL().getUrl().equals("")) {
                ImageLoader.getInstance().loadUrlWithInsert(this, response.getData().getMainImageURL().getUrl(), R.drawable.img_default_profile, R.drawable.img_default_profile, profileImage, ImageOptions.getInstance(this).getLargeUrl());
                initialsView.setVisibility(View.GONE);
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(initials);
                ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
            }

            if (response.getData().isOnline()) {
                statusLight.setImageResource(R.drawable.status_green);
            } else {
                statusLight.setImageResource(R.drawable.status_gray);
            }

        }

        audioCallLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // With the microphone granted the choice is returned at once: RESULT_OK plus
                // "mode" "audio_call" and "user_id", then finish; otherwise code 51 asks for it,
                // and its handler completes the same return.
                if (applyStatusBarForActivity("android.permission.RECORD_AUDIO")) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", "audio_call");
                    intent.putExtra("user_id", otherUserId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    requestAudioPermission();
                }
            }
        });

        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The result of code 57 checks both entries of requestVideoPermission, the camera
                // and the microphone.
                if (applyStatusBarForActivity("android.permission.RECORD_AUDIO") && applyStatusBarForActivity("android.permission.CAMERA")) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", "video_call");
                    intent.putExtra("user_id", otherUserId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    requestVideoPermission();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with no result set leaves the caller with RESULT_CANCELED.
                finish();
            }
        });

        phoneCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = (String) phoneCallView.getTag();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the screen then
                // closes without a result.
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
                finish();
            }
        });
    }

    /**
     * Fetches the other user's profile, whose primary phone number the Phone Call option dials.
     */
    private void loadChatMember() {
        UserProfileApi.getInstance(this).getProfile(otherUserId, profileCallback);
    }

    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse errorBody) {
            // A toast appears only when the body is non-null and handleNetworkError returns true;
            // the phone tag stays unset on every failure.
            if (errorBody != null && ErrorHandler.getInstance().handleNetworkError(CallOptionActivity.this, errorBody)) {
                ToastHelper.getInstance().showToast(CallOptionActivity.this, errorBody.getErrorMsg());
            }
        }
        // Stores the number only when handleError returns true for the reply and both the contact
        // info and its primary number are non-null.
        @Override
        public void onSuccess(MyProfileResponse data) {
            // The phone number is stored in the phoneCallView tag, which the Phone Call option dials.
            if (data != null && ErrorHandler.getInstance().handleError(CallOptionActivity.this, data)
                    && data.getData().getContactInfo() != null
                    && data.getData().getContactInfo().getPrimaryPhoneNumber() != null) {
                phoneCallView.setTag(data.getData().getContactInfo().getPrimaryPhoneNumber());
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_call_option);
        initViews();

        Bundle extras = getIntent().getExtras();
        // This id is both the profile lookup key and the "user_id" returned with a call choice.
        otherUserId = extras.getString("other_user_id");
        String data = extras.getString("detail");
        chatMember = new Gson().fromJson(data, ChatMember.class);

        bindData();
        loadChatMember();

        // Ask for camera first, then microphone, then the overlay permission
        if (!applyStatusBarForActivity("android.permission.CAMERA")) {
            // Only the first missing step is requested here, and later steps chain from codes 100
            // and 101; e.g. camera granted but microphone not skips straight to the microphone,
            // and the SDK check before canDrawOverlays keeps that API 23 call off older versions.
            requestCameraPermission();
        } else if (!applyStatusBarForActivity("android.permission.RECORD_AUDIO")) {
            requestMicPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            requestOverlayPermission();
        }
    }

    private void requestAudioPermission() {
        final String[] permissions = { "android.permission.RECORD_AUDIO" };
        // Code 51 carries one permission, so its result needs only index 0.
        requestPermissions(permissions, 51);
    }

    private void requestVideoPermission() {
        final String[] permissions = { "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO" };
        // The order matters: grantResults index 0 is the camera and index 1 is the microphone.
        requestPermissions(permissions, 57);
    }

    private void requestCameraPermission() {
        final String[] permissions = { "android.permission.CAMERA" };
        requestPermissions(permissions, cameraRequestCode);
    }

    private void requestMicPermission() {
        final String[] permissions = { "android.permission.RECORD_AUDIO" };
        requestPermissions(permissions, micRequestCode);
    }

    private void requestOverlayPermission() {
        // Opens this app's page in the draw-over-apps settings; startActivity returns no result,
        // so the user's choice is not reported back here.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Intent intent;
        // Request codes other than these four fall through the switch with no action.
        switch (requestCode) {
            case 51:
                // An empty grantResults, as when the request is interrupted, counts as a denial: a
                // toast, and the screen stays open for another try.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent();
                    intent.putExtra("mode", "audio_call");
                    intent.putExtra("user_id", otherUserId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastHelper.getInstance().showToast(this,R.string.permission_deny_call);
                }
                break;

            case 57:
                // Both entries must be granted, e.g. camera granted and microphone denied gives
                // GRANTED then DENIED and only the toast.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent();
                    intent.putExtra("mode", "video_call");
                    intent.putExtra("user_id", otherUserId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastHelper.getInstance().showToast(this,R.string.permission_deny_call);
                }
                break;

            case cameraRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A camera grant moves the chain on to the microphone; unlike codes 51 and 57,
                    // a denial here also finishes the screen.
                    requestMicPermission();
                } else {
                    ToastHelper.getInstance().showToast(this,R.string.permission_deny_call);
                    finish();
                }
                break;
            }

            case micRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the microphone grant, the chain ends with the overlay settings, opened
                    // only on API 23 or later when drawing over other apps is not yet allowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                        requestOverlayPermission();
                    }
                } else {
                    ToastHelper.getInstance().showToast(this,R.string.permission_deny_call);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
