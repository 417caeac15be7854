/*
 * Shows the files of the folder named in its arguments as a three-column staggered grid, fetched
 * through CloudApiClient and kept in one CloudFileAdapter3. The upload button opens
 * DocumentPicker. onActivityResult turns each picked URI into a file path and starts one Uploader
 * service per file for this folder. The EventBus subscription lasts from onCreate to onDestroy,
 * and message codes 102 and 80 call loadFiles again.
 */
package com.drarovan.android.fragments.cloud.files;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.cloud.adapter.CloudFileAdapter3;
import com.drarovan.android.d.DocumentPicker;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.uploader.Uploader;
import com.drarovan.android.utilities.FileHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The files of one cloud folder. Files picked with the upload button go to this folder through the
 * Uploader service; its result (event 102), and a move or delete from the viewer (event 80), reload the list.
 */
public class CloudFileListFragment extends BaseLoadFragment {
    /** True while a file list is showing, so CloudFoldersFragment leaves picked files to it. */
    public static boolean isActive;

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreateView; used both for listing and as the upload target.
     */
    private String folderId;
    private String folderName;

    /**
     * Builds the fragment with its argument bundle. The keys must match those read in
     * onCreateView, including the upper-case SELECTED_FOLDER_NAME.
     */
    public static CloudFileListFragment newInstance(String folderId, String folderName, boolean isShared, boolean isSystemFolder) {
        CloudFileListFragment fragment = new CloudFileListFragment();
        Bundle args = new Bundle();
        args.putString("selected_folder_id", folderId);
        args.putString("SELECTED_FOLDER_NAME", folderName);
        args.putBoolean("is_shared", isShared);
        args.putBoolean("system_folder", isSystemFolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_file_list, null);
        folderId = getArguments().getString("selected_folder_id");
        folderName = getArguments().getString("SELECTED_FOLDER_NAME");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_files);
        // Three columns, with items laid out top to bottom.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rootView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DocumentPicker().openFilePicker(CloudFileListFragment.this);
            }
        });
        loadFiles();
        return rootView;
    }

    private void loadFiles() {
        CloudApiClient.getInstance(getActivity()).getFileList(folderId, null, null, new ApiCallback<CloudFileListResponse>() {
            @Override
            public void onSuccess(CloudFileListResponse response) {
                // Files are shown only while the fragment is attached and ErrorHandler accepts the
                // response.
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    // a reload gives the shown adapter its new files: a new adapter keeps the grid's span records of
                    // the old rows, and the shorter list then showed only its header
                    if (recyclerView.getAdapter() instanceof CloudFileAdapter3)
                        ((CloudFileAdapter3) recyclerView.getAdapter()).setFiles(response.getData().getFileList());
                    else
                        recyclerView.setAdapter(new CloudFileAdapter3(getActivity(), response.getData().getFileList(), CloudFileListFragment.this));
                }
            }

            @Override
            public void onFailure(CloudFileListResponse response) {
            }
        });
    }

    /**
     * Each call starts the Uploader service with one path and this folder's id.
     */
    private void upload(String path) {
        Intent intent = new Intent(getActivity(), Uploader.class);
        intent.putExtra("upload_file_url", path);
        intent.putExtra("folder_id", folderId);
        getActivity().startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results upload nothing. A multi-select result arrives as ClipData
        // with one item per file, so each item is uploaded in turn. A single pick arrives only
        // through getData.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++)
                    upload(FileHelper.getInstance().getPath(getActivity(), clipData.getItemAt(i).getUri()));
            } else if (data.getData() != null) {
                upload(FileHelper.getInstance().getPath(getActivity(), data.getData()));
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // recyclerView is null until onCreateView runs, so events that arrive earlier skip the
        // reload.
        if ((event.getRequestCode() == 102 || event.getRequestCode() == 80) && recyclerView != null)
            loadFiles();
    }

    @Override
    public void loadData() {
        // Puts the folder name in the status bar only inside NavigationDrawerActivity, and only
        // once the name has been read from the arguments.
        if (getActivity() instanceof NavigationDrawerActivity && folderName != null)
            ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity(folderName);
    }

    /** registered while the fragment lives: the viewer's event 80 comes while this screen is stopped under it */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * isActive follows visibility: it is set here and cleared in onStop, so a list stopped under
     * another screen counts as inactive.
     */
    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so a destroyed fragment receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }
}
