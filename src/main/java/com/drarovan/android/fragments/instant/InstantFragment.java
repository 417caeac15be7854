/*
 * Hosts a three-tab screen titled chat, video and contact inside NavigationDrawerActivity, and
 * routes the search field, add button, options menu and edit mode to whichever page is showing.
 * onCreateView inflates the layout, resets the refresh flags, builds the pager and its child
 * fragments, marks any pending call notification read, sets the activity's notification icon and
 * badge from a stored count, and then, if push arguments are present, starts a call screen or
 * opens a chat. EventBus events handled on the main thread update the notification icon, the empty
 * state and the toolbar. Two broadcast receivers, live between onStart and onStop, mark the video
 * page for reload the next time it is selected. Selecting a page restyles the tabs, sets each
 * child's hide flag and triggers lazy reloads.
 */
package com.drarovan.android.fragments.instant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.activities.settings.NotificationSettingsActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.AppState;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.fragments.invite.InviteSettingsFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.notification.GetNotification;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.NotificationHelper;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.views.AnimateEditText;
import com.drarovan.android.views.AnimateImageView;
import com.drarovan.android.views.CustomViewPager;
import com.drarovan.android.views.SimpleViewAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InstantFragment extends BaseLoadFragment{
    private View rootView;
    private SimpleViewAnimator emptyAnimator;
    private AnimateImageView notificationButton;
    private TabLayout tabLayout;
    private AnimateEditText searchEditText;
    private AnimateImageView menuButton;
    private AnimateImageView searchButton;
    private Button addButton;
    /**
     * Static, so it holds the pager of the instance whose view was built most recently, and it
     * keeps that reference after the view is gone.
     */
    public static CustomViewPager viewPager;
    /**
     * Set by launchIncomingCall when the push arguments name an audio or video call; initPager
     * checks either flag to open the pager on page 1.
     */
    private boolean audioCallPending;
    private boolean videoCallPending;
    /**
     * A new instance of each receiver is created on every onStart and unregistered on onStop.
     */
    private UpdateCallReceiver updateCallReceiver;
    private ExitCallReceiver exitCallReceiver;
    /**
     * Set by either receiver and cleared when page 1 is selected, which reloads the video list
     * from page 0 only while this is true.
     */
    private boolean videoNeedsRefresh;
    /**
     * Starts true for each new view. Selecting page 0 reloads the threads and clears it, and a
     * task re-arms it one second later, so selecting page 0 again within that second skips the
     * reload.
     */
    private boolean chatNeedsRefresh;
    private boolean initialised;

    /**
     * Created in setupPagerAdapter; the search watcher, the edit actions and the page listener
     * call into these three directly by page index.
     */
    private InstantContactsFragment contactFragment;
    private ChatHistoryFragment chatFragment;
    private ChatHistoryFragment2 videoFragment;

    /**
     * Passed to markNotificationRead; neither branch reacts to the result.
     */
    private ApiCallback<BaseResponse> responseCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse model) {

        }

        @Override
        public void onFailure(BaseResponse model) {

        }
    };


    /**
     * A public no-argument constructor is needed so the framework can re-create the fragment.
     */
    public InstantFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens for the search field,
        // instead of panning the content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registration happens in onCreate and is undone in onDestroy. The isRegistered check
        // avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The action_more item from this menu is handled in onOptionsItemSelected, which opens the
        // options dialog.
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Clears the notifications already on display as soon as this screen is built.
        NotificationHelper.getInstance().clearNotifications(getActivity());

        rootView = inflater.inflate(R.layout.fragment_instant, null);

        // The intro fragment is pushed over this one only when both flags are false, that is, the
        // intro has not been visited and the user is not on a first login.
        if(!AppPreferences.getInstance(getActivity()).getBoolean("instant_intro_visited")
                && !AppPreferences.getInstance(getActivity()).getBoolean("first_login")){
            ((NavigationDrawerActivity) getActivity()).addFragment(new WelcomeFirstFragment(), this);
        }

        // Run on every view rebuild, so the chat list reloads on its first selection and the video
        // list waits until a receiver flags it.
        resetRefreshFlags();
        bindViews(rootView);

        // Sends the read mark for a call notification that was left pending, if there is one.
        submitPendingCall();

        ImageView notificationIcon = ((NavigationDrawerActivity) getActivity()).getNotificationIcon();
        TextView notificationBadge = ((NavigationDrawerActivity) getActivity()).getNotificationBadge();

        // Starts from the grey icon. A positive stored count switches to the animated icon and
        // shows the count as the badge, for example count 3 gives badge "3". Otherwise the badge
        // text is made transparent and the server is asked for notifications to set the icon.
        notificationIcon.setImageResource(R.drawable.ic_notification_light_grey);
        int count = AppPreferences.getInstance(getActivity()).getInt("instant_count");

        if(count > 0) {
            notificationIcon.setImageResource(R.drawable.ic_notification_gif);
            notificationIcon.setEnabled(true);
            ((NavigationDrawerActivity) getActivity()).setNotificationBadge(String.valueOf(count));
        }else{
            notificationBadge.setTextColor(Color.TRANSPARENT);
            refreshNotificationIcon();
        }

        // Runs after bindViews because its chat branch passes chatFragment, which
        // setupPagerAdapter creates, to addFragment.
        launchIncomingCall();

        return rootView;

    }

    /**
     * Picks the other participant's experience list. If member 0 is the current user and member 1
     * has a non-empty list, member 1's list is added; the mirror case adds member 0's list; in
     * every other case no extra is added. Members at indexes 0 and 1 must exist, or get(1) throws.
     */
    private void addExperienceExtra(Intent intent, CallDetail callDetail) {
        // Add experience data to intent
        ChatMember memberDetail;
        // The stored profile's user id decides which of the two members is "self".
        String userId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
        if(callDetail.getMembers().get(0).getUserId().equals(userId) && callDetail.getMembers().get(1).getExperience() != null && callDetail.getMembers().get(1).getExperience().size() > 0){
            memberDetail = callDetail.getMembers().get(1);
        }else if(callDetail.getMembers().get(1).getUserId().equals(userId) && callDetail.getMembers().get(0).getExperience() != null && callDetail.getMembers().get(0).getExperience().size() > 0){
            memberDetail = callDetail.getMembers().get(0);
        }else{
            return;
        }
        intent.putExtra("experience", memberDetail.getExperience());
    }

    /** Set up the adapter */
    private void setupPagerAdapter(ViewPager viewPager) {

        // The child fragment manager nests the pages under this fragment. The order of addFragment
        // calls fixes the indexes used throughout: 0 chat, 1 video, 2 contact.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        chatFragment = new ChatHistoryFragment();
        videoFragment = new ChatHistoryFragment2();
        contactFragment = new InstantContactsFragment();
        adapter.addFragment(chatFragment, getString(R.string.title_chat));
        adapter.addFragment(videoFragment, getString(R.string.title_video));
        adapter.addFragment(contactFragment, getString(R.string.title_contact));
        viewPager.setAdapter(adapter);
    }

    /** Bind the views */
    private void bindViews(View rootView) {

        // Must run first, because the listeners below read viewPager and the child fragments it
        // creates.
        initPager(rootView);

        addButton = (Button) rootView.findViewById(R.id.add_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only page 0 has an add action. Pages 1 and 2 do nothing here, and the page
                // listener hides the button on those pages.
                switch(viewPager.getCurrentItem()){
                    case 0: openAddItem(); break;
                    case 1: break;
                    case 2: break;
                }
            }
        });

        menuButton = (AnimateImageView) rootView.findViewById(R.id.iv_menu);
        menuButton.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
        menuButton.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerActivity)getActivity()).setDrawerOpen(true);
            }
        });
        notificationButton = (AnimateImageView)rootView.findViewById(R.id.iv_notification);
        notificationButton.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in));
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event goes through EventBus rather than a direct call. This fragment's own
                // onEvent handles code 58 with "instant" by opening the notifications list, and
                // any other subscriber receives it as well.
                EventBus.getDefault().post(new MessageEvent(58, "instant"));
            }
        });

        emptyAnimator = (SimpleViewAnimator)rootView.findViewById(R.id.empty_layout);
        emptyAnimator.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in));
        emptyAnimator.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out));
        // The add button appears one second after binding. showAddButton does nothing if the
        // button is already visible or the fragment has been detached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAddButton();
            }
        }, 1000);

        searchEditText = (AnimateEditText)rootView.findViewById(R.id.edt_search);
        searchEditText.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in_keyboard));
        searchEditText.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));
        searchButton = (AnimateImageView)rootView.findViewById(R.id.iv_search);
        searchButton.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in));

        searchEditText.setAnimationFinishedListener(new AnimateEditText.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished(int state) {
                // On state 0 the hint is put back after 100 ms; the close branch of the search
                // button had cleared it.
                if(state == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEditText.setHint(" Search");
                        }
                    }, 100);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A GONE field means search is closed. Opening it shows the close icon, focuses
                // the field and raises the keyboard. Closing it calls setText(""), which fires the
                // watcher below with an empty query and so resets the current page's filter.
                if(searchEditText.getVisibility() == View.GONE) {
                    searchButton.setImageResource(R.drawable.ic_close_thumbnail);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    KeyboardUtils.showKeyboard(getActivity());
                }else{
                    searchEditText.setHint("");
                    searchEditText.setText("");
                    searchEditText.setVisibility(View.GONE);
                    searchButton.setImageResource(R.drawable.ic_search1);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke sends the whole current text to the filter of the visible page
                // only; the other pages keep their previous filter.
                switch(viewPager.getCurrentItem()){
                    case 0: chatFragment.filterThreads(charSequence.toString());break;
                    case 1: videoFragment.filterThreads(charSequence.toString());break;
                    case 2: contactFragment.filterContacts(charSequence.toString());break;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((NavigationDrawerActivity) getActivity()).getSearchResultView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Done view belongs to the activity and is shared with other screens, so this
                // listener acts only while this fragment is visible. It ends edit mode on the
                // current page and brings the bell back.
                if(isVisible()) {
                    v.setVisibility(View.GONE);
                    if(viewPager.getCurrentItem() == 0){
                        chatFragment.setSwipeEnabled(false);
                    }else if(viewPager.getCurrentItem() == 1){
                        videoFragment.setSelectionMode(false);
                    }
                    // Any exception from the bell lookup is swallowed.
                    try {
                        ((NavigationDrawerActivity) getActivity()).getNotificationBell().setVisibility(View.VISIBLE);
                    }catch(Exception ignore){

                    }
                }
            }
        });

    }

    private void initPager(View v) {
        viewPager = (CustomViewPager) v.findViewById(R.id.fragment_view_pager);
        // A limit of 3 covers the other two pages, so all three stay alive with their state.
        // Swiping is off, so pages change only through tab taps or setCurrentItem.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);
        setupPagerAdapter(viewPager);
        // A pending audio or video call opens the video page.
        if(audioCallPending || videoCallPending){
            viewPager.setCurrentItem(1);

        }
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page using the adapter titles.
        // setupPageListener has to come after it, because it replaces those tabs' views.
        tabLayout.setupWithViewPager(viewPager);
        setupPageListener();
    }

    private void resetRefreshFlags(){
        chatNeedsRefresh = true;
        videoNeedsRefresh = false;
        initialised = true;
    }

    /**
     * Acts only when arguments exist and AppState.callLaunched is false. It sets the flag before
     * doing anything, so rebuilding the view does not launch the same push again. The "activity"
     * argument selects an audio call, a video call, or, for any other value, a chat message
     * screen.
     */
    private void launchIncomingCall() {

        if(getArguments() != null && !AppState.callLaunched){

            AppState.callLaunched = true;

            Intent intent;
            String extra;
            CallDetail callDetail;

            if(getArguments().getString("activity").equalsIgnoreCase("audio")){
                audioCallPending = true;
                callDetail = getArguments().getParcelable("push_call_detail");
                intent = new Intent(getActivity(), AudioCallActivity.class);
                extra = "incoming_audio_call";
            }else if(getArguments().getString("activity").equalsIgnoreCase("video")){
                videoCallPending = true;
                callDetail = getArguments().getParcelable("push_call_detail");
                intent = new Intent(getActivity(), VideoCallActivity.class);
                extra = "incoming_video_call";
            }else{
                // The chat branch waits one second, then opens ChatMessageFragment with the
                // metaData parcelable copied from the arguments. It returns early because there is
                // no call intent to start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageFragment fragment = new ChatMessageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("metaData", getArguments().getParcelable("metaData"));
                        fragment.setArguments(bundle);
                        ((NavigationDrawerActivity)getActivity()).addFragment(fragment, chatFragment);
                    }
                }, 1000);
                return;
            }

            // The call activity receives the call type, the other member's experience when
            // present, the call detail and a push marker.
            intent.putExtra("call_type", extra);
            addExperienceExtra(intent, callDetail);
            intent.putExtra("call_detail", callDetail);
            intent.putExtra("is_push", true);
            getActivity().startActivity(intent);

        }
    }

    /** Show the options menu */
    private void showOptionsMenu(){

        String[] options;
        // Page 2 uses its own option array; pages 0 and 1 share the other one.
        if(viewPager.getCurrentItem() == 2){
            options = getResources().getStringArray(R.array.array_popup_instant1);
        }else{
            options = getResources().getStringArray(R.array.array_popup_instant);
        }
        Bundle arguments = new Bundle();
        arguments.putStringArray("key_option_array", options);
        final InstantOptionsDialog optionsDialog = new InstantOptionsDialog();
        optionsDialog.setArguments(arguments);
        optionsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        optionsDialog.setListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // Matches the literal option text from the string arrays. An option that matches
                // no case only closes the dialog.
                switch(options[position]){

                    case "Messenger Setup":
                        ((NavigationDrawerActivity)getActivity()).addFragment(new WelcomeFirstFragment(), InstantFragment.this);
                        break;
                    case "Settings":
                        Intent settingsIntent = new Intent(getActivity(), NotificationSettingsActivity.class);
                        startActivity(settingsIntent);
                        break;
                    case "Invite":
                        // Adds the invite screen to fragment_container and hides this fragment in
                        // one back-stack transaction, so Back removes it and shows this screen
                        // again.
                        getFragmentManager().beginTransaction()
                                .add(R.id.fragment_container, new InviteSettingsFragment())
                                .addToBackStack(null)
                                .hide(InstantFragment.this)
                                .commit();
                        break;
                    // Turns on swipe editing for chat or selection for video, shows the activity's
                    // shared view as "Done" and hides the bell. The Done click listener in
                    // bindViews reverses all of this.
                    case "Edit":
                        if(viewPager.getCurrentItem() == 0){
                            chatFragment.setSwipeEnabled(true);
                        }else if(viewPager.getCurrentItem() == 1){
                            videoFragment.setSelectionMode(true);
                        }
                        ((NavigationDrawerActivity) getActivity()).getSearchResultView().setVisibility(View.VISIBLE);
                        ((NavigationDrawerActivity) getActivity()).getSearchResultView().setText("Done");
                        ((NavigationDrawerActivity) getActivity()).getNotificationBell().setVisibility(View.GONE);
                        break;
                    case "Overview":
                        ((NavigationDrawerActivity)getActivity()).addFragment(new WelcomeFirstFragment(), InstantFragment.this);
                        break;
                }
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show(getFragmentManager(), "");
    }

    /** Styles the tab labels and sets up the page change listener */
    private void setupPageListener() {

        // With a font scale above 1 the size is divided by the scale, so the rendered text stays
        // near 18sp. For example, scale 1.3 gives about 13.85sp, which renders at about 18. Scales
        // of 1 or less keep 18.
        float scaleFactor = getResources().getConfiguration().fontScale;
        float textSize = 18;
        if(scaleFactor > 1) {
            textSize = 18 / scaleFactor;
        }

        for(int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null) {
                // A plain TextView replaces each tab's view so the listener can recolour and
                // re-weight it. Tab 0 starts bold and in the selected colour.
                TextView tabView = new TextView(getActivity());
                tab.setCustomView(tabView);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tabView.setText(tab.getText());
                tabView.setTextColor(getResources().getColor(R.color.tab_unselected));
                if (i == 0) {
                    tabView.setTextColor(getResources().getColor(R.color.tab_selected_instant));
                    tabView.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is reset to unselected first; then the case for the chosen position
                // styles only that tab.
                for(int i = 0; i < tabLayout.getTabCount(); i++){
                    TextView prevText = (TextView) tabLayout.getTabAt(i).getCustomView();
                    if(prevText != null) {
                        prevText.setTextColor(getResources().getColor(R.color.tab_unselected));
                        prevText.setTypeface(null, Typeface.NORMAL);
                    }
                }

                ((NavigationDrawerActivity) getActivity()).getNotificationBell().setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) getActivity()).getSearchResultView().setVisibility(View.GONE);

                switch(position){
                    case 0:
                        // On each page exactly one of the three children has its hide flag set,
                        // and it is the child on the visible page.
                        chatFragment.scrollHideEnabled = true;
                        videoFragment.navHideEnabled = false;
                        contactFragment.navHideAllowed = false;
                        addButton.setVisibility(View.VISIBLE);

                        KeyboardUtils.hideKeyboard(getActivity());

                        if(chatNeedsRefresh) {
                            chatFragment.loadThreads(0);
                            chatNeedsRefresh = false;
                        }

                        // Re-arms the chat reload one second after each selection of page 0.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatNeedsRefresh = true;
                            }
                        }, 1000);

                        TextView tabViewChat = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if(tabViewChat != null) {
                            tabViewChat.setTextColor(getResources().getColor(R.color.tab_selected_instant));
                            tabViewChat.setTypeface(null, Typeface.BOLD);
                        }
                        // Closes any open swipe rows when the chat page is shown again.
                        chatFragment.closeSwipeItems();
                        break;
                    case 1:
                        chatFragment.scrollHideEnabled = false;
                        videoFragment.navHideEnabled = true;
                        contactFragment.navHideAllowed = false;
                        addButton.setVisibility(View.GONE);

                        KeyboardUtils.hideKeyboard(getActivity());

                        // Reloads only after a call broadcast has flagged the list, then clears
                        // the flag so the next selection skips the reload.
                        if(videoNeedsRefresh) {
                            videoFragment.loadPage(0);
                            videoNeedsRefresh = false;
                        }

                        TextView tabViewVideo = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if(tabViewVideo != null) {
                            tabViewVideo.setTextColor(getResources().getColor(R.color.tab_selected_instant));
                            tabViewVideo.setTypeface(null, Typeface.BOLD);
                        }
                        // Leaves selection mode whenever the video page is selected.
                        videoFragment.exitSelectionMode();
                        break;
                    case 2:
                        chatFragment.scrollHideEnabled = false;
                        videoFragment.navHideEnabled = false;
                        contactFragment.navHideAllowed = true;
                        addButton.setVisibility(View.GONE);

                        KeyboardUtils.hideKeyboard(getActivity());

                        TextView tabViewContact = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if(tabViewContact != null) {
                            tabViewContact.setTextColor(getResources().getColor(R.color.tab_selected_instant));
                            tabViewContact.setTypeface(null, Typeface.BOLD);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * True only when this fragment is visible and the fragment in fragment_container is an
     * InstantFragment, that is, this screen is on top.
     */
    private boolean isCurrentInstantPage(){
        if(!this.isVisible()) {
            return false;
        }
        Fragment topFragment = getFragmentManager().findFragmentById(com.drarovan.android.R.id.fragment_container);
        return  (topFragment instanceof InstantFragment);
    }

    /**
     * Dispatches on the request code. Codes this fragment does not handle are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Same icon logic as onCreateView, but it also makes the icon visible, because other
        // screens may have hidden it.
        if(event.getRequestCode() == 59){
            ImageView notificationIcon = ((NavigationDrawerActivity) getActivity()).getNotificationIcon();
            TextView notificationBadge = ((NavigationDrawerActivity)getActivity()).getNotificationBadge();
            int count = AppPreferences.getInstance(getActivity()).getInt("instant_count");
            if(count > 0) {
                notificationIcon.setVisibility(View.VISIBLE);
                notificationIcon.setImageResource(R.drawable.ic_notification_gif);
                notificationIcon.setEnabled(true);
                ((NavigationDrawerActivity) getActivity()).setNotificationBadge(String.valueOf(count));
            }else{
                notificationBadge.setTextColor(Color.TRANSPARENT);
                refreshNotificationIcon();
            }
        }else if(event.getRequestCode() == 58 && event.getMessage().equalsIgnoreCase("instant")){
            NotificationsFragment fragment = NotificationsFragment.newInstance("instant");
            ((NavigationDrawerActivity) getActivity()).addFragment(fragment, this);
        }else if(event.getRequestCode() == 78){
            if(event.getMessage().equals("hide")) {
                hideEmptyState();
            }else{
                showEmptyState();
            }
        }else if(event.getRequestCode() == 79){
            if(isCurrentInstantPage()){
                loadData();
            }
        }else if (event.getRequestCode() == 103){
            refreshNotificationIcon();
        }
    }

    /**
     * Requests up to 10 instant notifications starting at offset 0. A failure leaves the icon
     * unchanged, and a success is ignored once the fragment is detached from its activity.
     */
    private void refreshNotificationIcon() {
        // Fetch up to 10 instant notifications
        SocialDataManager.getInstance(getActivity()).getNotifications("instant", 0, 10, new ApiCallback<GetNotification>() {
            @Override
            public void onFailure(GetNotification model) {

            }

            @Override
            public void onSuccess(GetNotification model) {
                if(model != null && getActivity() != null) {
                    // Counts the items returned, with no read/unread check, so any returned item
                    // enables the icon; an empty list greys it out and disables it.
                    int unread = model.getData().size();
                    try {
                        ImageView notificationIcon = ((NavigationDrawerActivity) getActivity()).getNotificationIcon();
                        notificationIcon.setVisibility(View.VISIBLE);
                        if (unread > 0) {
                            notificationIcon.setImageResource(R.drawable.ic_notification_icon);
                            notificationIcon.setEnabled(true);
                        } else {
                            notificationIcon.setImageResource(R.drawable.ic_notification_light_grey);
                            notificationIcon.setEnabled(false);
                        }
                    }catch(Exception ignore){

                    }
                }
            }
        });
    }

    /**
     * Listens for "update_call" and "exit_call". Registration in onStart pairs with unregistration
     * in onStop, so broadcasts are seen only while the fragment is started.
     */
    private void registerCallReceivers(){
        updateCallReceiver = new UpdateCallReceiver();
        IntentFilter iff = new IntentFilter("update_call");
        AppUtils.registerAppReceiver(getActivity(), updateCallReceiver, iff);

        exitCallReceiver = new ExitCallReceiver();
        IntentFilter eff = new IntentFilter("exit_call");
        AppUtils.registerAppReceiver(getActivity(), exitCallReceiver, eff);
    }

    /**
     * Needs the receivers from the matching registerCallReceivers call; onStart and onStop keep
     * the two calls in order.
     */
    private void unregisterCallReceivers(){
        getActivity().unregisterReceiver(updateCallReceiver);
        getActivity().unregisterReceiver(exitCallReceiver);
    }

    /**
     * A non-empty AppState.pendingCallId is marked read and then cleared, so the request goes out
     * only once.
     */
    private void submitPendingCall() {
        if(AppState.pendingCallId.length() > 0){
            SocialDataManager.getInstance(getActivity()).markNotificationRead(AppState.pendingCallId, responseCallback);
            AppState.pendingCallId = "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_more is handled here; returning false lets other handlers process the other
        // items.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_more) {
            showOptionsMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 61 sends the pager back to page 0. The null check covers the static pager
        // before any view has been built.
        if(requestCode == 61){
            if(viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }


    /**
     * Sets up the shared activity toolbar for this screen: shown, white background, instant title
     * and colour, and hamburger icon.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity)getActivity()).showToolbar();
        ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity)getActivity()).setTitleResource(R.string.title_instant);
        ((NavigationDrawerActivity)getActivity()).setTitleColor(R.color.instant_tool_bar);
        ((NavigationDrawerActivity)getActivity()).setNavigationIcon(R.drawable.ic_hamburger);
    }


    /**
     * The empty layout and header_normal are always toggled together. getView() must be non-null,
     * so this works only while the view exists.
     */
    public void hideEmptyState(){
        emptyAnimator.setVisibility(View.GONE);
        getView().findViewById(R.id.header_normal).setVisibility(View.GONE);
    }

    public void showEmptyState(){
        emptyAnimator.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
    }

    /**
     * Slides the add button in only if it is GONE, so the delayed call from bindViews does nothing
     * when the button is already visible.
     */
    public void showAddButton(){

        if(addButton.getVisibility() == View.GONE) {
            if(getActivity() == null){
                return;
            }
            addButton.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
            addButton.startAnimation(animation);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        // New receivers are registered on each start, paired with unregistration in onStop.
        registerCallReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterCallReceivers();
    }


    @Override
    public void onDestroyView() {
        // The Done view is owned by the activity, so it is hidden here to keep it from staying on
        // screen after this view is gone.
        super.onDestroyView();
        ((NavigationDrawerActivity) getActivity()).getSearchResultView().setVisibility(View.GONE);
    }

    /**
     * Opens the new chat screen over this fragment; this is the add button's action on page 0.
     */
    public void openAddItem(){
        CreateChatFragment ccFragment = new CreateChatFragment();
        ((NavigationDrawerActivity) getActivity()).addFragment(ccFragment, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both receivers only set the flag. The video list reloads the next time page 1 is selected,
     * not when the broadcast arrives.
     */
    private class UpdateCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoNeedsRefresh = true;
        }
    }

    private class ExitCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoNeedsRefresh = true;
        }
    }

}
