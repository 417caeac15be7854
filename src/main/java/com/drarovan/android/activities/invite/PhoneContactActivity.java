/*
 * Shows the device's phone contacts that pass a country-code check in a searchable list and sends
 * the selected numbers as invites. onCreate reads the "from_welcome" and "title" extras, builds
 * the views, shows a progress dialog and asks for READ_CONTACTS with request code 23; a grant
 * leads to loadContacts and a denial hides the progress, shows a toast and finishes. loadContacts
 * may first show a one-time notice whose OK button reports the intro as seen, after which
 * smsVisitedCallback stores a preference flag. contactsCallback filters the loaded contacts and
 * installs a new PhoneContactAdapter, which the search box and send button then use. Scrolling the
 * list collapses or restores the toolbar through animateHeader.
 */
package com.drarovan.android.activities.invite;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapter.invite.PhoneContactAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.invite.PhoneContact;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.callback.PhoneContactsCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.utilities.ContactsLoader;
import com.drarovan.android.utilities.DialogHelper;
import com.drarovan.android.utilities.HeightAnimation;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

public class PhoneContactActivity extends BaseActivity implements View.OnClickListener{
    private ListView listView;
    private PhoneContactAdapter adapter;
    private Button sendButton;
    private TextView successView;
    private EditText searchEdit;

    private boolean fromWelcome = false;
    private String title;
    /**
     * animating blocks overlapping toolbar animations; headerVisible holds the direction of the
     * last finished animation; lastFirstVisible is the first visible row at the previous
     * scroll-state change; toolbarHeight is the toolbar's full height used as the animation's end
     * point.
     */
    private boolean animating = false;
    private boolean headerVisible = false;
    private int lastFirstVisible;
    private int toolbarHeight = 0;
    private Toolbar toolbar;

    /**
     * Hides the progress dialog shown in onCreate. The phone number is read through getEmail.
     */
    private PhoneContactsCallback contactsCallback = new PhoneContactsCallback() {
        @Override
        public void onContactsLoaded(ArrayList<PhoneContact> contacts) {
            ProgressDialogManager.getInstance().hideProgress();

            final ArrayList<PhoneContact> validContacts = new ArrayList<>();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            for (PhoneContact contact : contacts) {
                // Numbers beginning with "1" or "44" are kept without parsing.
                if (contact.getEmail().startsWith("1") ||
                        contact.getEmail().startsWith("44")) {
                    validContacts.add(contact);
                }

                try {
                    // Only whether parsing throws matters; the country code is not used. With an
                    // empty default region, libphonenumber accepts only numbers written in
                    // international form with a leading "+", so other numbers are logged and
                    // skipped unless the prefix check above kept them.
                    phoneUtil.parse(contact.getEmail(), "").getCountryCode();
                    validContacts.add(contact);
                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }
            }

            // A fresh adapter is built on each load; the search watcher and the send click read
            // this field.
            adapter = new PhoneContactAdapter(PhoneContactActivity.this, validContacts, PhoneContactActivity.this);
            listView.setAdapter(adapter);
        }
    };

    private ApiCallback<BaseResponse> inviteCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            // As in the email flow, success is shown only when handleError returns true, and the
            // progress is hidden on every path.
            if (data != null && ErrorHandler.getInstance()
                    .handleError(PhoneContactActivity.this, data)){
                sendButton.setVisibility(View.INVISIBLE);
                successView.setVisibility(View.VISIBLE);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse data) {
            if (data != null && ErrorHandler.getInstance()
                    .handleNetworkError(PhoneContactActivity.this, data)){
                ToastHelper.getInstance().showToast(PhoneContactActivity.this, data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Both outcomes set "sms_invite_visited", so the notice in loadContacts is not shown again
     * even if the API call fails.
     */
    private ApiCallback<BaseResponse> smsVisitedCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            AppPreferences.getInstance(PhoneContactActivity.this).putBoolean("sms_invite_visited", true);
        }

        @Override
        public void onFailure(BaseResponse data) {
            // treat it as success, so user do not get asked next time.
            AppPreferences.getInstance(PhoneContactActivity.this).putBoolean("sms_invite_visited", true);
        }
    };

    private void loadContacts() {
        // The notice appears only while the flag is unset, and contacts load right away without
        // waiting for the dialog. The flag is written only after OK leads to the API call and its
        // callback.
        if (!AppPreferences.getInstance(this).getBoolean("sms_invite_visited")) {
            DialogHelper.getInstance().showConfirmDialog(
                    PhoneContactActivity.this,
                    "Only phone numbers with country codes will appear in the list of contacts to invite.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            markSmsInviteVisited();
                        }
                    },
                    "OK",
                    null);
        }
        ContactsLoader.loadPhoneContacts(this, contactsCallback);
    }

    private void initViews() {
        initToolbar();

        listView = (ListView) findViewById(R.id.listview_phone_contact);
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        successView = (TextView) findViewById(R.id.tv_success);
        successView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.etSearch);

        // An optional "hint" extra replaces the search box's hint.
        if (getIntent().getStringExtra("hint") != null) {
            searchEdit.setHint(getIntent().getStringExtra("hint"));
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke reruns the adapter's filter on the full text.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                if(absListView.getId() == listView.getId() ) {
                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                    // Comparing first visible rows when the scroll state changes gives the
                    // direction. For example, moving from row 0 to row 5 collapses the toolbar and
                    // stores 5; an equal row changes nothing.
                    if (currentFirstVisibleItem > lastFirstVisible) {
                        Log.i("a", "scrolling down...");
                        animateHeader(true);
                    } else if (currentFirstVisibleItem < lastFirstVisible) {
                        Log.i("a", "scrolling up...");
                        animateHeader(false);
                    }
                    lastFirstVisible = currentFirstVisibleItem;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Read once here, before any animation shrinks the toolbar, so it keeps the full height.
        toolbarHeight = toolbar.getLayoutParams().height;

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView mNavIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbarTitle.setTextColor(ContextCompat.getColor(this, fromWelcome
                ? R.color.invite_tool_bar_from_welcome
                : R.color.invite_tool_bar));

        if (fromWelcome) {
            toolbarTitle.setText("Address Book");
        } else {
            toolbarTitle.setText("SMS Message");
        }

        // A "title" extra, read in onCreate before initViews, overrides both default titles.
        if (title != null) {
            toolbarTitle.setText(title);
        }

        toolbar.setBackgroundColor(Color.WHITE);
        mNavIcon.setImageResource(R.drawable.ic_left);
        mNavIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(PhoneContactActivity.this);
                finish();
            }
        });
    }

    private void markSmsInviteVisited() {
        UserProfileApi.getInstance(this).completeSmsInviteIntro(smsVisitedCallback);
    }

    public void sendInvites(ArrayList<String> numbers) {
        // Keeps only digits and dots. For example, "+44 20 7946 0000" becomes "442079460000".
        ArrayList<String> clean = new ArrayList<>();
        for (String number : numbers) {
            clean.add(number.replaceAll("[^\\d.]", ""));
        }

        // Hidden in both branches of inviteCallback.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        ConnectionService.getInstance(this).inviteViaPhone(clean, inviteCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);
        fromWelcome = getIntent().getBooleanExtra("from_welcome", false);
        title = getIntent().getStringExtra("title");
        initViews();

        // This dialog stays up until contactsCallback runs or a permission denial hides it.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        // Request code 23 must match the case in onRequestPermissionsResult. Both onStart and
        // onFinish lead to loadContacts, and onError closes the screen.
        PermissionManager.getInstance().requestPermission(this, Manifest.permission.READ_CONTACTS, 23,
                "Read Contact!",
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        loadContacts();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ProgressDialogManager.getInstance().hideProgress();
                        ToastHelper.getInstance().showToast(PhoneContactActivity.this, R.string.permission_denied_read_contact);
                        PhoneContactActivity.this.finish();
                    }

                    @Override
                    public void onFinish() {
                        loadContacts();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 23:
                // Only the first grant result is checked, since a single permission was requested.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    loadContacts();
                else {
                    ProgressDialogManager.getInstance().hideProgress();
                    ToastHelper.getInstance().showToast(this, R.string.permission_denied_read_contact);
                    this.finish();
                }
                break;

            default:
                break;
        }
    }


    public void animateHeader(boolean animateDown){
        // An expand request is ignored unless the last finished animation was a collapse.
        if (!animateDown && !headerVisible){
            return;
        }

        // Requests that arrive while an animation runs are dropped rather than queued.
        if (!animating) {
            animating = true;
            final boolean finalAnimateDown = animateDown;
            HeightAnimation anim;
            if (animateDown) {
                // Collapsing animates the toolbar height from toolbarHeight to 0 over 50 ms;
                // expanding goes from 0 back to toolbarHeight.
                anim = new HeightAnimation(toolbar, toolbarHeight, 0);
            } else {
                anim = new HeightAnimation(toolbar, 0, toolbarHeight);
            }
            anim.setDuration(50);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {
                    // header_normal is hidden or shown as the animation starts, not when it ends.
                    if (finalAnimateDown) {
                        findViewById(R.id.header_normal).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    animating = false;
                    // The flag changes only when the animation ends, so headerVisible becomes true
                    // after a collapse and allows the next expand.
                    headerVisible = finalAnimateDown;
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {

                }
            });
            toolbar.startAnimation(anim);
        }

    }

    /**
     * Same rule as the email screen, but GONE also frees the button's layout space.
     */
    public void updateSendButton(int count) {
        if (count > 0 && successView.getVisibility() != View.VISIBLE) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(count > 1 ? count + " Invites" : count + " Invite");
        } else {
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_button) {
            // The adapter's selected entries are phone numbers, cleaned in sendInvites before
            // sending.
            sendInvites(adapter.getSelectedEmails());
        }
    }
}
