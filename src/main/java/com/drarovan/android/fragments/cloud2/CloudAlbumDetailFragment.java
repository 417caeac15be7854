/*
 * Shows the photos of one cloud folder in a three-column grid and lets the user add, open, select
 * and delete them, or rename or delete the folder itself. onCreateView reads the folder id, name
 * and system-folder flag from the arguments, builds the views and calls loadPhotos, whose
 * listCallback fills folderItems and the adapter together so grid positions match list indices.
 * Uploads, deletes, renames and moves post or receive EventBus MessageEvents, and onEvent decides
 * from their codes when to reload the list. Results of the option screen, photo viewer, image
 * pickers and folder editor all come back through onActivityResult and are told apart by request
 * code.
 */
package com.drarovan.android.fragments.cloud2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudOptionsActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.activities.cloud.CreateFolderActivity;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.cloud.DeleteItemDialogFragment;
import com.drarovan.android.d.ImagePicker;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.cloud.GetFileInFolderResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

public class CloudAlbumDetailFragment extends BaseLoadFragment implements View.OnClickListener {
    private View rootView;
    private String targetId;
    ImageView createAlbumButton;
    private SelectablePhotoAdapter photoAdapter;
    private Button deleteButton;
    MenuItem editMenuItem;
    private String folderId;
    private boolean isSystemFolder = false;
    /**
     * Holds the files from the last list response; grid positions, selection positions and the
     * viewer intent all index into this list, so it must be replaced together with the adapter
     * contents.
     */
    ArrayList<FileInFolder> folderItems = new ArrayList<>();
    private LinearLayout emptyLayout;
    /**
     * Request code for the full-screen photo viewer; an OK result from it triggers a reload.
     */
    private int photoViewRequestCode = 1110;
    GridView photoGrid;
    RelativeLayout progressLayout;


    private ImagePicker imageCaptureHelper;
    private String folderName;
    /**
     * Static, so it is shared by all instances: set true in onCreateView and false in onDestroy.
     */
    public static boolean isActive;

    /**
     * Page numbers here start at 1, while loadPhotos sends initialPage - 1, so the first request
     * asks for page 0.
     */
    private final int initialPage = 1;

    private GifImageView emptyImage;
    private GifImageView addItemImage;

    /**
     * Upload progress for a multi-image batch: uploadTotal is set once per batch and uploadedCount
     * rises on each success or failure callback.
     */
    private int uploadedCount = 0;
    private int uploadTotal = 0;

    /**
     * Receives one flag per adapter position and swaps the create button for the delete button
     * while anything is selected.
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener = new SelectablePhotoAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Boolean> selectedItems) {
            int count = 0;
            // Counts the true flags; for flags [false, true, true] the count is 2 and the button
            // reads "2 Items".
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i)) {
                    count++;
                }
            }
            if (count == 0) {
                deleteButton.setVisibility(View.GONE);
                createAlbumButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                createAlbumButton.setVisibility(View.GONE);
                if (count > 1) {
                    deleteButton.setText(count + " Items");
                } else {
                    deleteButton.setText(count + " Item");
                }
                // Stores the selected positions as the button's tag so the delete click can map
                // them back to file ids; the example above stores [1, 2].
                List<Integer> deletingItems = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i)) {
                        deletingItems.add(i);
                    }
                }
                deleteButton.setTag(deletingItems);
            }
        }
    };

    /**
     * Turns the stored positions into file ids from folderItems and deletes them in one call. If
     * the tag was never set, the null cast leads to an exception that is caught and printed, so
     * nothing is deleted.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ArrayList<String> deleteItems = new ArrayList<>();
                List<Integer> selectedPositions = (List<Integer>) deleteButton.getTag();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    deleteItems.add(folderItems.get(selectedPositions.get(i)).getId());
                }
                deletePhotos(deleteItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Switches by comparing the item title with "Edit  " including its two trailing spaces, so any
     * other title, whatever its text, is treated as the Done state and turns selection off.
     */
    private void toggleEditMode(MenuItem mi) {
        if (mi.getTitle().equals("Edit  ")) {
            mi.setTitle("Done  ");
            if (photoAdapter != null) {
                photoAdapter.setSelectionMode(true);
            }
        } else {
            mi.setTitle("Edit  ");
            if (photoAdapter != null) {
                photoAdapter.setSelectionMode(false);
            }
            // Leaving edit mode also hides the delete button, since the adapter's selection change
            // may not report an empty selection here.
            deleteButton.setVisibility(View.GONE);
            createAlbumButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirming the delete dialog deletes the whole current folder by sending its own id as the
     * single item.
     */
    private DeleteItemDialogFragment.ConfirmListener albumOptionsListener = new DeleteItemDialogFragment.ConfirmListener() {
        @Override
        public void onConfirm() {
            ArrayList<String> deleteItems = new ArrayList<>();
            deleteItems.add(folderId);

            deleteAlbum(deleteItems);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * When ErrorHandler.handleError accepts the response, it shows a message, posts event 80 so
     * listeners refresh, and pops this fragment off the back stack. The progress dialog is hidden
     * whether or not the response was accepted.
     */
    private ApiCallback<BaseResponse> deleteAlbumCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {

            if (getActivity() != null) {
                if (response != null) {
                    // The success path runs only when handleError returns true; otherwise the
                    // handler itself deals with the response.
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        ToastHelper.getInstance().showMessage(getActivity(), "Album was deleted successfully");
                        EventBus.getDefault().post(new MessageEvent(80, ""));
                        getFragmentManager().popBackStack();
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

        }

        @Override
        public void onFailure(BaseResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }
    };

    /**
     * After an accepted delete it hides the delete button and posts event 80; the list reload
     * itself is left to onEvent's handling of that code.
     */
    private ApiCallback<BaseResponse> deletePhotosCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        deleteButton.setVisibility(View.GONE);
                        EventBus.getDefault().post(new MessageEvent(80, ""));
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }

        @Override
        public void onFailure(BaseResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

        }
    };

    /**
     * Result of loadTargetItem: an accepted response reloads the list so the added file shows up.
     */
    private ApiCallback<BaseResponse> moveCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            if (getActivity() != null) {
                progressLayout.setVisibility(View.GONE);
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        loadPhotos();
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Uploads one picked image into this folder and posts event 80 on success or 93 on failure,
     * each carrying the running count and the batch total. Both paths increment uploadedCount, so
     * the last callback always reports count equal to total, which is what makes onEvent reload.
     */
    private void uploadPickedImage(final com.esafirm.imagepicker.model.Image imageFile, final int index, final int total) {

        CloudApiClient.getInstance(getActivity()).uploadFile(imageFile.getPath(), folderId, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                uploadedCount++;
                EventBus.getDefault().post(new MessageEvent(80, uploadedCount, uploadTotal));
            }

            @Override
            public void onFailure(BaseResponse response) {
                uploadedCount++;
                EventBus.getDefault().post(new MessageEvent(93, uploadedCount, uploadTotal));
            }

        }, FileHelper.getInstance().getMimeType(imageFile.getPath(), getActivity()));

    }

    /**
     * Replaces the list and the adapter with the response data and switches between the grid and
     * the empty state. The empty state shows two animated images and hides the create button and
     * the Edit menu item; the filled state clears those image bitmaps and shows both controls.
     */
    private ApiCallback<GetFileInFolderResponse> listCallback = new ApiCallback<GetFileInFolderResponse>() {
        @Override
        public void onSuccess(GetFileInFolderResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        // A response with no data and one with an empty list are treated alike and
                        // both lead to the empty state.
                        if (response.getData() != null && !response.getData().getList().isEmpty()) {
                            folderItems = response.getData().getList();
                            photoAdapter.replaceFiles(folderItems);

                            emptyLayout.setVisibility(View.GONE);
                            addItemImage.setImageBitmap(null);
                            emptyImage.setImageBitmap(null);

                            createAlbumButton.setVisibility(View.VISIBLE);
                            editMenuItem.setVisible(true);
                        } else {
                            folderItems = new ArrayList<>();
                            photoAdapter.replaceFiles(folderItems);
                            emptyLayout.setVisibility(View.VISIBLE);
                            addItemImage.setImageResource(R.mipmap.ic_add_item);
                            emptyImage.setImageResource(R.mipmap.ic_animation_no_photo);
                            createAlbumButton.setVisibility(View.GONE);
                            editMenuItem.setVisible(false);
                        }
                    }
                }
                // The spinner is hidden even when handleError rejects the response.
                progressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(GetFileInFolderResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                progressLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Shows a blocking progress dialog that the matching callback hides in both its success and
     * failure paths.
     */
    private void deleteAlbum(ArrayList<String> uris) {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).deleteFiles(uris, deleteAlbumCallback);
    }

    private void deletePhotos(List<String> uris) {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).deleteFiles(uris, deletePhotosCallback);
    }

    /**
     * Must run after rootView is inflated and before loadPhotos, because the list callback writes
     * into the adapter, layout and images bound here.
     */
    private void initViews() {
        createAlbumButton = (ImageView) rootView.findViewById(R.id.create_album);
        createAlbumButton.setOnClickListener(this);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        photoGrid = (GridView) rootView.findViewById(R.id.grid_photo);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        photoGrid.setNumColumns(3);
        photoGrid.setColumnWidth(GridView.AUTO_FIT);
        photoGrid.setHorizontalSpacing(2);
        photoGrid.setVerticalSpacing(2);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_item);
        // The adapter starts empty and is filled only by listCallback.
        photoAdapter = new SelectablePhotoAdapter(getActivity(), new ArrayList<FileInFolder>());
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole list as JSON plus the tapped position, so the viewer can page
                // through all photos starting at the chosen one.
                FileInFolder photoItem = folderItems.get(position);

                Intent intent = new Intent(getActivity(), CloudPhotoViewActivity.class);
                final Gson gson = new Gson();
                String jsonItem = gson.toJson(folderItems);
                intent.putExtra("photos_list", jsonItem);
                intent.putExtra("selected_photo_position", position);
                startActivityForResult(intent, photoViewRequestCode);

            }
        });
        photoAdapter.setSelectionListener(selectionListener);
        rootView.findViewById(R.id.btn_add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbumOptions();
            }
        });
        emptyImage = (GifImageView) rootView.findViewById(R.id.iv_no_item);
        // The add button is looked up twice: once for its click listener and once here as an image
        // the list callback animates.
        addItemImage = (GifImageView) rootView.findViewById(R.id.btn_add_item);

        // Empty-state image spans the screen width at a fixed aspect ratio
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        imageParams.width = widthPixels;
        // The height is a fixed fraction of the screen width: on a 1080-pixel-wide screen it is
        // (int) 436.8 = 436 pixels.
        imageParams.height = (int) (widthPixels * 0.404444);
        emptyImage.setLayoutParams(imageParams);
    }

    /**
     * Opens the option list for this folder under request code 82; the chosen position comes back
     * in onActivityResult.
     */
    private void openAlbumOptions() {
        String[] selectionItemArray = getResources().getStringArray(R.array.array_album);

        Intent intent = new Intent(getActivity(), CloudOptionsActivity.class);
        intent.putExtra("detail", folderName);
        intent.putExtra("option_array", selectionItemArray);
        startActivityForResult(intent, 82);
    }

    /**
     * Uploads the path received in event 32 into this folder, showing the spinner until
     * moveCallback hides it and, on an accepted response, reloads the list.
     */
    private void loadTargetItem() {
        progressLayout.setVisibility(View.VISIBLE);
        CloudApiClient.getInstance(getActivity()).uploadFile(targetId, folderId, moveCallback, FileHelper.getInstance().getMimeType(targetId, getActivity()));
    }

    /**
     * Sets the host screen's title to the current folder name and a back-style icon; the host must
     * be a NavigationDrawerActivity or the cast throws.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity(folderName);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    /**
     * Starts the multi-image picker with request code 1, which onActivityResult handles by
     * uploading every returned image.
     */
    public void openImagePicker() {

        com.esafirm.imagepicker.features.ImagePicker.create(this)
                .multi()
                .start(1);

    }

    /**
     * Always requests the first page with up to 50 files; later pages are never fetched here.
     */
    protected synchronized void loadPhotos() {
        progressLayout.setVisibility(View.VISIBLE);
        CloudApiClient.getInstance(getActivity()).getFilesInFolder(folderId, initialPage - 1, 50, listCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A rename result updates folderName, refreshes the title and posts event 80 so listeners,
        // including this fragment, reload.
        if (requestCode == 72) {
            if (resultCode == Activity.RESULT_OK) {
                folderName = data.getStringExtra("detail");
                loadData();
                EventBus.getDefault().post(new MessageEvent(80, ""));
            }
            return;
        }

        // Maps the chosen option position to an action: 0 picks images, 1 opens the folder editor
        // in album edit mode, 2 asks to confirm deleting the folder. A missing position extra
        // defaults to 0.
        if (requestCode == 82) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data != null) {
                int index = data.getIntExtra("position", 0);
                Intent intent;
                switch (index) {
                    case 0:
                        imageCaptureHelper = new ImagePicker(this);
                        imageCaptureHelper.startImageSelection();
                        break;
                    case 1:
                        intent = new Intent(getActivity(), CreateFolderActivity.class);
                        intent.putExtra("isAlbum", true);
                        intent.putExtra("isEditMode", true);
                        intent.putExtra("id", getArguments().getString("selected_folder_id"));
                        intent.putExtra("SELECTED_FOLDER_NAME", folderName);
                        startActivityForResult(intent, 72);
                        break;
                    case 2:
                        DeleteItemDialogFragment deleteAlbumDialog = new DeleteItemDialogFragment();
                        Bundle deleteDialogBundle = new Bundle();
                        deleteDialogBundle.putString("title", folderName);
                        deleteDialogBundle.putString("detail", "");
                        deleteAlbumDialog.setArguments(deleteDialogBundle);
                        deleteAlbumDialog.setListener(albumOptionsListener);
                        deleteAlbumDialog.setStyle(0, R.style.CustomDialog);
                        deleteAlbumDialog.show(getFragmentManager(), "");
                        break;
                }
            }

        } else if (requestCode == photoViewRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                loadPhotos();
            }
        } else if (requestCode == 1) {

            // Resets the counters before starting, so the per-upload callbacks count this batch
            // alone; the spinner stays up until a reload finishes.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<com.esafirm.imagepicker.model.Image> imagesList = com.esafirm.imagepicker.features.ImagePicker.getImages(data);
                if (imagesList != null && !imagesList.isEmpty()) {
                    progressLayout.setVisibility(View.VISIBLE);
                    uploadTotal = imagesList.size();
                    uploadedCount = 0;
                    for (int index = 0; index < imagesList.size(); index++) {
                        uploadPickedImage(imagesList.get(index), index, imagesList.size());
                    }
                }
            }
        } else {
            // Any other request code is passed to the image capture helper, if one was created,
            // with a fixed file name.
            if (imageCaptureHelper != null) {
                imageCaptureHelper.handleActivityResult(requestCode, resultCode, data, "filename1");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // System folders skip the option list and go straight to image selection.
        if (v.getId() == R.id.create_album) {
            if (isSystemFolder) {
                imageCaptureHelper = new ImagePicker(this);
                imageCaptureHelper.startImageSelection();
            } else {
                openAlbumOptions();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is guarded because EventBus rejects registering the same subscriber twice;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        editMenuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must contain the folder id, name and system-folder flag before this runs,
        // because initViews and loadPhotos depend on them.
        rootView = inflater.inflate(R.layout.fragment_cloud_album_detail, null);
        folderId = getArguments().getString("selected_folder_id");
        folderName = getArguments().getString("SELECTED_FOLDER_NAME");
        isSystemFolder = getArguments().getBoolean("system_folder");
        isActive = true;

        initViews();
        loadPhotos();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {

        // Event 32 carries a file path to add to this folder.
        if (event.getRequestCode() == 32) {
            targetId = event.getMessage();
            loadTargetItem();
        }

        // Reloads only when the event reports no total or reports the last upload of a batch. With
        // three uploads the events carry 1/3, 2/3 and 3/3, and only the third triggers loadPhotos.
        if (event.getRequestCode() == 80) {
            int uploadedCount = event.getCurrentProgress();
            int total = event.getTotalTarget();
            if (total == 0 || uploadedCount == total) {
                loadPhotos();
            }
        }
        // Failure events show a toast for each failed image and use the same end-of-batch rule, so
        // a batch that ends on a failure still reloads.
        if (event.getRequestCode() == 93) {
            if (getActivity() != null) {
                ToastHelper.getInstance().showToast(getActivity(), "Upload Image Failed");
            }
            int uploadedCount = event.getCurrentProgress();
            int total = event.getTotalTarget();
            if (total == 0 || uploadedCount == total) {
                loadPhotos();
            }
        }
        // Updates the comment count of the item whose id matches the event message and stops at
        // the first match, without reloading the list.
        if (event.getRequestCode() == 94) {
            int commentCount = event.getStatus();
            String photoId = event.getMessage();
            if (folderItems != null && !folderItems.isEmpty()) {
                for (int index = 0; index < folderItems.size(); index++) {
                    if (photoId.equals(folderItems.get(index).getId())) {
                        folderItems.get(index).setCommentCount(commentCount);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Edit item is handled here; false lets other menu handlers process any other
        // item.
        if (item.getItemId() == R.id.action_edit) {
            toggleEditMode(item);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the capture helper only when one has been created, which
        // happens when image selection was started from this fragment.
        if (imageCaptureHelper != null)
            imageCaptureHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

}
