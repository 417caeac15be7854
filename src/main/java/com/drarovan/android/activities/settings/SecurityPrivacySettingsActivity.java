/*
 * Shows five privacy settings (profile visibility, email, phone, location, network), lets the user
 * change each one, and saves them together. onCreate builds the toolbar and rows, then fetches the
 * current preferences. bindPreferences writes each server value into the matching TextView's tag
 * and sets a label. Tapping a row opens SelectSecurityPrivacyActivity with a type number and the
 * current tag, and onActivityResult writes the returned choice back into that tag. Save builds a
 * Preferences object from the five tags, so the tags, holding "everyone", "connection" or
 * "private", are the state every step shares.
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
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.settings.GetPreferencesResponse;
import com.drarovan.android.model.apiresponse.settings.Preferences;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class SecurityPrivacySettingsActivity extends BaseActivity {
    /**
     * The five tappable rows. rowClickListener compares the clicked view against each by reference
     * to choose the setting type.
     */
    RelativeLayout profileRow,emailRow,phoneRow,locationRow,networkRow;

    /**
     * Each label's tag holds the raw value and its text shows the matching string resource. Only
     * the tags are read back when comparing or saving.
     */
    TextView profileVisibilityText,emailText,phoneText,locationText,networkText;

    /**
     * The preferences last loaded from the server. This stays null until bindPreferences runs, and
     * both the Save click and updateSaveButton check it before doing anything.
     */
    Preferences preferences;
    /**
     * Set to this in onCreate and used by onBackPressed to hide the keyboard.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView saveButton;

    /**
     * Request code for the picker. onActivityResult ignores results that carry any other code.
     */
    private final int requestCode=1;
    /**
     * Maps the tapped row to a type number: profile 0, email 1, phone 2, location 3, network 4.
     * The picker uses this number as a row index into its optionTexts table and sends it back, and
     * handleSelectionResult branches on it. All three must keep the same order.
     */
    private View.OnClickListener rowClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=null;
            TextView textView=null;
            if(v==profileRow){
                intent=new Intent(SecurityPrivacySettingsActivity.this,SelectSecurityPrivacyActivity.class);
                intent.putExtra("key_type",0);
                textView=profileVisibilityText;
            }else if(v==emailRow){
                intent=new Intent(SecurityPrivacySettingsActivity.this,SelectSecurityPrivacyActivity.class);
                intent.putExtra("key_type",1);
                textView=emailText;
            }else if(v==phoneRow){
                intent=new Intent(SecurityPrivacySettingsActivity.this,SelectSecurityPrivacyActivity.class);
                intent.putExtra("key_type",2);
                textView=phoneText;
            }else if(v==locationRow){
                intent=new Intent(SecurityPrivacySettingsActivity.this,SelectSecurityPrivacyActivity.class);
                intent.putExtra("key_type",3);
                textView=locationText;
            }else if(v==networkRow){
                intent=new Intent(SecurityPrivacySettingsActivity.this,SelectSecurityPrivacyActivity.class);
                intent.putExtra("key_type",4);
                textView=networkText;
            }else{
                return;
            }
            // Passes the row's current raw value so the picker can highlight it. Before loading
            // finishes this is the "everyone" default set in initViews.
            intent.putExtra("key_value",(String)textView.getTag());
            startActivityForResult(intent, requestCode);
        }
    };

    /**
     * Receives the result of updatePreferences. A confirmation toast shows only when the response
     * is non-null and handleError returns true. The progress dialog is hidden and the screen
     * closes whether the update succeeded or failed.
     */
    private ApiCallback<MyProfileResponse> profileCallback=new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse responseBean) {
            if (responseBean != null && ErrorHandler.getInstance().handleError(SecurityPrivacySettingsActivity.this, responseBean)) {
                ToastHelper.getInstance().showToast(SecurityPrivacySettingsActivity.this, R.string.validation_setting_update_preference);
            }
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }

        @Override
        public void onFailure(MyProfileResponse error) {
            // The server's message is shown only when handleNetworkError returns true for a
            // non-null error.
            if (error != null && ErrorHandler.getInstance().handleNetworkError(SecurityPrivacySettingsActivity.this, error)) {
                ToastHelper.getInstance().showToast(SecurityPrivacySettingsActivity.this, error.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }
    };
    /**
     * Receives the initial getPreferences result and binds only a response that passes
     * handleError. If the call fails, the labels keep their defaults and preferences stays null,
     * so Save does nothing.
     */
    private ApiCallback<GetPreferencesResponse> preferencesCallback=new ApiCallback<GetPreferencesResponse>() {
        @Override
        public void onSuccess(GetPreferencesResponse responseBean) {
            if (responseBean != null && ErrorHandler.getInstance().handleError(SecurityPrivacySettingsActivity.this, responseBean)) {
                bindPreferences(responseBean);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetPreferencesResponse error) {
            if (error != null && ErrorHandler.getInstance().handleNetworkError(SecurityPrivacySettingsActivity.this, error)) {
                ToastHelper.getInstance().showToast(SecurityPrivacySettingsActivity.this, error.getErrorMsg());
            }
            // This hides the dialog that loadPreferences showed, whichever way the call ends.
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Stores the loaded Preferences for later comparison. For each setting it then copies the raw
     * value into the view tag and chooses a label. A value other than the three known strings
     * still becomes the tag but leaves the label text as it was. Profile visibility is bound last,
     * so when it is "private", setRowsEnabled(false) overrides the four values bound just before
     * it.
     */
    private void bindPreferences(GetPreferencesResponse response) {
        preferences=response.getData().getPreferences();
        String email=response.getData().getPreferences().getContactInfo().getEmail();
        emailText.setTag(email);
        // A switch on a String compares with equals, so each case must match the server value
        // exactly, including case.
        switch (email) {
            case "everyone":
                emailText.setText(R.string.label_public);
                break;
            case "connection":
                emailText.setText(R.string.label_connection_only);
                break;
            case "private":
                emailText.setText(R.string.label_private);
                break;
        }
        String phone=response.getData().getPreferences().getContactInfo().getPhoneNumber();
        phoneText.setTag(phone);
        switch (phone) {
            case "everyone":
                phoneText.setText(R.string.label_public);
                break;
            case "connection":
                phoneText.setText(R.string.label_connection_only);
                break;
            case "private":
                phoneText.setText(R.string.label_private);
                break;
        }
        String location=response.getData().getPreferences().getAddress();
        locationText.setTag(location);
        switch (location) {
            case "everyone":
                locationText.setText(R.string.label_public);
                break;
            case "connection":
                locationText.setText(R.string.label_connection_only);
                break;
            case "private":
                locationText.setText(R.string.label_private);
                break;
        }
        String network=response.getData().getPreferences().getNetwork();
        networkText.setTag(network);
        switch (network) {
            case "everyone":
                networkText.setText(R.string.label_public);
                break;
            case "connection":
                networkText.setText(R.string.label_connection_only);
                break;
            case "private":
                networkText.setText(R.string.label_private);
                break;
        }

        String profileVisibility=response.getData().getPreferences().getProfileVisibility();
        profileVisibilityText.setTag(profileVisibility);
        switch (profileVisibility) {
            case "everyone":
                profileVisibilityText.setText(R.string.label_public);
                break;
            case "connection":
                profileVisibilityText.setText(R.string.label_connection_only);
                break;
            case "private":
                profileVisibilityText.setText(R.string.label_private);
                setRowsEnabled(false);
                break;
        }
    }

    // A private profile locks the other rows and forces them to private.
    private void setRowsEnabled(boolean enabled) {
        // Enabling only restores clickability and full opacity. Tags and labels stay at "private"
        // until the user picks new values for each row.
        if(enabled){
            emailRow.setEnabled(true);
            emailRow.setAlpha(1f);
            phoneRow.setEnabled(true);
            phoneRow.setAlpha(1f);
            locationRow.setEnabled(true);
            locationRow.setAlpha(1f);
            networkRow.setEnabled(true);
            networkRow.setAlpha(1f);
        }else{
            // A disabled row does not deliver clicks, so rowClickListener cannot open the picker
            // for it. The half opacity shows that state.
            emailRow.setEnabled(false);
            emailRow.setAlpha(0.5f);
            phoneRow.setEnabled(false);
            phoneRow.setAlpha(0.5f);
            locationRow.setEnabled(false);
            locationRow.setAlpha(0.5f);
            networkRow.setEnabled(false);
            networkRow.setAlpha(0.5f);
            // The four tags become "private", and buildPreferences will send those values even
            // when the server had others.
            emailText.setText("Private");
            emailText.setTag("private");
            phoneText.setText("Private");
            phoneText.setTag("private");
            locationText.setText("Private");
            locationText.setTag("private");
            networkText.setText("Private");
            networkText.setTag("private");
        }
    }

    /**
     * Applies a picker result. key_type chooses the row (0 when the extra is absent), and
     * key_value becomes its tag and label. Only the profile branch touches the other rows:
     * "private" locks them and forces them to private, while "everyone" or "connection" unlocks
     * them.
     */
    private void handleSelectionResult(Intent data) {
        int type=data.getIntExtra("key_type", 0);
        String value=data.getStringExtra("key_value");
        // For profile visibility, a value outside the three known strings returns after setting
        // only the tag, without locking or unlocking rows.
        if(type==0){
            profileVisibilityText.setTag(value);
            switch (value) {
                case "everyone":
                    profileVisibilityText.setText(R.string.label_public);
                    break;
                case "connection":
                    profileVisibilityText.setText(R.string.label_connection_only);
                    break;
                case "private":
                    profileVisibilityText.setText(R.string.label_private);
                    setRowsEnabled(false);
                    return;
                default:
                    return;
            }
            // This is reached only for "everyone" or "connection", because the "private" and
            // default cases both return early.
            setRowsEnabled(true);
        }else if(type==1){
            // Types 1 to 4 change only their own row. An unknown value sets the tag but keeps the
            // old label.
            emailText.setTag(value);
            switch (value) {
                case "everyone":
                    emailText.setText(R.string.label_public);
                    break;
                case "connection":
                    emailText.setText(R.string.label_connection_only);
                    break;
                case "private":
                    emailText.setText(R.string.label_private);
                    break;
            }
        }else if(type==2){
            phoneText.setTag(value);
            switch (value) {
                case "everyone":
                    phoneText.setText(R.string.label_public);
                    break;
                case "connection":
                    phoneText.setText(R.string.label_connection_only);
                    break;
                case "private":
                    phoneText.setText(R.string.label_private);
                    break;
            }
        }else if(type==3){
            locationText.setTag(value);
            switch (value) {
                case "everyone":
                    locationText.setText(R.string.label_public);
                    break;
                case "connection":
                    locationText.setText(R.string.label_connection_only);
                    break;
                case "private":
                    locationText.setText(R.string.label_private);
                    break;
            }
        }else if(type==4){
            networkText.setTag(value);
            switch (value) {
                case "everyone":
                    networkText.setText(R.string.label_public);
                    break;
                case "connection":
                    networkText.setText(R.string.label_connection_only);
                    break;
                case "private":
                    networkText.setText(R.string.label_private);
                    break;
            }
        }
    }

    /**
     * The title is fixed, and the left arrow routes through onBackPressed, so the keyboard is
     * hidden before the screen closes.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView navIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        title.setText(R.string.header_security);
        toolbar.setContentInsetStartWithNavigation(0);
        title.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        navIcon.setImageResource(R.drawable.ic_left);
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up views in the inflated layout. All five rows
     * share one listener that tells them apart by reference.
     */
    private void initViews() {
        saveButton=(TextView) findViewById(R.id.tv_save);
        profileRow=(RelativeLayout) findViewById(R.id.rl_profile);
        emailRow=(RelativeLayout) findViewById(R.id.rl_email);
        phoneRow=(RelativeLayout) findViewById(R.id.rl_phone);
        locationRow=(RelativeLayout) findViewById(R.id.rl_location);
        networkRow=(RelativeLayout) findViewById(R.id.rl_network);

        profileRow.setOnClickListener(rowClickListener);
        emailRow.setOnClickListener(rowClickListener);
        phoneRow.setOnClickListener(rowClickListener);
        locationRow.setOnClickListener(rowClickListener);
        networkRow.setOnClickListener(rowClickListener);

        profileVisibilityText=(TextView) findViewById(R.id.tv_profile);
        emailText=(TextView) findViewById(R.id.tv_email);
        phoneText=(TextView) findViewById(R.id.tv_phone);
        locationText=(TextView) findViewById(R.id.tv_location);
        networkText=(TextView) findViewById(R.id.tv_network);

        // Default tags let a row tapped before loading finishes still pass a value to the picker.
        profileVisibilityText.setTag("everyone");
        emailText.setTag("everyone");
        phoneText.setTag("everyone");
        locationText.setTag("everyone");
        networkText.setTag("everyone");

        // Save does nothing until bindPreferences has run, so the default tags are never sent.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(preferences==null){
                    return;
                }
                saveSettings();
            }
        });
    }

    // Save is enabled only when a value differs from the loaded preferences.
    private void updateSaveButton() {
        // With nothing loaded there is nothing to compare against, so the button keeps its current
        // state.
        if(preferences==null){
            return;
        }
        String email=(String) emailText.getTag();
        String phone=(String) phoneText.getTag();
        String location=(String) locationText.getTag();
        String network=(String) networkText.getTag();
        String profile=(String) profileVisibilityText.getTag();
        // All five tags must equal the loaded values for Save to be disabled. For example,
        // changing email from "everyone" to "private" enables it, and switching back to "everyone"
        // disables it again. Choosing a private profile also forces the other tags, which can
        // enable Save even when those rows were never tapped.
        if(email.equals(preferences.getContactInfo().getEmail())
                && phone.equals(preferences.getContactInfo().getPhoneNumber())
                && location.equals(preferences.getAddress())
                && network.equals(preferences.getNetwork())
                && profile.equals(preferences.getProfileVisibility())){
            saveButton.setEnabled(false);
        }else{
            saveButton.setEnabled(true);
        }
    }

    /**
     * Builds the payload only from the view tags, so the tags alone decide what is saved, whatever
     * text the labels show.
     */
    private Preferences buildPreferences(){
        Preferences preferences = new Preferences(true);
        preferences.getContactInfo().setEmail((String) emailText.getTag());
        preferences.getContactInfo().setPhoneNumber((String)phoneText.getTag());
        preferences.setAddress((String)locationText.getTag());
        preferences.setNetwork((String) networkText.getTag());
        preferences.setProfileVisibility((String) profileVisibilityText.getTag());
        return preferences;
    }
    
    /**
     * The progress dialog shown here is hidden by profileCallback, which then closes the screen.
     */
    private void saveSettings() {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        SettingsDataManager.getInstance(this).updatePreferences(buildPreferences(),profileCallback);
    }

    /**
     * Called once from onCreate. preferencesCallback hides the dialog and binds the result.
     */
    private void loadPreferences() {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        SettingsDataManager.getInstance(this).getPreferences(preferencesCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for this screen's request code is applied. The picker's arrow
        // finishes without setResult, which leaves the default RESULT_CANCELED, so nothing changes
        // in that case.
        if(resultCode==RESULT_OK && requestCode==this.requestCode){
            handleSelectionResult(data);
            // Runs after the tag update so the comparison sees the new value.
            updateSaveButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the context set in onCreate.
        KeyboardUtils.hideKeyboard(context);
        finish();
    }

    /**
     * The order matters: the layout is inflated before views are looked up, and loading starts
     * last so that bindPreferences finds every view already assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_security);
        context = this;
        setupToolbar();
        initViews();
        loadPreferences();
    }
}
