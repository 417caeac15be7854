/*
 * Shows the other user's card with Call Back, Send Message, Phone Call and back options. onCreate
 * reads the "detail" extra as a ChatMember and fills the card through bindData. It then asks
 * UserProfileApi for the other user's profile, and profileCallback later stores the primary phone
 * number in the phone option's tag, which the click handler reads at click time. Call Back returns
 * RESULT_OK with the launching extras copied back to the caller, while the other options close the
 * screen without setting a result.
 */
package com.drarovan.android.activities.instant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.google.gson.Gson;

public class CallFollowUpctivity extends BaseActivity {

    private TextView initialsView;
    private ImageView statusLight;
    private ImageView profileImage;
    private ImageView backButton;
    private TextView fullNameView;
    private TextView titleView;
    private TextView audioCallView;
    private TextView videoCallView;
    private TextView phoneCallView;

    /**
     * Null when the "detail" extra is absent, since Gson returns null for null input; bindData
     * then falls back to the "data" extra.
     */
    ChatMember chatMember;
    String otherUserId;

    /**
     * Must run after setContentView, because findViewById searches the current layout; every later
     * method dereferences these fields.
     */
    private void initViews() {
        initialsView = (TextView) findViewById(R.id.tv_name_initials);
        statusLight = (ImageView) findViewById(R.id.ivStatusLight);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        backButton = (ImageView) findViewById(R.id.iv_back);
        fullNameView = (TextView) findViewById(R.id.tv_full_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        audioCallView = (TextView) findViewById(R.id.tv_audio_call);
        videoCallView = (TextView) findViewById(R.id.tv_video_call);
        phoneCallView = (TextView) findViewById(R.id.tv_phone_call);
    }

    /**
     * Fills the card from chatMember or, when it is null, from a MyProfileResponse parsed from the
     * "data" extra, then wires the four click handlers; it must run after initViews, since it
     * touches every view field.
     */
    private void bindData() {
        if (chatMember != null) {
            fullNameView.setText(chatMember.getName().getUserFullName());

            String initials = AppUtils.getInitials(chatMember.getName());
            initialsView.setText(initials);
            // The blue backdrop is drawn first so the initials sit on it; the branch below either
            // replaces it with the remote photo or loads it again.
            ImageLoader.getInstance().loadResource(this,
                    R.drawable.bg_blue_profile_pic, profileImage);

            // A photo counts only when its URL is non-null and non-empty; the initials are then
            // hidden so they do not cover the loaded image.
            if (chatMember.getMainImageUrl().getUrl() != null && !chatMember.getMainImageUrl().getUrl().equals("")) {
                initialsView.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(this, chatMember.getMainImageUrl().getUrl(), R.drawable.img_default_profile, R.drawable.img_default_profile, profileImage, ImageOptions.getInstance(this).getLargeUrl());
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(initials);
                ImageLoader.getInstance().loadResource(this,
                        R.drawable.bg_blue_profile_pic, profileImage);
            }

            // The title shows only the first experience entry's position; with a null or empty
            // list it is cleared to an empty string.
            String position = "";
            if (chatMember.getExperience() != null && chatMember.getExperience().size() > 0) {
                position = chatMember.getExperience().get(0).getPosition();
            }
            titleView.setText(position);

            // Online state here toggles visibility, and INVISIBLE keeps the light's layout space;
            // the profile branch below swaps the drawable instead and leaves visibility alone.
            if (chatMember.isOnline()) {
                statusLight.setVisibility(View.VISIBLE);
            } else {
                statusLight.setVisibility(View.INVISIBLE);
            }
        } else {
            // Precondition for this branch: the launcher must supply extras with a "data" string
            // holding MyProfileResponse JSON whose data and name are present, as they are read
            // without checks.
            Bundle extras = getIntent().getExtras();
            String data;
            data = extras.getString("data");
            MyProfileResponse response = new Gson().fromJson(data, MyProfileResponse.class);

            // The name is built as first, a space, then last, e.g. first "X" and last "Y" give "X
            // Y".
            fullNameView.setText(response.getData().getName().getFirstName() + " " + response.getData().getName().getLastName());

            String firmText = "";
            String position = "";

            if (response.getData().getExperience() != null && response.getData().getExperience().size() > 0) {
                if (response.getData().getExperience().get(0).getFirmName() != null && response.getData().getExperience().get(0).getFirmName().length() > 0) {
                    firmText = " @ " + response.getData().getExperience().get(0).getFirmName();
                }
                position = response.getData().getExperience().get(0).getPosition();
                // Unlike the member branch, the title is set only when an experience entry exists,
                // so with none it keeps the layout's text.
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

        // The audio and video slots of the shared layout are relabelled here; their handlers below
        // match the new labels, not the view ids.
        audioCallView.setText("Call Back");
        videoCallView.setText("Send Message");

        audioCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Copies the launching extras into the result, so the caller gets back the same
                // extras it passed in, such as "other_user_id".
                intent.putExtras(getIntent().getExtras());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        videoCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with no result set, so the caller sees RESULT_CANCELED.
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the view's tag, set when the contact's profile arrives.
                String phoneNumber = (String) phoneCallView.getTag();
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
                finish();
            }
        });

    }

    // Keeps the contact's phone number in the phone option's tag, which its click reads.
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse response) {
            // The tag is set only for a non-null reply with status code 200 and contact info
            // present; any other reply, and onFailure, leave it as it was.
            if (response != null && response.getStatusErrorCode() == 200 && response.getData().getContactInfo() != null) {
                phoneCallView.setTag(response.getData().getContactInfo().getPrimaryPhoneNumber());
            }
        }

        @Override
        public void onFailure(MyProfileResponse errorBody) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_call_option_followup);
        initViews();

        Bundle extras = getIntent().getExtras();
        // "other_user_id" names whose profile gives the phone option its number.
        otherUserId = extras.getString("other_user_id");
        String data = extras.getString("detail");
        chatMember = new Gson().fromJson(data, ChatMember.class);

        // bindData runs before the profile request, which works because the phone handler reads
        // the tag when clicked, not when it is wired.
        bindData();
        UserProfileApi.getInstance(this).getProfile(otherUserId, profileCallback);
    }

}
