/*
 * Lets the user move one cloud file into a different folder. The file arrives as a sticky
 * CloudFile event; for image MIME types, "album" folders are fetched first and their callback then
 * fetches "multimedia" folders, while other files fetch only "multimedia". Both callbacks add to
 * one folders list and drop the file's current folder, and the multimedia callback builds the
 * adapter. Tapping a folder calls moveFiles with that folder's id and the file's id, and on
 * success the screen returns RESULT_OK and closes. The share-connection layout is reused with its
 * search box hidden and a "FOLDERS" header shown.
 */
package com.drarovan.android.activities.cloud;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.cloud.adapter.SmallFolderAdapter;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudMoveFileActivity extends BaseActivity {
    private CloudFile file;
    private TextView titleView;
    private TextView detailView;
    private TextView contentView;
    private TextView containerView;

    private EditText searchInput;

    private RecyclerView recyclerView;

    /**
     * Collects the folders from both fetches; the adapter is built over this same list, so list
     * positions equal adapter positions.
     */
    List<FolderDetail> folders = new ArrayList<>();

    ItemClickSupport.OnItemClickListener folderClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            // The tapped position indexes folders directly, which holds only because the adapter
            // shares this list.
            String folderId = folders.get(position).getId();
            ArrayList<String> fileIds = new ArrayList<>();
            // Exactly one id is sent, even though the call takes a list.
            fileIds.add(file.getId());
            moveFile(folderId, fileIds);
        }
    };

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText("Move to");

        findViewById(R.id.iv_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.iv_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.list_connection_group);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        searchInput = (EditText) findViewById(R.id.edt_search_connection);
        searchInput.setVisibility(View.GONE);

        // The container row carries the "FOLDERS" header that sits above the list.
        findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
        containerView = (TextView) findViewById(R.id.tv_container);
        containerView.setText("FOLDERS");

        ItemClickSupport.of(recyclerView).setOnItemClickListener(folderClickListener);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.divider);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // 15dp is turned into pixels so the divider's bottom margin scales with screen density.
        layoutParams.bottomMargin = AppUtils.dpToPixels(this, 15);
        linearLayout.setLayoutParams(layoutParams);
    }

    public void moveFile(String destinationFolderId, ArrayList<String> fileIds) {
        // Both callbacks below hide this progress indicator whatever the outcome.
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(this).moveFiles(destinationFolderId, fileIds, new ApiCallback<BaseResponse>() {
            @Override
            public void onFailure(final BaseResponse baseResponse) {
                // A toast appears only when handleNetworkError returns true; a null response just
                // hides the progress.
                if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(CloudMoveFileActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showToast(CloudMoveFileActivity.this, baseResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // The screen closes only when handleError accepts the response; otherwise the
                // progress is hidden and the user stays on the list.
                if (baseResponse != null && ErrorHandler.getInstance().handleError(CloudMoveFileActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showMessage(CloudMoveFileActivity.this, "File moved successfully");
                    setResult(RESULT_OK);
                    finish();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * On failure the chain stops, so multimedia folders are never fetched and no adapter is set;
     * on any success, including an empty or rejected response, it moves on to
     * loadMultimediaFolders.
     */
    private ApiCallback<GetNotebookResponse> albumCallback = new ApiCallback<GetNotebookResponse>() {
        @Override
        public void onFailure(final GetNotebookResponse getMarkForServerResponse) {
            if (getMarkForServerResponse != null
                    && ErrorHandler.getInstance().handleNetworkError(CloudMoveFileActivity.this, getMarkForServerResponse)) {
                ToastHelper.getInstance().showToast(CloudMoveFileActivity.this, getMarkForServerResponse.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(GetNotebookResponse getMarkForServerResponse) {
            if (getMarkForServerResponse != null) {
                if (ErrorHandler.getInstance().handleError(CloudMoveFileActivity.this, getMarkForServerResponse)) {
                    if (getMarkForServerResponse.getData() != null && !getMarkForServerResponse.getData().getList().isEmpty()) {
                        // Appends rather than replaces, so album folders come first in the list.
                        folders.addAll(getMarkForServerResponse.getData().getList());

                        // drop the folder the file is already in
                        for (FolderDetail folderDetail : folders) {
                            // Removing during the for-each is followed at once by break, so the
                            // loop never advances after the change; only the first folder with a
                            // matching id is dropped.
                            if (folderDetail.getId().equals(file.getFolderId())) {
                                folders.remove(folderDetail);
                                break;
                            }
                        }
                        // Hidden before the next request, which shows its own progress indicator.
                        ProgressDialogManager.getInstance().hideProgress();
                        loadMultimediaFolders();
                        return;
                    }
                }
            }
            // Reached for null, rejected or empty responses, which still go on to the multimedia
            // fetch.
            ProgressDialogManager.getInstance().hideProgress();
            loadMultimediaFolders();
        }
    };

    public void loadAlbumFolders() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(CloudMoveFileActivity.this).getNotebook("album", albumCallback);
    }

    /**
     * Last step of the chain: on success it always sets the adapter, even over an empty list; on
     * failure no adapter is set.
     */
    private ApiCallback<GetNotebookResponse> multimediaCallback = new ApiCallback<GetNotebookResponse>() {
        @Override
        public void onFailure(final GetNotebookResponse getMarkForServerResponse) {
            if (getMarkForServerResponse != null
                    && ErrorHandler.getInstance().handleNetworkError(CloudMoveFileActivity.this, getMarkForServerResponse)) {
                ToastHelper.getInstance().showToast(CloudMoveFileActivity.this, getMarkForServerResponse.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(GetNotebookResponse getMarkForServerResponse) {
            if (getMarkForServerResponse != null) {
                if (ErrorHandler.getInstance().handleError(CloudMoveFileActivity.this, getMarkForServerResponse)) {
                    if (getMarkForServerResponse.getData() != null && !getMarkForServerResponse.getData().getList().isEmpty()) {
                        folders.addAll(getMarkForServerResponse.getData().getList());

                        // drop the folder the file is already in
                        for (FolderDetail folderDetail : folders) {
                            // Scans the whole combined list, so on the image path a matching
                            // folder may come from either batch; again only the first match is
                            // removed.
                            if (folderDetail.getId().equals(file.getFolderId())) {
                                folders.remove(folderDetail);
                                break;
                            }
                        }
                    }
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
            // A fresh adapter over the shared folders list, holding whatever both fetches added.
            SmallFolderAdapter adapter = new SmallFolderAdapter(CloudMoveFileActivity.this, folders);
            recyclerView.setAdapter(adapter);
        }
    };

    public void loadMultimediaFolders() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(CloudMoveFileActivity.this).getNotebook("multimedia", multimediaCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_connection);
        initViews();
        // Registered after initViews because a sticky event is handed to onFileReceived here, and
        // that method writes to titleView and detailView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onFileReceived(CloudFile file) {
        this.file = file;
        titleView.setText(this.file.getName());
        // The file size is turned into display text by AppUtils.formatFileSize.
        String size = AppUtils.formatFileSize(this.file.getFileSize());
        detailView.setText(size);
        // MIME types containing "image", such as "image/png", start with album folders; all others
        // go straight to multimedia folders.
        if (this.file.getMimeType().contains("image")) {
            loadAlbumFolders();
        } else {
            loadMultimediaFolders();
        }
    }
}
