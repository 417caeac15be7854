/*
 * Loads the photo albums shared with the user into a three-column grid, opens a photo viewer on
 * tap, and reports the number of items to the enclosing SharedTabsFragment. The photos field is
 * shared by the request callback, which replaces it with the response list, and the grid click
 * listener, which sends the whole list plus the tapped item to CloudPhotoViewActivity. Progress,
 * the empty text and the count follow the same success and failure paths as the files tab, using
 * "album" as the type argument.
 */
package com.drarovan.android.fragments.cloud.shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SharedPhotosFragment extends Fragment {
    View rootView;
    GridView photosGrid;
    private RelativeLayout progressBar;
    /**
     * Starts empty so that a tap before any response cannot hit a null list. It is replaced by the
     * response list, which also backs the adapter.
     */
    ArrayList<FileInFolder> photos = new ArrayList<>();

    private void initViews(){
        photosGrid = (GridView)rootView.findViewById(R.id.grid_photos);
        photosGrid.setVisibility(View.VISIBLE);
        // Fixes the grid at three columns with 2-pixel gaps between cells in both directions.
        photosGrid.setNumColumns(3);
        photosGrid.setColumnWidth(GridView.AUTO_FIT);
        photosGrid.setHorizontalSpacing(2);
        photosGrid.setVerticalSpacing(2);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        // The grid position is used directly as an index into photos, which is the same list
        // handed to SelectablePhotoAdapter.
        photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInFolder photo = photos.get(position);

                Intent photoDetailIntent = new Intent(getActivity(), CloudPhotoViewActivity.class);
                // Sends the whole list as JSON together with the tapped index so the viewer can
                // move between photos. "detail" separately carries the tapped item wrapped in a
                // CloudFile, also as JSON.
                photoDetailIntent.putExtra("photos_list", new Gson().toJson(photos));
                photoDetailIntent.putExtra("selected_photo_position", position);
                photoDetailIntent.putExtra("detail", new Gson().toJson(new CloudFile(photo)));
                startActivity(photoDetailIntent);
            }
        });
    }

    private void loadSharedPhotos(){
        progressBar.setVisibility(View.VISIBLE);
        // Calls the same method as the files tab, with "album" as the type, and shows the overlay
        // until a callback hides it.
        CloudApiClient.getInstance(getActivity())
                .getSharedFiles(Integer.valueOf(50), Integer.valueOf(0), "album", new ApiCallback<CloudSharedResponse>() {
                    @Override
                    public void onSuccess(CloudSharedResponse cloudSharedResponse) {
                        if(cloudSharedResponse != null){
                            if(getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), cloudSharedResponse)) {
                                // Assigns photos before the empty check so the adapter, the click
                                // listener and the reported count all share this one list, which
                                // may be null.
                                photos = cloudSharedResponse.getData().getFileInFolderList();
                                if (cloudSharedResponse.getData().getFileInFolderList() != null && !cloudSharedResponse.getData().getFileInFolderList().isEmpty()) {
                                    rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
                                    SelectablePhotoAdapter photoAdapter = new SelectablePhotoAdapter(getActivity(), photos);
                                    photosGrid.setAdapter(photoAdapter);
                                    rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
                                } else {
                                    rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                                    ((TextView) rootView.findViewById(R.id.tv_no_item)).setText("There are no shared photos.");
                                }
                                SharedTabsFragment parentFragment = (SharedTabsFragment) getParentFragment();
                                // A null list counts as 0; for example, 9 photos make the tab
                                // title "Photos (9)".
                                parentFragment.updatePhotosCount(photos != null ? photos.size() : 0);
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(CloudSharedResponse cloudSharedResponse) {
                        if(getActivity() != null){
                            // The toast needs a non-null response for which handleNetworkError
                            // returns true. The empty text and a count of 0 follow whenever the
                            // fragment is still attached.
                            if(cloudSharedResponse != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), cloudSharedResponse)) {
                                ToastHelper.getInstance().showToast(getActivity(), cloudSharedResponse.getErrorMsg());
                            }
                            progressBar.setVisibility(View.GONE);
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                            ((TextView)rootView.findViewById(R.id.tv_no_item)).setText("There are no shared photos.");
                            SharedTabsFragment parentFragment = (SharedTabsFragment) getParentFragment();
                            parentFragment.updatePhotosCount(0);
                        }
                    }
                });
    }


    public SharedPhotosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares its layout with the other shared tabs; initViews makes only the GridView visible.
        // A load starts on every view creation.
        rootView = inflater.inflate(R.layout.fragment_cloud_shared_items, null);
        this.initViews();
        loadSharedPhotos();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
