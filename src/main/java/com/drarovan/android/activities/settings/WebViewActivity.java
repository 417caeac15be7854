/*
 * Shows a web page inside the app. onCreate configures the WebView, opens a cancelable loading
 * dialog, reads a URL and a title from the intent extras, styles the toolbar with that title, and
 * passes the URL to loadPage. loadPage adds an http scheme when one is missing and installs a
 * client that dismisses the loading dialog when a page finishes and reports load errors with a
 * toast and an alert. Back presses step through the WebView's history before leaving, and the
 * pause and resume callbacks are forwarded to the WebView.
 */
package com.drarovan.android.activities.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.utilities.ToastHelper;

public class WebViewActivity extends BaseActivity {

    /**
     * Set in onCreate and used afterwards by loadPage, onBackPressed and the lifecycle callbacks;
     * only onPause and onResume check it for null.
     */
    private WebView webView;

    /**
     * Created and shown once in onCreate and dismissed by onPageFinished; it is cancelable, so the
     * user can close it by pressing back or tapping outside it.
     */
    private ProgressDialog loadingDialog;
    private Context context;

    private Toolbar toolbar;

    /**
     * Fills the custom toolbar's title and colours and makes its left arrow finish the activity;
     * title may be null, so the comparison below checks for null first.
     */
    private void applyStatusBarForActivity(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNavigationItem = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        tvTitle.setText(title);
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivNavigationItem.setImageResource(R.drawable.ic_left);
        ivNavigationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the troubleshooting title, compared with the localized resource string, is shrunk
        // to 16sp.
        if (title != null && title.equals(getString(R.string.internet_connection_troubleshooting))) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    /**
     * Expects a non-null url, because startsWith would throw on null; onCreate calls it only with
     * a non-empty string.
     */
    private void loadPage(String url) {
        if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("file:///")){
            url = "http://" + url;
        }
        Log.e("url", url);
        // One dialog per loadPage call, reused by every error callback, which overwrites its
        // title, message and button each time.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String u) {
                // onPageFinished can run for every page and redirect, and the user may already
                // have cancelled the dialog, so it is dismissed only while it is still showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(WebViewActivity.class.getSimpleName(), "Error: " + description);
                Toast.makeText(WebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button has no work of its own; pressing it just closes the dialog.
                        return;
                    }
                });
                alertDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each link itself, so navigation stays
                // inside this activity.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("WebChromeClient", cm.message());
                // Returning true marks console output as handled after writing it to the debug
                // log.
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the activity only when there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        context = this;
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for pages that need them, and overview mode zooms out
        // so content fits the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The field is null on every new instance, so the dialog is created and shown each time
        // the activity is created.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.message_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        }

        // Empty defaults apply when there are no extras; getString can still return null for a
        // missing key, which the check below allows for.
        String url = "";
        String webViewHeader ="";
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            url = extras.getString("web_view_url");
            webViewHeader = extras.getString("web_view_header");
        }
        applyStatusBarForActivity(webViewHeader);
        if (url != null && url.length() > 0){
            //Load Web page
            loadPage(url);
        }else {
            // Without a URL, no page is loaded and only a validation toast is shown.
            ToastHelper.getInstance().showToast(context, R.string.validation_setting_web_view_url);
        }
    }

    @Override
    protected void onPause() {
        // Pausing the WebView stops its extra processing, such as JavaScript, while the activity
        // is in the background; onResume restarts it.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }
}
