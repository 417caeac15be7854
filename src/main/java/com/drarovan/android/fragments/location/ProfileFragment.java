/*
 * Shows a user's profile page: a header with photos, name, online status and position, then four
 * tabbed sections (About, Social Feed, Contacts, Activities) filled from several API calls.
 * onCreateView reads the arguments, wires the views in setupViews, and starts either loadProfile
 * for a given user id or loadConfigs for the stored user. profileCallback keeps the response,
 * binds the header and the About section, and then refreshAll starts the remaining loads. Every
 * load callback bumps loadedCount and calls showContentIfReady. Once the expected count is
 * reached, that method reveals only the tabs that received content and applies the
 * connection-status gate. Edits to address, education, experience and photos arrive through
 * onActivityResult or EventBus request codes, are saved through UserProfileApi, and are rebound
 * from the profile the server returns.
 */
package com.drarovan.android.fragments.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.activities.profile.ManageEducationWorkActivity;
import com.drarovan.android.adapters.CallHistoryAdapter;
import com.drarovan.android.adapters.ConnectionListAdapter;
import com.drarovan.android.cloud.adapter.CloudFileAdapter;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.list.adapter.NoteAdapter;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.connection.ConnectionDetailFragment2;
import com.drarovan.android.fragments.instant.InstantOptionsDialog;
import com.drarovan.android.fragments.profilesetup.AddressReceiverFragment;
import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.GetCallHistoryResponse;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.model.apiresponse.notes.GetSharedNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.profile.Education;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.settings.Preferences;
import com.drarovan.android.model.apiresponse.social.Comment;
import com.drarovan.android.model.apiresponse.social.GetFeedsResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.DateUtils2;
import com.drarovan.android.utilities.FontApplier;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.EducationView;
import com.drarovan.android.views.ExpandableHeightGridView;
import com.drarovan.android.views.ExperienceRowView;
import com.drarovan.android.views.NonScrollListView;
import com.drarovan.android.views.SimpleViewAnimator;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment to show connection details
 */
public class ProfileFragment extends BaseLoadFragment {
    /**
     * showContentIfReady makes this visible with a slide-up animation, and hides it again when the
     * profile belongs to a pending or not yet accepted connection.
     */
    private ImageView menuButton;
    private ImageView backButton;
    /**
     * Made visible by showContentIfReady only for an activated profile whose status is neither
     * PENDING nor ACCEPTED. bindProfileViews also reads its visibility when deciding whether to
     * show the private notice.
     */
    private TextView connectButton;
    /**
     * Made visible for a PENDING status, and after either invite callback succeeds.
     */
    private TextView pendingText;
    /**
     * Drives the collapsed header through the scroll listener added in setupViews. Event 85 and
     * scrollToTop move it programmatically.
     */
    private ObservableScrollView scrollView;
    /**
     * Collapsed header that appears once the page has scrolled past 340 dp and disappears below
     * that.
     */
    private SimpleViewAnimator shrunkHeaderAnimator;
    private LinearLayout educationContainer;
    private LinearLayout educationLayout;
    private LinearLayout experienceContainer;
    private LinearLayout experienceParentLayout;
    private ImageView mapView;
    ExpandableHeightGridView photoGrid;
    TextView viewAllButton;

    private ListView connectionList;
    /**
     * Holds the call history rows; its adapter is created in loadCallHistory and later switched to
     * expanded mode by the View all button.
     */
    NonScrollListView callHistoryList;
    CallHistoryAdapter callHistoryAdapter;
    /**
     * Replaced by the list from a non-empty call history response; its size decides whether View
     * all appears.
     */
    List<ChatMessageThread> callHistory = new ArrayList<>();

    RecyclerView fileList;
    /**
     * Backs the shared photo grid. The grid's click handler rebuilds its URL list from this field,
     * and loadSharedPhotos checks it to hide the section header.
     */
    ArrayList<FileInFolder> photoList = new ArrayList<>();
    /**
     * Like photoList, these keep their previous contents when a later response is empty, and their
     * section headers are hidden while they are empty.
     */
    ArrayList<FileInFolder> sharedFileList = new ArrayList<>();
    ArrayList<NoteBean> sharedNoteList = new ArrayList<>();

    /**
     * Its click listener reads notes back through notesAdapter, so the adapter must be set before
     * any row can be tapped.
     */
    RecyclerView noteList;
    private NoteAdapter notesAdapter;

    private RecyclerView feedRecycler;
    private SocialFeedAdapter feedAdapter;
    private LinearLayoutManager feedLayoutManager;

    /**
     * The last profile that was bound. Every save sends data taken from it, so onActivityResult
     * and event 74 change it in place before the request goes out.
     */
    private MyProfileResponse profileResponse;
    /**
     * Assigned only on a successful connection load; connectionItemClickListener reads rows from
     * it by the clicked position.
     */
    private GetConnectionListResponse connectionResponse;

    private ProfileStatusReceiver statusReceiver;

    private View rootView;
    private boolean fromSocial;
    private boolean fromGlobalSearch;
    /**
     * Value of other_user_id from the arguments, or null. The feed falls back to the stored user's
     * id through resolveUserId when this is null or empty.
     */
    String userId;
    /**
     * Stays true only when other_user_id is present and differs from the id stored in
     * AppPreferences; loadArguments sets it false in every other case. While true, the edit and
     * add controls are hidden, iv_more is shown and six loads are counted. While false, only two
     * loads are counted.
     */
    private boolean isOwnProfile = true;

    /**
     * Number of load callbacks showContentIfReady waits for: six while isOwnProfile is true (feed,
     * connections, call history, photos, files, notes) and two while it is false (feed and
     * connection list). Adding or removing a load in refreshAll must change these numbers, or the
     * page either stays on its waiting view or reveals too early.
     */
    private int expectedLoadCount = 6;
    /**
     * Incremented once by each success and each failure of every counted load, so a failed call
     * still lets the page reveal.
     */
    private int loadedCount = 0;
    /**
     * Set while binding. showContentIfReady shows a tab for each true flag and opens the first one
     * in About, Social, Contacts, Activities order.
     */
    private boolean hasAboutContent = false;
    private boolean hasSocialContent = false;
    private boolean hasContactContent = false;
    private boolean hasActivityContent = false;

    /**
     * Index 0 holds the current main or cover image when there is one, followed by the album URLs.
     * onProfileLoaded clears both lists because bindProfileViews appends to them on every bind.
     */
    private ArrayList<String> profilePhotoUrls = new ArrayList<>();
    private ArrayList<String> coverPhotoUrls = new ArrayList<>();
    /**
     * 1 after Add New Picture is picked for the main photo, 2 after it is picked for the cover,
     * and -1 when no upload is waiting. loadPendingPhoto reads it and resets it when event 97
     * arrives.
     */
    private int pendingPhotoAction = -1;


    /**
     * Wraps each shared file in a CloudFile for CloudFileAdapter, keeping their order; an empty
     * input gives an empty list.
     */
    private List<CloudFile> toCloudFiles(List<FileInFolder> filesInFolder) {
        List<CloudFile> list = new ArrayList<>();
        for (FileInFolder fileInFolder : filesInFolder) {
            CloudFile cloudFile = new CloudFile(fileInFolder);
            list.add(cloudFile);
        }
        return list;
    }


    /**
     * Resets all four tab labels to the regular font, grey text and a hidden divider, then gives
     * the matching tab the medium font, dark text and a visible divider. An id that matches no tab
     * leaves all four reset. Each call loads the typefaces from assets again.
     */
    private void highlightTab(int selectedTabId) {
        ((TextView) rootView.findViewById(R.id.tv_about)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        ((TextView) rootView.findViewById(R.id.tv_about)).setTextColor(Color.parseColor("#FF8F9CA8"));
        rootView.findViewById(R.id.divider_about).setVisibility(View.INVISIBLE);

        ((TextView) rootView.findViewById(R.id.tv_social)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        ((TextView) rootView.findViewById(R.id.tv_social)).setTextColor(Color.parseColor("#FF8F9CA8"));
        rootView.findViewById(R.id.divider_social).setVisibility(View.INVISIBLE);

        ((TextView) rootView.findViewById(R.id.tv_contact)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        ((TextView) rootView.findViewById(R.id.tv_contact)).setTextColor(Color.parseColor("#FF8F9CA8"));
        rootView.findViewById(R.id.divider_contact).setVisibility(View.INVISIBLE);

        ((TextView) rootView.findViewById(R.id.tv_activity)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        ((TextView) rootView.findViewById(R.id.tv_activity)).setTextColor(Color.parseColor("#FF8F9CA8"));
        rootView.findViewById(R.id.divider_activity).setVisibility(View.INVISIBLE);

        if (selectedTabId == R.id.tab_about) {
            ((TextView) rootView.findViewById(R.id.tv_about)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            ((TextView) rootView.findViewById(R.id.tv_about)).setTextColor(Color.parseColor("#FF444E57"));
            rootView.findViewById(R.id.divider_about).setVisibility(View.VISIBLE);
        } else if (selectedTabId == R.id.tab_social) {
            ((TextView) rootView.findViewById(R.id.tv_social)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            ((TextView) rootView.findViewById(R.id.tv_social)).setTextColor(Color.parseColor("#FF444E57"));
            rootView.findViewById(R.id.divider_social).setVisibility(View.VISIBLE);
        } else if (selectedTabId == R.id.tab_contact) {
            ((TextView) rootView.findViewById(R.id.tv_contact)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            ((TextView) rootView.findViewById(R.id.tv_contact)).setTextColor(Color.parseColor("#FF444E57"));
            rootView.findViewById(R.id.divider_contact).setVisibility(View.VISIBLE);
        } else if (selectedTabId == R.id.tab_activity) {
            ((TextView) rootView.findViewById(R.id.tv_activity)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            ((TextView) rootView.findViewById(R.id.tv_activity)).setTextColor(Color.parseColor("#FF444E57"));
            rootView.findViewById(R.id.divider_activity).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the connection list only when the response has at least one connection, which also
     * marks the Contacts tab as having content. An empty list leaves any earlier adapter in place.
     */
    private void showConnections(GetConnectionListResponse response) {

        connectionList = (ListView) rootView.findViewById(R.id.listchatcontact);

        if (response.getData().getMyConnections() != null && response.getData().getMyConnections().size() > 0) {
            hasContactContent = true;
            connectionList.setAdapter(new ConnectionListAdapter(getActivity(), response));
            FontApplier.apply(connectionList);
            connectionList.setOnItemClickListener(connectionItemClickListener);
        }

    }

    /**
     * Shared success path for the first load and for every save. Clearing the URL lists first
     * stops bindProfileViews, which only appends to them, from repeating entries on a rebind.
     */
    private void onProfileLoaded(MyProfileResponse myProfile) {
        profileResponse = myProfile;
        profilePhotoUrls.clear();
        coverPhotoUrls.clear();

        bindProfileViews();
    }

    /**
     * With nested scrolling off, the outer scroll view moves the feed together with the rest of
     * the page. The layout manager and adapter are set only for a non-empty feed, and feedAdapter
     * is created nowhere else.
     */
    private void showFeed(GetFeedsResponse feedsResponse) {
        feedRecycler = (RecyclerView) rootView.findViewById(R.id.recyler_feed);
        feedRecycler.setNestedScrollingEnabled(false);

        if (feedsResponse != null && feedsResponse.getData() != null && !feedsResponse.getData().isEmpty()) {
            hasSocialContent = true;
            feedLayoutManager = new LinearLayoutManager(getActivity());
            feedRecycler.setLayoutManager(feedLayoutManager);
            feedRecycler.setItemAnimator(new DefaultItemAnimator());
            feedAdapter = new SocialFeedAdapter(getActivity(), feedsResponse.getData(), this);
            feedRecycler.setAdapter(feedAdapter);
        }
    }

    /**
     * The click handlers for iv_more and the menu capture the userId parameter, not the field;
     * loadArguments passes either the other user's id or null. This must run before loadProfile or
     * loadConfigs, because the load callbacks use views that are looked up here.
     */
    private void setupViews(final String userId) {
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);
        shrunkHeaderAnimator = (SimpleViewAnimator) rootView.findViewById(R.id.ll_shrunk_header);
        shrunkHeaderAnimator.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in));
        shrunkHeaderAnimator.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out));

        // Adds the scroll listener on a later pass of the UI message queue rather than during
        // onCreateView.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The listener can fire after the fragment has lost its activity, and
                        // dpToPixels needs one, so in that state it does nothing.
                        if (getActivity() != null) {

                            // Event 85 sets scrollSkip just before its programmatic scroll. The
                            // first scroll change after that is ignored, so the header stays
                            // hidden as event 85 left it.
                            if (scrollSkip) {
                                scrollSkip = false;
                            } else {

                                int y = scrollView.getScrollY();
                                Log.e("scrollY", String.valueOf(y));
                                // At a density where 340 dp converts to 680 px, a scrollY of 700
                                // shows the collapsed header and 600 hides it.
                                if (y > AppUtils.dpToPixels(getActivity(), 340)) {
                                    shrunkHeaderAnimator.setVisibility(View.VISIBLE);
                                } else {
                                    shrunkHeaderAnimator.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }
        });


        // Adds an over-scroll bounce to the horizontally scrolling tab strip.
        HorizontalScrollView hsv = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(hsv);

        menuButton = (ImageView) rootView.findViewById(R.id.iv_menu);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        connectButton = (TextView) rootView.findViewById(R.id.tv_connect);
        pendingText = (TextView) rootView.findViewById(R.id.tv_pending);

        // Both iv_back1 and the back button open the navigation drawer. The cast requires the host
        // activity to be a NavigationDrawerActivity, as do the other casts in this class.
        rootView.findViewById(R.id.iv_back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerActivity) getActivity()).openDrawer();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerActivity) getActivity()).openDrawer();
            }
        });


        // iv_more is offered only while isOwnProfile is true.
        if (isOwnProfile) {
            rootView.findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_more).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null parameter means the fragment was set up for the stored user, so the
                // stored id is sent with request type 2. Otherwise the given id is sent with type
                // 1. The profile that is currently held is passed along.
                String userIdString = userId;
                int requestType = 1;
                if (userIdString == null) {
                    userIdString = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
                    requestType = 2;
                } else {
                    requestType = 1;
                }

                ConnectionDetailFragment2 profileFragment = ConnectionDetailFragment2.newInstance(
                        userIdString,
                        "",
                        requestType,
                        profileResponse
                );
                ((NavigationDrawerActivity) getActivity()).swapFragments(profileFragment, ProfileFragment.this);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 with the parameter id while isOwnProfile is true, and type 2 with the
                // stored id otherwise. This is the same pairing as iv_more's handler, since
                // isOwnProfile is true exactly when setupViews received a non-null id.
                int requestType = 1;
                if (isOwnProfile) {
                    requestType = 1;
                } else {
                    requestType = 2;
                }

                ConnectionDetailFragment2 profileFragment = ConnectionDetailFragment2.newInstance(
                        isOwnProfile ? userId : AppPreferences.getInstance(getActivity()).getUserProfile().getUserId(),
                        "",
                        requestType,
                        profileResponse
                );
                ((NavigationDrawerActivity) getActivity()).swapFragments(profileFragment, ProfileFragment.this);
            }
        });


        // These lists sit inside the page's scroll view; nested scrolling is off so they scroll
        // with the page instead of separately.
        callHistoryList = (NonScrollListView) rootView.findViewById(R.id.recycler_call_history);
        fileList = (RecyclerView) rootView.findViewById(R.id.recycler_file);
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        fileList.setNestedScrollingEnabled(false);

        noteList = (RecyclerView) rootView.findViewById(R.id.recycler_note);
        noteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        noteList.setNestedScrollingEnabled(false);

        // Three fixed columns with 2 px spacing in both directions.
        photoGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.grid_photo);
        photoGrid.setNumColumns(3);
        photoGrid.setColumnWidth(GridView.AUTO_FIT);
        photoGrid.setHorizontalSpacing(2);
        photoGrid.setVerticalSpacing(2);
        photoGrid.setExpanded(true);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the pager list from photoList at click time, skipping files whose link is
                // null or empty, and passes the clicked grid position as the starting index.
                ArrayList<String> photos = new ArrayList<>();
                for (FileInFolder file : photoList) {
                    if (file.getLink() != null && !file.getLink().equals("")) {
                        photos.add(file.getLink());
                    }
                }

                ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("selected_photo_position", position);
                bundle.putStringArrayList("photos_list", photos);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "");
            }
        });

        viewAllButton = (TextView) rootView.findViewById(R.id.tv_view_all);
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadCallHistory makes this button visible only after it has set
                // callHistoryAdapter, and only for more than two calls.
                callHistoryAdapter.setExpanded(true);
                viewAllButton.setVisibility(View.GONE);
            }
        });

        // Each tab pairs with one content layout: about with layout_about, social with
        // layout_social, contact with layout_contacts, activity with layout_activity.
        rootView.findViewById(R.id.tab_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.tab_about);
                showLayout(R.id.layout_about);
            }
        });
        rootView.findViewById(R.id.tab_social).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.tab_social);
                showLayout(R.id.layout_social);
            }
        });
        rootView.findViewById(R.id.tab_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.tab_contact);
                showLayout(R.id.layout_contacts);
            }
        });
        rootView.findViewById(R.id.tab_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(R.id.tab_activity);
                showLayout(R.id.layout_activity);
            }
        });

        initTabs();
    }

    // Size each tab to its title width plus padding
    private void initTabs() {
        String[] tabTitles = new String[]{
                "About", "Social Feed", "Contacts", "Activities"
        };
        int[] tabIds = new int[]{
                R.id.tab_about, R.id.tab_social, R.id.tab_contact, R.id.tab_activity
        };
        // Each tab becomes its title's measured width plus 30 dp. For example, if "About" measures
        // 90 px and 30 dp is 60 px, the About tab is 150 px wide.
        int padding = AppUtils.dpToPixels(getActivity(), 30);

        int[] titleWidth = new int[]{0, 0, 0, 0};
        // All four titles are measured with tv_about's paint, which still has its layout typeface
        // at this point because highlightTab has not yet run during setup.
        TextView tv = (TextView) rootView.findViewById(R.id.tv_about);
        Rect bounds = new Rect();
        Paint textPaint = tv.getPaint();

        for (int i = 0; i < 4; i++) {
            textPaint.getTextBounds(tabTitles[i], 0, tabTitles[i].length(), bounds);
            titleWidth[i] = bounds.width();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(tabIds[i]).getLayoutParams();
            layoutParams.width = titleWidth[i] + padding;
            rootView.findViewById(tabIds[i]).setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the four content layouts, then shows the one with the given id. The id must be one of
     * them or exist in rootView.
     */
    private void showLayout(int id) {
        rootView.findViewById(R.id.layout_about).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_social).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_contacts).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_activity).setVisibility(View.GONE);

        rootView.findViewById(id).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the About section from profile: the address block with its static map and local time,
     * followed by the education and experience rows. It is called from bindProfileViews and from
     * event 91. It sets hasAboutContent when any of the three groups has data, which affects tabs
     * only when showContentIfReady runs afterwards.
     */
    private void populateProfile(final MyProfileResponse profile) {
        experienceParentLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_experience_parents);
        educationLayout = (LinearLayout) rootView.findViewById(R.id.ll_education);
        educationContainer = (LinearLayout) rootView.findViewById(R.id.ll_education_container);
        experienceContainer = (LinearLayout) rootView.findViewById(R.id.ll_experience_container);
        mapView = (ImageView) rootView.findViewById(R.id.iv_map);

        // While isOwnProfile is true, the four edit and add controls are hidden; the listeners
        // below are still attached to them.
        if (isOwnProfile) {
            rootView.findViewById(R.id.tv_edit_location).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_add_location).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_add_education).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_add_experience).setVisibility(View.GONE);
        }

        // Edit Address
        rootView.findViewById(R.id.tv_edit_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current address object is serialised with Gson and handed to
                // LocationFragment. Gson writes a null address as the text null.
                if (profile != null) {
                    Gson gson = new Gson();
                    Fragment fragment = LocationFragment.newInstance(gson.toJson(profile.getData().getAddress()));
                    ((NavigationDrawerActivity) getActivity()).swapFragments(fragment, ProfileFragment.this);
                }
            }
        });

        rootView.findViewById(R.id.tv_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Fragment fragment = LocationFragment.newInstance(gson.toJson(profile.getData().getAddress()));
                ((NavigationDrawerActivity) getActivity()).swapFragments(fragment, ProfileFragment.this);
            }
        });

        // Add Education
        rootView.findViewById(R.id.tv_add_education).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile != null) {
                    // At most three educations are allowed: with three or more already present,
                    // only a toast appears. Otherwise the editor opens in add mode, and its result
                    // comes back to onActivityResult with request code 1.
                    if (profile.getData().getEducations() != null && profile.getData().getEducations().size() >= 3) {
                        ToastHelper.getInstance().showToast(getActivity(), "You can add 3 Educations at maxium");
                    } else {

                        Intent intent = new Intent(getActivity(), ManageEducationWorkActivity.class);
                        intent.putExtra("key_manage_mode", "add");
                        intent.putExtra("key_manage_type", "education");
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        // Add Work
        rootView.findViewById(R.id.tv_add_experience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No count limit applies to work entries. They use the same request code 1 and are
                // told apart in onActivityResult by key_manage_type.
                if (profile != null) {
                    Intent intent = new Intent(getActivity(), ManageEducationWorkActivity.class);
                    intent.putExtra("key_manage_mode", "add");
                    intent.putExtra("key_manage_type", "work");
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Address
        LinearLayout locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
        TextView tvAddLocation = (TextView) rootView.findViewById(R.id.tv_add_location);
        // The block is shown whenever a current address object exists, even if all of its text
        // fields are empty.
        if (profile.getData().getAddress() != null && profile.getData().getAddress().getCurrent() != null) {
            hasAboutContent = true;
            // show Location group
            locationLayout.setVisibility(View.VISIBLE);
            TextView locationTextView = (TextView) rootView.findViewById(R.id.tv_location);
            TextView timeTextView = (TextView) rootView.findViewById(R.id.tv_time);
            // addressText joins city, state and country with a comma and space, skipping parts
            // that are null or empty. With city Lyon, no state and country France, it becomes
            // "Lyon, France".
            String addressText = "";

            if (profile.getData().getAddress().getCurrent().getCity() != null && profile.getData().getAddress().getCurrent().getCity().length() > 0) {
                addressText = profile.getData().getAddress().getCurrent().getCity();
            }

            if (profile.getData().getAddress().getCurrent().getState() != null && profile.getData().getAddress().getCurrent().getState().length() > 0) {
                addressText += ", " + profile.getData().getAddress().getCurrent().getState();
            }

            if (profile.getData().getAddress().getCurrent().getCountry() != null && profile.getData().getAddress().getCurrent().getCountry().length() > 0) {
                addressText += ", " + profile.getData().getAddress().getCurrent().getCountry();
            }

            // When no part has text, the label, map and divider are hidden, but the location group
            // stays visible for the time row.
            if (addressText.equals("")) {
                locationTextView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                rootView.findViewById(R.id.divider_location).setVisibility(View.GONE);
            } else {
                locationTextView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.divider_location).setVisibility(View.VISIBLE);

                locationTextView.setText(addressText);
                // load address map
                String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?&markers=size:mid|color:red|%s&zoom=13&size=%sx%s" +
                        "&key=YOUR_GOOGLE_MAPS_API_KEY";

                int imageWidth, imageHeight;

                // The map is requested at 783 by 414 px. The address text goes into the markers
                // parameter of the Google Static Maps URL exactly as built.
                imageWidth = 783;
                imageHeight = 414;

                String mapUrl = String.format(staticMapUrl, addressText, String.valueOf(imageWidth), String.valueOf(imageHeight));
                ImageLoader.getInstance().loadUrlWithSize(getActivity(),
                        mapUrl,
                        R.drawable.placeholder_icon, R.drawable.placeholder_icon, mapView);
            }

            // The local time line appears only when the address has a zone; DateUtils2 gives the
            // current time for that zone.
            if (profile.getData().getAddress().getCurrent().getZone() != null) {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(DateUtils2.getCurrentTime(profile.getData().getAddress().getCurrent().getZone()));
            } else {
                timeTextView.setVisibility(View.GONE);
            }

            tvAddLocation.setVisibility(View.GONE);
        } else {
            // With no current address, the whole group is hidden, and Add location appears only
            // while isOwnProfile is false.
            locationLayout.setVisibility(View.GONE);
            if (!isOwnProfile) {
                tvAddLocation.setVisibility(View.VISIBLE);
            }
        }

        //////////////////////////////////////////  Education Layout  ///////////////////////////////////////////////////
        if (profile.getData().getEducations() != null && profile.getData().getEducations().size() > 0) {
            // removeAllViews runs first so that a rebind after a save or event 91 replaces the
            // rows instead of appending to them. Each row receives its list index and this
            // fragment. Rows are skipped if the fragment has lost its activity.
            hasAboutContent = true;
            educationContainer.setVisibility(View.VISIBLE);
            educationLayout.removeAllViews();

            for (int i = 0; i < profile.getData().getEducations().size(); i++) {
                if (getActivity() != null) {
                    EducationView view = new EducationView(getActivity(), isOwnProfile);

                    view.bind(profile.getData().getEducations().get(i), i, this);
                    educationLayout.addView(view);
                }
            }
        } else {
            educationContainer.setVisibility(View.GONE);
        }

        //////////////////////////////////////////  Experience Layout  ///////////////////////////////////////////////////

        List<Experience> experiences = profile.getData().getExperience();
        // Experience rows are rebuilt the same way as the education rows, and also from an empty
        // layout.
        if (experiences != null && experiences.size() > 0) {
            hasAboutContent = true;
            experienceContainer.setVisibility(View.VISIBLE);
            experienceParentLayout.removeAllViews();
            for (int experiencePosition = 0; experiencePosition < experiences.size(); experiencePosition++) {
                if (getActivity() != null) {
                    ExperienceRowView experienceView = new ExperienceRowView(getActivity(), isOwnProfile);
                    experienceView.bind(experiences.get(experiencePosition), experiencePosition, this);
                    experienceParentLayout.addView(experienceView);
                }
            }
        } else {
            experienceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads another user's profile by id. The progress dialog stays up until showContentIfReady or
     * a failure path hides it.
     */
    private void loadProfile(String userId) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        UserProfileApi.getInstance(getActivity()).getProfile(userId, profileCallback);
    }

    /**
     * Used only while isOwnProfile is true, grouped by the other user's id. The result goes
     * through connectionCallback, just like loadConnectionList's result.
     */
    private void loadConnections(String userId) {
        ConnectionService.getInstance(getActivity()).getConnectionsByGroup(userId, connectionCallback);
    }

    private void loadPendingPhoto(String fileName) {
        // Action 1 sends the file as the first upload argument and action 2 as the second,
        // matching the main and cover picks above. Any other value uploads nothing and shows
        // no progress dialog.
        if (pendingPhotoAction != 1 && pendingPhotoAction != 2) {
            return;
        }
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        if (pendingPhotoAction == 1) {
            UserProfileApi.getInstance(getActivity()).uploadProfileImages(fileName, null, profileRefreshCallback);
        } else if (pendingPhotoAction == 2) {
            UserProfileApi.getInstance(getActivity()).uploadProfileImages(null, fileName, profileRefreshCallback);
        }
        // Cleared once an upload has started, so a later event 97 without a fresh Add New Picture
        // pick uploads nothing.
        pendingPhotoAction = -1;
    }

    /**
     * Three cases lead to the stored user's page: no arguments, a null or empty other_user_id, or
     * an id equal to the stored one. Each of these sets isOwnProfile false and expectedLoadCount
     * to 2, sets up the views with a null id, and fetches through loadConfigs. Only a different id
     * keeps the defaults and loads that id. setupViews always runs before either load starts.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            userId = getArguments().getString("other_user_id");
            if (userId != null && !userId.equals("")) {
                String currentUserId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
                if (!userId.equals(currentUserId)) {
                    setupViews(userId);
                    loadProfile(userId);
                } else {
                    isOwnProfile = false;
                    expectedLoadCount = 2;
                    setupViews(null);
                    loadConfigs();
                }
            } else {
                isOwnProfile = false;
                expectedLoadCount = 2;
                setupViews(null);
                loadConfigs();
            }
        } else {
            isOwnProfile = false;
            expectedLoadCount = 2;
            setupViews(null);
            loadConfigs();
        }
    }

    /**
     * Binds the header from profileResponse, which must be non-null with data and a name, then
     * calls populateProfile. The photo click handlers read profilePhotoUrls and coverPhotoUrls
     * when they are clicked, so they see the URLs added further down in this method.
     */
    private void bindProfileViews() {

        ImageView coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While isOwnProfile is true, tapping the cover only opens the pager on the full
                // URL list, and only if that list is non-empty. Otherwise an options dialog offers
                // adding or viewing.
                if (isOwnProfile) {
                    if (!coverPhotoUrls.isEmpty()) {
                        ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("selected_photo_position", 0);
                        bundle.putStringArrayList("photos_list", coverPhotoUrls);
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), "");
                    }

                } else {
                    // less_option_array is used when there are no cover URLs. Otherwise
                    // full_option_array is used with its first label replaced by View Cover
                    // Picture, which the switch below matches.
                    String[] options = null;
                    if (coverPhotoUrls.isEmpty()) {
                        options = getResources().getStringArray(R.array.less_option_array);
                    } else {
                        options = getResources().getStringArray(R.array.full_option_array);
                        options[0] = "View Cover Picture";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putStringArray("key_option_array", options);
                    final InstantOptionsDialog dialog = new InstantOptionsDialog();
                    dialog.setArguments(bundle);
                    dialog.setStyle(0, R.style.CustomDialog);

                    final String[] finalOptions = options;
                    dialog.setListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView recyclerView, int position, View v) {
                            // The switch matches option labels, so an array entry does something
                            // only if it reads exactly Add New Picture or View Cover Picture. Any
                            // other label only closes the dialog.
                            switch (finalOptions[position]) {
                                case "Add New Picture":
                                    // Opens the picker with position 2 and sets pendingPhotoAction
                                    // to 2, so a later event 97 uploads its file as the second
                                    // upload argument.
                                    ProfileImageFragment profileImageFragment = new ProfileImageFragment();
                                    Bundle imageBundle = new Bundle();
                                    imageBundle.putString("detail", new Gson().toJson(profileResponse));
                                    imageBundle.putInt("position", 2);
                                    profileImageFragment.setArguments(imageBundle);
                                    pendingPhotoAction = 2;
                                    // The picker is added on top and this fragment is hidden
                                    // rather than replaced, so this fragment's views and state are
                                    // still there when the back stack pops.
                                    getFragmentManager().beginTransaction().add(R.id.fragment_container, profileImageFragment).addToBackStack(null).hide(ProfileFragment.this).commit();
                                    break;
                                case "View Cover Picture":
                                    ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
                                    Bundle bundle = new Bundle();
                                    int selected = 0;
                                    // Reversing the list and dropping its last entry removes the
                                    // original index 0, the current cover, and the pager opens
                                    // where that URL appears among the albums. For example, a
                                    // cover X with albums [X, P] gives [X, X, P], then [P, X, X],
                                    // then [P, X], so the pager opens at 1. If the URL is not
                                    // found, it opens at 0.
                                    ArrayList<String> coverPhotosCopy = new ArrayList<>(coverPhotoUrls);
                                    Collections.reverse(coverPhotosCopy);
                                    coverPhotosCopy.remove(coverPhotosCopy.size() - 1);
                                    for (int i = 0; i < coverPhotosCopy.size(); i++) {
                                        if (coverPhotoUrls.get(0).equalsIgnoreCase(coverPhotosCopy.get(i))) {
                                            selected = i;
                                            break;
                                        }
                                    }

                                    bundle.putInt("selected_photo_position", selected);
                                    bundle.putStringArrayList("photos_list", coverPhotosCopy);
                                    dialog.setArguments(bundle);
                                    dialog.show(getFragmentManager(), "");
                                    break;
                            }

                            // After the switch, dialog again refers to the options dialog, so it
                            // is dismissed whichever label was picked.
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "");
                }
            }
        });
        ImageView photoImageView = (ImageView) rootView.findViewById(R.id.ivProfile);


        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the cover: a direct pager while isOwnProfile is true, and the
                // options dialog otherwise.
                if (isOwnProfile) {
                    if (!profilePhotoUrls.isEmpty()) {
                        ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("selected_photo_position", 0);
                        bundle.putStringArrayList("photos_list", profilePhotoUrls);
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), "");
                    }

                } else {

                    // Unlike the cover, the labels come from the arrays unchanged, so
                    // full_option_array must contain View Profile Picture for the view case to
                    // match.
                    final String[] options = profilePhotoUrls.isEmpty() ? getResources().getStringArray(R.array.less_option_array) : getResources().getStringArray(R.array.full_option_array);

                    Bundle bundle = new Bundle();
                    bundle.putStringArray("key_option_array", options);
                    final InstantOptionsDialog dialog = new InstantOptionsDialog();
                    dialog.setArguments(bundle);
                    dialog.setStyle(0, R.style.CustomDialog);

                    dialog.setListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView recyclerView, int position, View v) {
                            switch (options[position]) {
                                case "Add New Picture":
                                    ProfileImageFragment profileImageFragment = new ProfileImageFragment();
                                    Bundle imageBundle = new Bundle();
                                    imageBundle.putString("detail", new Gson().toJson(profileResponse));
                                    imageBundle.putInt("position", 1);
                                    profileImageFragment.setArguments(imageBundle);
                                    // Position 1 and pendingPhotoAction 1 make a later event 97
                                    // upload its file as the first upload argument.
                                    pendingPhotoAction = 1;
                                    getFragmentManager().beginTransaction().add(R.id.fragment_container, profileImageFragment).addToBackStack(null).hide(ProfileFragment.this).commit();
                                    break;
                                case "View Profile Picture":

                                    ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
                                    Bundle bundle = new Bundle();

                                    int selected = 0;
                                    // This uses the same reorder as the cover. For example,
                                    // profilePhotoUrls [M, A, M] becomes [M, A, M] reversed, then
                                    // [M, A] after the drop, so the pager opens at 0 on M.
                                    ArrayList<String> profilePicsCopy = new ArrayList<>(profilePhotoUrls);
                                    Collections.reverse(profilePicsCopy);
                                    profilePicsCopy.remove(profilePicsCopy.size() - 1);
                                    for (int i = 0; i < profilePicsCopy.size(); i++) {
                                        if (profilePhotoUrls.get(0).equalsIgnoreCase(profilePicsCopy.get(i))) {
                                            selected = i;
                                            break;
                                        }
                                    }

                                    bundle.putInt("selected_photo_position", selected);
                                    bundle.putStringArrayList("photos_list", profilePicsCopy);
                                    dialog.setArguments(bundle);
                                    dialog.show(getFragmentManager(), "");
                                    break;
                            }

                            // dialog here again refers to the options dialog, because the pager's
                            // local declaration ends with the switch block.
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "");
                }
            }
        });

        TextView tvNameInitial = (TextView) rootView.findViewById(R.id.tv_name_initials);
        ImageView statusImage = (ImageView) rootView.findViewById(R.id.ivStatusLight);
        TextView tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        TextView tvName = (TextView) rootView.findViewById(R.id.tv_user_name);
        TextView tvPosition = (TextView) rootView.findViewById(R.id.tvPosition);

        ImageView photoImageViewSmall = (ImageView) rootView.findViewById(R.id.iv_small_profile);
        TextView tvNameInitialSmall = (TextView) rootView.findViewById(R.id.tv_small_name_initial);

        ImageView statusImageSmall = (ImageView) rootView.findViewById(R.id.iv_small_online_status);


        // The green light shows for an online user and also whenever the profile's id equals the
        // stored user's id.
        if (profileResponse.getData().isOnline() ||
                profileResponse.getData().getId().equals(AppPreferences.getInstance(getActivity()).getUserProfile().getUserId())) {
            statusImage.setImageResource(R.drawable.status_green);
            statusImageSmall.setImageResource(R.drawable.status_green);
        } else {
            statusImage.setImageResource(R.drawable.status_gray);
            statusImageSmall.setImageResource(R.drawable.status_gray);
        }

        // The current cover URL is added to coverPhotoUrls first, ahead of the cover album URLs
        // added in the try block; the View Cover Picture reordering depends on that order.
        if (profileResponse.getData().getCoverImageURL() != null && profileResponse.getData().getCoverImageURL().getUrl() != null && profileResponse.getData().getCoverImageURL().getUrl().length() > 0) {
            ImageLoader.getInstance().loadUrlWithInsert(getActivity(),
                    profileResponse.getData().getCoverImageURL().getUrl(),
                    R.drawable.profile_bg,
                    R.drawable.profile_bg,
                    coverImage,
                    ImageOptions.getInstance(getActivity()).getScreenWidthUrl());

            coverPhotoUrls.add(profileResponse.getData().getCoverImageURL().getUrl());
        }

        String nameInitials = AppUtils.getInitials(profileResponse.getData().getName());

        // The profile view first gets the blue background, then either the main image or the same
        // background again below.
        ImageLoader.getInstance().loadResource(getActivity(),
                R.drawable.bg_blue_profile_rect,
                photoImageView);

        // A non-empty main image hides both initials labels and loads into the large and small
        // views. Otherwise the initials are shown over the blue background in both places.
        if (profileResponse.getData().getMainImageURL() != null && profileResponse.getData().getMainImageURL().getUrl() != null && !profileResponse.getData().getMainImageURL().getUrl().equals("")) {
            tvNameInitial.setVisibility(View.GONE);
            tvNameInitialSmall.setVisibility(View.GONE);

            ImageLoader.getInstance().loadUrlWithSize(getActivity(),
                    profileResponse.getData().getMainImageURL().getUrl(),
                    R.drawable.ic_profile_picture,
                    R.drawable.ic_profile_picture,
                    photoImageView);

            ImageLoader.getInstance().loadUrlWithSize(getActivity(),
                    profileResponse.getData().getMainImageURL().getUrl(),
                    R.drawable.ic_profile_picture,
                    R.drawable.ic_profile_picture,
                    photoImageViewSmall);
            // Added before the album URLs, so index 0 is the current main image; event 91 later
            // overwrites this slot.
            profilePhotoUrls.add(profileResponse.getData().getMainImageURL().getUrl());
        } else {
            tvNameInitial.setVisibility(View.VISIBLE);
            tvNameInitialSmall.setVisibility(View.VISIBLE);
            tvNameInitial.setText(nameInitials);
            tvNameInitialSmall.setText(nameInitials);

            ImageLoader.getInstance().loadResource(getActivity(),
                    R.drawable.bg_blue_profile_rect,
                    photoImageView);

            ImageLoader.getInstance().loadResource(getActivity(),
                    R.drawable.bg_blue_profile_rect,
                    photoImageViewSmall);
        }

        // Both name labels show the first name and last name separated by one space.
        tvUserName.setText(String.format("%s %s", profileResponse.getData().getName().getFirstName(), profileResponse.getData().getName().getLastName()));
        tvName.setText(String.format("%s %s", profileResponse.getData().getName().getFirstName(), profileResponse.getData().getName().getLastName()));

        // The position line uses only the first experience entry, in the form position @ firm;
        // with no experience it is cleared.
        if (profileResponse.getData().getExperience() != null && profileResponse.getData().getExperience().size() > 0) {
            tvPosition.setText(profileResponse.getData().getExperience().get(0).getPosition() + " @ " + profileResponse.getData().getExperience().get(0).getFirmName());
        } else {
            tvPosition.setText("");
        }

        // Any exception in this block, such as one from a null preferences or contact info object,
        // skips the album lists and populateProfile. The catch then shows the deactivated notice
        // only for a profile that is not activated.
        try {
            Preferences prefer = profileResponse.getData().getPreferences();
            // The private notice replaces the tabs and pager only when both the email and the
            // phone are private and connectButton is visible. On the first bind,
            // showContentIfReady has not yet run, so that visibility comes from the layout or from
            // an earlier pass.
            if (prefer.getContactInfo().getEmail().equals("private")
                    && prefer.getContactInfo().getPhoneNumber().equals("private")
                    && connectButton.getVisibility() == View.VISIBLE) {
                rootView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
                rootView.findViewById(R.id.fragment_view_pager).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_private).setVisibility(View.VISIBLE);
            }

            // Album URLs follow the current image in each list; an empty or null album list adds
            // nothing.
            if (profileResponse.getData().getAlbums() != null && !profileResponse.getData().getAlbums().isEmpty()) {
                for (MyProfileResponse.Album album : profileResponse.getData().getAlbums()) {
                    profilePhotoUrls.add(album.getUrl());
                }
            }

            if (profileResponse.getData().getCoverAlbums() != null && !profileResponse.getData().getCoverAlbums().isEmpty()) {
                for (MyProfileResponse.Album album : profileResponse.getData().getCoverAlbums()) {
                    coverPhotoUrls.add(album.getUrl());
                }
            }

            populateProfile(profileResponse);

        } catch (Exception ex) {
            if (!profileResponse.getData().isActivated()) {
                rootView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_private).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_no_profile)).setText("This user is deactivated.");
            }
        }
    }

    public class ProfileStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("user_id");
            intent.getBooleanExtra("status", false);
        }
    }

    /**
     * Called from onStart and paired with the unregister in onStop. A new receiver is created on
     * each start, so the field holds the one that was registered last.
     */
    private void registerStatusReceiver() {
        statusReceiver = new ProfileStatusReceiver();
        IntentFilter intentFilter = new IntentFilter("com.drarovan.intentfilter.status_update");
        AppUtils.registerAppReceiver(getActivity(), statusReceiver, intentFilter);
    }

    /**
     * The null check covers onStop running when onStart never registered anything.
     */
    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
    }

    /**
     * All three branches end by fetching the stored user's profile into profileCallback. The
     * middle branch, taken when the profile is loaded but profile_setup_visited is false, swaps to
     * the address setup screen and shows no progress dialog. The other two branches show the
     * loading dialog.
     */
    private void loadConfigs() {
        if (!((NavigationDrawerActivity) getActivity()).isProfileLoaded()) {

            ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        } else if (!AppPreferences.getInstance(getActivity()).getBoolean("profile_setup_visited")) {
            ((NavigationDrawerActivity) getActivity()).swapFragments(new AddressReceiverFragment(), ProfileFragment.this);
        } else {

            ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        }
        UserProfileApi.getInstance(getActivity()).getMyProfile(profileCallback);

    }

    /**
     * Uses the userId field when it is set, and otherwise the stored user's id; this is used for
     * the feed timeline.
     */
    private String resolveUserId() {
        String userId;
        if (this.userId == null || this.userId.isEmpty()) {
            userId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
        } else {
            userId = this.userId;
        }
        return userId;
    }

    /**
     * Starts the counted loads only once a profile is held. With none, the progress dialog and
     * waiting view close and the sections stay empty. The feed and connections always load; the
     * four activity loads run only while isOwnProfile is true, which together matches
     * expectedLoadCount.
     */
    private void refreshAll() {
        if (profileResponse != null) {
            loadFeed();
            loadConnectionsOrProfile();
            loadSections();
        } else {
            ProgressDialogManager.getInstance().hideProgress();
            rootView.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
        }
    }

    /**
     * Connections grouped by the other user's id while isOwnProfile is true, and the plain
     * connection list otherwise. Each path counts as one load.
     */
    private void loadConnectionsOrProfile() {
        if (isOwnProfile) {
            loadConnections(userId);
        } else {
            loadConnectionList();
        }
    }

    private void loadConnectionList() {
        ConnectionService.getInstance(getActivity()).getConnections(connectionCallback);
    }

    /**
     * These four loads are counted only in the six-load case, so this must stay guarded by the
     * same flag that set expectedLoadCount.
     */
    private void loadSections() {
        if (isOwnProfile) {
            loadCallHistory();
            loadSharedPhotos();
            loadSharedFiles();
            loadSharedNotes();
        }
    }

    /**
     * Fetches call history for the userId field. A non-empty list sets the activity flag and binds
     * the adapter. View all appears for three or more entries, so a size of 3 shows it and 2 does
     * not. Both outcomes count toward loadedCount.
     */
    private void loadCallHistory() {
        // Load call history
        ChatService.getInstance(getActivity()).getCallHistory(userId, new ApiCallback<GetCallHistoryResponse>() {
            @Override
            public void onFailure(GetCallHistoryResponse content) {
                loadedCount++;
                showContentIfReady();
            }

            @Override
            public void onSuccess(GetCallHistoryResponse content) {
                // Data is read only when the response is non-null and ErrorHandler.handleError
                // returns true for it.
                if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                    if (content.getData().getHistoryList() != null && !content.getData().getHistoryList().isEmpty()) {
                        hasActivityContent = true;
                        // Call History!
                        callHistory = content.getData().getHistoryList();
                        callHistoryAdapter = new CallHistoryAdapter(getActivity(), ProfileFragment.this, callHistory);
                        callHistoryList.setAdapter(callHistoryAdapter);
                        if (callHistory.size() > 2) {
                            viewAllButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                loadedCount++;
                showContentIfReady();
            }
        });
    }

    /**
     * Fetches the files shared by userId with the album type into the photo grid. A failure hides
     * the shared photo header; both outcomes count once.
     */
    private void loadSharedPhotos() {
        // Load Shared Photos
        CloudApiClient.getInstance(getActivity()).getSharedFilesBy(userId, "album", new ApiCallback<CloudSharedResponse>() {
            @Override
            public void onFailure(CloudSharedResponse content) {
                rootView.findViewById(R.id.tv_shared_photo).setVisibility(View.GONE);
                loadedCount++;
                showContentIfReady();
            }

            @Override
            public void onSuccess(CloudSharedResponse content) {
                if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                    if (content.getData().getFileInFolderList() != null && !content.getData().getFileInFolderList().isEmpty()) {
                        hasActivityContent = true;
                        // handle shared photos
                        photoList = content.getData().getFileInFolderList();
                        SelectablePhotoAdapter adapter = new SelectablePhotoAdapter(getActivity(), photoList);
                        photoGrid.setAdapter(adapter);
                    }
                }

                // This checks the field rather than the response, so the header stays visible if
                // an earlier load filled photoList.
                if (photoList.isEmpty()) {
                    rootView.findViewById(R.id.tv_shared_photo).setVisibility(View.GONE);
                }

                loadedCount++;
                showContentIfReady();
            }

        });
    }

    /**
     * Same pattern as the photos, using the multimedia type. The files are wrapped as CloudFile
     * objects for CloudFileAdapter.
     */
    private void loadSharedFiles() {
        // Load Shared files
        CloudApiClient.getInstance(getActivity()).getSharedFilesBy(userId, "multimedia", new ApiCallback<CloudSharedResponse>() {
            @Override
            public void onFailure(CloudSharedResponse content) {
                rootView.findViewById(R.id.tv_shared_files).setVisibility(View.GONE);
                loadedCount++;
                showContentIfReady();
            }

            @Override
            public void onSuccess(CloudSharedResponse content) {
                if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                    if (content.getData().getFileInFolderList() != null && !content.getData().getFileInFolderList().isEmpty()) {
                        hasActivityContent = true;
                        // handle shared files
                        sharedFileList = content.getData().getFileInFolderList();
                        CloudFileAdapter adapter = new CloudFileAdapter(getActivity(), toCloudFiles(sharedFileList), "");
                        fileList.setAdapter(adapter);
                    }
                }

                if (sharedFileList.isEmpty()) {
                    rootView.findViewById(R.id.tv_shared_files).setVisibility(View.GONE);
                }

                loadedCount++;
                showContentIfReady();
            }
        });
    }

    /**
     * Fetches the notes shared by userId into the note list. The click listener is attached in the
     * same step that creates notesAdapter, which the listener reads.
     */
    private void loadSharedNotes() {
        // Load Shared Notes
        NotesApi.getInstance(getActivity()).getSharedNotesOf(userId, 0, 50, new ApiCallback<GetSharedNotesListResponse>() {
            @Override
            public void onFailure(GetSharedNotesListResponse content) {
                rootView.findViewById(R.id.tv_shared_notes).setVisibility(View.GONE);
                loadedCount++;
                showContentIfReady();
            }

            @Override
            public void onSuccess(GetSharedNotesListResponse content) {
                if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                    if (content.getData().getList() != null && !content.getData().getList().isEmpty()) {
                        hasActivityContent = true;
                        // handle shared notes
                        sharedNoteList = content.getData().getList();
                        ItemClickSupport.of(noteList).setOnItemClickListener(noteClickListener);
                        notesAdapter = new NoteAdapter(getActivity(), sharedNoteList);
                        noteList.setAdapter(notesAdapter);
                    }
                }

                if (sharedNoteList.isEmpty()) {
                    rootView.findViewById(R.id.tv_shared_notes).setVisibility(View.GONE);
                }

                loadedCount++;
                showContentIfReady();
            }
        });
    }

    /**
     * Does nothing until every expected load has reported back. After that, each further callback
     * repeats the whole reveal. By this point profileResponse is non-null, because refreshAll
     * starts these loads only when it holds one.
     */
    private void showContentIfReady() {
        if (loadedCount < expectedLoadCount) {
            return;
        }

        // Hide all contents
        rootView.findViewById(R.id.layout_about).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_social).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_contacts).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_activity).setVisibility(View.GONE);

        // Show ready tabs
        if (hasAboutContent) {
            // Tabs are only ever made visible here, never hidden, so a tab without content keeps
            // whatever visibility the layout gives it.
            rootView.findViewById(R.id.tab_about).setVisibility(View.VISIBLE);
        }

        if (hasSocialContent) {
            rootView.findViewById(R.id.tab_social).setVisibility(View.VISIBLE);
        }

        if (hasContactContent) {
            rootView.findViewById(R.id.tab_contact).setVisibility(View.VISIBLE);
        }

        if (hasActivityContent) {
            rootView.findViewById(R.id.tab_activity).setVisibility(View.VISIBLE);
        }

        // Show ready section
        if (hasAboutContent) {
            // Only the first tab with content, in About, Social, Contacts, Activities order, gets
            // its layout shown and highlighted. With no content at all, no section is shown.
            rootView.findViewById(R.id.layout_about).setVisibility(View.VISIBLE);
            highlightTab(R.id.tab_about);
        } else if (hasSocialContent) {
            rootView.findViewById(R.id.layout_social).setVisibility(View.VISIBLE);
            highlightTab(R.id.tab_social);
        } else if (hasContactContent) {
            rootView.findViewById(R.id.layout_contacts).setVisibility(View.VISIBLE);
            highlightTab(R.id.tab_contact);
        } else if (hasActivityContent) {
            rootView.findViewById(R.id.layout_activity).setVisibility(View.VISIBLE);
            highlightTab(R.id.tab_activity);
        }

        ProgressDialogManager.getInstance().hideProgress();
        rootView.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
        menuButton.startAnimation(animation);

        // The gate applies only to someone else's profile. PENDING hides the content behind the
        // private notice and shows the pending label. Any status other than ACCEPTED, including
        // null, hides the content the same way and offers Connect for an activated profile.
        // ACCEPTED leaves the content visible.
        if (!AppPreferences.getInstance(getActivity()).getUserProfile().getUserId().equals(profileResponse.getData().getId())) {
            if (profileResponse.getData().getConnectionStatus() != null && profileResponse.getData().getConnectionStatus().equals("PENDING")) {
                pendingText.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_private).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.iv_more).setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
            } else if (profileResponse.getData().getConnectionStatus() == null || !profileResponse.getData().getConnectionStatus().equals("ACCEPTED")) {

                if (profileResponse.getData().isActivated()) {
                    connectButton.setVisibility(View.VISIBLE);
                }

                rootView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_private).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.iv_more).setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);

                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Invites by primary email when the profile has a non-empty one, and
                        // otherwise by the profile id through the other endpoint.
                        if (profileResponse.getData().getContactInfo() != null && profileResponse.getData().getContactInfo().getPrimaryEmail() != null &&
                                profileResponse.getData().getContactInfo().getPrimaryEmail().length() > 0) {
                            sendVerification(profileResponse.getData().getContactInfo().getPrimaryEmail(), true);
                        } else {
                            sendVerification(profileResponse.getData().getId(), false);
                        }
                    }
                });
            }
        }


    }

    /**
     * Sends the whole profile data, used after an address change. profileUpdateCallback rebinds
     * the page from the server's reply.
     */
    private void saveProfile() {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        UserProfileApi.getInstance(getActivity()).updateProfileData(profileResponse.getData(), profileUpdateCallback);
    }

    /**
     * Sends only the education list, wrapped in EducationData, which already includes the local
     * change made in onActivityResult.
     */
    private void saveEducation() {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        MyProfileResponse.EducationData data = new MyProfileResponse.EducationData(profileResponse.getData().getEducations());
        UserProfileApi.getInstance(getActivity()).updateProfileData(data, profileUpdateCallback);
    }

    /**
     * Sends only the experience list, wrapped in ExperienceData, with the local change already
     * applied.
     */
    private void saveExperience() {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        MyProfileResponse.ExperienceData data = new MyProfileResponse.ExperienceData(profileResponse.getData().getExperience());
        UserProfileApi.getInstance(getActivity()).updateProfileData(data, profileUpdateCallback);
    }

    /**
     * isEmail chooses both the endpoint and the callback: inviteViaEmail with inviteCallback, or
     * sendInviteEmails with emailCallback. Both success paths swap the Connect button for the
     * pending label.
     */
    public void sendVerification(String receiver, boolean isEmail) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        ArrayList<String> receivers = new ArrayList<>();
        receivers.add(receiver);
        if (isEmail) {
            FriendService.getInstance(getActivity()).inviteViaEmail(receivers, inviteCallback);
        } else {
            FriendService.getInstance(getActivity()).sendInviteEmails(receivers, emailCallback);
        }
    }

    /**
     * Hides the host's toolbar while this page is shown; onStop shows it again.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).hideToolbar();
        ((NavigationDrawerActivity) getActivity()).setBottomMarginColor(R.color.cloud_tool_bar);
    }


    public void scrollToTop() {
        scrollView.scrollVerticallyTo(0);
    }

    /**
     * Runs from onDestroy to tell the parent fragment that this page closed: request 63 when
     * opened from social and 68 when opened from global search. Any exception, such as a missing
     * parent fragment, is ignored.
     */
    public void notifyParentResult() {
        try {
            if (fromSocial) {
                getParentFragment().onActivityResult(63, 0, null);
            } else if (fromGlobalSearch) {
                getParentFragment().onActivityResult(68, 0, null);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Requests the user timeline for resolveUserId with 0 and 10 as its numeric arguments. The
     * type string is USER lower-cased, that is user. The result goes through feedCallback and
     * counts as one load.
     */
    public void loadFeed() {
        SocialDataManager.getInstance(getActivity()).getTimelineByType("USER".toLowerCase(),
                resolveUserId(), 0, 10, feedCallback);
    }


    /**
     * Applies an editor's result to the held profile and saves the changed list. Request 1 appends
     * a new entry. Request 2 replaces or removes the entry at key_manage_position. Only RESULT_OK
     * is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String jsonDetail = data.getStringExtra("key_manage_detail");
                String manageType = data.getStringExtra("key_manage_type");
                if (manageType.equals("education")) {
                    Gson gson = new Gson();
                    Education education = gson.fromJson(jsonDetail, Education.class);
                    // The local list is changed before the save, so a failed save leaves it out of
                    // step with the server until the next load. A profile without educations
                    // (null) gets its list here.
                    if (profileResponse.getData().getEducations() == null)
                        profileResponse.getData().setEducations(new ArrayList<Education>());
                    profileResponse.getData().getEducations().add(education);
                    saveEducation();
                } else if (manageType.equals("work")) {
                    Gson gson = new Gson();
                    Experience experience = gson.fromJson(jsonDetail, Experience.class);
                    if (profileResponse.getData().getExperience() == null)
                        profileResponse.getData().setExperience(new ArrayList<Experience>());
                    profileResponse.getData().getExperience().add(experience);
                    saveExperience();
                }
            }

            if (requestCode == 2) {
                boolean isDelete = data.getBooleanExtra("key_delete", false);
                String manageType = data.getStringExtra("key_manage_type");
                // The position defaults to 0 when the extra is missing. A position outside the
                // list makes remove or set throw IndexOutOfBoundsException.
                int position = data.getIntExtra("key_manage_position", 0);
                String jsonDetail;
                if (isDelete) {
                    if (manageType.equals("education")) {
                        profileResponse.getData().getEducations().remove(position);
                        saveEducation();
                    } else if (manageType.equals("work")) {
                        profileResponse.getData().getExperience().remove(position);
                        saveExperience();
                    }
                } else {
                    jsonDetail = data.getStringExtra("key_manage_detail");
                    if (manageType.equals("education")) {
                        Gson gson = new Gson();
                        Education education = gson.fromJson(jsonDetail, Education.class);
                        profileResponse.getData().getEducations().set(position, education);
                        saveEducation();
                    } else if (manageType.equals("work")) {
                        Gson gson = new Gson();
                        Experience experience = gson.fromJson(jsonDetail, Experience.class);
                        profileResponse.getData().getExperience().set(position, experience);
                        saveExperience();
                    }
                }
            }
        }
    }

    /**
     * Returns false, so the selected item is not consumed here. The item id carries the feed
     * position set in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        return false;
    }

    /**
     * Registers for EventBus events once. The isRegistered guard matters because EventBus throws
     * if the same subscriber registers twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The view's tags give the feed type and its position. Each added item uses that position as
     * its item id, so a handler can find the feed entry. The position tag must parse as an int.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String type = v.getTag(R.id.feed_type_tag).toString();
        int position = Integer.parseInt(v.getTag(R.id.selected_feed_position).toString());
        if (type.equals("USER")) {
            menu.add(0, position, 0, R.string.menu_report_inappropriate);
            menu.add(0, position, 0, R.string.menu_unfriend);
        } else if (type.equals("BRAND")) {
            menu.add(0, position, 0, R.string.menu_report_inappropriate);
            menu.add(0, position, 0, R.string.menu_unfollow);
        } else if (type.equals("feed_type_inappropriate")) {
            menu.add(0, position, 0, R.string.menu_report_inappropriate);
        } else if (type.equals("DELETE_POST")) {
            menu.add(0, position, 0, R.string.menu_delete_post);
        }
    }

    /**
     * Inflates the layout with no parent, then loadArguments wires the views and starts loading
     * before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String profileHeader = getArguments() != null ? getArguments().getString("profile_header") : "";
        fromSocial = getArguments() != null ? getArguments().getBoolean("come_from_social", false) : false;
        fromGlobalSearch = getArguments() != null ? getArguments().getBoolean("come_from_global_search", false) : false;

        rootView = inflater.inflate(R.layout.fragment_profile, null);
        loadArguments();
        return rootView;
    }

    /**
     * Unregisters from EventBus before notifying the parent, so no further events reach this
     * fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        notifyParentResult();
    }

    /**
     * Each request code is checked separately, so one event can match only its own branch. With
     * the default thread mode, this runs on the posting thread, so the view updates here rely on
     * the events being posted from the main thread.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Code 75 reloads the stored user's profile; profileRefreshCallback posts it after an
        // upload.
        if (event.getRequestCode() == 75) {
            loadConfigs();
        }

        // Code 97 carries the chosen file name, which is uploaded according to pendingPhotoAction.
        if (event.getRequestCode() == 97) {
            loadPendingPhoto(event.getMessage());
        }

        // Code 74 carries an address as JSON. It replaces the address on the held profile and
        // saves the whole profile.
        if (event.getRequestCode() == 74) {
            Gson gson = new Gson();
            Address address = gson.fromJson(event.getMessage(), Address.class);
            profileResponse.getData().setAddress(address);

            saveProfile();
        }
        // Code 85 jumps to the About section. It sets scrollSkip before scrolling so that the
        // scroll listener ignores the resulting change and does not bring back the header that was
        // just hidden.
        if (event.getRequestCode() == 85) {
            highlightTab(R.id.tab_about);
            showLayout(R.id.layout_about);

            scrollSkip = true;
            shrunkHeaderAnimator.setVisibility(View.GONE);
            scrollView.scrollTo(0, rootView.findViewById(R.id.ll_tab).getTop());
        }

        // Updated profile received as JSON
        if (event.getRequestCode() == 91) {
            ImageView photoImageView = (ImageView) rootView.findViewById(R.id.ivProfile);
            ImageView photoImageViewSmall = (ImageView) rootView.findViewById(R.id.iv_small_profile);

            profileResponse = new Gson().fromJson(event.getMessage(), MyProfileResponse.class);
            if (profileResponse.getData().getMainImageURL() != null && profileResponse.getData().getMainImageURL().getUrl() != null && !profileResponse.getData().getMainImageURL().getUrl().equals("")) {
                ImageLoader.getInstance().loadUrlWithSize(getActivity(),
                        profileResponse.getData().getMainImageURL().getUrl(),
                        R.drawable.ic_profile_picture,
                        R.drawable.ic_profile_picture,
                        photoImageView);

                ImageLoader.getInstance().loadUrlWithSize(getActivity(),
                        profileResponse.getData().getMainImageURL().getUrl(),
                        R.drawable.ic_profile_picture,
                        R.drawable.ic_profile_picture,
                        photoImageViewSmall);
                if (profilePhotoUrls.isEmpty()) {
                    profilePhotoUrls.add(profileResponse.getData().getMainImageURL().getUrl());
                } else {
                    profilePhotoUrls.set(0, profileResponse.getData().getMainImageURL().getUrl());
                }
            }

            populateProfile(profileResponse);
        }

        // Code 92 swaps this page for the address setup screen.
        if (event.getRequestCode() == 92) {
            ((NavigationDrawerActivity) getActivity()).swapFragments(new AddressReceiverFragment(), ProfileFragment.this);
        }

        // Code 98 carries an object id as the message and a comment as JSON data, and adds that
        // comment to the matching feed entry through feedAdapter.
        if (event.getRequestCode() == 98) {
            String objectId = event.getMessage();
            Comment comment = new Gson().fromJson(event.getData(), Comment.class);
            feedAdapter.addComment(objectId, comment);
        }
    }

    /**
     * Registers the status receiver each time the fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerStatusReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((NavigationDrawerActivity) getActivity()).showToolbar();
        unregisterStatusReceiver();
    }

    /**
     * Admin rows do nothing. Other rows open a new ProfileFragment for that connection's user id,
     * with their full name as the header argument, added through the host activity.
     */
    private AdapterView.OnItemClickListener connectionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!connectionResponse.getData().getMyConnections().get(position).getRole().equals("admin")) {
                Bundle bundle = new Bundle();
                bundle.putString("other_user_id", connectionResponse.getData().getMyConnections().get(position).getUserId());
                bundle.putString("profile_header", connectionResponse.getData().getMyConnections().get(position).getName().getUserFullName());

                ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setArguments(bundle);
                ((NavigationDrawerActivity) getActivity()).addFragment(getParentFragment(), profileFragment);

            }
        }
    };

    private ItemClickSupport.OnItemClickListener noteClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            Intent intent;
            NoteBean note = notesAdapter.getNotes().get(position);
            if (note.getNature().equals("regular")) {
                intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("IS_NEW_POST", false);
                intent.putExtra("note", new Gson().toJson(note));
            } else if (note.getNature().equals("todo")) {
                intent = new Intent(getActivity(), CreateToDoListActivity.class);
                intent.putExtra("note", new Gson().toJson(note));
            } else if (note.getNature().equals("meeting")) {
                intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
                intent.putExtra("note", new Gson().toJson(note));
            } else {
                return;
            }
            intent.putExtra("is_shared", true);

            startActivity(intent);

        }
    };

    /**
     * Receives the initial profile, whether it comes from loadProfile or from loadConfigs.
     */
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse content) {
            // On this path a network-level error only shows a toast. The profile is bound only
            // from onSuccess.
            if (content != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), content)) {
                ToastHelper.getInstance().showToast(getActivity(), content.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
            rootView.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(MyProfileResponse content) {
            // Nothing happens if the fragment has lost its activity, including the refreshAll
            // call. Otherwise refreshAll runs even when the response was rejected, and it closes
            // the waiting view if no profile is held.
            if (getActivity() != null) {
                if (content != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), content)) {
                        onProfileLoaded(content);
                    } else {
                        ToastHelper.getInstance().showToast(getActivity(), content.getErrorMsg());
                    }
                }
                refreshAll();
            }
        }
    };

    /**
     * Both outcomes count as one load. connectionResponse and the list are updated only for an
     * accepted response.
     */
    private ApiCallback<GetConnectionListResponse> connectionCallback = new ApiCallback<GetConnectionListResponse>() {
        @Override
        public void onFailure(GetConnectionListResponse content) {
            loadedCount++;
            showContentIfReady();
        }

        @Override
        public void onSuccess(GetConnectionListResponse content) {
            if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                connectionResponse = content;
                showConnections(content);
            }

            loadedCount++;
            showContentIfReady();
        }
    };

    /**
     * Both outcomes count as one load; the feed is shown only for an accepted response.
     */
    private ApiCallback<GetFeedsResponse> feedCallback = new ApiCallback<GetFeedsResponse>() {
        @Override
        public void onFailure(GetFeedsResponse content) {
            loadedCount++;
            showContentIfReady();
        }

        @Override
        public void onSuccess(GetFeedsResponse content) {
            if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                showFeed(content);
            }

            loadedCount++;
            showContentIfReady();
        }
    };

    /**
     * Used by all three save methods. On success the reply is bound through onProfileLoaded, which
     * rebinds the header and the About section but does not rerun refreshAll or the tab reveal.
     */
    private ApiCallback<MyProfileResponse> profileUpdateCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse content) {
            if (content != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), content)) {
                ToastHelper.getInstance().showToast(getActivity(), content.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(MyProfileResponse content) {
            if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                onProfileLoaded(content);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Result of inviting by user id. On success the Connect button is swapped for the pending
     * label.
     */
    private ApiCallback<BaseResponse> emailCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onFailure(BaseResponse content) {
            if (content != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), content)) {
                ToastHelper.getInstance().showToast(getActivity(), content.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(BaseResponse content) {
            if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                connectButton.setVisibility(View.GONE);
                pendingText.setVisibility(View.VISIBLE);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Result of inviting by email, handled the same way as emailCallback.
     */
    private ApiCallback<InviteViaEmailResponse> inviteCallback = new ApiCallback<InviteViaEmailResponse>() {
        @Override
        public void onFailure(InviteViaEmailResponse content) {
            if (content != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), content)) {
                ToastHelper.getInstance().showToast(getActivity(), content.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(InviteViaEmailResponse content) {
            if (content != null && ErrorHandler.getInstance().handleError(getActivity(), content)) {
                connectButton.setVisibility(View.GONE);
                pendingText.setVisibility(View.VISIBLE);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Result of a photo upload started by loadPendingPhoto. A failure only closes the progress
     * dialog.
     */
    private ApiCallback<MyProfileResponse> profileRefreshCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse content) {
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(MyProfileResponse content) {
            ProgressDialogManager.getInstance().hideProgress();
            // After an upload completes through onSuccess, request 75 is posted, which reloads the
            // profile through loadConfigs.
            EventBus.getDefault().post(new MessageEvent(75, ""));
        }
    };

    /**
     * Set only by event 85 and cleared by the next scroll change the listener sees.
     */
    private boolean scrollSkip = false;
}
