/*
 * Loads the cloud files shared with the user, shows them in a vertical list, and reports their
 * number to the enclosing SharedTabsFragment. onCreateView inflates the layout, initViews finds
 * the views, and loadSharedFiles starts one asynchronous request. Its callback either fills the
 * list or shows the empty-state text. Both the success and failure paths report a count to the
 * parent, so this fragment must be hosted as a child of SharedTabsFragment.
 */
package com.drarovan.android.fragments.cloud.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cloud.adapter.CloudFileAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class SharedFilesFragment extends Fragment {
    View rootView;

    private RelativeLayout progressBar;
    RecyclerView filesList;

    /**
     * Wraps each FileInFolder in a CloudFile, keeping the order, because the adapter takes
     * CloudFile items. It is only called after the list has been checked as non-null and
     * non-empty.
     */
    private List<CloudFile> toCloudFiles(List<FileInFolder> fileInfolderList ){
        List<CloudFile> list = new ArrayList<CloudFile>();
        for(FileInFolder fileInFolder : fileInfolderList){
            list.add(new CloudFile(fileInFolder));
        }
        return list;
    }

    /**
     * Must run after rootView is inflated and before loadSharedFiles, which uses progressBar and
     * later sets the adapter on filesList.
     */
    private void initViews(){
        filesList = (RecyclerView)rootView.findViewById(R.id.recycler_files);
        filesList.setVisibility(View.VISIBLE);
        filesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
    }


    private void loadSharedFiles(){
        progressBar.setVisibility(View.VISIBLE);
        // Shows the progress overlay before the request; it is hidden at the end of onSuccess or
        // in onFailure. The photos tab makes the same call, passing "album" where this one passes
        // "multimedia".
        CloudApiClient.getInstance(getActivity())
                .getSharedFiles(Integer.valueOf(50), Integer.valueOf(0), "multimedia",new ApiCallback<CloudSharedResponse>() {
            @Override
            public void onSuccess(CloudSharedResponse cloudSharedResponse) {
                if(cloudSharedResponse != null){
                    // Nothing is drawn unless the fragment is still attached and
                    // ErrorHandler.handleError returns true for this response. The overlay is
                    // still hidden after this block in every onSuccess case.
                    if(getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), cloudSharedResponse)) {
                        if (cloudSharedResponse.getData().getFileInFolderList() != null && !cloudSharedResponse.getData().getFileInFolderList().isEmpty()) {
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
                            CloudFileAdapter adapter = new CloudFileAdapter(getActivity(), toCloudFiles(cloudSharedResponse.getData().getFileInFolderList()), "Shared Files");
                            filesList.setAdapter(adapter);
                        } else {
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.tv_no_item)).setText("There are no shared files.");
                        }
                        // The count is reported even when the list is empty, and a null list
                        // counts as 0; for example, 12 items make the tab title "Files (12)".
                        SharedTabsFragment parentFragment = (SharedTabsFragment) getParentFragment();
                        List<FileInFolder> fileList = cloudSharedResponse.getData().getFileInFolderList();
                        parentFragment.updateFilesCount(fileList != null ? fileList.size() : 0);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(CloudSharedResponse cloudSharedResponse) {
                if(getActivity() != null){
                    // A toast with the response's error message appears only when
                    // handleNetworkError returns true. While the fragment is attached, the empty
                    // text and a count of 0 are shown either way.
                    if(cloudSharedResponse != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), cloudSharedResponse)) {
                        ToastHelper.getInstance().showToast(getActivity(), cloudSharedResponse.getErrorMsg());
                    }
                    progressBar.setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                    ((TextView)rootView.findViewById(R.id.tv_no_item)).setText("There are no shared files.");
                    SharedTabsFragment parentFragment = (SharedTabsFragment) getParentFragment();
                    parentFragment.updateFilesCount(0);
                }
            }
        });
    }


    public SharedFilesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and a fresh request starts each time the view
        // is created.
        rootView = inflater.inflate(R.layout.fragment_cloud_shared_items, null);
        this.initViews();
        loadSharedFiles();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
