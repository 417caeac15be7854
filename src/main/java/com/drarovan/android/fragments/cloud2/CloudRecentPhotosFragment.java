/*
 * Lists the user's recent cloud photos in a three-column staggered grid, lets them be
 * multi-selected for deletion, and shows an animated empty state when there are none. loadPhotos
 * first shows any list cached in AppPreferences, then requests the list from CloudApiClient.
 * loadCallback caches the response, fills the adapter and switches between the grid and the empty
 * state. Selection counts reported by the adapter drive the delete button and the create holder,
 * and an accepted delete leaves selection mode and reloads. The parent must be a
 * CloudMyFilesFragment, which also sets selectionEnabled on page changes, and several EventBus
 * request codes trigger further reloads.
 */
package com.drarovan.android.fragments.cloud2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.drarovan.android.cloud.adapter.CloudRecentPhotoAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentPhoto;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentPhotoResponse;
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

public class CloudRecentPhotosFragment extends Fragment {

    View rootView;

    ObservableRecyclerView recyclerView;

    CloudRecentPhotoAdapter adapter;

    private Button deleteButton;

    private LinearLayout noItemLayout;
    private GifImageView noItemImage;
    private GifImageView addItemButton;

    private RelativeLayout progressBar;
    /**
     * Handed to the adapter at construction and replaced on each load; later lists reach the
     * adapter through setSections.
     */
    List<CloudRecentPhoto> photos = new ArrayList<>();

    /**
     * Set by the parent on page changes; while true, scroll gestures on this grid show or hide the
     * activity toolbar.
     */
    public boolean selectionEnabled = true;

    /**
     * Shows a blocking progress dialog, which deleteCallback hides when the request completes.
     */
    private void deletePhotos(List<String> ids) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).deleteFiles(ids, deleteCallback);
    }

    private CloudRecentPhotoAdapter.SelectionCountListener selectionListener = new CloudRecentPhotoAdapter.SelectionCountListener() {
        @Override
        public void onSelectionChanged(int count) {
            // A count above 0 shows the delete button labelled with the count and hides the create
            // holder, for example 1 gives "1 Item" and 3 gives "3 Items"; a count of 0 reverses
            // both.
            if (count > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                if (count > 1) {
                    deleteButton.setText(count + " Items");
                } else {
                    deleteButton.setText(count + " Item");
                }
                rootView.findViewById(R.id.create_holder).setVisibility(View.INVISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
            }
        }
    };

    private ApiCallback<CloudRecentPhotoResponse> loadCallback = new ApiCallback<CloudRecentPhotoResponse>() {
        @Override
        public void onSuccess(CloudRecentPhotoResponse cloudRecentPhotoResponse) {
            // Acts only when a response and an activity exist and handleError accepts the
            // response. Non-empty data is cached and shown, and the empty state is cleared before
            // returning early. Empty or missing data caches and shows an empty list. If the empty
            // layout is already not GONE, that path only hides the progress view; otherwise it
            // falls through and shows the empty state.
            if (cloudRecentPhotoResponse != null && getActivity() != null)
                if (ErrorHandler.getInstance().handleError(getActivity(), cloudRecentPhotoResponse)) {
                    if (cloudRecentPhotoResponse.getData() != null) {
                        //save the items to prefs and then refresh the adapter
                        photos = cloudRecentPhotoResponse.getData();
                        AppPreferences.getInstance(getActivity()).saveRecentPhotos(photos);
                        if (!photos.isEmpty()) {
                            //hide no items

                            adapter.setSections(photos);
                            noItemLayout.setVisibility(View.GONE);
                            // The empty-state GIFs are released by clearing their bitmaps while
                            // the layout is hidden.
                            addItemButton.setImageBitmap(null);
                            noItemImage.setImageBitmap(null);
                            showCreateHolderDelayed();
                            progressBar.setVisibility(View.GONE);
                            return;
                        } else {
                            adapter.setSections(photos);
                            ((NavigationDrawerActivity) getActivity()).resetToolbarHeight();
                            //show no items
                            if (noItemLayout.getVisibility() != View.GONE) {
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                        }
                    } else {
                        //no data section in the response, show no items
                        photos = new ArrayList<>();
                        //update cache too
                        AppPreferences.getInstance(getActivity()).saveRecentPhotos(photos);

                        adapter.setSections(photos);
                        ((NavigationDrawerActivity) getActivity()).resetToolbarHeight();
                        //show no items
                        if (noItemLayout.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                            return;
                        }

                    }

                    //show no items
                    noItemLayout.setVisibility(View.VISIBLE);
                    // Reached only for an empty or missing list while the empty layout was GONE:
                    // the GIFs are loaded again and the create holder is removed.
                    addItemButton.setImageResource(R.mipmap.ic_add_item);
                    noItemImage.setImageResource(R.mipmap.ic_animation_no_photo);
                    rootView.findViewById(R.id.create_holder).setVisibility(View.GONE);

                }
            // Hidden on every remaining path, including a null response, a missing activity or a
            // response that handleError rejects.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(CloudRecentPhotoResponse cloudRecentPhotoResponse) {
            // A toast with the server's error text appears only when handleNetworkError returns
            // true; the progress view is hidden either way.
            if (cloudRecentPhotoResponse != null && getActivity() != null
                    && ErrorHandler.getInstance().handleNetworkError(getActivity(), cloudRecentPhotoResponse)) {
                ToastHelper.getInstance().showToast(getActivity(), cloudRecentPhotoResponse.getErrorMsg());
            }
            progressBar.setVisibility(View.GONE);
        }
    };

    private ApiCallback<BaseResponse> deleteCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            if (getActivity() != null) {
                if (baseResponse != null) {
                    // A delete accepted by handleError leaves selection mode and reloads the list;
                    // the dialog is hidden whether or not the response was accepted.
                    if (ErrorHandler.getInstance().handleError(getActivity(), baseResponse)) {
                        exitSelectionMode();
                        loadPhotos();
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {
            if (getActivity() != null) {
                // Failure shows the error text only when handleNetworkError returns true.
                if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), baseResponse)) {
                    ToastHelper.getInstance().showToast(getActivity(), baseResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }
    };

    private void initViews() {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_photo);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);


        // Three columns, and orientation 1 is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, 1);

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(3));
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Sends the adapter's currently selected ids to deletePhotos;
                    // selectionListener shows this button only while at least one item is
                    // selected.
                    List<String> ids = adapter.getSelectedIds();
                    deletePhotos(ids);
                }
            }
        });
        adapter = new CloudRecentPhotoAdapter(getActivity(), photos, this);
        adapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(adapter);

        // The create holder and the add-item button both ask the parent to call refreshAlbums,
        // which reinitializes the albums presenter.
        rootView.findViewById(R.id.create_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CloudMyFilesFragment) getParentFragment()).refreshAlbums();
            }
        });
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // When the finger lifts, a scroll reported as UP calls
                // animateToolbarVisibility(true) and DOWN calls it with false, but only while
                // selectionEnabled.
                if (selectionEnabled) {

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
                // canScrollVertically(-1) is false at the top of the list, so settling or
                // scrolling at the top calls animateToolbarVisibility(false) while
                // selectionEnabled.
                if (!recyclerView.canScrollVertically(-1) && selectionEnabled) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1) && selectionEnabled) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
                Log.e("y", String.valueOf(dy));
            }
        });

        //empty state view parts
        noItemLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_item);
        noItemImage = (GifImageView) rootView.findViewById(R.id.iv_no_item);
        addItemButton = (GifImageView) rootView.findViewById(R.id.btn_add_item);

        // Sizes the empty-state image to the full screen width and 0.404444 of that width in
        // height; for example, 1080 px wide gives (int) 436.8 = 436 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)noItemImage.getLayoutParams();
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = deviceWidth;
        int imageHeight = (int)(deviceWidth * 0.404444);
        layoutParams.height = imageHeight;
        noItemImage.setLayoutParams(layoutParams);

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CloudMyFilesFragment) getParentFragment()).refreshAlbums();
            }
        });
    }


    /**
     * Entering selection only flips the adapter; leaving also hides the delete button and restores
     * the create holder.
     */
    public void toggleSelectionMode() {
        if (adapter != null) {

            if (!adapter.isSelectionMode()) {
                adapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Same effect as toggleSelectionMode but with an explicit target state, as used by the
     * parent's Edit/Done item.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (adapter != null) {

            if (selectionMode) {
                adapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Resets the views before the adapter check, so it needs initViews to have run; the parent's
     * Edit title is reset only when an adapter exists.
     */
    public void exitSelectionMode() {
        deleteButton.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectionMode(false);
            ((CloudMyFilesFragment) getParentFragment()).resetEditTitle();
        }
    }

    public RelativeLayout getProgressBar() {
        return progressBar;
    }

    public void showCreateHolderDelayed() {
        // After one second, shows the create holder with a slide-up animation, but only if it is
        // GONE, so an INVISIBLE holder is left as it is. Any exception inside the delayed run is
        // caught and ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rootView.findViewById(R.id.create_holder).getVisibility() == View.GONE) {
                        //show
                        rootView.findViewById(R.id.create_holder).setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
                        rootView.findViewById(R.id.create_holder).startAnimation(animation);
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Needs initViews to have set progressBar and adapter. A non-empty cache goes on screen at
     * once, then the request starts and its callback replaces the list; with an empty cache the
     * previous list stays until the response arrives.
     */
    public synchronized void loadPhotos() {
        progressBar.setVisibility(View.VISIBLE);
        List<CloudRecentPhoto> cachedPhotos = AppPreferences.getInstance(getActivity()).getRecentPhotos();
        if (!cachedPhotos.isEmpty()) {
            photos = cachedPhotos;
            adapter.setSections(photos);

        }
        //do api call here
        CloudApiClient.getInstance(getActivity()).getRecentPhotos(loadCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_recent_photos, null);
        // initViews must come before loadPhotos, which uses progressBar and adapter.
        initViews();
        loadPhotos();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Code 76 reloads unconditionally.
        if (event.getRequestCode() == 76) {
            loadPhotos();
        }
        // Codes 80 and 93 reload only when the current progress equals totalTarget - 1; for
        // example, with totalTarget 5 the reload happens at progress 4. Code 93 also shows the
        // failure toast for every such event.
        if (event.getRequestCode() == 80) {
            int progress = event.getCurrentProgress();
            if (progress == event.getTotalTarget() - 1) {
                loadPhotos();
            }
        }
        if (event.getRequestCode() == 93) {
            if (getActivity() != null) {
                ToastHelper.getInstance().showToast(getActivity(), "Upload Image Failed");
            }
            //check progress against maximum
            int progress = event.getCurrentProgress();
            if (progress == event.getTotalTarget() - 1) {
                loadPhotos();
            }
        }
    }


}
