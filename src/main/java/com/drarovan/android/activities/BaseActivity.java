/*
 * Base class for the app's screens. It records each screen's qualified name in GlobalApplication's
 * entry list in onCreate and removes it in onDestroy, and it lets the window show over the lock
 * screen. Two broadcast receivers are registered in onStart and unregistered in onStop: one for
 * call finish and one for poor connection. onResume picks the status bar style and spacer
 * visibility from FloatingViewService.isRunning. The openCall* methods start screens for a result,
 * and onActivityResult chains them toward an outgoing audio or video call screen.
 */
package com.drarovan.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovan.android.GlobalApplication;
import com.drarovan.android.R;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.CallFollowUpctivity;
import com.drarovan.android.activities.instant.CallOptionActivity;
import com.drarovan.android.activities.instant.CallSurveyActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.service.FloatingViewService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.KeyboardUtils;

/*base activity for activities of project*/
public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first bad or no-connection broadcast and reused after that. Only the text is
     * updated on later broadcasts, and the popup is dismissed for any other status.
     */
    private PopupWindow poorConnectionPopup;

    /*These codes are used to identify the activity result*/
    private final int callOptionRequestCode = 111;
    /**
     * Used by both the follow-up and the survey screens. An OK result from either one reopens the
     * call option screen in onActivityResult.
     */
    private final int callFollowUpRequestCode = 112;

    /**
     * Set in onCreate, and the same string is passed to removeEntry in onDestroy. A subclass field
     * with the same name is a separate field, because this one is private.
     */
    private String activityName = "";

    /**
     * A new instance is created in each onStart, and onStop unregisters whichever instance is
     * current.
     */
    private CallFinishReceiver callFinishReceiver;
    private PoorConnectionReceiver poorConnectionReceiver;

    /**
     * @param activityName simple class name of this activity
     * @description set the light status bar for this activity
     */
    private void applyStatusBarForActivity(String activityName) {
        // Private, so a subclass method with the same name and signature does not replace it, and
        // onResume always reaches this version. The name argument does not affect the result.
        setLightStatusBar();
    }

    /**
     * Empty override, so title changes made through a string resource id have no effect.
     * setTitle(CharSequence) is not overridden.
     */
    @Override
    public void setTitle(int titleId) {

    }

    /**
     * Has an effect only on API 21 and later. The resource colour is darkened by
     * AppUtils.darkenColor before it is applied. Setting the system UI visibility to 0 clears the
     * light-status-bar flag that setLightStatusBar sets.
     */
    public void setStatusBarColorRes(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int strColor = ContextCompat.getColor(this, colorRes);
            int darkerStrColor = AppUtils.darkenColor(strColor);
            window.setStatusBarColor(darkerStrColor);
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * The bundle's extras are copied into the intent. The result comes back to onActivityResult
     * with request code 111.
     */
    public void openCallOption(Bundle data) {
        Intent intent = new Intent(this, CallOptionActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, callOptionRequestCode);
    }

    /**
     * An OK result comes back with code 112, and its extras are forwarded unchanged to
     * openCallOption.
     */
    public void openCallFollowUp(Bundle data) {
        Intent intent = new Intent(this, CallFollowUpctivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, callFollowUpRequestCode);
    }

    /**
     * Shares the follow-up request code, so an OK survey result also reopens the call option
     * screen with the returned extras.
     */
    public void openCallSurvey(Bundle data) {
        Intent intent = new Intent(this, CallSurveyActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, callFollowUpRequestCode);
    }

    /**
     * Gives a white status bar with the light-status-bar flag so that icons draw dark. This only
     * runs on API 21 and later.
     */
    public void setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the extras "mode" and "user_id". Any mode other than "audio_call" leads to the
        // video screen. For example, mode "video" opens VideoCallActivity with call_type
        // "out_going_video_call".
        if (resultCode == Activity.RESULT_OK && requestCode == callOptionRequestCode) {
            String type = data.getStringExtra("mode");
            String userId = data.getStringExtra("user_id");
            Intent intent;
            String callType;
            if (type.equals("audio_call")) {
                intent = new Intent(this, AudioCallActivity.class);
                callType = "out_going_audio_call";
            } else {
                intent = new Intent(this, VideoCallActivity.class);
                callType = "out_going_video_call";
            }
            intent.putExtra("call_type", callType);
            intent.putExtra("other_user_id", userId);
            // Passes the class name of the current top activity so the call screen knows where the
            // call started.
            intent.putExtra("call_previous_activity", AppUtils.getTopActivityClassName(this));
            startActivity(intent);
        }
        // The returned extras go straight into openCallOption, so a follow-up or survey can lead
        // to a new call option, and from there to a call.
        if (resultCode == Activity.RESULT_OK && requestCode == callFollowUpRequestCode) {
            openCallOption(data.getExtras());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a local class name of "activities.SplashActivity" gives
        // "com.drarovan.android.activities.SplashActivity". This is the form that SplashActivity
        // searches for in the entry list.
        activityName = getPackageName() + "." + getLocalClassName();
        GlobalApplication.addEntry(activityName);

        /*show the activity over the lock screen and turn the screen on*/
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the entry is removed while the name field is still set.
        GlobalApplication.removeEntry(activityName);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen leaves the foreground.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // While the floating view service runs, the status bar takes the darkened
            // cloud_tool_bar colour and both spacer views are shown. Otherwise the spacers are
            // hidden and the light bar is applied. Each view is null-checked because not every
            // layout has it. Any exception is logged so that resuming continues.
            if (FloatingViewService.isRunning) {
                setStatusBarColorRes(R.color.cloud_tool_bar);
                if (findViewById(R.id.view_top_space) != null) {
                    findViewById(R.id.view_top_space).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.bottom_margin) != null) {
                    findViewById(R.id.bottom_margin).setVisibility(View.VISIBLE);
                }
            } else {
                applyStatusBarForActivity(this.getClass().getSimpleName());
                if (findViewById(R.id.view_top_space) != null) {
                    findViewById(R.id.view_top_space).setVisibility(View.GONE);
                }
                if (findViewById(R.id.bottom_margin) != null) {
                    findViewById(R.id.bottom_margin).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration goes through AppUtils and removal through unregisterReceiver in onStop.
        // Each onStart is paired with one onStop.
        callFinishReceiver = new CallFinishReceiver();
        AppUtils.registerAppReceiver(this, callFinishReceiver, new IntentFilter("com.drarovan.call.finish"));

        poorConnectionReceiver = new PoorConnectionReceiver();
        AppUtils.registerAppReceiver(this, poorConnectionReceiver, new IntentFilter("com.drarovan.intentfilter.poorconnectionchanged"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callFinishReceiver != null) {
            unregisterReceiver(callFinishReceiver);
        }

        if (poorConnectionReceiver != null) {
            unregisterReceiver(poorConnectionReceiver);
        }
    }

    /**
     * On the "com.drarovan.call.finish" broadcast, it reverses the floating-view layout from
     * onResume. It hides both spacers, restores the light status bar, and logs any exception.
     */
    private class CallFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (findViewById(R.id.view_top_space) != null) {
                    findViewById(R.id.view_top_space).setVisibility(View.GONE);
                }
                setLightStatusBar();
                if (findViewById(R.id.bottom_margin) != null) {
                    findViewById(R.id.bottom_margin).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PoorConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 1 means bad and 0 means no connection. A missing extra gives -1, which falls
            // to the default branch like every other value and dismisses the popup.
            int status = intent.getIntExtra("poorStatus", -1);
            switch (status) {
                case 1: // bad connection
                case 0: // no connection
                    if (poorConnectionPopup == null) {
                        View layout = getLayoutInflater().inflate(R.layout.popup_poor_connection, null, false);

                        // Wraps its content size. Tapping the popup body opens the bundled
                        // troubleshooting HTML page in WebViewActivity with a localized header.
                        poorConnectionPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        poorConnectionPopup.setOutsideTouchable(true);
                        poorConnectionPopup.setFocusable(true);
                        poorConnectionPopup.getContentView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                                intent.putExtra("web_view_url", "file:///android_asset/internetConnectionTroubleshooting.html");
                                intent.putExtra("web_view_header", getString(R.string.internet_connection_troubleshooting));
                                startActivity(intent);
                            }
                        });
                    }
                    // Status 0 shows "No Connection", and status 1 shows "Bad Connection".
                    if (status == 0) {
                        ((TextView) poorConnectionPopup.getContentView().findViewById(R.id.statusText)).setText("No Connection");
                    } else {
                        ((TextView) poorConnectionPopup.getContentView().findViewById(R.id.statusText)).setText("Bad Connection");
                    }
                    // Anchored to view_top_space, or to the window's decor view when the layout lacks it.
                    View anchor = findViewById(R.id.view_top_space);
                    // Shown centred, with no offset, in the window of the anchor view.
                    poorConnectionPopup.showAtLocation(anchor != null ? anchor : getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    break;
                default:
                    // A good-status broadcast that arrives before any bad one has no popup to
                    // dismiss, hence the null check.
                    if (poorConnectionPopup != null) {
                        poorConnectionPopup.dismiss();
                    }
                    break;
            }
        }
    }
}
