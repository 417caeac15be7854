/*
 * Shows a full-screen dialog that offers an audio, video or phone call with one chat member. Audio
 * and video choices go back through a CallOptionListener, and the phone choice opens the dialer.
 * onActivityCreated reads the arguments, fills the views and starts a profile fetch whose callback
 * stores the phone number. It also starts a permission chain: camera, then record audio, then on
 * API 23+ the overlay settings screen. onRequestPermissionsResult continues that chain by request
 * code and completes call choices that were waiting on a grant, so setListener must be called
 * before the user can pick a call.
 */
package com.drarovan.android.fragments.instant;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

public class CallOptionsDialogFragment extends DialogFragment
{
    private Activity activity;
    private TextView initialsText;
    private ImageView statusLight;
    private ImageView profileImage;
    private ImageView backButton;
    private TextView fullNameText;
    private TextView titleText;
    private LinearLayout audioCallLayout;
    private LinearLayout videoCallLayout;
    private TextView phoneCallText;

    /**
     * Parsed from the "detail" argument; Gson gives null when that argument is absent, and
     * populateViews then falls back to the "data" argument.
     */
    private ChatMember chatMember;

    // Keeps the member's phone number in the phone option's tag, which its click reads.
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>()
    {
        @Override
        public void onSuccess(MyProfileResponse response)
        {
            // The number is stored only when the response exists, reports 200 and carries contact
            // info; otherwise the tag is left as it was.
            if ((response != null) && (response.getStatusErrorCode() == 200) && (response.getData().getContactInfo() != null))
            {
                phoneCallText.setTag(response.getData().getContactInfo().getPrimaryPhoneNumber());
            }
        }

        // A failed fetch changes nothing, so the phone option keeps whatever tag it already had.
        @Override
        public void onFailure(MyProfileResponse errorBody)
        {
        }
    };

    private CallOptionListener listener;
    private String otherUserId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        activity = getActivity();

        // The views must already exist here, which holds because onCreateView runs before
        // onActivityCreated.
        Bundle bundle = getArguments();
        otherUserId = bundle.getString("other_user_id");
        String chatMemberDetail = bundle.getString("detail");
        Gson gson = new Gson();
        chatMember = gson.fromJson(chatMemberDetail, ChatMember.class);
        populateViews();
        // The profile's answer gives the phone option its number.
        fetchChatMemberProfile();

        // The startup chain asks for one permission at a time: camera (code 100), whose grant
        // leads to record audio (code 101), whose grant leads to the overlay check. Each later
        // step runs from onRequestPermissionsResult, not from here.
        if (hasPermission(Manifest.permission.CAMERA))
        {
            if (hasPermission(Manifest.permission.RECORD_AUDIO))
            {
                if ((Build.VERSION.SDK_INT >= 23) && !Settings.canDrawOverlays(getActivity()))
                {
                    requestOverlayPermission();
                }
            }
            else
            {
                requestRecordAudioFallbackPermission();
            }
        }
        else
        {
            requestCameraPermission();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the DialogFragment installs the returned view in its
        // dialog itself.
        View view = inflater.inflate(R.layout.fragment_call_option, container, false);

        KeyboardUtils.hideKeyboard(getActivity());

        initialsText = (TextView) view.findViewById(R.id.tv_name_initials);
        statusLight = (ImageView) view.findViewById(R.id.ivStatusLight);
        profileImage = (ImageView) view.findViewById(R.id.ivProfile);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        fullNameText = (TextView) view.findViewById(R.id.tv_full_name);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        audioCallLayout = (LinearLayout) view.findViewById(R.id.ll_audio_call);
        videoCallLayout = (LinearLayout) view.findViewById(R.id.ll_video_call);
        phoneCallText = (TextView) view.findViewById(R.id.tv_phone_call);

        getDialog().setCanceledOnTouchOutside(true);
        // requestFeature only takes effect before the dialog's content is set, which happens after
        // this view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Codes 57 and 51 come from the video and audio clicks, while 100 and 101 come from the
        // startup chain. A result of 0 means granted, and an empty array means the request was
        // cancelled, which the length checks treat as a denial.
        switch (requestCode)
        {
            case 57:
                // Video needs both camera and record audio, so both results must be granted before
                // the dialog closes and the listener hears the choice.
                if ((grantResults.length > 1) && (grantResults[0] == 0) && (grantResults[1] == 0))
                {
                    this.dismiss();
                    // listener is handed in through setListener by whoever shows the dialog.
                    listener.onVideoCallSelected();

                    return;
                }
                // A denied click request only shows a toast and keeps the dialog open, so the user
                // can still pick another option.
                ToastHelper.getInstance().showToast(getActivity(), R.string.permission_deny_call);
                return;
            case 51:
                if ((grantResults.length > 0) && (grantResults[0] == 0))
                {
                    this.dismiss();
                    listener.onAudioCallSelected();

                    return;
                }
                ToastHelper.getInstance().showToast(getActivity(), R.string.permission_deny_call);
                return;
            // Camera granted at startup moves the chain on to record audio, and a denial breaks
            // out to the toast and dismiss below.
            case 100:
                if ((grantResults.length > 0) && (grantResults[0] == 0))
                {
                    requestRecordAudioFallbackPermission();

                    return;
                }
                break;
            case 101:
                if ((grantResults.length > 0) && (grantResults[0] == 0))
                {
                    // With both runtime permissions granted, the overlay settings screen opens
                    // only on API 23+ when drawing over other apps is not yet allowed.
                    if ((Build.VERSION.SDK_INT >= 23) && !Settings.canDrawOverlays(getActivity()))
                    {
                        requestOverlayPermission();
                    }
                    return;
                }
                break;
            // Codes not issued by this class are ignored.
            default:
                return;
        }

        // Only the startup chain's denials (codes 100 and 101) reach this point, and they close
        // the dialog along with the toast.
        ToastHelper.getInstance().showToast(getActivity(), R.string.permission_deny_call);
        this.dismiss();
    }

    @Override
    public void onResume()
    {
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();

        // Sizes the dialog window to the full display in pixels on every resume, so it still fills
        // the screen after a size change.
        params.width = (getResources().getDisplayMetrics().widthPixels);
        params.height = (getResources().getDisplayMetrics().heightPixels);

        window.setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    /**
     * Fills the header from the ChatMember when there is one, otherwise from a MyProfileResponse
     * parsed from the "data" argument. After that it wires all four click handlers.
     */
    private void populateViews()
    {
        if (chatMember != null)
        {

            fullNameText.setText(chatMember.getName().getUserFullName());

            String initials = AppUtils.getInitials(chatMember.getName());
            initialsText.setText(initials);

            // The placeholder background is loaded first, so the image view shows something before
            // any URL load finishes.
            ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, profileImage);
            // A null or empty URL shows the initials over the placeholder. Any other URL hides the
            // initials and loads the small-size image with transparent placeholders.
            if ((chatMember.getMainImageUrl().getUrl() == null) || (chatMember.getMainImageUrl().getUrl().equals("")))
            {
                initialsText.setVisibility(View.VISIBLE);
                initialsText.setText(initials);
                ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, profileImage);
            }
            else
            {
                initialsText.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(activity, chatMember.getMainImageUrl().getUrl(), R.drawable.transparent, R.drawable.transparent, profileImage, ImageOptions.getInstance(activity).getSmallUrl());
            }

            String title = "";
            // The title is the position of the first experience entry, or an empty string when the
            // list is null or empty.
            if ((chatMember.getExperience() != null) && (chatMember.getExperience().size() > 0))
            {
                Experience experience = chatMember.getExperience().get(0);
                title = experience.getPosition();
            }
            titleText.setText(title);

            // Here the online state toggles the status light's visibility, while the fallback
            // branch below swaps its drawable instead.
            if (chatMember.isOnline())
            {
                statusLight.setVisibility(View.VISIBLE);
            }
            else
            {
                statusLight.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            String data = getArguments().getString("data");
            Gson gson = new Gson();
            // The "data" argument must hold MyProfileResponse JSON, because every line below reads
            // through getData() without a null check.
            MyProfileResponse profileResponse = gson.fromJson(data, MyProfileResponse.class);

            // Builds the name as first name, one space, then last name.
            fullNameText.setText(profileResponse.getData().getName().getFirstName() + " " + profileResponse.getData().getName().getLastName());

            if ((profileResponse.getData().getExperience() != null) && (profileResponse.getData().getExperience().size() > 0))
            {
                if ((profileResponse.getData().getExperience().get(0).getFirmName() != null) && (profileResponse.getData().getExperience().get(0).getFirmName().length() > 0))
                {
                    String firm = " @ " + profileResponse.getData().getExperience().get(0).getFirmName();
                }

                // The title is set only when experience exists; otherwise the view keeps the text
                // from the layout.
                titleText.setText(profileResponse.getData().getExperience().get(0).getPosition());
            }


            String initials = AppUtils.getInitials(profileResponse.getData().getName());
            initialsText.setText(initials);

            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
            // This branch loads the medium-size image and the stroke-less placeholder, unlike the
            // ChatMember branch.
            if ((profileResponse.getData().getMainImageURL().getUrl() != null) && (!profileResponse.getData().getMainImageURL().getUrl().equals("")))
            {
                ImageLoader.getInstance().loadUrlWithInsert(getActivity(), profileResponse.getData().getMainImageURL().getUrl(), R.drawable.transparent, R.drawable.transparent, profileImage, ImageOptions.getInstance(getActivity()).getMediumUrl());

                initialsText.setVisibility(View.GONE);
            }
            else
            {
                initialsText.setVisibility(View.VISIBLE);
                initialsText.setText(initials);
                ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
            }

            if (profileResponse.getData().isOnline())
            {
                statusLight.setImageResource(R.drawable.status_green);
            }
            else
            {
                statusLight.setImageResource(R.drawable.status_gray);
            }
        }

        // If record audio is already granted, the dialog closes and the listener hears the choice
        // at once. Otherwise request code 51 is issued, and its grant finishes the same steps in
        // onRequestPermissionsResult.
        audioCallLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (hasPermission(Manifest.permission.RECORD_AUDIO))
                {
                    dismiss();
                    listener.onAudioCallSelected();
                }
                else
                {
                    requestRecordAudioPermission();
                }
            }
        });
        videoCallLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Video needs both permissions. If either is missing, both are requested together
                // under code 57.
                if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA))
                {
                    dismiss();
                    listener.onVideoCallSelected();
                }
                else
                {
                    requestCameraAndAudioPermissions();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        phoneCallText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();

                // The number is read from the view's tag, set when the member's profile arrives.
                String phoneNumber = (String) phoneCallText.getTag();
                // ACTION_DIAL only fills in the number in the dialer without placing the call, so
                // no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
    }

    public void setListener(CallOptionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Below API 23, permissions are granted at install, so each one is treated as held. On later
     * versions, 0 is the granted result.
     */
    private boolean hasPermission(String permission)
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            return ContextCompat.checkSelfPermission(getActivity(), permission) == 0;
        }
        return true;
    }

    private void fetchChatMemberProfile()
    {
        // The fetch is asynchronous, so the phone tag is set only once profileCallback runs, some
        // time after this call returns.
        UserProfileApi.getInstance(getActivity()).getProfile(otherUserId, profileCallback);
    }

    /**
     * Asks for record audio under code 51, which onRequestPermissionsResult treats as the
     * audio-call click.
     */
    private void requestRecordAudioPermission()
    {
        requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 51);
    }

    /**
     * Asks for camera and record audio together under code 57. Their results come back in this
     * array order, as index 0 and index 1.
     */
    private void requestCameraAndAudioPermissions()
    {
        requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 57);
    }

    private void requestCameraPermission()
    {
        // Starts the startup chain's camera step under code 100.
        requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
    }

    private void requestRecordAudioFallbackPermission()
    {
        // Asks for record audio again, but under code 101, so the grant continues the startup
        // chain rather than starting an audio call.
        requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 101);
    }

    private void requestOverlayPermission()
    {
        // Opens the system screen that lets this app's package draw over other apps, using request
        // code 2084.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 2084);
    }

    /**
     * Each callback is invoked right after the dialog dismisses itself, once the permissions that
     * call needs are held.
     */
    public static abstract interface CallOptionListener
    {
        public abstract void onVideoCallSelected();

        public abstract void onAudioCallSelected();
    }
}
