/*
 * Shows a cloud file in a WebView by wrapping its link in an online viewer address picked from the
 * link's ending: the Office viewer for doc/docx/xls/xlsx, the CSV viewer for csv, and the Google
 * viewer for anything else. The link comes either from the "key_link" intent extra in onCreate or
 * from a sticky CloudFile event delivered to onFileReceived once the activity registers on
 * EventBus. The details image opens CloudFileDetailsActivity, and an OK result from it posts a
 * MessageEvent, returns RESULT_OK to this activity's caller and closes this screen. The
 * WebViewClient callbacks share the pageLoading and redirecting flags to decide when the progress
 * dialog is dismissed.
 */
package com.drarovan.android.activities.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.events.MessageEvent;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudFileViewActivity extends BaseActivity {
    WebView webView;
    ImageView detailImage;
    CloudFile file;
    String fileName = "";

    ProgressDialog progressDialog;
    /**
     * Starts true; onLoadResource and shouldOverrideUrlLoading clear it, and onPageFinished sets
     * it again unless a redirect is under way.
     */
    boolean pageLoading = true;
    /**
     * Set when a navigation starts while pageLoading is already false, so the next onPageFinished
     * counts as a redirect step rather than the final page.
     */
    boolean redirecting = false;

    private Toolbar toolbar;
    private int detailRequestCode = 1110;

    /**
     * Each prefix is followed by the URL-encoded file URL, so the final viewer address is prefix
     * plus encoded source link.
     */
    String googleViewerUrl = "https://docs.google.com/gview?url=";
    String officeViewerUrl = "https://view.officeapps.live.com/op/view.aspx?src=";
    String csvViewerUrl = "http://datapipes.okfnlabs.org/csv/head/html/?url=";

    /**
     * Installs the client before loading, so every later navigation in this WebView goes through
     * the same flag handling.
     */
    private void applyStatusBarForActivity(String url) {
        Log.e("url", url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Every resource fetch marks the page as not settled, so a navigation that arrives
                // during fetching is treated as a redirect.
                pageLoading = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Outside a redirect, pageLoading is forced true so the next check passes and the
                // dialog is dismissed; during a redirect both checks fail and the else branch
                // clears redirecting, so the following finish can dismiss.
                if (!redirecting) {
                    pageLoading = true;
                }
                if (pageLoading && !redirecting) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // Cleared after dismissing so later finishes skip the dismiss.
                            progressDialog = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    redirecting = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation arriving while pageLoading is already false, for example after
                // onLoadResource ran, is treated as a redirect.
                if (!pageLoading) {
                    redirecting = true;
                }
                pageLoading = false;

                // Loading the URL here and returning true keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        // Set before the first loadUrl so it already applies to the initial viewer page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.wv_content);
        detailImage = (ImageView) findViewById(R.id.iv_detail);
        detailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudFileViewActivity.this, CloudFileDetailsActivity.class);
                // file is whatever onFileReceived stored; the details screen gets its name and the
                // whole object as Gson JSON.
                intent.putExtra("fileName", file.getName());
                intent.putExtra("detail", new Gson().toJson(file));
                // The result comes back through onActivityResult, which matches it by
                // detailRequestCode.
                startActivityForResult(intent, detailRequestCode);
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNavigation = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        // A zero inset keeps the custom title from being pushed right by the navigation icon.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        // fileName must already be read from the intent, which is why onCreate calls this after
        // reading it.
        toolbarTitle.setText(fileName);
        toolbar.setBackgroundColor(Color.BLACK);
        ivNavigation.setImageResource(R.drawable.ic_left_white);

        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the details screen closes this viewer; any other result leaves it
        // open.
        if (requestCode == detailRequestCode && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new MessageEvent(80, ""));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_view);
        fileName = getIntent().getStringExtra("fileName");
        bindViews();
        setupToolbar();

        // The guard avoids a second registration; registering also delivers any pending sticky
        // CloudFile to onFileReceived.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            String url = getIntent().getStringExtra("key_link");
            url = url.replace(" ", "%20");
            if (url != null && !url.equals("")) {
                // The Office check ignores case, but the csv test below does not, so "DATA.CSV"
                // goes to the Google viewer.
                if (url.toLowerCase().endsWith("doc") || url.toLowerCase().endsWith("docx") ||
                        url.toLowerCase().endsWith("xls") || url.toLowerCase().endsWith("xlsx")) {
                    url = officeViewerUrl + URLEncoder.encode(url, "UTF-8");
                } else if (url.endsWith("csv")) {
                    url = csvViewerUrl + URLEncoder.encode(url, "UTF-8");
                } else {
                    url = googleViewerUrl + URLEncoder.encode(url, "UTF-8");
                }
                applyStatusBarForActivity(url);
                // The details image is hidden only on this key_link path; onFileReceived leaves it
                // visible.
                detailImage.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {

        }
        setStatusBarColorRes(R.color.black);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from calling onFileReceived on a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onFileReceived(CloudFile file) {
        this.file = file;
        if (this.file != null) {
            try {
                // Same viewer selection as onCreate, but the source is the file's source path.
                String url = this.file.getSourcePath();
                url = url.replace(" ", "%20");
                if (url != null && !url.equals("")) {
                    if (url.toLowerCase().endsWith("doc") || url.toLowerCase().endsWith("docx") ||
                            url.toLowerCase().endsWith("xls") || url.toLowerCase().endsWith("xlsx")) {
                        url = officeViewerUrl + URLEncoder.encode(url, "UTF-8");
                    } else if (url.endsWith("csv")) {
                        url = csvViewerUrl + URLEncoder.encode(url, "UTF-8");
                    } else {
                        url = googleViewerUrl + URLEncoder.encode(url, "UTF-8");
                    }
                    applyStatusBarForActivity(url);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes on the home item and still lets the base class handle the event.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
