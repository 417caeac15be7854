/*
 * Splits a group's cloud file listing into images and other files, and shows them in two sections:
 * a list of non-image files and a three-column photo grid whose taps open a pager dialog of photo
 * links. Data arrives through setFileData, which may run before or after the view exists.
 * showFiles needs the views bound in initViews, so onCreateView replays any stored response. That
 * way a listing delivered before inflation still appears. When neither section has items, the
 * scroll content is hidden and the empty-state layout is shown instead.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drarovan.android.R;
import com.drarovan.android.cloud.adapter.CloudFileAdapter2;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.views.ExpandableHeightGridView;
import com.drarovan.android.views.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

public class GroupFilesFragment extends Fragment {

    View rootView;
    NonScrollListView fileListView;
    ExpandableHeightGridView photoGridView;
    CloudFileListResponse fileListResponse;
    Group group;

    public GroupFilesFragment() {
        // Required empty public constructor
    }


    /**
     * Binds views from rootView, so it must run after inflation and before showFiles touches
     * fileListView or photoGridView; grid spacing is 2 pixels each way.
     */
    private void initViews() {
        fileListView = (NonScrollListView) rootView.findViewById(R.id.recycler_file);

        photoGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.grid_photo);
        photoGridView.setNumColumns(3);
        photoGridView.setColumnWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoGridView.setHorizontalSpacing(2);
        photoGridView.setVerticalSpacing(2);
        photoGridView.setExpanded(true);
    }

    /**
     * Returns early when the fragment is not attached, because both adapters are built with the
     * activity as context.
     */
    private void showFiles(CloudFileListResponse response) {

        if (getActivity()==null) {
            return;
        }
        List<CloudFile> files = new ArrayList<>();
        final ArrayList<FileInFolder> photos = new ArrayList<>();

        if (response.getData().getFileList() != null && !response.getData().getFileList().isEmpty()) {

            for (CloudFile file : response.getData().getFileList()) {
                // Substring match on the MIME type, so "image/png" or "image/jpeg" goes to the
                // photo grid while "application/pdf" goes to the file list.
                if (file.getMimeType().contains("image")) {

                    photos.add(new FileInFolder(file));
                } else {
                    files.add(file);
                }
            }
        }


        // Both sections empty, including a null or empty file list in the response: the whole
        // scroll area is swapped for the empty-state layout.
        if (files.isEmpty() && photos.isEmpty()) {

            rootView.findViewById(R.id.scrollView).setVisibility(View.GONE);
            rootView.findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
        } else {

            // Each section hides its own heading and view independently, so a listing with only
            // photos shows just the photo part.
            if (files.isEmpty()) {
                rootView.findViewById(R.id.tv_shared_files).setVisibility(View.GONE);
                fileListView.setVisibility(View.GONE);
            } else {
                CloudFileAdapter2 fileAdapter = new CloudFileAdapter2(getActivity(), files, "");
                fileListView.setAdapter(fileAdapter);
            }

            if (photos.isEmpty()) {
                rootView.findViewById(R.id.tv_shared_photo).setVisibility(View.GONE);
                photoGridView.setVisibility(View.GONE);
            } else {
                SelectablePhotoAdapter photoAdapter = new SelectablePhotoAdapter(getActivity(), photos);
                photoGridView.setAdapter(photoAdapter);
                photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {



                        // Rebuilt on every tap from the photos captured when the adapter was set;
                        // entries whose link is null or empty are left out of the list handed to
                        // the pager.
                        ArrayList<String> photoUrls = new ArrayList<>();


                        for (FileInFolder f : photos) {

                            if (f.getLink()!=null && !f.getLink().equals("")) {
                                photoUrls.add(f.getLink());
                            }
                        }
                        ImagePagerDialogFragment photoFragment = new ImagePagerDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("selected_photo_position", position);
                        bundle.putStringArrayList("photos_list", photoUrls);
                        photoFragment.setArguments(bundle);
                        // The pager dialog is shown with an empty tag, so a repeat tap adds
                        // another dialog rather than finding the existing one.
                        photoFragment.show(getFragmentManager(), "");
                    }
                });
            }
        }
    }

    /**
     * Stores the response so onCreateView can redisplay it. Any exception from showFiles is
     * swallowed, for example when the views are not yet inflated, and the stored response is then
     * shown once the view is created.
     */
    public void setFileData(CloudFileListResponse fileListResponse, Group group) {

        try {
            this.fileListResponse = fileListResponse;
            this.group = group;
            showFiles(this.fileListResponse);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_group_activity, container, false);
        initViews();

        // Replays data set through setFileData before this view existed.
        if (fileListResponse!=null) {
            showFiles(fileListResponse);
        }

        return rootView;
    }

}
