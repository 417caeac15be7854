/*
 * Shows the user's notebooks in a scrolling list loaded from the notes API, and lets the user open
 * one, create new items, or select several and delete them. Loading runs from loadNotebooks
 * through notebookCallback to showNotebooks, which appends to the shared folders list that the
 * adapter draws. clearNotebooks empties that list first, so a reload does not duplicate rows. When
 * the adapter reports a selection, the create button gives way to a delete button whose tag holds
 * the selected positions; deleting reads that tag, calls the API, and on success removes the same
 * positions locally. onActivityResult decides from each finished child screen whether the list
 * reloads.
 */
package com.drarovan.android.fragments.files;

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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNewActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteBookActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.activities.notes.NotesListActivity;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.list.adapter.FolderAdapter;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotebookListFragment extends Fragment {
    private View rootView;
    /**
     * The same list object is handed to FolderAdapter, and adapter positions index straight into
     * it, so it must stay in the order the adapter shows.
     */
    private List<FolderDetail> folders = new ArrayList<FolderDetail>();
    private FolderAdapter notebookAdapter;
    private ObservableRecyclerView recyclerView;
    private RelativeLayout progressLayout;
    private LinearLayoutManager layoutManager;
    private Button deleteButton;
    private Button createButton;
    /**
     * Static, so every instance sees one value. resetSelection reloads the list when it is true,
     * and clearNotebooks sets it back to false.
     */
    public static boolean reloadPending = false;
    /**
     * When true, the scroll callbacks cast the host activity to NavigationDrawerActivity, so it
     * should only be true when hosted there.
     */
    public boolean drawerEnabled = false;

    /**
     * Counts the true flags and stores their indexes as the delete button's tag. For example,
     * [true, false, true] gives the label "2 Items" and the tag [0, 2]. A count of zero leaves the
     * old tag in place but hides the delete button.
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener = new SelectablePhotoAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Boolean> selection) {
            // One pass counts the selected rows for the label; a second pass below collects their
            // indexes in ascending order, which removeSelected relies on.
            int selectedCount = 0;
            for (int index = 0; index < selection.size(); index++) {
                if (selection.get(index)) {
                    selectedCount++;
                }
            }
            if (selectedCount == 0) {
                deleteButton.setVisibility(View.INVISIBLE);
                createButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.INVISIBLE);
                if (selectedCount > 1) {
                    deleteButton.setText(selectedCount + " Items");
                } else {
                    deleteButton.setText(selectedCount + " Item");
                }
                List<Integer> positions = new ArrayList();
                for (int index = 0; index < selection.size(); index++) {
                    if (selection.get(index))
                        positions.add(index);
                }
                deleteButton.setTag(positions);
            }
        }
    };

    /**
     * Turns each tagged position into the folder id at that index and sends the ids for deletion.
     * A missing tag or a stale position throws, is printed, and nothing is deleted.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                List<String> ids = new ArrayList<>();
                List<Integer> positions = (List<Integer>) deleteButton.getTag();
                for (int index = 0; index < positions.size(); index++) {
                    int position = positions.get(index);
                    ids.add(folders.get(position).getId());
                }
                deleteNotebooks(ids);
            } catch (Exception w) {
                w.printStackTrace();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no parameters from the
        // container. A new view tree is built each time the view is created.
        rootView = inflater.inflate(R.layout.fragment_notes, null);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        createButton = (Button) rootView.findViewById(R.id.create_notebook);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNew();

            }
        });
        // The adapter gets this fragment and the shared folders list; selection changes come back
        // through selectionListener.
        notebookAdapter = new FolderAdapter(getActivity(), folders, this);
        notebookAdapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(notebookAdapter);

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // An upward scroll state shows the toolbar and a downward one hides it; any other
                // state leaves it as it is.
                if (drawerEnabled) {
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
                // canScrollVertically(-1) is false once the list is at its top, so the toolbar is
                // hidden there.
                if (!recyclerView.canScrollVertically(-1) && drawerEnabled) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1) && drawerEnabled) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
                // Logs every vertical scroll delta at error level.
                Log.e("y", String.valueOf(dy));


            }
        });
        ItemClickSupport.of(recyclerView).setOnItemClickListener(itemClickListener);
    }

    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            KeyboardUtils.hideKeyboard(getActivity());
            // The click position indexes folders directly, so it assumes the list matches the
            // adapter.
            String notebookId = folders.get(position).getId();
            String notebookName = folders.get(position).getName();
            boolean systemFolder = folders.get(position).isSystemFolder();
            Intent intent = new Intent(getActivity(), NotesListActivity.class);
            intent.putExtra("id", notebookId);
            intent.putExtra("notebook_name", notebookName);
            intent.putExtra("system_folder", systemFolder);
            // Request code 28 makes onActivityResult reload the list on any result from the opened
            // notebook.
            startActivityForResult(intent, 28);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing before the load keeps a recreated view from showing the old rows with the new
        // ones appended after them.
        folders.clear();
        notebookAdapter.notifyDataSetChanged();
        loadNotebooks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("notebook", "backed:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK skips this block and reloads, whatever the request code.
        // For example, a cancelled create screen (code 31) still reloads.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 72 comes from openCreateNew. The chosen position 0, 1, 2 or 3 opens a
            // note, a to-do list, a meeting note or a new notebook. Any other value, or a null
            // intent, returns without reloading.
            if (requestCode == 72) {// chosen kind of note to create
                if (data != null) {
                    // A missing extra gives -1, which hits the default branch and returns without
                    // a reload.
                    int position = data.getIntExtra("position", -1);
                    switch (position) {
                        case 0:
                            openCreateNote();
                            return;
                        case 1:
                            openCreateToDoList();
                            return;
                        case 2:
                            openCreateMeetingNote();
                            return;
                        case 3:
                            // Notebook creation uses request code 31, so its RESULT_OK result
                            // reloads the list.
                            startActivityForResult(new Intent(getActivity(), CreateNoteBookActivity.class), 31);
                            return;
                        default:
                            return;
                    }

                }
            } else if (requestCode != 28 && requestCode != 31) { // neither a notebook nor a created note
                return;
            }
        }
        // every other outcome reloads the notebooks
        clearNotebooks();
    }

    /**
     * Shows a blocking progress dialog while the delete call runs. Each callback hides the dialog
     * and touches the UI only while the fragment still has an activity. Success with handleError
     * returning true removes the selected rows locally instead of reloading.
     */
    private void deleteNotebooks(List<String> ids) {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(), R.string.message_loading);
        NotesApi.getInstance(getActivity()).deleteNotebooks(ids, new ApiCallback<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (getActivity() != null) {
                    if (baseResponse != null) {
                        // On failure, the server's error message is shown only when
                        // handleNetworkError returns true.
                        if (ErrorHandler.getInstance().handleNetworkError(getActivity(), baseResponse)) {
                            ToastHelper.getInstance().showToast(getActivity(), baseResponse.getErrorMsg());
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (getActivity() != null) {
                    if (baseResponse != null) {
                        if (ErrorHandler.getInstance().handleError(getActivity(), baseResponse)) {
                            ToastHelper.getInstance().showMessage(getActivity(), "Notebook deleted successfully");
                            removeSelected();
                        } else {
                            ToastHelper.getInstance().showToast(getActivity(), baseResponse.getErrorMsg());
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }
        });

    }

    /**
     * This creation screen and the two that follow all use request code 31, so an OK result
     * reloads the list.
     */
    private void openCreateToDoList() {
        Intent intent = new Intent(getActivity(), CreateToDoListActivity.class);
        startActivityForResult(intent, 31);
    }

    private void openCreateMeetingNote() {
        Intent intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
        startActivityForResult(intent, 31);
    }

    private void openCreateNote() {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        // Marks the note as a new post that is not shared.
        intent.putExtra("IS_NEW_POST", true);
        intent.putExtra("is_shared", false);
        startActivityForResult(intent, 31);

    }

    /**
     * Removes the positions stored in the delete button's tag, so that tag must not change between
     * the click and the server's reply. For example, a tag of [1, 3] removes index 1 and then
     * index 3 - 1 = 2.
     */
    private void removeSelected() {
        List<Integer> positions = (List<Integer>) deleteButton.getTag();
        // positions are ascending, so each earlier removal shifts the next one down by one
        for (int index = 0; index < positions.size(); index++) {
            int position = positions.get(index);
            folders.remove(position - index);
        }
        notebookAdapter.setFolders(folders);
        notebookAdapter.notifyDataSetChanged();
        // Leaves selection mode, then tells the parent to reset its edit title. The cast requires
        // the parent fragment to be a MyFilesFragment.
        resetSelection();
        ((MyFilesFragment) getParentFragment()).resetEditTitle();
    }

    /**
     * Brings the create button back after 1000 ms, but only if it is GONE; the INVISIBLE state
     * used elsewhere is left alone. new Handler() binds to the calling thread's looper, so this
     * must be called from a looper thread such as the main thread.
     */
    public void showCreateButton() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exceptions are swallowed, so a fragment detached during the delay, where
                // getActivity returns null, does not crash.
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
     * Shows the progress overlay and asks for notebooks with both filter arguments null. The
     * result arrives in notebookCallback.
     */
    private void loadNotebooks() {
        progressLayout.setVisibility(View.VISIBLE);
        NotesApi.getInstance(getActivity()).getNotebook(null, null, notebookCallback);
    }

    /**
     * Shared by every load. Both paths hide the progress overlay only while the fragment is
     * attached, and a null response shows no message.
     */
    private ApiCallback<GetNotebookResponse> notebookCallback = new ApiCallback<GetNotebookResponse>() {
        @Override
        public void onSuccess(GetNotebookResponse getNotebookResponse) {
            if (getActivity() != null) {
                if (getNotebookResponse != null) {
                    // handleError returning true counts as success and shows the data; otherwise
                    // the server's message is shown as a toast.
                    if (ErrorHandler.getInstance().handleError(getActivity(), getNotebookResponse)) {
                        showNotebooks(getNotebookResponse);
                    } else {
                        ToastHelper.getInstance().showToast(getActivity(), getNotebookResponse.getErrorMsg());
                    }
                }
                progressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(GetNotebookResponse getNotebookResponse) {
            if (getActivity() != null) {
                if (getNotebookResponse != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(getActivity(), getNotebookResponse)) {
                        ToastHelper.getInstance().showToast(getActivity(), getNotebookResponse.getErrorMsg());
                    }
                }
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Subscribe
    public void onEvent(MessageEvent event) {

    }

    /**
     * Appends rather than replaces, so callers clear folders first. Null data or an empty list
     * only shows the empty-state text and leaves any current rows in place.
     */
    private void showNotebooks(GetNotebookResponse getNotebookResponse) {
        if (getNotebookResponse.getData() == null || getNotebookResponse.getData().getList().isEmpty()) {
            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
        } else {
            folders.addAll(getNotebookResponse.getData().getList());
            notebookAdapter.setFolders(folders);
            notebookAdapter.notifyDataSetChanged();
            rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
        }
    }

    /**
     * Turning selection on only changes the adapter, and the buttons switch once selectionListener
     * reports a count. Turning it off restores the create button directly.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (notebookAdapter != null) {
            if (selectionMode) {
                notebookAdapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                createButton.setVisibility(View.VISIBLE);
                notebookAdapter.setSelectionMode(false);

            }
        }
    }

    /**
     * Sets the static openedFromNotebook flag before starting the screen. Request code 72 returns
     * the chosen kind through the "position" extra.
     */
    public void openCreateNew() {
        Intent intent = new Intent(getActivity(), CreateNewActivity.class);
        CreateNewActivity.openedFromNotebook = true;
        intent.putExtra("system_folder", false);
        startActivityForResult(intent, 72);
    }

    /**
     * Toggles selection mode, restoring the buttons when leaving it. Nothing happens before the
     * view is created.
     */
    public void refreshSelection() {
        if (notebookAdapter != null) {
            if (!notebookAdapter.isSelectionMode()) {
                notebookAdapter.setSelectionMode(true);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
                createButton.setVisibility(View.VISIBLE);
                notebookAdapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Always leaves selection mode, and also reloads when reloadPending was set.
     */
    public void resetSelection() {
        if (notebookAdapter != null) {
            deleteButton.setVisibility(View.INVISIBLE);
            createButton.setVisibility(View.VISIBLE);
            notebookAdapter.setSelectionMode(false);
            if (reloadPending) {
                clearNotebooks();
            }
        }
    }

    /**
     * Rows are cleared and the adapter notified at once, while the load finishes later.
     * reloadPending is cleared right away, not when the load returns.
     */
    public void clearNotebooks() {
        folders.clear();
        notebookAdapter.notifyDataSetChanged();
        loadNotebooks();
        reloadPending = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Sets the host window's soft keyboard mode to pan as this view is torn down.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
