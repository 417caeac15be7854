/*
 * Shows the signed-in user's name, primary email and primary phone, and lets each row open an
 * editing screen. onCreate starts a profile request through UserProfileApi. On success,
 * profileCallback caches the reply, keeps it in the profile field and fills the text views. A row
 * click copies fields from that profile into Intent extras and starts an editor under request code
 * 43 (name), 44 (email) or 45 (phone). onActivityResult writes the returned values back into the
 * same profile object and sends it with saveProfile, whose reply goes through the same callback.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class GeneralSettingsActivity extends BaseActivity {

    private RelativeLayout nameRow, phoneRow, emailRow, accountRow, changePasswordRow;
    private Toolbar toolbar;
    private TextView nameText, emailText, phoneText, accountText;
    /**
     * Last profile accepted from the server. It is null until profileCallback succeeds, and
     * onActivityResult edits it in place before each save.
     */
    private MyProfileResponse profile;
    /**
     * Set to this activity in onCreate, before setupToolbar and bindViews, which read it.
     */
    private Context context;

    /**
     * One listener serves all five rows and dispatches on the clicked view's id.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before a profile has loaded there is nothing to prefill, so clicks on any row are
            // ignored.
            if (profile == null) {
                return;
            }
            Intent intent = null;
            switch (view.getId()) {
                case R.id.rl_name:
                    intent = new Intent(GeneralSettingsActivity.this,
                            GeneralNameActivity.class);
                    // Name extras are added only when the name object exists; otherwise the editor
                    // starts with none.
                    if (profile.getData().getName() != null) {
                        intent.putExtra("first_name", profile.getData().getName()
                                .getFirstName());
                        intent.putExtra("last_name", profile.getData().getName()
                                .getLastName());
                    }
                    // Request code 43 is matched in onActivityResult to read the first and last
                    // name back.
                    startActivityForResult(intent, 43);
                    break;
                case R.id.rl_phone:
                    intent = new Intent(GeneralSettingsActivity.this,
                            GeneralPhoneActivity.class);
                    // The phone editor also receives both email fields, and case 45 of
                    // onActivityResult reads all four extras back.
                    if (profile.getData().getContactInfo() != null) {
                        intent.putExtra("primary_phone", profile.getData()
                                .getContactInfo().getPrimaryPhoneNumber());
                        intent.putStringArrayListExtra("secondary_phone", profile.getData()
                                .getContactInfo().getSecondaryPhoneNumbers());
                        intent.putExtra("primary_email", profile.getData().getContactInfo()
                                .getPrimaryEmail());
                        intent.putStringArrayListExtra("secondary_email", profile.getData()
                                .getContactInfo().getSecondaryEmails());
                    }
                    // Request code 45 routes the result to the phone branch of onActivityResult.
                    startActivityForResult(intent, 45);
                    break;
                case R.id.rl_email:
                    intent = new Intent(GeneralSettingsActivity.this,
                            GeneralEmailActivity.class);
                    if (profile.getData().getContactInfo() != null) {
                        intent.putExtra("primary_email", profile.getData().getContactInfo()
                                .getPrimaryEmail());
                        intent.putStringArrayListExtra("secondary_email", profile.getData()
                                .getContactInfo().getSecondaryEmails());
                        intent.putExtra("primary_phone", profile.getData()
                                .getContactInfo().getPrimaryPhoneNumber());
                        intent.putStringArrayListExtra("secondary_phone", profile.getData()
                                .getContactInfo().getSecondaryPhoneNumbers());
                    }
                    // Request code 44 opens the email screen; onActivityResult reads the primary
                    // and secondary emails back from this code.
                    startActivityForResult(intent, 44);
                    break;
                case R.id.rl_account:
                    intent = new Intent(GeneralSettingsActivity.this,
                            GeneralAccountActivity.class);
                    // The account screen is started without a request code, so its closing changes
                    // nothing here.
                    intent.putExtra("is_activated", true);
                    startActivity(intent);
                    break;
                case R.id.rl_change_password:
                    intent = new Intent(GeneralSettingsActivity.this,
                            ChangePasswordActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Styles the custom toolbar title and back arrow. The arrow hides the keyboard and closes the
     * screen without saving anything.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNavigation = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        toolBarTitle.setText(R.string.label_general);

        // Sets the start inset used beside a navigation icon to zero.
        toolbar.setContentInsetStartWithNavigation(0);

        toolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);

        ivNavigation.setImageResource(R.drawable.ic_left);

        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(context);
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, since every lookup is in that layout. It ends by applying the
     * provider-based visibility, which needs changePasswordRow and accountText bound first.
     */
    private void bindViews() {
        nameRow = (RelativeLayout) findViewById(R.id.rl_name);
        phoneRow = (RelativeLayout) findViewById(R.id.rl_phone);
        emailRow = (RelativeLayout) findViewById(R.id.rl_email);
        accountRow = (RelativeLayout) findViewById(R.id.rl_account);
        changePasswordRow = (RelativeLayout) findViewById(R.id.rl_change_password);

        nameText = (TextView) findViewById(R.id.tv_name);
        emailText = (TextView) findViewById(R.id.tv_email);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        accountText = (TextView) findViewById(R.id.tv_account);

        updateProviderVisibility();
    }

    /**
     * Reads the provider from the profile cached in AppPreferences, not from the profile loaded
     * here. Only a provider equal to "local", ignoring case (so "LOCAL" matches too), shows the
     * change-password row and account text; any other value hides both.
     */
    private void updateProviderVisibility() {
        int visibility = View.GONE;
        if (AppPreferences.getInstance(context).getUserProfile().getProvider()
                .equalsIgnoreCase("local")) {
            visibility = View.VISIBLE;
        }

        changePasswordRow.setVisibility(visibility);
        accountText.setVisibility(visibility);
    }

    private void setRowListeners() {
        nameRow.setOnClickListener(rowClickListener);
        phoneRow.setOnClickListener(rowClickListener);
        emailRow.setOnClickListener(rowClickListener);
        accountRow.setOnClickListener(rowClickListener);
        changePasswordRow.setOnClickListener(rowClickListener);
    }

    /**
     * Stores the response as the current profile and fills the text views. A missing name or
     * contact block leaves its views unchanged. The full name joins first and last with one space,
     * so "A" and "B" give "A B".
     */
    private void showProfile(MyProfileResponse response) {
        this.profile = response;

        if (profile.getData().getName() != null) {
            String fullName = profile.getData().getName().getFirstName() + " "
                    + profile.getData().getName().getLastName();
            nameText.setText(fullName);
        }
        if (profile.getData().getContactInfo() != null) {
            emailText.setText(profile.getData().getContactInfo().getPrimaryEmail());
            phoneText.setText(profile.getData().getContactInfo().getPrimaryPhoneNumber());
        }
    }

    /**
     * Shows a progress dialog, which profileCallback hides in both outcomes.
     */
    private void loadProfile() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        UserProfileApi.getInstance(context).getMyProfile(profileCallback);
    }

    /**
     * Sends the whole edited profile data, not just the changed field. The reply reuses
     * profileCallback, so a successful save re-caches and redraws the profile as the server
     * returns it.
     */
    private void saveProfile() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        UserProfileApi.getInstance(this).updateProfileData(profile.getData(), profileCallback);
    }

    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse result) {
            // Only a non-null result that ErrorHandler accepts replaces the cached and shown
            // profile; otherwise the previous profile stays in place.
            if (result != null && ErrorHandler.getInstance().handleError(GeneralSettingsActivity.this, result)) {
                UserProfileApi.getInstance(GeneralSettingsActivity.this)
                        .saveProfile(result);

                showProfile(result);
            }
            // Hidden on every path, including a null or rejected result.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(MyProfileResponse result) {
            // The server's error message is toasted only when the handler returns true for this
            // failure.
            if (result != null && ErrorHandler.getInstance().handleNetworkError(GeneralSettingsActivity.this, result)) {
                ToastHelper.getInstance().showToast(GeneralSettingsActivity.this, result.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String firstName, lastName, primaryPhone, primaryEmail;
        ArrayList<String> secondaryPhones, secondaryEmails;
        // Values used when the returned Intent has no extras bundle. They then overwrite the
        // profile fields, and a key missing from a bundle gives null instead.
        firstName = lastName = primaryPhone = primaryEmail = "";
        secondaryPhones = secondaryEmails = null;

        switch (requestCode) {
            case 43:
                // Needs a returned Intent and an existing name object; otherwise the result is
                // dropped and nothing is saved.
                if (data != null && profile.getData().getName() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        firstName = bundle.getString("first_name");
                        lastName = bundle.getString("last_name");
                    }
                    // The loaded profile's name object is non-null here.
                    profile.getData().getName().setFirstName(firstName);
                    profile.getData().getName().setLastName(lastName);
                    nameText.setText(firstName + " " + lastName);
                    saveProfile();
                    // Posts a MessageEvent with code 89 and the displayed name on the default
                    // EventBus. It is sent right after the save request starts, before the server
                    // replies.
                    EventBus.getDefault().post(new MessageEvent(89, nameText.getText().toString()));
                }
                break;
            case 44:
                // Needs a returned Intent and an existing contact block, as in the phone case
                // below.
                if (data != null && profile.getData().getContactInfo() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        primaryEmail = bundle.getString("primary_email");
                        secondaryEmails = bundle.getStringArrayList("secondary_email");
                    }
                    // The primary and secondary emails are taken from the email screen; the phone
                    // extras are not read back.
                    profile.getData().getContactInfo().setPrimaryEmail(primaryEmail);
                    profile.getData().getContactInfo().setSecondaryEmails(secondaryEmails);
                    saveProfile();
                }
                break;
            case 45:
                if (data != null && profile.getData().getContactInfo() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        primaryEmail = bundle.getString("primary_email");
                        secondaryEmails = bundle.getStringArrayList("secondary_email");
                        primaryPhone = bundle.getString("primary_phone");
                        secondaryPhones = bundle.getStringArrayList("secondary_phone");
                    }
                    // Sets the phone list and primary phone from the extras, shows the new primary
                    // phone, then saves.
                    profile.getData().getContactInfo().setSecondaryPhoneNumbers(secondaryPhones);
                    profile.getData().getContactInfo().setPrimaryPhoneNumber(primaryPhone);
                    phoneText.setText(primaryPhone);
                    saveProfile();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);
        context = this;
        setupToolbar();
        loadProfile();
        bindViews();
        setRowListeners();
    }
}
