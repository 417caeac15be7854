/*
 * Plays a Vimeo video inside a WebView. The page URL comes from the "web_view_url" extra. onCreate
 * shows a blocking loading dialog and then either calls loadVideo or, if the URL is missing or
 * empty, dismisses the dialog and shows a validation toast. loadVideo configures the WebView,
 * builds a Vimeo player URL from the extracted video id and loads it. The client's onPageFinished
 * dismisses the dialog, and back navigates the WebView history before leaving the activity.
 */
package com.drarovan.android.activities.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarovan.android.R;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.VimeoHelper;

public class VimeoPlayerActivity extends AppCompatActivity
{
    private WebView webView;
    /**
     * Set to null after dismissal so later page-finished callbacks skip it.
     */
    private ProgressDialog loadingDialog;
    private Context context;

    private void loadVideo(String strURL)
    {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(final WebView view, final String url) {
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                try {
                    // onPageFinished can fire more than once, so the dialog is dismissed only the
                    // first time.
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (final Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView instead of handing it to another app, so
                // onBackPressed can step back through it.
                view.loadUrl(url);
                return true;
            }
        });


        // The embedded player page relies on JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        String videoId = VimeoHelper.getInstance().extractVideoId(strURL);
        String newUrl = "https://player.vimeo.com/video/" + videoId
                + "?player_id=player&autoplay=true"
                + "&title=0&byline=0&portrait=0&api=1"
                + "&maxheight=480&maxwidth=800";
        webView.loadUrl(newUrl);
    }

    @Override
    public void onBackPressed()
    {
        // Goes back through the WebView's own history first and leaves the activity only when
        // there is nothing to go back to.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        context = this;
        webView = (WebView)findViewById(R.id.webView);

        findViewById(R.id.toolbar_settings_web_view).setVisibility(View.GONE);

        // The dialog is shown before the extras are checked. If no URL is given, loadVideo never
        // runs and the dialog is dismissed where the toast is shown.
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.message_loading));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        Bundle bundle = getIntent().getExtras();
        String url = "";
        if (bundle != null)
        {
            url = bundle.getString("web_view_url");
            bundle.getString("web_view_header");
        }

        if (url != null && url.length() > 0)
        {
            loadVideo(url);
        }
        else
        {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            ToastHelper.getInstance().showToast(context, R.string.validation_setting_web_view_url);
        }
    }
}
