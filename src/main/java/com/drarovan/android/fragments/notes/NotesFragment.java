/*
 * Shows a paged list of notebooks in a RecyclerView and opens screens to create a notebook or list
 * a notebook's notes. Pages come from NotesApi in steps of pageSize. The first request starts in
 * onActivityCreated and later ones come from the scroll listener, where loading, hasMore and
 * awaitingPage hold back further requests and stop after a short page. Returning from either child
 * screen clears the list and reloads from offset 0. EventBus messages refresh the notes badge or
 * swap the list for a notifications placeholder, and a push argument opens one note directly while
 * AppState.pushHandled is false.
 */
package com.drarovan.android.fragments.notes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteBookActivity;
import com.drarovan.android.activities.notes.NotesListActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.AppState;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.list.adapter.FolderAdapter;
import com.drarovan.android.model.PushMetaData;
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
import com.drarovan.android.views.NotificationListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesFragment extends BaseLoadFragment {

    private TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the IME search action is consumed. Blank or whitespace-only text still closes
            // the keyboard but starts no search. Other actions return false so default handling
            // continues.
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(getActivity(), searchEditText);
                if(searchEditText.getText().toString().trim().length() > 0) {
                    // search notes
                    searching = true;
                    // With searching set, later scroll loads and returns from the notes list go to
                    // searchNotes instead of loadNotebooks.
                    searchNotes(searchEditText.getText().toString(), 0);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Each request code pairs a startActivityForResult call with its branch in onActivityResult.
     */
    private static final int CREATE_NOTEBOOK_REQUEST_CODE = 27;
    private static final int NOTES_LIST_REQUEST_CODE = 28;
    /**
     * A page shorter than this clears hasMore.
     */
    private final int pageSize = 10;

    /**
     * loading is set when a scroll request starts and cleared by the callback. hasMore goes false
     * after a short page. awaitingPage stays set from a request until the item count grows past
     * previousTotal.
     */
    private boolean loading, hasMore, awaitingPage;

    /**
     * A visibleThreshold of 1 starts the next page when the end is within one item. previousTotal
     * is the item count recorded when the last awaited page arrived.
     */
    private int previousTotal = 0, visibleThreshold = 1, firstVisibleItem, visibleItemCount, totalItemCount;
    private LinearLayoutManager layoutManager;

    private List<FolderDetail> notebooks;
    private FolderAdapter adapter;
    private EditText searchEditText;
    private RelativeLayout progressBar, searchLayout;
    private View newNotebookLayout;
    private RecyclerView recyclerView;
    private int navColor, navIcon;
    private boolean searching;
    private View rootView;
    private LinearLayout placeholderContainer;

    private View.OnClickListener newNotebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == newNotebookLayout) {
                Intent createNotebookIntent = new Intent(getActivity(), CreateNoteBookActivity.class);
                startActivityForResult(createNotebookIntent, CREATE_NOTEBOOK_REQUEST_CODE);
            }
        }
    };

    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int i, View view) {
            KeyboardUtils.hideKeyboard(getActivity());
            // Reads the id and name from the adapter's current list at the clicked position.
            String notebookId = ((FolderDetail) adapter.getFolders().get(i)).getId();
            String notebookName = ((FolderDetail) adapter.getFolders().get(i)).getName();
            Intent intent = new Intent(getActivity(), NotesListActivity.class);
            intent.putExtra("id", notebookId);
            intent.putExtra("notebook_name", notebookName);
            // The row at position 0 is opened with is_shared true, and every other row with false.
            intent.putExtra("is_shared", i == 0);
            startActivityForResult(intent, NOTES_LIST_REQUEST_CODE);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);

        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // Scroll events are ignored while a request is in flight or after the last page.
            if (!loading && hasMore) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // A growing item count marks the awaited page as arrived; for example, going from
                // 10 to 20 items records previousTotal 20.
                if (awaitingPage && totalItemCount > previousTotal) {
                    awaitingPage = false;
                    previousTotal = totalItemCount;
                }

                // Example: with 10 items, 6 on screen and the first visible at 3, 10 - 6 = 4 <= 3
                // + 1, so the next request goes out with offset 10, the current item count.
                if (!awaitingPage && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    loading = true;
                    if (!searching)
                        loadNotebooks(recyclerView.getAdapter().getItemCount());
                    else
                        searchNotes(searchEditText.getText().toString(), recyclerView.getAdapter().getItemCount());

                    // No further load starts until the item count grows or onFailure clears this
                    // flag.
                    awaitingPage = true;
                }
            }
        }
    };

    /**
     * page is passed straight to the API along with pageSize; callers supply 0 or the current item
     * count.
     */
    private void loadNotebooks(int page) {
        progressBar.setVisibility(View.VISIBLE);
        NotesApi.getInstance(getActivity()).getNotebook(pageSize, page,
                notebookCallback);
    }

    private void searchNotes(String text, int page) {}

    private ApiCallback<GetNotebookResponse> notebookCallback = new ApiCallback<GetNotebookResponse>() {
        @Override
        public void onSuccess(GetNotebookResponse response) {
            // Responses that arrive after detachment are ignored entirely, including hiding the
            // progress bar.
            if (getActivity() != null) {
                if (response != null) {

                    if (ErrorHandler.getInstance().handleError(getActivity(),
                            response)) {
                        loading = false;
                        // Example: a page of 7 items with pageSize 10 sets hasMore false, so the
                        // scroll listener stops requesting.
                        if (response.getData().getList().size() < pageSize)
                            hasMore = false;
                        // This page is appended to the adapter's folder list.
                        showNotebooks(response);
                    } else {
                        // For an error response, the server's message is shown as a toast.
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(GetNotebookResponse response) {
            if (getActivity() != null) {
                if (response != null) {
                    if (ErrorHandler.getInstance()
                            .handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
                // Clearing both flags lets the next scroll retry, and the item count it uses as
                // the offset is unchanged.
                loading = false;
                awaitingPage = false;
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        getActivity().getResources().getDisplayMetrics();
        // The adapter is built on notebooks, the same list that showNotebooks appends to.
        notebooks = new ArrayList<>();
        adapter = new FolderAdapter(getActivity(), notebooks);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.nav_search_layout);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        newNotebookLayout = rootView.findViewById(R.id.create_notebook);
        placeholderContainer = (LinearLayout) rootView.findViewById(R.id.ll_notes_notification);
    }

    /**
     * The page is appended to notebooks, the list the adapter holds; clearing notebooks later also
     * clears what the adapter shows.
     */
    private void showNotebooks(GetNotebookResponse response) {
        notebooks.addAll(response.getData().getList());
        adapter.setFolders(notebooks);
    }

    /**
     * Restores hasMore and the scroll counters so paging can run again from offset 0.
     */
    private void resetPaging() {
        hasMore = true;
        previousTotal = 0;
        visibleThreshold = 1;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
    }

    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.notes_tool_bar);
        ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.nav_label_notes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The first page is requested once the activity exists, starting at offset 0.
        resetPaging();
        loadNotebooks(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its code, first empties the list and resets paging. Only the two
        // known request codes reload, so any other code leaves the list empty.
        if(notebooks != null && !notebooks.isEmpty()) {
            notebooks.clear();
            adapter.getFolders().clear();
            adapter.notifyDataSetChanged();
            resetPaging();
        }
        if (requestCode == CREATE_NOTEBOOK_REQUEST_CODE) {
            searching = false;
            // Creating a notebook ends any search and reloads the full list.
            searchEditText.setText("");
            loadNotebooks(0);
        } else if (requestCode == NOTES_LIST_REQUEST_CODE){
            if (searching) {
                searchNotes(searchEditText.getText().toString(), 0);
            } else {
                loadNotebooks(0);
            }
        }
        searchEditText.clearFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids a second registration, which EventBus rejects with an exception;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen with no options items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notes, null);
        if(getActivity() instanceof NavigationDrawerActivity) {
            navColor = ((NavigationDrawerActivity) getActivity()).screenWidth;
            navIcon = ((NavigationDrawerActivity) getActivity()).screenHeight;
        }
        NavigationDrawerActivity drawerActivity = (NavigationDrawerActivity) getActivity();
        TextView notificationBadge = drawerActivity.getNotificationBadge();

        // A positive stored count is shown on the badge; zero or less hides the badge by making
        // its text transparent.
        int notificationCount = AppPreferences.getInstance(getActivity()).getInt(
                "notes_count");
        if (notificationCount > 0) {
            ((NavigationDrawerActivity) getActivity())
                    .setNotificationBadge(String.valueOf(notificationCount));
        } else {
            notificationBadge.setTextColor(Color.TRANSPARENT);
        }

        initViews(rootView);
        bindListeners();

        if (getArguments() != null) {
            if (!AppState.pushHandled) {
                // pushHandled is set before the note opens, so the push is acted on once even if
                // the view is created again with the same arguments.
                AppState.pushHandled = true;
                // The metaData parcelable supplies the notebook and note ids for the note screen.
                PushMetaData metaData = getArguments().getParcelable("metaData");
                Intent noteActivityIntent = new Intent(getActivity(),
                        CreateNoteActivity.class);
                noteActivityIntent.putExtra("id", metaData.getNotebookId());
                noteActivityIntent.putExtra("note_id", metaData.getNoteId());
                noteActivityIntent.putExtra("IS_NEW_POST", false);
                noteActivityIntent.putExtra("is_shared", true);
                startActivity(noteActivityIntent);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts the window back into pan mode and detaches the click and editor listeners set in
        // bindListeners.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        unbindListeners();
    }

    private void bindListeners() {
        ItemClickSupport.of(recyclerView).setOnItemClickListener(itemClickListener);
        newNotebookLayout.setOnClickListener(newNotebookClickListener);
        searchEditText.setOnEditorActionListener(searchActionListener);
    }

    private void unbindListeners() {
        // Failures while detaching are only logged.
        try {
            if(newNotebookLayout != null)
                newNotebookLayout.setOnClickListener(null);
            if(searchEditText != null)
                searchEditText.setOnEditorActionListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // Request code 59 re-reads the stored notes count and updates the badge the same way
        // onCreateView does.
        if (messageEvent.getRequestCode() == 59) {
            NavigationDrawerActivity drawerActivity = (NavigationDrawerActivity) getActivity();
            TextView notificationBadge = drawerActivity.getNotificationBadge();
            int notificationCount = AppPreferences.getInstance(getActivity()).getInt(
                    "notes_count");
            if (notificationCount > 0) {
                ((NavigationDrawerActivity) getActivity())
                        .setNotificationBadge(String.valueOf(notificationCount));
            } else {
                notificationBadge.setTextColor(Color.TRANSPARENT);
            }
        } else if(messageEvent.getRequestCode() == 58
                && messageEvent.getMessage().equalsIgnoreCase("notes")) {
            // Request code 58 with the message "notes" toggles between the notifications
            // placeholder and the list with its search bar. Each switch to the placeholder builds
            // a fresh NotificationListView view and replaces the previous one.
            if(placeholderContainer.getVisibility() == View.VISIBLE) {
                placeholderContainer.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                NotificationListView notificationPlaceholder = new NotificationListView();
                View notificationView = notificationPlaceholder.createView(getActivity(), this, "notes");
                placeholderContainer.removeAllViews();
                placeholderContainer.addView(notificationView);
                placeholderContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
            }
        }
    }
}
