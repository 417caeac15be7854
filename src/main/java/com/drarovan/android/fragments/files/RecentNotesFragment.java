/*
 * Shows the user's recent notes in a scrolling list fetched through NotesApi, and lets the user
 * open, select and delete them. onCreateView binds the views in initViews and then calls
 * loadRecentNotes, whose callback either fills the shared notes list or shows an empty-state
 * layout. Tapping a row opens an editor activity chosen by the note's nature, with request code
 * 31, and a RESULT_OK for that code triggers a reload. In selection mode the adapter reports
 * per-row flags, the chosen row indices are parked on the delete button's tag, and a delete tap
 * turns them into note ids, sends them to unshareNotes and reloads on success. The code casts its
 * parent fragment to MyFilesFragment and its activity to NavigationDrawerActivity, so it relies on
 * being hosted by those.
 */
package com.drarovan.android.fragments.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.list.adapter.NoteAdapter;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notes.GetRecentNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class RecentNotesFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    private ObservableRecyclerView recyclerView;
    private NoteAdapter adapter;
    /**
     * Handed to NoteAdapter in initViews, so updateNotes refilling it in place changes the
     * adapter's data too; the delete handler indexes into this list with adapter row positions,
     * which relies on both holding the same order.
     */
    private List<NoteBean> notes = new ArrayList<>();
    private Button deleteButton;
    private View rootView;
    private RelativeLayout progressBar;
    /**
     * Public switch read by both scroll listeners; when false they make no toolbar calls on the
     * activity.
     */
    public boolean scrollDrawerEnabled = true;


    private LinearLayout noItemLayout;
    private GifImageView noItemImage;
    private GifImageView addItemButton;


    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            // Reads from the adapter's own list, while the delete handler reads the notes field.
            NoteBean bean = (NoteBean) adapter.getNotes().get(position);
            Intent intent;
            if (bean.getNature().equals("regular")) {
                intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("id", bean.getParent());
                // Only the regular-note editor receives IS_NEW_POST.
                intent.putExtra("IS_NEW_POST", false);
                intent.putExtra("is_shared", false);
                intent.putExtra("note", new Gson().toJson(bean));
                startActivityForResult(intent, 31);
            } else if (bean.getNature().equals("todo")) {
                intent = new Intent(getActivity(), CreateToDoListActivity.class);
                intent.putExtra("id", bean.getParent());
                intent.putExtra("note", new Gson().toJson(bean));
                intent.putExtra("is_shared", false);
                startActivityForResult(intent, 31);
            } else if (bean.getNature().equals("meeting")) {
                intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
                intent.putExtra("id", bean.getParent());
                intent.putExtra("note", new Gson().toJson(bean));
                intent.putExtra("is_shared", false);
                startActivityForResult(intent, 31);
            }
        }
    };
    /**
     * Reads the row indices that selectionListener stored on the button tag and maps each to its
     * note id; with tag [0, 2] the ids of notes 0 and 2 are sent to deleteNotes. If the tag was
     * never set or an index is out of range, the exception is caught and printed and nothing is
     * deleted.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                List<String> ids = new ArrayList<>();
                List<Integer> list = (List<Integer>) deleteButton.getTag();
                for (int i = 0; i < list.size(); i++) {
                    ids.add(notes.get(list.get(i)).getId());
                }
                deleteNotes(ids);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Called by the adapter with one flag per row. With no rows chosen the delete button hides and
     * the create button returns; otherwise the button shows the count and carries the chosen
     * indices. Example: [true, false, true] gives itemSelected 2, label "2 Items" and tag [0, 2];
     * a single pick gives "1 Item".
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener = new SelectablePhotoAdapter.SelectionListener() {

        @Override
        public void onSelectionChanged(List<Boolean> selections) {
            int itemSelected = 0;
            for (int i = 0; i < selections.size(); i++)
                if (selections.get(i)) itemSelected++;

            if (itemSelected == 0) {
                deleteButton.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.create_notebook).setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.create_notebook).setVisibility(View.INVISIBLE);
                if (itemSelected > 1) deleteButton.setText(itemSelected + " Items");
                else deleteButton.setText(itemSelected + " Item");
                List<Integer> selectedItem = new ArrayList<>();
                for (int i = 0; i < selections.size(); i++)
                    if (selections.get(i)) selectedItem.add(i);
                // The tag is the hand-off to deleteClickListener; it is only rewritten when at
                // least one row is chosen, so an earlier list stays on the button while it is
                // hidden.
                deleteButton.setTag(selectedItem);
            }
        }
    };

    /**
     * Replaces the contents of the shared list in place and passes it to the adapter; a null or
     * empty data list leaves the current notes untouched.
     */
    private void updateNotes(GetRecentNotesListResponse getRecentNotesListResponse) {
        if (getRecentNotesListResponse.getData() != null && !getRecentNotesListResponse.getData().isEmpty()) {
            notes.clear();
            notes.addAll(getRecentNotesListResponse.getData());
            adapter.setNotes(notes);
        }
    }

    /**
     * Shows a progress dialog, then sends the ids to NotesApi.unshareNotes. The dialog is hidden
     * in both callbacks, including when the response is null.
     */
    private void deleteNotes(List<String> ids) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);

        NotesApi.getInstance(getActivity()).unshareNotes(ids, new ApiCallback<BaseResponse>() {

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A toast is shown only when a response exists and handleNetworkError returns
                // true.
                if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), baseResponse))
                    ToastHelper.getInstance().showToast(getActivity(), baseResponse.getErrorMsg());
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse != null) {
                    // When handleError returns false the server message is toasted and the list
                    // stays as is; otherwise selection mode is closed, the parent's edit title is
                    // reset and the list is fetched again so the removed notes drop out.
                    if (!ErrorHandler.getInstance().handleError(getActivity(), baseResponse)) {
                        ToastHelper.getInstance().showToast(getActivity(), baseResponse.getErrorMsg());
                    } else {
                        exitSelectionMode();
                        ((MyFilesFragment) getParentFragment()).resetEditTitle();

                        loadRecentNotes();
                    }
                }

                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Handles the fetch started by loadRecentNotes. Both paths hide the progress overlay at the
     * end, even when the response is null or the fragment has no activity.
     */
    private ApiCallback<GetRecentNotesListResponse> recentNotesCallback = new ApiCallback<GetRecentNotesListResponse>() {

        @Override
        public void onFailure(GetRecentNotesListResponse getRecentNotesListResponse) {
            if (getRecentNotesListResponse != null && getActivity() != null
                    && ErrorHandler.getInstance().handleNetworkError(getActivity(), getRecentNotesListResponse))
                ToastHelper.getInstance().showToast(getActivity(), getRecentNotesListResponse.getErrorMsg());

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(GetRecentNotesListResponse getRecentNotesListResponse) {
            // Data is applied only with a response, an attached activity and handleError returning
            // true.
            if (getRecentNotesListResponse != null && getActivity() != null
                    && ErrorHandler.getInstance().handleError(getActivity(), getRecentNotesListResponse)) {

                if (getRecentNotesListResponse.getData() != null && !getRecentNotesListResponse.getData().isEmpty()) {
                    updateNotes(getRecentNotesListResponse);

                    // Non-empty result: the empty-state layout is hidden and its two animated
                    // images are cleared, then the create button is brought in after a delay.
                    noItemLayout.setVisibility(View.GONE);
                    addItemButton.setImageBitmap(null);
                    noItemImage.setImageBitmap(null);
                    showCreateButtonAnimated();
                } else {
                    // Empty result: a fresh list replaces the field and is given to the adapter,
                    // so later index lookups in the delete handler use this new empty list.
                    notes = new ArrayList<>();
                    adapter.setNotes(notes);
                    ((NavigationDrawerActivity) getActivity()).resetToolbarHeight();

                    // The empty-state images are loaded and the create button hidden only on the
                    // switch from hidden to shown, so repeated empty results do not reload them.
                    if (noItemLayout.getVisibility() == View.GONE) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        addItemButton.setImageResource(R.mipmap.ic_add_item);
                        noItemImage.setImageResource(R.mipmap.ic_animation_no_note);
                        rootView.findViewById(R.id.create_notebook).setVisibility(View.GONE);
                    }
                }
            }

            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Looks up and wires the views. It has to run before loadRecentNotes, since that sets
     * progressBar visible and its callback uses the adapter and empty-state views. The adapter
     * receives the notes field itself plus selectionListener, which links row selection to the
     * delete button.
     */
    private void initViews() {
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_recent_notes);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        ItemClickSupport.of(recyclerView).setOnItemClickListener(itemClickListener);
        adapter = new NoteAdapter(getActivity(), notes);
        adapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(adapter);
        deleteButton.setOnClickListener(deleteClickListener);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);

        // The create button and the empty-state add button both call the parent's
        // openCreateFolder.
        rootView.findViewById(R.id.create_notebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyFilesFragment) getParentFragment()).openCreateFolder();

            }
        });

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

                // On finger-up, passes true to animateToolbarVisibility for ScrollState.UP and
                // false for DOWN, unless scrollDrawerEnabled is false.
                if(!scrollDrawerEnabled) return;
                if (scrollState == ScrollState.UP) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                } else if (scrollState == ScrollState.DOWN) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }

            }

            @Override
            public void onDownMotionEvent() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false only when the list is at its top; there the
                // activity is passed false on each scroll state change and, below, on each scroll
                // step.
                if (!recyclerView.canScrollVertically(-1) && scrollDrawerEnabled) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1) && scrollDrawerEnabled) {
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
            public void onClick(View v) {
                ((MyFilesFragment) getParentFragment()).openCreateFolder();

            }
        });

    }

    /**
     * After 1000 ms, slides the create button in with slide_up_in, but only if it is GONE, which
     * the empty-state branch sets; a visible button is left alone. Any exception in the delayed
     * run is caught and ignored.
     */
    public void showCreateButtonAnimated() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rootView.findViewById(R.id.create_notebook).getVisibility() == View.GONE) {
                        rootView.findViewById(R.id.create_notebook).setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
                        rootView.findViewById(R.id.create_notebook).startAnimation(animation);

                    }
                } catch (Exception e) {
                }

            }
        }, 1000);

    }

    /**
     * Returns early before onCreateView has built the adapter. Turning the mode off also hides the
     * delete button and restores the create button, the same steps exitSelectionMode takes.
     */
    public void setSelectionMode(boolean active) {
        if (adapter == null) return;
        if (active)
            adapter.setSelectionMode(true);
        else {
            deleteButton.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.create_notebook).setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
        }

    }

    /**
     * Shows the progress overlay, which recentNotesCallback hides on either outcome.
     */
    protected void loadRecentNotes() {
        progressBar.setVisibility(View.VISIBLE);
        NotesApi.getInstance(getActivity()).getRecentNotes(recentNotesCallback);
    }

    /**
     * Flips the adapter's current mode; leaving it resets the buttons as setSelectionMode(false)
     * does.
     */
    public void toggleSelectionMode() {
        if (adapter == null) return;
        if (!adapter.isSelectionMode())
            adapter.setSelectionMode(true);
        else {
            deleteButton.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.create_notebook).setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
        }

    }

    /**
     * Called after a successful delete; like the other two mode methods it does nothing until the
     * adapter exists.
     */
    public void exitSelectionMode() {
        if (adapter == null) return;
        deleteButton.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.create_notebook).setVisibility(View.VISIBLE);
        adapter.setSelectionMode(false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code every editor launch in itemClickListener uses; other codes or a
        // non-OK result leave the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 31) {
            loadRecentNotes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container; the views must
        // exist before initViews and the first load run.
        rootView = inflater.inflate(R.layout.fragment_cloud_recent_notes, null);
        initViews();
        loadRecentNotes();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
