/*
 * Drives the account-creation screen. It binds five text fields and keeps the create button
 * enabled only while the fields are filled and the password fits its pattern. A click validates
 * everything again and sends the sign-up through UserProfileApi. A profile photo can come from the
 * gallery or the camera. Either path saves a bitmap to a file, passes it to CropImageActivity and
 * stores the cropped file path for the sign-up request. On a successful response the token is
 * stored and PhoneVerificationActivity is opened, and its OK result closes this screen.
 */
package com.drarovan.android.activities.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.activities.CropImageActivity;
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.location.AddPhotoDialogFragment;
import com.drarovan.android.model.apiresponse.auth.SignUpResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.utilities.NetworkUtils;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.FontApplier;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SignUpActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText firstNameField, lastNameField, emailField, passwordField, repeatPasswordField;
    private Button createButton;
    /**
     * Request code for PhoneVerificationActivity. Being final with a constant initializer makes it
     * a compile-time constant, which the switch in onActivityResult needs in order to use it as a
     * case label.
     */
    private final int phoneVerificationRequestCode = 1;
    /**
     * Path of the cropped profile image, set only when CropImageActivity returns OK under request
     * 15. It stays null if no photo was chosen and is passed to signUp as it is.
     */
    private String profileImagePath;
    /**
     * Read from the launching intent in onCreate. When true, backing out reopens MainActivity, and
     * a completed phone verification opens LoginActivity before this screen finishes.
     */
    private boolean fromMainPage = false;

    /**
     * Opens WebViewActivity with the given page and title under the extra keys it reads; used for
     * the bundled terms and privacy pages.
     */
    private void openWebView(String url, String header) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", url);
        intent.putExtra("web_view_header", header);
        startActivity(intent);
    }

    // At least one lowercase letter and one digit, 8 to 20 characters
    private boolean isValidPassword(String password) {
        // matches() requires the whole string to satisfy the pattern, so both lookaheads and the
        // length bound apply together. "abc12345" passes, "ABCDEF12" fails for lacking a lowercase
        // letter, and "abc1234" fails at 7 characters. The pattern is compiled again on every
        // call, and the password watcher calls this on each text change.
        Pattern pattern;
        Matcher matcher;
        final String PASSWORD_PATTERN = "((?=.*[a-z])(?=.*\\d).{8,20})";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }

    private void sendImagePath(String path) {
        // Hands the path to messageHandler as a Message, so the crop screen is started from that
        // handler's callback, which also dismisses the progress shown for the camera case.
        Message msg = Message.obtain();
        msg.obj = path;
        msg.setTarget(messageHandler);
        msg.sendToTarget();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * looper of the thread that creates the activity. It expects msg.obj to be a String path,
     * which may be empty.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogManager.getInstance().hideProgress();
            String path = (String) msg.obj;
            startCropImage(path);
        }
    };

    /**
     * Request code 15 routes the cropped result back to onActivityResult, which reads the
     * "file_path" extra into profileImagePath.
     */
    private void startCropImage(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image_path", path);
        startActivityForResult(intent, 15);
    }

    @Override
    public void onBackPressed() {
        // Reopens MainActivity only when the screen was started with fromMainPage. The toolbar
        // arrow also ends up here after hiding the keyboard.
        if (fromMainPage) startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNavigation = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        tvTitle.setText(R.string.activity_sign_up_header);
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivNavigation.setImageResource(R.drawable.ic_left);
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(SignUpActivity.this);
                onBackPressed();
            }
        });
    }

    /**
     * Shows the add-photo dialog with photoPickerListener. It is reached only from the permission
     * callback for request 16, once the first permission is granted.
     */
    private void showPhotoPicker() {
        AddPhotoDialogFragment photoDialog = new AddPhotoDialogFragment();
        photoDialog.setListener(photoPickerListener);
        photoDialog.show(this.getSupportFragmentManager(), "tag_photo");
    }

    /**
     * onTakePhoto starts a gallery pick under request 12, and onChoosePhoto starts the camera
     * under request 13. Both results are handled in onActivityResult.
     */
    private AddPhotoDialogFragment.PhotoActionListener photoPickerListener = new AddPhotoDialogFragment.PhotoActionListener() {
        @Override
        public void onTakePhoto() {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 12);
        }

        @Override
        public void onChoosePhoto() {
            openCamera();
        }
    };

    private void openCamera() {
        // No output file is supplied, so the camera may return either a content URI or only a
        // thumbnail bitmap in the "data" extra. Case 13 handles both.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 13);
    }

    private void bindViews() {
        firstNameField = (EditText) findViewById(R.id.etFirstName);
        lastNameField = (EditText) findViewById(R.id.etLastName);
        // Capitalizes each word of the names as they are typed.
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        emailField = (EditText) findViewById(R.id.etEmail);
        passwordField = (EditText) findViewById(R.id.etPassword);
        repeatPasswordField = (EditText) findViewById(R.id.etRepeatPassword);
        createButton = (Button) findViewById(R.id.btnCreateMyProfile);
        passwordField.setTypeface(firstNameField.getTypeface());
        repeatPasswordField.setTypeface(firstNameField.getTypeface());
        FontApplier.getInstance().applyFont(firstNameField);
        FontApplier.getInstance().applyFont(lastNameField);
        // Use a programmatic timer in order to show keyboard with a delay
        try {
            // Schedules a single run 100 ms later that opens the keyboard on emailField rather
            // than on the first name field.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(SignUpActivity.this, emailField);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds overscroll bounce to the form's ScrollView.
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.scroll_content));
    }

    /**
     * Each watcher makes its field's floating label invisible while the field is empty and
     * re-evaluates the create button on every change. The afterTextChanged methods clear the error
     * text and restore the divider color that onCreateMyAccountClicked may have set.
     */
    private void addTextWatchers() {
        firstNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AppUtils.isEmpty(firstNameField))
                    findViewById(R.id.tv_label_first_name).setVisibility(View.INVISIBLE);
                else findViewById(R.id.tv_label_first_name).setVisibility(View.VISIBLE);

                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.tv_error_first_name).setVisibility(View.GONE);
                findViewById(R.id.divider_first_name).setBackgroundColor(Color.parseColor("#55595A66"));
            }
        });
        lastNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AppUtils.isEmpty(lastNameField))
                    findViewById(R.id.tv_label_last_name).setVisibility(View.INVISIBLE);
                else findViewById(R.id.tv_label_last_name).setVisibility(View.VISIBLE);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.tv_error_last_name).setVisibility(View.GONE);
                findViewById(R.id.divider_last_name).setBackgroundColor(Color.parseColor("#55595A66"));
            }
        });
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AppUtils.isEmpty(emailField))
                    findViewById(R.id.tv_label_email).setVisibility(View.INVISIBLE);
                else findViewById(R.id.tv_label_email).setVisibility(View.VISIBLE);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.tv_error_email).setVisibility(View.GONE);
                findViewById(R.id.divider_email).setBackgroundColor(Color.parseColor("#55595A66"));
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AppUtils.isEmpty(passwordField)) {
                    findViewById(R.id.tv_label_password).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_error_password).setVisibility(View.GONE);
                    findViewById(R.id.divider_password).setBackgroundColor(Color.parseColor("#55595A66"));
                    passwordField.setSelected(false);
                }
                else {
                    findViewById(R.id.tv_label_password).setVisibility(View.VISIBLE);
                }
                // The password field's selected state doubles as its validity flag. It is true
                // only when the trimmed text matches isValidPassword, and updateSubmitButton reads
                // it instead of running the pattern again. For example, typing "abc1234" leaves it
                // false with the error shown, and adding "5" sets it true.
                if (isValidPassword(passwordField.getText().toString().trim())) {
                    findViewById(R.id.tv_error_password).setVisibility(View.GONE);
                    findViewById(R.id.divider_password).setBackgroundColor(Color.parseColor("#55595A66"));
                    passwordField.setSelected(true);
                } else {
                    findViewById(R.id.tv_error_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_password).setBackgroundColor(ContextCompat.getColor(SignUpActivity.this, R.color.social_tool_bar));
                    passwordField.setSelected(false);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        repeatPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AppUtils.isEmpty(repeatPasswordField))
                    findViewById(R.id.tv_label_repassword).setVisibility(View.INVISIBLE);
                else findViewById(R.id.tv_label_repassword).setVisibility(View.VISIBLE);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.tv_error_re_password).setVisibility(View.GONE);
                findViewById(R.id.divider_re_password).setBackgroundColor(Color.parseColor("#55595A66"));
            }
        });
    }

    /**
     * Enables the button when both names and the email are non-empty, the password is marked valid
     * through isSelected, and the trimmed repeat password has 8 to 20 characters. Whether the two
     * passwords match is checked only on click.
     */
    private void updateSubmitButton() {
        boolean enable = (!firstNameField.getText().toString().equals("") &&
                !lastNameField.getText().toString().equals("") &&
                !emailField.getText().toString().equals("") &&
                passwordField.isSelected() &&
                repeatPasswordField.getText().toString().trim().length() >= 8 &&
                repeatPasswordField.getText().toString().trim().length() <= 20);
        createButton.setEnabled(enable);
    }

    /**
     * Compares the untrimmed text, so leading or trailing spaces count toward the match.
     */
    private boolean passwordsMatch() {
        return passwordField.getText().toString().equals(repeatPasswordField.getText().toString());
    }

    /**
     * The progress dialog shown here is hidden by both signUpCallback methods.
     */
    private void submitSignUp() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        UserProfileApi.getInstance(this).
                signUp(
                        firstNameField.getText().toString(),
                        lastNameField.getText().toString(),
                        emailField.getText().toString(),
                        passwordField.getText().toString(),
                        profileImagePath,
                        signUpCallback
                );
    }

    private File tempImageFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result for any request, the phone verification included, leaves
        // the activity unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // Phone verification finished with OK: close sign-up, opening LoginActivity first when
            // the screen was started from the main page.
            case phoneVerificationRequestCode: {
                if (fromMainPage) startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            }
            case 15:
                profileImagePath = data.getStringExtra("file_path");
                break;
            // Gallery pick: the selected image is decoded from its URI and saved as a "profile"
            // file, then that file is sent to cropping. If loading or saving throws IOException,
            // the crop screen receives an empty path.
            case 12:
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(
                        data.getData(), filePathColumn, null, null, null);

                // A null cursor ends handling here, before the image is loaded or cropped.
                if (cursor == null) return;

                boolean hasRow = cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (hasRow && columnIndex >= 0) cursor.getString(columnIndex);
                cursor.close();

                String path = "";
                try {
                    Bitmap bitmap = FileHelper.getInstance().loadBitmap(this, data.getData());
                    String fileName = "profile";
                    path = ImageHelper.getInstance().saveBitmapToFile(this, bitmap, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startCropImage(path);
                break;
            // Camera result: the progress shown here is dismissed by messageHandler once the path
            // is posted.
            case 13:
                ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
                // Without a content URI, the camera result carries only a bitmap under "data".
                // That bitmap is cached to a temporary file and then read back through a media
                // store URI.
                if (data.getData() == null) {
                    Bundle extras = data.getExtras();
                    tempImageFile = ImageHelper.getInstance().saveBitmapCache(
                            (Bitmap) extras.get("data"), "edit_profile_temp");
                }
                String imagePath = "";
                try {
                    Bitmap bitmap = null;
                    if (data.getData() == null)
                        bitmap = FileHelper.getInstance().loadBitmap(
                                this,
                                ImageHelper.getInstance().getMediaStoreUri(this, tempImageFile));
                    else bitmap = FileHelper.getInstance().loadBitmap(this, data.getData());
                    imagePath = ImageHelper.getInstance().saveBitmapToFile(this, bitmap, "profile");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendImagePath(imagePath);
                break;
        }
    }

    /**
     * Clears every error and divider highlight first, then reports only the first failing check.
     * The order is first name, last name, email, password length, matching passwords, then
     * network. For example, a valid first name with an empty last name shows only the last-name
     * error. Sign-up is submitted only when every check passes.
     */
    public void onCreateMyAccountClicked(View view) {
        findViewById(R.id.tv_error_first_name).setVisibility(View.GONE);
        findViewById(R.id.tv_error_last_name).setVisibility(View.GONE);
        findViewById(R.id.tv_error_email).setVisibility(View.GONE);
        findViewById(R.id.tv_error_password).setVisibility(View.GONE);
        findViewById(R.id.tv_error_re_password).setVisibility(View.GONE);
        findViewById(R.id.divider_first_name).setBackgroundColor(Color.parseColor("#55595A66"));
        findViewById(R.id.divider_last_name).setBackgroundColor(Color.parseColor("#55595A66"));
        findViewById(R.id.divider_email).setBackgroundColor(Color.parseColor("#55595A66"));
        findViewById(R.id.divider_password).setBackgroundColor(Color.parseColor("#55595A66"));
        findViewById(R.id.divider_re_password).setBackgroundColor(Color.parseColor("#55595A66"));
        if (firstNameField.getText().toString().equals("") ||
                !InputValidator.getInstance().isValidName(firstNameField.getText().toString())) {
            findViewById(R.id.tv_error_first_name).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_first_name).setBackgroundColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        } else if (lastNameField.getText().toString().equals("") ||
                !InputValidator.getInstance().isValidName(lastNameField.getText().toString())) {
            findViewById(R.id.tv_error_last_name).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_last_name).setBackgroundColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        } else if (emailField.getText().toString().equals("") ||
                !InputValidator.getInstance().isValidEmail(emailField.getText().toString().trim())) {
            findViewById(R.id.tv_error_email).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_email).setBackgroundColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        } else if (passwordField.getText().toString().trim().length() < 8) {
            findViewById(R.id.tv_error_password).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_password).setBackgroundColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        } else if (!passwordsMatch()) {
            findViewById(R.id.tv_error_re_password).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_re_password).setBackgroundColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        } else if (!NetworkUtils.isConnected(this)) {
            ToastHelper.getInstance().showToast(this, R.string.error_no_Network);
        } else {
            KeyboardUtils.hideKeyboard(this);
            submitSignUp();
        }
    }

    /**
     * Opens the terms page bundled in the app's assets.
     */
    public void onTermsOfUseClick(View view) {
        openWebView("file:///android_asset/termsOfUse.html", getString(R.string.header_TU));
    }

    public void onPrivacyPolicyClick(View view) {
        openWebView("file:///android_asset/privacyPolicy.html", getString(R.string.header_PP));
    }

    /**
     * Both callbacks hide the progress dialog shown by submitSignUp, whatever the outcome.
     */
    private ApiCallback<SignUpResponse> signUpCallback = new ApiCallback<SignUpResponse>() {
        @Override
        public void onFailure(SignUpResponse response) {
            // The toast is shown only when the response is non-null and ErrorHandler's network
            // check returns true.
            if (response != null && ErrorHandler.getInstance().handleNetworkError(SignUpActivity.this, response))
                ToastHelper.getInstance().showToast(SignUpActivity.this, response.getErrorMsg());

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(SignUpResponse response) {
            // Proceeds only when handleError returns true, and the token is stored only when it is
            // non-empty. The email is passed on as "primary_email", and the verification's OK
            // result returns under request code 1.
            if (response != null && ErrorHandler.getInstance().handleError(SignUpActivity.this, response)) {
                if (response.getData().getToken() != null && response.getData().getToken().length() > 0)
                    AppPreferences.getInstance(SignUpActivity.this).setUserToken(response.getData().getToken());
                Intent intent = new Intent(SignUpActivity.this, PhoneVerificationActivity.class);
                intent.putExtra("primary_email", emailField.getText().toString());
                startActivityForResult(intent, phoneVerificationRequestCode);
            }

            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 16: {
                // Request 16 opens the photo picker only when the first requested permission was
                // granted. An empty result array, as for an interrupted request, shows the denial
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoPicker();
                } else
                    ToastHelper.getInstance().showToast(this, R.string.permission_denied_photo);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Read before any back press or verification result can arrive, since both branch on it.
        fromMainPage = getIntent().getBooleanExtra("fromMainPage", false);
        // Views are bound before the watchers are added, because addTextWatchers and
        // updateSubmitButton dereference the fields.
        bindViews();
        setupToolbar();
        addTextWatchers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the soft keyboard each time the activity stops.
        KeyboardUtils.hideKeyboard(this);
    }
}
