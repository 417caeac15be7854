/*
 * Shows the user's cloud albums in a selectable list. It fills the list from the cached albums
 * first and then asks the server for a fresh copy. Users can create albums, delete selected albums
 * and pick images to send to the "album" target. The albums list, the adapter and the delete
 * button's tag all depend on the same position order. Network results come back through
 * ApiCallback objects, and upload results come back as EventBus events that decide when to reload.
 * onCreateView must build the views before the first load, because loading uses the progress
 * layout and the adapter.
 */
package com.drarovan.android.fragments.cloud2;

import android.app.Activity;
import android.content.Intent;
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
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CreateFolderActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.cloud.adapter.CloudAlbumAdapter;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudAlbum;
import com.drarovan.android.model.apiresponse.cloud.CloudAlbumResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.esafirm.imagepicker.model.Image;
import com.drarovan.android.d.ImagePicker;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudFoldersFragment extends Fragment {

    /**
     * Inflated in onCreateView; initViews finds every view through it, so it must be set before
     * initViews runs.
     */
    private View rootView;
    private RelativeLayout progressLayout;
    private ObservableRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Indexes here match adapter positions for item clicks and selection flags. The list is
     * replaced outright by the cache load and by each server success, never edited in place.
     */
    private List<CloudAlbum> albums = new ArrayList<>();
    /**
     * Created in initViews with an empty list, so the null checks in the selection methods skip
     * work until the view exists.
     */
    CloudAlbumAdapter adapter;

    private Button deleteButton, createButton;

    /**
     * Set only by initPresenter; while null, permission results and unmatched activity results are
     * ignored.
     */
    private ImagePicker presenter;

    private final int mode = 1;


    /**
     * Set from the message of each event with request code 32, then used by loadFolderContents
     * both as the path sent to updateFile and as the input for the MIME lookup.
     */
    private String folderId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 72: create folder screen, 1: image picker
        if (requestCode == 72) {
            // Only a confirmed creation reloads; a cancelled create screen leaves the list as it
            // is.
            if (resultCode == Activity.RESULT_OK) {
                loadAlbums();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Image> mImages = com.esafirm.imagepicker.features.ImagePicker.getImages(data);
                if (mImages != null && !mImages.isEmpty()) {
                    // The cast requires the parent fragment to be a CloudMyFilesFragment,
                    // otherwise a ClassCastException is thrown; the spinner shown here belongs to
                    // that parent.
                    RelativeLayout progressBar = ((CloudMyFilesFragment) getParentFragment()).getProgressBar();
                    progressBar.setVisibility(View.VISIBLE);
                    // Sends one request per picked image, each tagged with its zero-based index
                    // and the batch size. For three images the indexes are 0, 1 and 2 with total
                    // 3, which lets onEvent spot the last one.
                    for (int i = 0; i < mImages.size(); i++) {
                        uploadImage(mImages.get(i), i, mImages.size());
                    }
                }
            }
        } else {
            // Any other request code is handed to the presenter with a fixed file name, and only
            // after initPresenter has run.
            if (presenter != null)
                presenter.handleActivityResult(requestCode, resultCode, data, "filename1");
        }
        // The superclass call runs after every branch, including the ones that do nothing.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports each result only as an EventBus event (80 on success, 93 on failure) carrying index
     * and total, so onEvent alone decides when to reload and what to show.
     */
    private void uploadImage(final Image image, final int index, final int total) {
        CloudApiClient.getInstance(getActivity()).updateFile(image.getPath(), "album", new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse cloudMediaResponse) {
                handleSuccess(cloudMediaResponse);
            }

            @Override
            public void onFailure(BaseResponse errorResponse) {
                handleFailure(errorResponse);
            }

            public void handleSuccess(BaseResponse baseResponse) {
                EventBus.getDefault().post(new MessageEvent(80, index, total));
            }

            public void handleFailure(BaseResponse baseResponse) {
                EventBus.getDefault().post(new MessageEvent(93, index, total));
            }
        }, FileHelper.getInstance().getMimeType(image.getPath(), getActivity()));
    }

    /**
     * Opens multi-selection with request code 1, which routes the picked images to the upload
     * branch of onActivityResult.
     */
    public void openImagePicker() {
        com.esafirm.imagepicker.features.ImagePicker.create(this).multi()
                .start(1);
    }

    /**
     * Receives one flag per adapter position. It switches the bottom button between create and
     * delete, and stores the chosen album ids for the delete click.
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener = new SelectablePhotoAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Boolean> selectionStates) {
            // Counts the true flags; the count drives both which button is shown and the delete
            // label.
            int selectedItemCount = 0;
            for (int i = 0; i < selectionStates.size(); i++) {
                if (selectionStates.get(i).booleanValue()) {
                    selectedItemCount++;
                }
            }

            if (selectedItemCount == 0) { // exit selection mode
                deleteButton.setVisibility(View.GONE);
                createButton.setVisibility(View.VISIBLE);
            } else {


                deleteButton.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.GONE);
                // The label is pluralised by count: one selected gives "1 Item", three give "3
                // Items".
                if (selectedItemCount > 1) {
                    deleteButton.setText(selectedItemCount + " Items");
                } else {
                    deleteButton.setText(selectedItemCount + " Item");
                }

                // Collects the ids of the albums whose flag is true. For the states [false, true,
                // true] the tag holds the ids of albums 1 and 2, so it stays valid if albums is
                // replaced by a reload before delete is pressed.
                List<String> selectedIds = new ArrayList<>();
                // Each true flag at i reads albums.get(i), so the flag list must not be longer
                // than albums or an IndexOutOfBoundsException is thrown.
                for (int i = 0; i < selectionStates.size(); i++) {
                    if (selectionStates.get(i).booleanValue()) {
                        selectedIds.add(albums.get(i).getId());
                    }
                }

                // The tag is the only channel to deleteClickListener; it is overwritten on every
                // non-empty change and is not cleared when the count drops to zero.
                deleteButton.setTag(selectedIds);
            }
        }
    };

    private void initViews() {
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.rv_cloud_folderlist);

        // A vertical linear layout with the default item animator shows adds and removals when the
        // adapter list changes.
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

        // Opens the album detail screen with the folder id and system-folder flag. System folders
        // always get the fixed title "My Photos" rather than their own name.
        ItemClickSupport.of(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                CloudAlbumDetailFragment cloudAlbumDetailFragment = new CloudAlbumDetailFragment();
                Bundle args = new Bundle();
                args.putBoolean("system_folder", albums.get(position).isSystemFolder());
                args.putString("selected_folder_id", albums.get(position).getId());
                if (albums.get(position).isSystemFolder()) {
                    args.putString("SELECTED_FOLDER_NAME", "My Photos");
                } else {
                    args.putString("SELECTED_FOLDER_NAME", albums.get(position).getName());
                }

                cloudAlbumDetailFragment.setArguments(args);
                ((NavigationDrawerActivity) getActivity()).addFragment(cloudAlbumDetailFragment, getParentFragment());
            }
        });

        // Starts empty; loadAlbums fills it from the cache or the server.
        adapter = new CloudAlbumAdapter(getActivity(), new ArrayList<CloudAlbum>());
        adapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(adapter);


        // Only the up/cancel callback acts. Scroll state UP shows the toolbar and DOWN hides it,
        // and both happen only while selectionMode is true.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (selectionMode) {
                    if (scrollState == ScrollState.UP) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                    } else if (scrollState == ScrollState.DOWN) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

        });

        // When the list cannot scroll further up, meaning it is at the top, the toolbar is hidden
        // in selection mode. The check runs both on state changes and on every scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(-1)) {
                    if (selectionMode)
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1)) {
                    if (selectionMode)
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
                Log.e("y", String.valueOf(dy));
            }
        });
    }

    /**
     * The isAlbum extra is passed to the create screen, and request code 72 matches the reload
     * branch in onActivityResult.
     */
    private void openCreateFolder() {
        Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
        intent.putExtra("isAlbum", true);
        startActivityForResult(intent, 72);
    }

    /**
     * Works in two phases: a non-empty cache is shown at once, then the server is always asked.
     * The spinner appears only when the cache is empty, and albumsLoadCallback hides it. Being
     * synchronized, calls on this fragment instance run one at a time.
     */
    public synchronized void loadAlbums() {
        List<CloudAlbum> localAlbumResponse = AppPreferences.getInstance(getActivity()).getAlbums();
        if (localAlbumResponse.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            // The cached list replaces the field outright. Positions given to the selection
            // listener index into this same list, so it must stay in the adapter's order.
            albums = localAlbumResponse;
            // The stored album count follows whichever list was shown last, whether from the cache
            // or from the server.
            AppPreferences.getInstance(getActivity()).putInt("album_count", albums.size());
            adapter.setAlbums(albums);
        }
        CloudApiClient.getInstance(getActivity()).getAlbums(albumsLoadCallback);

    }

    /**
     * On success it replaces the list with the server list and stores the count. It sorts before
     * saving, so the cache keeps the sorted order and the next cached display matches the server
     * display.
     */
    private ApiCallback<CloudAlbumResponse> albumsLoadCallback = new ApiCallback<CloudAlbumResponse>() {
        @Override
        public void onSuccess(CloudAlbumResponse albumResponse) {
            handleAlbumsSuccess(albumResponse);
        }

        @Override
        public void onFailure(CloudAlbumResponse albumResponse) {
            handleAlbumsFailure(albumResponse);
        }

        public void handleAlbumsSuccess(CloudAlbumResponse albumResponse) {
            // A detached fragment ignores the response entirely, including hiding the spinner.
            if (getActivity() != null) {
                if (albumResponse != null) {
                    // The list is updated only when handleError returns true and the album list is
                    // non-null; otherwise the current list stays shown.
                    if (ErrorHandler.getInstance().handleError(getActivity(), albumResponse)) {
                        if (albumResponse.getAlbumList() != null) {
                            albums = albumResponse.getAlbumList();
                            AppPreferences.getInstance(getActivity()).putInt("album_count", albums.size());
                            sortAlbumsByImageCount();
                            AppPreferences.getInstance(getActivity()).saveAlbums(albums);
                            adapter.setAlbums(albums);
                        }
                    }
                }
                // The spinner is hidden on every attached response, whether or not the list
                // changed.
                progressLayout.setVisibility(View.GONE);
            }
        }

        public void handleAlbumsFailure(CloudAlbumResponse albumResponse) {
            if (getActivity() != null) {
                if (albumResponse != null) {
                    // A toast with the server's message appears only when handleNetworkError
                    // returns true.
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), albumResponse)) {
                        ToastHelper.getInstance().showToast(getActivity(), albumResponse.getErrorMsg());
                    }
                }
                progressLayout.setVisibility(View.GONE);
            }
        }

    };


    /**
     * Public; the scroll listeners animate the toolbar only while it is true.
     */
    public boolean selectionMode = false;

    /**
     * Requires the view to exist (adapter non-null) and the parent to be a CloudMyFilesFragment,
     * whose edit title is reset after the buttons are restored.
     */
    public void exitSelectionMode() {
        if (adapter != null) {
            deleteButton.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
            ((CloudMyFilesFragment) getParentFragment()).resetEditTitle();
        }
    }

    /**
     * Sorts by image count, largest first: albums with 5, 2 and 9 images come out as 9, 5, 2.
     * Collections.sort is stable, so equal counts keep the server order. Each album's getImages()
     * must be non-null.
     */
    private void sortAlbumsByImageCount() {
        if (albums != null && !albums.isEmpty()) {
            Collections.sort(albums, new Comparator<CloudAlbum>() {
                public int compare(CloudAlbum one, CloudAlbum other) {
                    return other.getImages().size() - one.getImages().size();
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_folders, null);
        // Reset before initViews so clicks and selections index an empty list until a load
        // replaces it.
        albums = new ArrayList<>();
        initViews();
        loadAlbums();
        return rootView;
    }

    /**
     * The isRegistered guard avoids the exception EventBus throws when the same subscriber is
     * registered twice, for example if onCreate runs again on this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate, so events are delivered from creation until destruction, not just
        // while the view is shown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the ids stored by the selection listener into an ArrayList, the type deleteAlbums
     * takes.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The broad catch also covers a tag that was never set. In that case nothing is
            // deleted and only the stack trace is printed.
            try {
                ArrayList<String> selectedItems = new ArrayList<>();
                // An unchecked cast of the tag; it is null when nothing was ever selected.
                List<String> selectedIds = (List<String>) deleteButton.getTag();
                for (int i = 0; i < selectedIds.size(); i++) {
                    // The ids were taken at selection time, because the delete call takes ids
                    // rather than positions.
                    selectedItems.add(selectedIds.get(i));
                }
                deleteAlbums(selectedItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows a blocking progress dialog that deleteCallback hides once the server answers while the
     * fragment is attached.
     */
    private void deleteAlbums(ArrayList<String> contentIds) {
        ProgressDialogManager.getInstance().showProgressForActivity(
                getActivity(),
                R.string.message_loading
        );

        CloudApiClient.getInstance(getActivity()).deleteFiles(contentIds, deleteCallback);
    }

    private ApiCallback<BaseResponse> deleteCallback = new ApiCallback<BaseResponse>() {

        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSuccess(baseResponse);
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {
            handleFailure(baseResponse);
        }

        // A confirmed delete shows a message, leaves selection mode and reloads, so the deleted
        // albums vanish from the cache-first display once the server list returns.
        public void handleSuccess(BaseResponse baseResponse) {
            if (getActivity() != null) {
                if (baseResponse != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), baseResponse)) {
                        ToastHelper.getInstance().showMessage(getActivity(), "Album was deleted successfully");
                        exitSelectionMode();
                        loadAlbums();
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }

        public void handleFailure(BaseResponse baseResponse) {
            if (getActivity() != null) {
                if (baseResponse != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), baseResponse)) {
                        ToastHelper.getInstance().showToast(getActivity(), baseResponse.getErrorMsg());
                    }
                }
                // The dialog is hidden even when no toast is shown, as long as the fragment is
                // attached.
                ProgressDialogManager.getInstance().hideProgress();
            }
        }
    };


    /**
     * Routes by request code. 32 stores a folder id and runs the folder request unless
     * CloudAlbumDetailFragment.isActive is set; 80 and 93 are upload results from uploadImage.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getRequestCode() == 32) {
            folderId = messageEvent.getMessage();
            if (!CloudAlbumDetailFragment.isActive) {
                loadFolderContents();
            }
        }

        // 80: image upload succeeded, 93: image upload failed
        if (messageEvent.getRequestCode() == 80) {
            // The uploads started in onActivityResult use zero-based indexes, so a batch of three
            // reloads on the event with index 2 (2 + 1 == 3).
            int index = messageEvent.getCurrentProgress();
            int total = messageEvent.getTotalTarget();
            // Reloads only when the event's index is the last of its total (zero- or one-based),
            // or when the total is zero. Other progress events in a batch cause no reload.
            if (total == 0 || index == total || index + 1 == total) {
                loadAlbums();
            }
        }

        // Every failed image shows its own toast, but the same last-index check applies, so the
        // list still refreshes when the final upload in a batch fails.
        if (messageEvent.getRequestCode() == 93) {
            if (getActivity() != null) {
                ToastHelper.getInstance().showToast(getActivity(), "Upload Image Failed");
            }
            int index = messageEvent.getCurrentProgress();
            int total = messageEvent.getTotalTarget();
            if (total == 0 || index == total || index + 1 == total) {
                loadAlbums();
            }
        }
    }


    /**
     * The progress dialog shown here is hidden by folderCallback once the fragment is attached
     * when the answer arrives.
     */
    private void loadFolderContents() {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).updateFile(folderId, "album", folderCallback, FileHelper.getInstance().getMimeType(folderId, getActivity()));
    }

    private ApiCallback<BaseResponse> folderCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse folderResponse) {
            handleSuccess(folderResponse);
        }

        @Override
        public void onFailure(BaseResponse folderResponse) {
            handleFailure(folderResponse);
        }

        public void handleSuccess(BaseResponse folderResponse) {
            if (getActivity() != null) {
                if (folderResponse != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), folderResponse)) {
                        // Posts request code 76 with "success" for other subscribers, then reloads
                        // this list.
                        EventBus.getDefault().post(new MessageEvent(76, "success"));
                        loadAlbums();
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }

        public void handleFailure(BaseResponse folderResponse) {
            if (getActivity() != null) {
                if (folderResponse != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), folderResponse)) {
                        ToastHelper.getInstance().showToast(getActivity(), folderResponse.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }
    };

    /**
     * Permission results are forwarded only after initPresenter has created the presenter;
     * otherwise they are dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (presenter != null)
            presenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds the ImagePicker to this fragment and starts selection at once. Its results return
     * through the else branch of onActivityResult and through onRequestPermissionsResult.
     */
    public void initPresenter() {
        presenter = new ImagePicker(this);
        presenter.startImageSelection();
    }

    /**
     * Toggles the adapter's selection mode. Turning it on shows no delete button, since that waits
     * for the selection listener. Turning it off restores the create button but, unlike
     * exitSelectionMode, leaves the parent's title alone.
     */
    public void updateSelectionState() {
        if (adapter != null) {
            if (!adapter.isSelectionMode()) {
                adapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.GONE);
                createButton.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Sets the mode explicitly rather than toggling it; disabling restores the create button in
     * the same way as updateSelectionState.
     */
    public void setSelectionEnabled(boolean enabled) {
        if (adapter != null) {
            if (enabled) {
                adapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.GONE);
                createButton.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * After 1000 ms, slides the create button in only if it is GONE, so a visible button is not
     * animated again. The Handler uses the calling thread's looper, and any exception during the
     * delayed run is caught and ignored.
     */
    public void showCreateButtonDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (createButton.getVisibility() == View.GONE) {
                        createButton.setVisibility(View.VISIBLE);
                        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
                        createButton.startAnimation(slideUp);
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);
    }


}
