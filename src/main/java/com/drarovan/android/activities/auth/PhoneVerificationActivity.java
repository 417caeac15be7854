/*
 * Runs a two-step phone check: the user enters a number with a country dial code, the server is
 * asked to send a code to it, and a four-digit code typed on an on-screen keypad is then sent back
 * together with primaryEmail. Three layout sections (phone number, code entry, success) are
 * switched by visibility, and handleBack reads that visibility to decide whether to step back or
 * close. The country spinner and the phone field update each other, with two boolean flags cutting
 * short the echo from one side to the other. digitCount is shared by the keypad, backspace and
 * submit handlers and indexes digitCodeViewIds.
 */
package com.drarovan.android.activities.auth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.lamudi.phonefield.PhoneInputLayout;
import com.lamudi.phonefield.CountriesAdapter;
import com.lamudi.phonefield.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PhoneVerificationActivity extends BaseActivity {

    Button sendButton;
    EditText phoneEditText;
    Spinner countrySpinner;
    CountriesAdapter countryAdapter;
    /**
     * Replaced in setupViews by the reordered country list; spinner positions are indexes into it,
     * so syncCountryWithPhoneNumber can pass its loop index straight to setSelection.
     */
    List<Country> countries = new ArrayList<>();
    /**
     * Slots for the four code digits, filled left to right; digitCount is both the number filled
     * and the index of the next empty slot, and stays between 0 and 4.
     */
    int[] digitCodeViewIds = new int[]{
            R.id.tv_digit_code1,
            R.id.tv_digit_code2,
            R.id.tv_digit_code3,
            R.id.tv_digit_code4
    };
    int digitCount = 0;

    GifImageView confirmGif;
    TextView clearButton;
    TextView doneButton;

    private Toolbar toolbar;

    String primaryEmail;
    private PhoneInputLayout phoneInputLayout;

    /**
     * suppressSpinnerEvent makes onItemSelected ignore a selection made from typed text;
     * phoneTextFromSpinner, set after the spinner writes the field, makes the next sync call that
     * gets past the "+" check return early and clear it.
     */
    private boolean suppressSpinnerEvent = false;
    private boolean phoneTextFromSpinner = false;

    private View.OnClickListener backspaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the last filled slot; with nothing filled it does nothing. With digitCount 3
            // it empties the slot at index 2 and leaves 2.
            if (digitCount > 0) {
                TextView tvDigitcode = (TextView) findViewById(digitCodeViewIds[digitCount - 1]);
                tvDigitcode.setText("");
                digitCount -= 1;
            }
        }
    };

    private View.OnClickListener submitCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The code is the four slots joined in order, so slots 1, 2, 3, 4 give "1234"; fewer
            // than four filled only shows a toast.
            if (digitCount < 4) {
                ToastHelper.getInstance().showToast(PhoneVerificationActivity.this, "Please fill in all number fields.");
            } else {
                String verificationCode = "";
                for (int i = 0; i < 4; i++) {
                    TextView tvDigitCode = (TextView) findViewById(digitCodeViewIds[i]);
                    verificationCode += tvDigitCode.getText().toString();
                }
                submitVerificationCode(verificationCode);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        // Passed with both server requests; getStringExtra gives null when the extra is absent.
        primaryEmail = getIntent().getStringExtra("primary_email");
        setupToolbar();
        setupViews();
    }

    // Selects the country whose dial code matches the typed number, unless the text was set from the spinner
    private void syncCountryWithPhoneNumber(String phoneNumber) {
        // Matching is exact equality with "+" plus the dial code, so a country is picked only
        // while the field holds just the code, such as "+44", and not once more digits follow.
        if (!phoneNumber.startsWith("+")) {
            return;
        }
        if (this.phoneTextFromSpinner) {
            this.phoneTextFromSpinner = false;
            return;
        }
        for (int i = 0; i < countries.size(); i++) {
            if (phoneNumber.equals("+" + String.valueOf(countries.get(i).getDialCode()))) {
                // The flag is cleared 1000 ms later on a Handler rather than right away, so the
                // onItemSelected call caused by this setSelection still sees it set and does not
                // rewrite the field.
                this.suppressSpinnerEvent = true;
                countrySpinner.setSelection(i);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhoneVerificationActivity.this.suppressSpinnerEvent = false;
                    }
                }, 1000);
                // The first matching position wins, so of two entries sharing a dial code the
                // earlier one is selected.
                break;
            }
        }
    }

    private void requestVerificationCode(String receipent) {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        AuthService.getInstance(this).sendVerificationCode(primaryEmail, receipent, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccess((BaseResponse) object);
            }

            @Override
            public void onFailure(Object object) {
                handleFailure((BaseResponse) object);
            }

            public void handleSuccess(BaseResponse response) {
                if (response != null) {
                    // Only when handleError returns true does the screen move to code entry; the
                    // progress dialog is hidden in every case, a null response included.
                    if (ErrorHandler.getInstance().handleError(PhoneVerificationActivity.this, response)) {
                        findViewById(R.id.ll_phone_number).setVisibility(View.GONE);
                        findViewById(R.id.ll_verify_code).setVisibility(View.VISIBLE);
                        toolbar.setTitle("4-digit Pincode");
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }


            public void handleFailure(BaseResponse response) {
                if (response != null) {
                    // The server's message is shown only when handleNetworkError returns true; the
                    // screen stays on phone entry.
                    if (ErrorHandler.getInstance().handleNetworkError(PhoneVerificationActivity.this, response))
                        ToastHelper.getInstance().showToast(PhoneVerificationActivity.this, response.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    private void submitVerificationCode(String code) {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        AuthService.getInstance(this).verifyPhone(primaryEmail, code, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccess((BaseResponse) object);
            }

            @Override
            public void onFailure(Object object) {
                handleFailure((BaseResponse) object);
            }

            public void handleSuccess(BaseResponse response) {
                if (response != null) {
                    // On success the code section is replaced by the success section and the
                    // confirmation GIF is loaded into confirmGif.
                    if (ErrorHandler.getInstance().handleError(PhoneVerificationActivity.this, response)) {
                        findViewById(R.id.ll_verify_code).setVisibility(View.GONE);
                        findViewById(R.id.ll_success).setVisibility(View.VISIBLE);
                        confirmGif.setImageResource(R.mipmap.ic_confirm_gif);
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }


            public void handleFailure(BaseResponse response) {
                if (response != null) {
                    // A fixed message is shown instead of the server's, and the entered digits
                    // stay in their slots.
                    if (ErrorHandler.getInstance().handleNetworkError(PhoneVerificationActivity.this, response))
                        ToastHelper.getInstance().showToast(PhoneVerificationActivity.this, "You entered an invalid code.");
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView imageViewBack = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        title.setText("Mobile Verification");
        toolbar.setContentInsetStartWithNavigation(0);

        title.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);

        imageViewBack.setImageResource(R.drawable.ic_left);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Bound here rather than in setupViews; it must be set before submitVerificationCode's
        // success handler uses it.
        confirmGif = (GifImageView) findViewById(R.id.iv_confirm);
    }

    private void handleBack() {
        KeyboardUtils.hideKeyboard(this);
        // From code entry this steps back to phone entry; from the success section (neither other
        // section visible) it finishes with RESULT_OK; from phone entry it finishes without
        // setting a result.
        if (findViewById(R.id.ll_verify_code).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_verify_code).setVisibility(View.GONE);
            findViewById(R.id.ll_phone_number).setVisibility(View.VISIBLE);
        } else if (findViewById(R.id.ll_phone_number).getVisibility() != View.VISIBLE) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    private void setupViews() {
        sendButton = (Button) findViewById(R.id.btn_send);

        phoneInputLayout = (PhoneInputLayout) findViewById(R.id.phone_input_layout);
        phoneEditText = phoneInputLayout.getEditText();

        // Move three entries of the country list to the top positions
        countries = com.lamudi.phonefield.Countries.COUNTRIES;
        // The three swaps touch six distinct indexes, so their order does not matter; the entries
        // first at 0, 1 and 2 end up at 229, 36 and 228, and the list needs at least 230 entries.
        Collections.swap(countries, 0, 229);
        Collections.swap(countries, 1, 36);
        Collections.swap(countries, 2, 228);

        countryAdapter = new CountriesAdapter(PhoneVerificationActivity.this, countries);
        countrySpinner = phoneInputLayout.getSpinner();
        countrySpinner.setAdapter(countryAdapter);

        phoneInputLayout.setDefaultCountry("US");

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A user pick replaces the whole field with the dial code, dropping digits already
                // typed, and moves the cursor to the end; dial code 44 gives "+44" with the cursor
                // at 3.
                if (!suppressSpinnerEvent) {
                    Country item = (Country) countryAdapter.getItem(i);
                    int countryCode = item.getDialCode();
                    String codeString = "+" + String.valueOf(countryCode);
                    phoneEditText.setText(codeString);
                    phoneTextFromSpinner = true;
                    phoneEditText.setSelection(codeString.length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        clearButton = (TextView) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(backspaceListener);

        doneButton = (TextView) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(submitCodeListener);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit both re-checks the send button and tries to match a country.
                updateVerifyButton();
                syncCountryWithPhoneNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void updateVerifyButton() {
        int phoneCharacters = phoneEditText.getText().toString().length();
        // The length counts every character, "+" and dial code included: "+441234567" has 10 and
        // enables the button.
        if (phoneCharacters < 10) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Copies the pressed view's text into the next empty slot; presses after the fourth digit are
     * ignored.
     */
    public void onNumpadClick(View v) {
        if (digitCount < 4) {
            TextView tvDigitCode = (TextView) findViewById(digitCodeViewIds[digitCount]);
            TextView tvNumber = (TextView) v;
            tvDigitCode.setText(tvNumber.getText());
            digitCount += 1;
        }
    }

    public void onVerifyClick(View v) {
        String phoneNumber = phoneEditText.getText().toString();
        // Numbers under 10 characters are refused, and so is a "+44" number whose next character
        // is "0", such as "+4407..."; the length check keeps substring(3, 4) in range.
        if (phoneNumber.length() < 10) {
            ToastHelper.getInstance().showToast(this, "Please input phone number more than 10 characters");
        } else if (phoneNumber.startsWith("+44") && phoneNumber.substring(3, 4).equals("0")) {
            ToastHelper.getInstance().showToast(this, "Do not use a zero to start your number.");
        } else {
            KeyboardUtils.hideKeyboard(this);
            requestVerificationCode(phoneNumber);
        }
    }

    /**
     * Finishes with RESULT_OK whichever section is showing.
     */
    public void onClose(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
