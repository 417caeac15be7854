/*
 * Shows a two-page pager of recent notes and notebooks, plus a search box whose matches open the
 * matching note editor or notebook list. initViews wires the search box, the pager and the custom
 * tab labels, and it keeps the two child fragments' drawer flags and selection modes in step with
 * the visible page. Editors and pickers are launched with request codes 28, 31 and 72, and
 * onActivityResult maps each code to a reload or a follow-up editor. A MessageEvent with request
 * code 78 on EventBus toggles the empty state; the fragment registers in onCreate and unregisters
 * in onDestroy.
 */
package com.drarovan.android.fragments.files;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNewActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.activities.notes.NotesListActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.list.adapter.NoteAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.views.AnimateEditText;
import com.drarovan.android.views.AnimateImageView;
import com.drarovan.android.views.SimpleViewAnimator;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFilesFragment extends BaseLoadFragment {

    //Views
    private View rootView;

    /**
     * View fields are assigned in initViews, so they stay null until onCreateView has inflated
     * rootView.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout searchLayout;
    private RecyclerView searchRecycler;
    private AnimateEditText searchEditText;
    private AnimateImageView searchButton;
    private AnimateImageView menuButton;
    private AnimateImageView editButton;
    private SimpleViewAnimator emptyLayout;

    //Fragments
    private RecentNotesFragment recentFragment;
    /**
     * Both child fragments are set in setupPager and used directly by the pager, menu and result
     * handlers; index 0 is recent and index 1 is notebooks.
     */
    private NotebookListFragment notebooksFragment;

    //Adapter
    private NoteAdapter noteAdapter;


    /**
     * Captured only when the edit action is first tapped, so it stays null until then;
     * resetEditTitle and onPageSelected check for null before touching it.
     */
    private MenuItem editMenuItem;

    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View view) {
            NoteBean selectedNote = noteAdapter.getNotes().get(position);
            // Regular notes pass IS_NEW_POST false and is_shared false so the editor edits rather
            // than creates; the whole note travels as Gson JSON.
            if (selectedNote.getNature().equals("regular")) {
                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("id", selectedNote.getParent());
                intent.putExtra("IS_NEW_POST", false);
                intent.putExtra("is_shared", false);
                intent.putExtra("note", new Gson().toJson(selectedNote));
                startActivityForResult(intent, 31);
            } else if (selectedNote.getNature().equals("todo")) {
                Intent intent = new Intent(getActivity(), CreateToDoListActivity.class);
                intent.putExtra("id", selectedNote.getParent());
                intent.putExtra("note", new Gson().toJson(selectedNote));
                startActivityForResult(intent, 31);
            } else if (selectedNote.getNature().equals("meeting")) {
                Intent intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
                intent.putExtra("id", selectedNote.getParent());
                intent.putExtra("note", new Gson().toJson(selectedNote));
                startActivityForResult(intent, 31);
            } else if (selectedNote.getNature().equals("custom") && selectedNote.getType().equals("notebook")) {
                // The search box may still hold focus, so the keyboard is hidden before the
                // notebook screen opens.
                KeyboardUtils.hideKeyboard(getActivity());
                String id = selectedNote.getId();
                String name = selectedNote.getTitle();
                Intent intent = new Intent(getActivity(), NotesListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("notebook_name", name);
                intent.putExtra("system_folder", false);
                startActivityForResult(intent, 28);
            }
        }
    };

    /**
     * Reuses any RecentNotesFragment or NotebookListFragment that the child fragment manager
     * already holds, for example after recreation, and creates only the missing ones. This keeps
     * one instance per page. Adding order fixes Recent at index 0 and Notebooks at index 1, which
     * every switch on getCurrentItem relies on.
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // Clearing first keeps a reference left from an earlier view from surviving when the
        // manager no longer holds that fragment.
        recentFragment = null;
        notebooksFragment = null;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof RecentNotesFragment) {
                recentFragment = (RecentNotesFragment) fragment;
            } else if (fragment instanceof NotebookListFragment) {
                notebooksFragment = (NotebookListFragment) fragment;
            }
        }
        if (recentFragment == null) {
            recentFragment = new RecentNotesFragment();
        }
        if (notebooksFragment == null) {
            notebooksFragment = new NotebookListFragment();
        }
        adapter.addFragment(recentFragment, "Recent");
        adapter.addFragment(notebooksFragment, "Notebooks");
        viewPager.setAdapter(adapter);
    }

    /**
     * Styles the host toolbar and status bar; the casts require the host activity to be a
     * NavigationDrawerActivity.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("Notes");
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.cloud_tool_bar_new);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    /**
     * Puts the edit label back to its idle text; it does nothing before the edit action has been
     * tapped.
     */
    public void resetEditTitle() {
        if (editMenuItem != null) {
            // The two trailing spaces belong to the label, and toggleEditMode compares against
            // this exact string, so both must change together.
            editMenuItem.setTitle("Edit  ");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_edit supplies the action_edit item that onOptionsItemSelected sends to
        // toggleEditMode.
        inflater.inflate(R.menu.menu_edit, menu);
    }

    /**
     * The item's title holds the mode: an exact "Edit  " enters selection mode and any other title
     * leaves it. Page 0 drives the recent fragment and every other page drives notebooks.
     */
    private void toggleEditMode(MenuItem item) {
        editMenuItem = item;
        if (item.getTitle().equals("Edit  ")) {
            item.setTitle("Done  ");
            switch (viewPager.getCurrentItem()) {
                case 0:
                    recentFragment.setSelectionMode(true);
                    break;
                default:
                    notebooksFragment.setSelectionMode(true);
                    break;
            }
        } else {
            item.setTitle("Edit  ");
            switch (viewPager.getCurrentItem()) {
                case 0:
                    recentFragment.setSelectionMode(false);
                    break;
                default:
                    notebooksFragment.setSelectionMode(false);
                    break;
            }
        }
    }

    /**
     * Needs rootView already inflated. The listeners that read viewPager run only on later user
     * events, after viewPager has been assigned further down.
     */
    private void initViews() {

        searchLayout = rootView.findViewById(R.id.ll_search_layout);
        searchRecycler = rootView.findViewById(R.id.recycler_search);
        // The adapter starts empty, and only the text filter below fills it.
        noteAdapter = new NoteAdapter(getActivity(), new ArrayList<>());
        searchRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchRecycler.setAdapter(noteAdapter);
        ItemClickSupport.of(searchRecycler).setOnItemClickListener(itemClickListener);
        menuButton = rootView.findViewById(R.id.iv_menu);
        menuButton.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
        menuButton.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
        // Shows the host toolbar again, then pops this fragment off the back stack.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NavigationDrawerActivity) getActivity()).showToolbar();
                getFragmentManager().popBackStack();
            }
        });
        editButton = rootView.findViewById(R.id.iv_edit);
        editButton.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in));
        editButton.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two pages act differently: recent toggles its selection mode, while
                // notebooks refreshes its selection.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        recentFragment.toggleSelectionMode();
                        break;
                    default:
                        notebooksFragment.refreshSelection();
                        break;
                }
            }
        });

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyLayout.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in));
        emptyLayout.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out));

        searchEditText = rootView.findViewById(R.id.edt_search);
        searchEditText.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in_keyboard));
        searchEditText.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));
        searchButton = rootView.findViewById(R.id.iv_search);
        // The hint appears 100 ms after the show animation ends and is cleared when search closes,
        // so it is not visible while the field slides.
        searchEditText.setAnimationFinishedListener(new AnimateEditText.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished(int visibility) {
                if (visibility == View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEditText.setHint(" Search Notes");
                        }
                    }, 100);
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit text's visibility is the open/closed state: GONE means the tap opens
                // search and swaps the icon to close.
                if (searchEditText.getVisibility() == View.GONE) {
                    searchButton.setImageResource(R.drawable.ic_close_thumbnail);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    KeyboardUtils.showKeyboard(getActivity());
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the text fires onTextChanged with length 0, which already clears
                    // results; the explicit clearNotes below also covers a field that was already
                    // empty.
                    searchEditText.setHint("");
                    searchEditText.setText("");
                    searchEditText.setVisibility(View.GONE);
                    searchButton.setImageResource(R.drawable.ic_search1);
                    KeyboardUtils.hideKeyboard(getActivity());
                    searchLayout.setVisibility(View.GONE);
                    noteAdapter.clearNotes();
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering starts at three characters, so typing "ab" clears the list and "abc"
                // runs the adapter's filter.
                if (charSequence.length() >= 3) {
                    noteAdapter.getFilter().filter(charSequence);
                } else {
                    noteAdapter.clearNotes();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        viewPager = rootView.findViewById(R.id.vp_my_files);
        // Only two pages exist, so a limit of 2 keeps both fragments alive and their methods are
        // safe to call from either page.
        viewPager.setOffscreenPageLimit(2);
        setupPager(viewPager);

        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Shrinks the sp size by the user's font scale so tab text keeps its size on screen. For
        // example, at fontScale 1.3, 18/1.3 ≈ 13.85 sp, which renders like 18 sp at scale 1.
        // Scales of 1 or below keep 18.
        float fontScale = getResources().getConfiguration().fontScale;
        float textSize = 18f;
        if (fontScale > 1f) textSize = textSize / fontScale;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Each tab gets a custom TextView so color and weight can be set per tab; tab 0
                // starts highlighted because the pager opens on it.
                TextView tv = new TextView(getActivity());
                tab.setCustomView(tv);
                tv.setTextColor(getResources().getColor(R.color.tab_unselected));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tv.setText(tab.getText());
                if (i == 0) {
                    tv.setTextColor(getResources().getColor(R.color.tab_selected));
                    tv.setTypeface(null, Typeface.BOLD);
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 0 is ViewPager idle, so the create button appears once a scroll settles on
                // the notebooks page, not mid-swipe.
                if (i == 0 && viewPager.getCurrentItem() == 1 && notebooksFragment != null) {
                    notebooksFragment.showCreateButton();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is reset to unselected first and only the new page is highlighted; the
                // edit label is also reset because switching pages ends selection mode.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView();
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(R.color.tab_unselected));
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                if (editMenuItem != null) {
                    editMenuItem.setTitle("Edit  ");
                }
                switch (position) {

                    case 0:

                        // Only the visible page's drawer flag is on, so the two fragments never
                        // handle the drawer at the same time.
                        recentFragment.scrollDrawerEnabled = true;
                        notebooksFragment.drawerEnabled = false;
                        TextView tabZeroTextView = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if (tabZeroTextView != null) {
                            tabZeroTextView.setTextColor(getResources().getColor(R.color.tab_selected));
                            tabZeroTextView.setTypeface(null, Typeface.BOLD);
                        }
                        // Coming back to recent ends any selection there.
                        recentFragment.exitSelectionMode();
                        break;

                    case 1:

                        recentFragment.scrollDrawerEnabled = false;
                        notebooksFragment.drawerEnabled = true;
                        TextView tabOneTextView = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if (tabOneTextView != null) {
                            tabOneTextView.setTextColor(getResources().getColor(R.color.tab_selected));
                            tabOneTextView.setTypeface(null, Typeface.BOLD);
                        }
                        // Going to notebooks clears its selection and shows its create button
                        // straight away.
                        notebooksFragment.resetSelection();
                        notebooksFragment.showCreateButton();
                        break;
                }
            }
        });
    }

    /**
     * Called from onEvent when code 78 carries "hide"; it also hides header_normal next to the
     * empty layout.
     */
    public void hideEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.GONE);
    }

    public void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
    }

    /**
     * The static fromNotebook is reset to false before launch. With system_folder true, the picker
     * returns under code 72 with a "position" that onActivityResult turns into a new note, to-do
     * list or meeting.
     */
    public void openCreateFolder() {
        Intent intent = new Intent(getActivity(), CreateNewActivity.class);
        CreateNewActivity.fromNotebook = false;
        intent.putExtra("system_folder", true);
        startActivityForResult(intent, 72);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. Code 28 reloads notebooks only if that page is
        // showing. Code 72 maps position 0, 1 or 2 to the matching creator; a missing extra
        // defaults to -1 and does nothing, and null data reloads notebooks. Code 31 reloads recent
        // notes only on page 0.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 28) {
                if (viewPager.getCurrentItem() == 1) {
                    notebooksFragment.clearNotebooks();
                }
            } else if (requestCode == 72) {
                if (data != null) {
                    switch (data.getIntExtra("position", -1)) {
                        case 0:
                            openNewNote();
                            break;
                        case 1:
                            openNewToDoList();
                            break;
                        case 2:
                            openNewMeeting();
                            break;
                    }
                } else {
                    // No choice came back: reload the notebooks
                    notebooksFragment.clearNotebooks();
                }
            } else if (requestCode == 31) {
                if (viewPager.getCurrentItem() == 0) {
                    recentFragment.loadRecentNotes();
                }
            }
        }
    }

    /**
     * Unlike edits, a new note passes no id or note JSON and sets IS_NEW_POST true; it returns
     * under code 31 so recent notes reload.
     */
    private void openNewNote() {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("IS_NEW_POST", true);
        intent.putExtra("is_shared", false);
        startActivityForResult(intent, 31);
    }

    private void openNewToDoList() {
        Intent intent = new Intent(getActivity(), CreateToDoListActivity.class);
        startActivityForResult(intent, 31);
    }

    private void openNewMeeting() {
        Intent intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
        startActivityForResult(intent, 31);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_edit is handled; returning false for other items lets other handlers act on
        // them.
        switch (item.getItemId()) {
            case R.id.action_edit:
                toggleEditMode(item);
                return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cloud_my_files, null);
        // initViews reads rootView, so it must run after the inflate above.
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, since EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Only code 78 is handled: the message "hide" hides the empty state and any other message
        // shows it.
        if (messageEvent.getRequestCode() == 78) {
            if (messageEvent.getMessage().equals("hide")) {
                hideEmptyState();
            } else {
                showEmptyState();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed fragment stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
