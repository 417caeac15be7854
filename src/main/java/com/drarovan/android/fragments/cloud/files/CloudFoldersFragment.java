/*
 * Shows the user's cloud folders as a list and lets them open, create, select and delete folders,
 * and upload picked files. refreshFolders first shows the list cached in AppPreferences, then asks
 * CloudApiClient for the current list, and folderListCallback rebuilds the adapter from the reply.
 * The callbacks share folders, adapter and the views, so setupViews must run before any refresh.
 * Selection changes swap the create and delete buttons and store the chosen ids on the delete
 * button, which deleteFolders sends to the server. Uploads come from onActivityResult or from an
 * EventBus message carrying a path, and a successful upload posts an event that refreshes the
 * list.
 */
package com.drarovan.android.fragments.cloud.files;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.cloud.adapter.FolderAdapter;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CreateFolderActivity;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.d.DocumentPicker;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Must be hosted as a child of MyFilesFragment inside a NavigationDrawerActivity, because several
 * methods cast getParentFragment() and getActivity() to those types without checking.
 */
public class CloudFoldersFragment extends Fragment {

    /**
     * Inflated once in onCreateView; setupViews finds every child view through it.
     */
    private View rootView;
    private ObservableRecyclerView recyclerView;
    private RelativeLayout progressLayout;
    private LinearLayoutManager layoutManager;
    private Button deleteButton;
    private Button createButton;
    private DocumentPicker fileUploader;

    /**
     * Rows shown by the adapter, in display order, so position i in the adapter, in the selection
     * list and in this list is the same folder. It is replaced as a whole by refreshFolders and
     * folderListCallback rather than edited in place.
     */
    private List<FolderDetail> folders = new ArrayList<>();
    private List<FolderDetail> cachedFolders = new ArrayList<FolderDetail>();
    /**
     * Null until the first non-empty cached list or server reply arrives, and the selection
     * methods below do nothing until then.
     */
    FolderAdapter adapter;
    /**
     * Read by the scroll callbacks to decide whether scrolling moves the toolbar. The adapter
     * keeps its own selection flag, and setSelectionMode and toggleSelectAll change that flag, not
     * this field.
     */
    public boolean selectionMode = false;
    /**
     * Called by the adapter with one flag per row and counts the set flags. Example: flags [true,
     * false, true] give selected = 2, the label "2 Items", and the ids of folders.get(0) and
     * folders.get(2).
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener = new SelectablePhotoAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Boolean> selectionList) {
            int selected = 0;
            for (int i = 0; i < selectionList.size(); i++) {
                if (selectionList.get(i))
                    selected++;
            }

            // With nothing selected the create button comes back, so clearing the last checkbox
            // leaves no delete button to press.
            if (selected == 0) {
                deleteButton.setVisibility(View.INVISIBLE);
                createButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.INVISIBLE);
                if (selected > 1)
                    deleteButton.setText(selected + " Items");
                else
                    deleteButton.setText(selected + " Item");

                List<String> ids = new ArrayList<>();
                for (int i = 0; i < selectionList.size(); i++) {
                    if (selectionList.get(i))
                        ids.add(folders.get(i).getId());
                }
                // Stores the ids of the selected folders on the button so the delete click can read
                // them back; the list is rebuilt on every change, in ascending row order.
                deleteButton.setTag(ids);
            }
        }
    };
    /**
     * Sends every id stored by the selection listener in one delete request. If the tag was never
     * set, the cast gives null and ids.size() throws; the catch only prints the trace, so no
     * request is made.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                //get id from selected positions
                ArrayList<String> folderIds = new ArrayList<>();
                // The tag holds the folder ids written by the selection listener, so they stay
                // valid if folders is replaced between selecting and pressing delete.
                List<String> ids = (List<String>) deleteButton.getTag();
                for (int i = 0; i < ids.size(); i++) {
                    // Ids were taken at selection time, since the delete request is by id, not
                    // by row.
                    folderIds.add(ids.get(i));
                }
                deleteFolders(folderIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for the same four permissions as requestUploadPermission, under request code 46. Both
     * onStart and onFinish call uploadFile with the given path, and onError shows the returned
     * message as a toast.
     */
    private void downloadWithPermission(final String path) {
        PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE},
                46,
                new String[]{"Internet", "Write on Storage", "Read Storage", "Network State"},
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        uploadFile(path);
                    }

                    @Override
                    public void onError(String message) {

                        ToastHelper.getInstance().showToast(getActivity(), message);
                    }

                    @Override
                    public void onFinish() {

                        uploadFile(path);

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_cloud_folders, null);
        // setupViews must run first, because refreshFolders writes to progressLayout and
        // recyclerView, which would still be null.
        setupViews();
        refreshFolders();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so events arrive for the whole life of the
        // fragment, not just while its view exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes bus messages by request code. A successful DocumentPicker message carries a file
     * path, and code 79 makes the parent reload only while this fragment is visible.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.getRequestCode() == DocumentPicker.requestCode) {
            if (event.getStatus() == MessageEvent.STATUS_SUCCESS) {

                // The path is not uploaded from here while CloudFileListFragment.isActive is set.
                if (!CloudFileListFragment.isActive)
                    downloadWithPermission(event.getMessage());
            } else
                ToastHelper.getInstance().showToast(getActivity(), event.getMessage());
        }
        // Codes 80 and 76 both rebuild the list; uploadCallback posts 76 after an upload succeeds.
        if (event.getRequestCode() == 80 || event.getRequestCode() == 76) {
            refreshFolders();
        }
        if (event.getRequestCode() == 79 && isVisible()) {
            ((MyFilesFragment) getParentFragment()).loadData();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only 56, the code used by requestUploadPermission, is handled, and only the first grant
        // result is checked: the picker opens if the first permission was granted, even if later
        // ones were refused.
        if (requestCode == 56) {
            if ((grantResults.length > 0) && (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {

                fileUploader = new DocumentPicker();
                fileUploader.openFilePicker(CloudFoldersFragment.this);
            } else {
                ToastHelper.getInstance().showToast(getActivity(), R.string.validation_cloud_do_not_have_permission);
            }
        }
    }

    /**
     * Shows a progress dialog before the request. deleteCallback hides it on success and on
     * failure, as long as the activity is still attached.
     */
    private void deleteFolders(ArrayList<String> folderIds) {

        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).deleteFiles(folderIds, deleteCallback);
    }

    /**
     * Each call starts its own request with uploadCallback, so three picked files give three
     * uploads and, if all succeed, three refresh events. The MIME type is worked out from the
     * path, and the parent's progress bar is shown before sending.
     */
    private void uploadFile(String path) {

        ((MyFilesFragment) getParentFragment()).getProgressBarLayout().setVisibility(View.VISIBLE);
        CloudApiClient.getInstance(getActivity()).updateFile(path, "multimedia", uploadCallback, FileHelper.getInstance().getMimeType(path, getActivity()));
    }

    private void setupViews() {
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);

        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.rv_cloud_folderlist);
        // A vertical LinearLayoutManager gives one folder per row.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        createButton = (Button) rootView.findViewById(R.id.create_holder);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateFolder();
            }
        });

        // The tapped position indexes folders, which matches the adapter because refreshFolders
        // and folderListCallback replace both together. The third argument passed to newInstance
        // is always false here.
        ItemClickSupport.of(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {

                CloudFileListFragment fragment = CloudFileListFragment.newInstance(folders.get(position).getId(),
                        folders.get(position).getName(), false, folders.get(position).isSystemFolder());
                ((NavigationDrawerActivity) getActivity()).addFragment(fragment, getParentFragment());
            }
        });
        // While selectionMode is true, a gesture that ends scrolling UP shows the toolbar and one
        // scrolling DOWN hides it; outside selection mode scrolling leaves the toolbar alone.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

                if (CloudFoldersFragment.this.selectionMode) {
                    if (scrollState == ScrollState.UP) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                    } else if (scrollState == ScrollState.DOWN) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                    }
                }
            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(-1) is false once the list is at its top, and in selection
                // mode the toolbar is hidden there even after an UP gesture.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (CloudFoldersFragment.this.selectionMode)
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // The same top-of-list check, repeated on every scroll step so it also applies
                // while the list is still moving.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (CloudFoldersFragment.this.selectionMode)
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }

                Log.e("y", String.valueOf(dy));
            }
        });

    }

    private void openCreateFolder() {

        Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
        // Request code 72 lets onActivityResult tell this reply apart and reload the list when the
        // activity returns RESULT_OK.
        startActivityForResult(intent, 72);
    }


    /**
     * Unlike setSelectionMode(false), this also asks the parent MyFilesFragment to reset its edit
     * title. Nothing happens while adapter is null.
     */
    public void exitSelectionMode() {
        if (adapter != null) {
            deleteButton.setVisibility(View.INVISIBLE);
            createButton.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
            ((MyFilesFragment) getParentFragment()).resetEditTitle();
        }
    }

    /**
     * Enabling only changes the adapter. The delete button appears later through
     * selectionListener, not here.
     */
    public void setSelectionMode(boolean enable) {
        if (adapter != null) {
            if (enable) {
                adapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                createButton.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Flips the adapter's selection mode rather than ticking rows: off becomes on, and on becomes
     * off with the create button restored.
     */
    public void toggleSelectAll() {
        if (adapter != null) {
            if (!adapter.isSelectionMode()) {
                adapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                createButton.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Waits one second and acts only when the button is GONE, so an INVISIBLE button, as set by
     * the selection code, stays as it is. Any exception inside the delayed run is swallowed.
     */
    public void showCreateButton() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (createButton.getVisibility() == View.GONE) {
                        createButton.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
                        createButton.startAnimation(animation);
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    /**
     * Uses request code 56. The LoadCallback opens the picker directly, and
     * onRequestPermissionsResult opens it when the system dialog answers for the same code.
     */
    public void requestUploadPermission() {
        PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE},
                56,
                new String[]{"Internet", "Write on Storage", "Read Storage", "Network State"},
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        fileUploader = new DocumentPicker();
                        fileUploader.openFilePicker(CloudFoldersFragment.this);
                    }

                    @Override
                    public void onError(String message) {

                        ToastHelper.getInstance().showToast(getActivity(), message);
                    }

                    @Override
                    public void onFinish() {

                        fileUploader = new DocumentPicker();
                        fileUploader.openFilePicker(CloudFoldersFragment.this);

                    }
                });
    }

    /**
     * synchronized on the fragment, so two callers cannot interleave the cache read and the
     * adapter swap. The server reply still arrives later through folderListCallback, and the
     * network request is made whether or not the cache was empty.
     */
    public synchronized void refreshFolders() {
        // AppPreferences holds the list saved by the last successful server reply. This local
        // shadows the field of the same name.
        ArrayList<FolderDetail> cachedFolders = AppPreferences.getInstance(getActivity()).getFolders();
        if (cachedFolders.isEmpty()) {
            // With no cached list, the progress layout stays up until folderListCallback hides it.
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            // folders must stay the same list the adapter was built from, because clicks and
            // selections look up rows by position in folders.
            folders = cachedFolders;
            // folder_count is kept equal to the size of the list now shown.
            AppPreferences.getInstance(getActivity()).putInt("folder_count", folders.size());
            adapter = new FolderAdapter(getActivity(), folders,this);
            adapter.setSelectionListener(selectionListener);
            recyclerView.setAdapter(adapter);
        }

        //get all folders
        CloudApiClient.getInstance(getActivity()).getNotebook("multimedia", folderListCallback);
    }

    /**
     * On success, posting 76 reaches this fragment's own onEvent, which calls refreshFolders; the
     * failure branch does nothing here.
     */
    private ApiCallback<BaseResponse> uploadCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSuccess(baseResponse);
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {

            handleFailure(baseResponse);
        }

        public void handleSuccess(BaseResponse response) {

            EventBus.getDefault().post(new MessageEvent(76, "success"));

        }

        public void handleFailure(BaseResponse response) {

        }

    };

    /**
     * Builds the list from the server: the data list replaces folders, is cached for the next
     * refreshFolders, and gets a new adapter so that positions match again.
     */
    private ApiCallback<GetNotebookResponse> folderListCallback = new ApiCallback<GetNotebookResponse>() {
        @Override
        public void onSuccess(GetNotebookResponse getNotebookResponse) {
            handleSuccess(getNotebookResponse);
        }

        @Override
        public void onFailure(GetNotebookResponse getNotebookResponse) {

            handleFailure(getNotebookResponse);
        }

        public void handleSuccess(GetNotebookResponse response) {

            // A detached fragment has no activity, so a late reply is dropped without touching the
            // views.
            if (getActivity() != null) {
                // A null response, or one for which handleError does not return true, only hides
                // the progress layout, and whatever list was on screen stays there.
                if (response == null) {
                } else if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    //success response
                    if (response.getData() != null) {
                        folders = response.getData().getList();
                        AppPreferences.getInstance(getActivity()).saveFolders(folders);
                        AppPreferences.getInstance(getActivity()).putInt("folder_count", folders.size());
                        adapter = new FolderAdapter(getActivity(), folders,CloudFoldersFragment.this);
                        adapter.setSelectionListener(selectionListener);
                        recyclerView.setAdapter(adapter);
                    }
                }

                progressLayout.setVisibility(View.GONE);

            }

        }

        public void handleFailure(GetNotebookResponse response) {

            if (getActivity() != null) {
                if (response == null) {
                } else if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {

                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
                progressLayout.setVisibility(View.GONE);
            }
        }


    };

    private ApiCallback<BaseResponse> deleteCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSuccess(baseResponse);
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {

            handleFailure(baseResponse);
        }

        // After a successful delete the selection ends first, so the delete button is hidden
        // before the new list and adapter arrive.
        public void handleSuccess(BaseResponse response) {

            if (getActivity() != null) {
                if (response == null) {
                } else if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    //success response

                    ToastHelper.getInstance().showMessage(getActivity(), "Folder was deleted successfully");
                    exitSelectionMode();
                    refreshFolders();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

        }

        public void handleFailure(BaseResponse response) {

            if (getActivity() != null) {
                if (response == null) {
                } else if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {

                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }

    };

    /**
     * Any request code other than 72 is treated as a file pick. A single file comes back in
     * getData() with getClipData() null, while several come in the ClipData, with one upload per
     * item. An exception while resolving a path is swallowed, and the remaining items are then
     * skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 72) {
            if (resultCode == Activity.RESULT_OK) {
                //folder was created successfully, reload the folders
                refreshFolders();
            }
        } else {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // upload every file picked, single or multiple
                    ClipData fileClipData = data.getClipData();

                    if (fileClipData == null) {
                        uploadFile(FileHelper.getInstance().getPath(getActivity(), data.getData()));
                    } else {
                        for (int i = 0; i < fileClipData.getItemCount(); i++) {
                            Uri uri = fileClipData.getItemAt(i).getUri();
                            uploadFile(FileHelper.getInstance().getPath(getActivity(), uri));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
