/*
 * Shows recent cloud images and files in a three-column grid and lets the user select and delete
 * them. loadRecentFiles first shows the list cached in AppPreferences, or the progress layout when
 * there is none, then requests the list from CloudApiClient. recentFilesCallback passes a checked
 * response to showRecentFiles, which merges images then files, saves the result back to the cache
 * and switches between the grid and the empty-state layout. Selection counts reported by the
 * adapter drive the delete button label and the create_holder view. A delete sends the selected
 * ids, then clears the selection and reloads. The parent MyFilesFragment controls selection mode
 * and allowScrollToggle, and EventBus request codes 76, 80 and 94 trigger reloads or comment-count
 * updates.
 */
package com.drarovan.android.fragments.cloud.files;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapter.cloud.RecentCloudFileAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentFileResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.SpacingItemDecoration;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

public class RecentFilesFragment extends Fragment {
    private ObservableRecyclerView recyclerView;
    /**
     * Replaced by a new list in several places; the adapter receives this initial list in
     * initViews and later lists through setFiles.
     */
    List<CloudFile> files = new ArrayList<>();
    private RecentCloudFileAdapter recentAdapter;

    private Button deleteButton;
    private RelativeLayout progressLayout;
    private LinearLayout noItemLayout;
    private GifImageView noItemImage;
    private GifImageView addItemButton;
    /**
     * Set by the parent on each page change, true for page 0 and false for page 1; every toolbar
     * animation below checks it.
     */
    public boolean allowScrollToggle = true;
    View rootView;
    private RecentCloudFileAdapter.SelectionListener selectionListener = new RecentCloudFileAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int selectedCount) {
            // For example, a count of 1 shows "1 Item" and 3 shows "3 Items". Zero hides the
            // button with INVISIBLE, so its space is kept, and shows create_holder again.
            if (selectedCount > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                if (selectedCount > 1) {
                    deleteButton.setText(selectedCount + " Items");
                } else {
                    deleteButton.setText(selectedCount + " Item");
                }
                rootView.findViewById(R.id.create_holder).setVisibility(View.INVISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
            }
        }
    };
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Photo ids come first, then file ids, in one request. Any exception while
                // collecting them or starting the request is printed and ends the click.
                ArrayList<String> ids = new ArrayList<>();
                ids.addAll(recentAdapter.getSelectedPhotoIds());
                ids.addAll(recentAdapter.getSelectedFileIds());
                deleteFiles(ids);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    private ApiCallback<CloudRecentFileResponse> recentFilesCallback = new ApiCallback() {
        public void handleSuccess(CloudRecentFileResponse result) {
            // If the fragment is no longer attached, it returns before touching any view.
            if (getActivity() == null) {
                return;
            }
            // Files are shown only when handleError accepts the response; the progress layout is
            // hidden either way.
            if (result != null && ErrorHandler.getInstance().handleError(getActivity(), result)) {

                showRecentFiles(result);
            }
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Object arg0) {
            // The raw callback hands over an Object, which is cast to the response type before
            // handling.
            handleFailure((CloudRecentFileResponse) arg0);
        }

        public void handleFailure(CloudRecentFileResponse result) {
            if (getActivity() == null) {
                return;
            }
            if (result != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), result)) {
                ToastHelper.getInstance().show(getActivity(), result.getErrorMsg());
            }
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(Object arg0) {
            handleSuccess((CloudRecentFileResponse) arg0);
        }
    };

    /**
     * Synchronized on this instance, as loadRecentFiles is. Images come before files in the merged
     * list. The merged list is cached even when empty, so the next load shows the progress layout
     * rather than old items.
     */
    private synchronized void showRecentFiles(CloudRecentFileResponse result) {
        files = new ArrayList<>();
        if (result.getData().getCloudRecentImage().getList() != null) {
            files.addAll(result.getData().getCloudRecentImage().getList());
        }
        if (result.getData().getCloudRecentFile().getList() != null) {
            files.addAll(result.getData().getCloudRecentFile().getList());
        }

        AppPreferences.getInstance(getActivity()).saveRecentFiles(files);
        if (files == null || files.isEmpty()) {
            recentAdapter.setFiles(files);

            ((NavigationDrawerActivity) getActivity()).resetToolbarHeight();
            // The empty state is set up only on a change from GONE, so repeated empty results do
            // not reload its images.
            if (noItemLayout.getVisibility() == View.GONE) {
                noItemLayout.setVisibility(View.VISIBLE);
                addItemButton.setImageResource(R.mipmap.ic_add_item);
                noItemImage.setImageResource(R.mipmap.ic_animation_no_file);
                rootView.findViewById(R.id.create_holder).setVisibility(View.GONE);
            }


        } else {
            recentAdapter.setFiles(files);
            noItemLayout.setVisibility(View.GONE);
            // Clears both images once items exist, then shows create_holder after a delay.
            addItemButton.setImageBitmap(null);
            noItemImage.setImageBitmap(null);
            showCreateHolderDelayed();
        }
    }


    /**
     * Used only by deleteFiles, and both of its paths hide the progress dialog that deleteFiles
     * showed.
     */
    private ApiCallback<BaseResponse> deleteCallback = new ApiCallback() {
        public void handleSuccess(BaseResponse result) {
            if (getActivity() == null) {
                return;
            }
            if (result != null && ErrorHandler.getInstance().handleError(getActivity(), result)) {
                // Clearing first drops selection mode and the parent's edit title, and the reload
                // then shows the list without the deleted items.
                onSelectionCleared();
                loadRecentFiles();

            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(Object arg0) {
            handleFailure((BaseResponse) arg0);
        }

        public void handleFailure(BaseResponse result) {
            if (getActivity() == null) {
                return;
            }
            if (result != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), result)) {
                ToastHelper.getInstance().show(getActivity(), result.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(Object arg0) {
            handleSuccess((BaseResponse) arg0);
        }
    };


    private void deleteFiles(ArrayList<String> ids) {
        // The dialog stays up until deleteCallback finishes.
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).deleteFiles(ids, deleteCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on a second registration, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_recent_files, null);
        // Must run before loadRecentFiles, which uses progressLayout and recentAdapter; each new
        // view triggers a fresh load.
        initViews();
        loadRecentFiles();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Request codes 76 and 80 reload the list. Code 94 carries a file id in the message and a
        // comment count in the status. The adapter check is needed because events can arrive after
        // onCreate registers the fragment but before onCreateView builds the adapter.
        if (event.getRequestCode() == 76
                || event.getRequestCode() == 80) {
            loadRecentFiles();
        }
        if (event.getRequestCode() == 94) {
            String fileId = event.getMessage();
            int noOfComments = event.getStatus();
            if (recentAdapter != null) {
                recentAdapter.updateCommentCount(fileId, noOfComments);
            }
        }

    }

    private void initViews() {

        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_items);
        // Three vertical columns, the same layout as the parent's search grid but with spacing 3.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(3));
        recentAdapter = new RecentCloudFileAdapter(getActivity(), files, this);
        recentAdapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(recentAdapter);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        // The create holder and the add button both call the parent's refreshFolders, which asks
        // the folders tab for upload permission; the cast expects the parent to be
        // MyFilesFragment.
        rootView.findViewById(R.id.create_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyFilesFragment) getParentFragment()).refreshFolders();
            }
        });
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onScrollChanged(int i, boolean b, boolean b1) {
                Log.e("y", String.valueOf(i));
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // An UP gesture calls animateToolbarVisibility(true) and a DOWN gesture calls it
                // with false, both only while allowScrollToggle is set.
                if (allowScrollToggle) {
                    if (scrollState == ScrollState.UP) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                    } else if (scrollState == ScrollState.DOWN) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                    }
                }

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list cannot scroll further up, meaning it is at the top, the toolbar
                // call gets false whether scrolling just stopped or is still moving.
                if (!recyclerView.canScrollVertically(-1) && allowScrollToggle) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1) && allowScrollToggle) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
                Log.e("y", String.valueOf(dy));
            }
        });

        noItemLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_item);
        noItemImage = (GifImageView) rootView.findViewById(R.id.iv_no_item);
        addItemButton = (GifImageView) rootView.findViewById(R.id.btn_add_item);
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyFilesFragment) getParentFragment()).refreshFolders();
            }
        });

    }

    /**
     * Turning the mode off also resets the delete button and create_holder directly, alongside
     * switching the adapter off.
     */
    public void toggleSelectionMode() {
        if (recentAdapter != null) {
            if (!recentAdapter.isSelectionMode()) {
                recentAdapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
                recentAdapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Same as toggleSelectionMode but with the target state given; the parent's edit action calls
     * it.
     */
    public void setSelectionMode(boolean mode) {
        if (recentAdapter != null) {
            if (mode) {
                recentAdapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
                recentAdapter.setSelectionMode(false);
            }


        }
    }

    public void onSelectionCleared() {

        deleteButton.setVisibility(View.INVISIBLE);
        // create_holder comes back only when the empty-state layout is gone, so it stays hidden
        // over an empty list.
        if (noItemLayout.getVisibility() == View.GONE) {
            rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
        }
        if (recentAdapter != null) {
            recentAdapter.setSelectionMode(false);
            ((MyFilesFragment) getParentFragment()).resetEditTitle();
        }

    }

    public RelativeLayout getProgressLayout() {
        return progressLayout;
    }

    public void showCreateHolderDelayed() {
        // After 1000 ms, create_holder is shown with a slide-up animation, but only if it is still
        // GONE. Any exception while showing it ends the runnable without further effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView.findViewById(R.id.create_holder).getVisibility() == View.GONE) {
                    try {
                        rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
                        Animation slideUpIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
                        rootView.findViewById(R.id.create_holder).startAnimation(slideUpIn);
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        }, 1000);
    }

    protected synchronized void loadRecentFiles() {
        // Show cached files right away, then fetch the current list from the server
        ArrayList<CloudFile> list = AppPreferences.getInstance(getActivity()).getRecentFiles();
        // An empty cache shows the progress layout; otherwise the cached items are shown while the
        // request runs.
        if (list.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            files = new ArrayList<>();
            files.addAll(list);
            recentAdapter.setFiles(list);
        }
        // Starts a new empty list before the request; showRecentFiles builds the final list when
        // the response arrives.
        files = new ArrayList<>();
        CloudApiClient.getInstance(getActivity()).getRecentFiles(recentFilesCallback);


    }
}
