/*
 * Hosts the app's main screens in one fragment container behind a left navigation drawer, along
 * with the toolbar, notification bell, profile header and alert balloons around them. onCreate
 * builds the views, registers for EventBus events, picks a first screen from the launch intent,
 * asks for location, loads notification settings and starts a one-minute socket check. Drawer
 * items and launch intents go through replaceFragment, which clears the back stack so a section's
 * root is its single entry, and a back-stack listener restyles the toolbar after every change.
 * Profile and settings responses are copied into AppPreferences, which the receivers, header and
 * balloons read later. Chat broadcasts arrive only between onStart and onStop, and balloons appear
 * only while the activity is resumed.
 */
package com.drarovan.android.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.activities.settings.LogoutActivity;
import com.drarovan.android.adapter.NavigationAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.brands.CategoryBrandsFragment;
import com.drarovan.android.fragments.cloud.CloudHomeFragment;
import com.drarovan.android.fragments.cloud.files.CloudFileListFragment;
import com.drarovan.android.fragments.cloud.files.CloudFoldersFragment;
import com.drarovan.android.fragments.connection.ConnectionDetailFragment2;
import com.drarovan.android.fragments.connection.ContactDetailFragment;
import com.drarovan.android.fragments.connection.DigidexFragment;
import com.drarovan.android.config.AppState;
import com.drarovan.android.model.PushMetaData;
import com.drarovan.android.fragments.connection.GroupDetailFragment;
import com.drarovan.android.fragments.connection.GroupMenuFragment;
import com.drarovan.android.fragments.instant.ChatHistoryFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.InstantFragment;
import com.drarovan.android.fragments.instant.InstantMediaFragment;
import com.drarovan.android.fragments.instant.WelcomeFirstFragment;
import com.drarovan.android.fragments.invite.InviteSettingsFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.notes.NotesFragment;
import com.drarovan.android.fragments.search.SearchFragment;
import com.drarovan.android.fragments.settings.SettingsFragment;
import com.drarovan.android.fragments.social.ConnectionFeedFragment;
import com.drarovan.android.fragments.social.LikeListFragment;
import com.drarovan.android.fragments.social.SocialFeedFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.notification.NotificationSocketResponse;
import com.drarovan.android.model.apiresponse.profile.FloatingAlert;
import com.drarovan.android.model.apiresponse.profile.GetFloatingAlertsResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.apiresponse.settings.GetNotificationResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.utilities.NetworkUtils;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.service.FloatingViewService;
import com.drarovan.android.service.PoorInternetConnectionService;
import com.drarovan.android.utilities.AppForegroundChecker;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FacebookHelper;
import com.drarovan.android.utilities.HeightAnimation;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ImageUtils;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.MessageFormatter;
import com.drarovan.android.utilities.NotificationHelper;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ToastHelper;
import com.daasuu.bl.BubbleLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * @apiNote The Navigation drawer of the app
 * Provides various fragments
 **/
public class NavigationDrawerActivity extends BaseActivity {

    /**
     * Pixel size of the default display, set in onCreate and readable by other classes because the
     * fields are public. Both stay 0 until onCreate runs.
     */
    public int screenHeight;
    public int screenWidth;
    private Toolbar toolbar;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private View profileHeader;
    /**
     * Null until profileCallback accepts a response. updateProfileHeader prefers it over the
     * cached UserProfile.
     */
    private MyProfileResponse myProfile;
    private ImageView profileImage;
    private TextView versionNameView;

    /**
     * Both receivers are created fresh in each onStart and unregistered in onStop, so they deliver
     * only while the activity is visible.
     */
    private GroupDetailReceiver groupReceiver;
    /**
     * The activity itself, assigned first in onCreate. Keyboard hiding, image loading and
     * notifications use it.
     */
    private Context context;

    private ImageView navigationIcon;

    /**
     * toolbarAnimating drops new toolbar animations while one is running. toolbarHidden records
     * the result of the last finished animation and lets a show request through only after a hide.
     */
    private boolean toolbarAnimating = false;
    private boolean iconAnimating = false;
    private boolean resumed;
    private boolean toolbarHidden = false;

    /**
     * Vertical gap between the toolbar top and the navigation icon, measured after layout. Alert
     * balloons are lifted by this amount so they overlap the toolbar.
     */
    private int iconTopOffset;
    /**
     * Keeps rotateMenuIcon from restarting on every slide frame. It is cleared only when the
     * drawer finishes opening.
     */
    private boolean iconRotating = false;
    /**
     * Toolbar height read from its layout params before any animation. HeightAnimation and
     * resetToolbarHeight return the toolbar to this value.
     */
    private int toolbarHeight = 0;
    /**
     * Seeded from preferences in onCreate, replaced by each accepted profile response, and
     * adjusted by addFollowingBrandCount.
     */
    private int followingBrandCount = 0;

    private TextView titleView;
    private TextView notificationBadge;
    private RelativeLayout notificationBell;
    private ImageView notificationIcon;
    private ImageView closeMenuIcon;

    private ChatMessageReceiver chatReceiver;
    /**
     * Set by the first successful call-end event and never cleared in this class, so at most one
     * call survey opens per activity instance.
     */
    private boolean callHandled = false;

    /**
     * Null until setupDrawerList runs, which is why every redraw checks it first.
     */
    private NavigationAdapter menuAdapter;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it,
     * such as the periodic socket check, run on the UI thread.
     */
    private Handler handler = new Handler();
    private TextView searchResultView;
    /**
     * The single alert balloon. No new balloon is shown while this one is still showing.
     */
    private PopupWindow alertPopup;
    private LocationManager locationManager;
    /**
     * Last non-null fix from the one-shot location requests. It stays null until one arrives.
     */
    private Location lastLocation;
    private boolean profileLoaded = false;


    /**
     * Position 0 is the profile header added with addHeaderView, so menu rows start at 1. The
     * header and any unknown position fall to default and return without closing the drawer. Each
     * section row replaces the whole back stack through replaceFragment.
     */
    private AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 1: // Instant
                    replaceFragment(new InstantFragment());
                    break;
                case 2: // Social
                    replaceFragment(new SocialFeedFragment());
                    break;
                case 3: // Cloud
                    replaceFragment(new CloudHomeFragment());
                    break;
                case 4: // Contact
                    replaceFragment(new DigidexFragment());
                    break;
                case 5: // Settings
                    replaceFragment(new SettingsFragment());
                    break;
                case 6: // Invite
                    replaceFragment(new InviteSettingsFragment());
                    break;
                case 7: // Logout
                    // Logout opens a separate activity instead of a fragment. The drawer is still
                    // closed behind it.
                    Intent logoutIntent = new Intent(NavigationDrawerActivity.this, LogoutActivity.class);
                    startActivity(logoutIntent);
                    break;
                default:
                    return;
            }

            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    };

    /**
     * Handles the profile requested by fetchProfile. It mirrors counts and intro-completion flags
     * into AppPreferences, chooses between the first-run welcome and the alert intro, then
     * reconnects the socket and redraws the drawer header.
     */
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse response) {
            // A false result from handleError stops the method, so nothing is stored or shown for
            // that response.
            if (response == null || !ErrorHandler.getInstance().handleError(NavigationDrawerActivity.this, response)) {
                return;
            }
            myProfile = response;
            profileLoaded = true;
            AppPreferences.getInstance(NavigationDrawerActivity.this).putInt("connections_count", myProfile.getData().getConnectionsCount());
            followingBrandCount = response.getData().getBrandCount();
            AppPreferences.getInstance(NavigationDrawerActivity.this).putInt("following_brand_count", followingBrandCount);
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("instant_intro_visited", response.getData().isInstantIntroComplete());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("cloud_intro_visited", response.getData().isCloudIntroComplete());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("contact_intro_visited", response.getData().isDigidexIntroComplete());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("chat_tour_visited", response.getData().isMessengerIntroComplete());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("social_setup_visited", response.getData().isSocialIntroComplete());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("profile_setup_visited", response.getData().isProfileIntroComplete());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("sms_invite_visited", response.getData().isSMSInvitePageVisited());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("invite_intro_visited", response.getData().isInviteIntroPageVisited());
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("fixed_alerts_options_intro_completed", response.getData().getFixedAlertsData().isOptionsIntroComplete());
            // Reset on every profile load, so fetchSystemAlerts asks the server again after each
            // load even if a system alert was dismissed earlier.
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("system_alerts_options_completed", false);
            // The welcome appears only when the instant intro is unfinished, this is the first
            // login and the Instant root is on screen. It is added over that root, which is
            // hidden, so back returns to it. Once the intro is done, the alert intro runs instead.
            if (!response.getData().isInstantIntroComplete()) {
                if (AppPreferences.getInstance(NavigationDrawerActivity.this).getBoolean("first_login") && getCurrentFragment() instanceof InstantFragment) {
                    swapFragments(new WelcomeFirstFragment(), getCurrentFragment());
                }
            } else {
                showAlertsIntro();
            }
            // Cleared on success and on failure alike, so the welcome can appear only on the first
            // profile response after the flag was set.
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("first_login", false);

            refreshConnectionStatus();
            updateProfileHeader();
        }

        @Override
        public void onFailure(MyProfileResponse response) {
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("first_login", false);
        }
    };

    /**
     * Checks the chat socket every 60 000 ms, starting one minute after onCreate. When the socket
     * is down and a network is available, it reconnects through refreshConnectionStatus. The
     * runnable reschedules itself only while the activity is not destroyed, so the loop ends after
     * onDestroy.
     */
    private void schedulePeriodicRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NavigationDrawerActivity.this.isDestroyed()) {
                    boolean isConnected = SocketManager.getInstance(NavigationDrawerActivity.this).isConnected();
                    Log.d(NavigationDrawerActivity.class.getSimpleName(), isConnected + "");

                    if (!isConnected) {
                        if (NetworkUtils.isNetworkAvailable(NavigationDrawerActivity.this)) {
                            refreshConnectionStatus();
                        }

                    }

                    handler.postDelayed(this, 60000);
                }
            }
        }, 60000);
    }

    private void refreshConnectionStatus() {
        // Does nothing until a cached profile exists; getUserProfile() can return null, as
        // updateProfileHeader checks.
        UserProfile userProfile = AppPreferences.getInstance(this).getUserProfile();
        if (userProfile == null) {
            return;
        }
        String userId = userProfile.getUserId();
        SocketManager.getInstance(NavigationDrawerActivity.this).connect(userId);
    }

    /**
     * Must run before openInitialFragment in onCreate, because the back-stack listener registered
     * here styles the toolbar when the first screen commits.
     */
    private void initViews() {
        setTitle("");
        drawerList = findViewById(R.id.listview_navigation);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarHeight = toolbar.getLayoutParams().height;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsAbsolute(0, 0);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        RelativeLayout drawer = findViewById(R.id.relative_lyt_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
        // The drawer panel takes 86 % of the screen width, truncated. A 1080 px wide screen gives
        // (int) 928.8 = 928 px.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.86);
        drawer.setLayoutParams(params);
        // A transparent scrim leaves the content under the open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {

            @Override
            public void onDrawerStateChanged(int newState) {

                // When a drag starts on a closed drawer, the adapter's rows are redrawn from
                // current data as the menu slides in.
                if (newState == DrawerLayout.STATE_DRAGGING) {

                    if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        Log.e("Navigation", "opening");
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On open, the adapter is redrawn, ic_nav_close turns from 0 to 90 degrees over 20
                // ms, and the header picture is reloaded from the cached profile. iconRotating is
                // cleared so the next opening gesture can rotate the close icon again.
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
                super.onDrawerOpened(drawerView);
                animateNavigationIcon(0, 90, 20);
                loadProfileImage();
                iconRotating = false;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Runs on every slide frame and hides the keyboard each time. While the drawer is
                // not yet open, the close-icon rotation starts once and frame_menu is shown. While
                // it is open (closing) or at offset 0 (fully shut), frame_menu is hidden.
                super.onDrawerSlide(drawerView, slideOffset);
                KeyboardUtils.hideKeyboard(context);
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    rotateMenuIcon(true);
                    findViewById(R.id.frame_menu).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.frame_menu).setVisibility(View.INVISIBLE);
                }
                if (slideOffset == 0) {
                    findViewById(R.id.frame_menu).setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // On close, the icon turns back from 90 to 0 degrees over 200 ms.
                animateNavigationIcon(90, 0, 200);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerLayout.closeDrawer(Gravity.LEFT);
        // Locked closed, so the user cannot swipe the drawer open. The openDrawer calls in this
        // class (navigation icon, setDrawerOpen, openDrawer) can still open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        navigationIcon = findViewById(R.id.ivNavigation);
        titleView = findViewById(R.id.tvTitleToolBar);
        notificationBell = findViewById(R.id.rl_bell_notification);
        notificationBadge = findViewById(R.id.tv_notification_badge);
        searchResultView = findViewById(R.id.tv_result);
        versionNameView = findViewById(R.id.tvVersionName);
        notificationIcon = findViewById(R.id.iv_notification);
        closeMenuIcon = findViewById(R.id.iv_close_menu);
        // The bell does nothing while it shows the light grey icon, compared by drawable constant
        // state. Otherwise it posts event 58 with a name for the current section, or an empty
        // string for any other screen.
        notificationBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificationIcon.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_notification_light_grey).getConstantState()) {
                    return;
                }
                String activity = "";
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof SocialFeedFragment) {
                    activity = "social_feed";
                } else if (fragment instanceof ConnectionFeedFragment) {
                    activity = "social_connection_feed";
                } else if (fragment instanceof CloudHomeFragment) {
                    activity = "cloud";
                } else if (fragment instanceof NotesFragment) {
                    activity = "notes";
                } else if (fragment instanceof DigidexFragment) {
                    activity = "digidex";
                } else if (fragment instanceof InstantFragment) {
                    activity = "instant";
                }
                EventBus.getDefault().post(new MessageEvent(58, activity));
            }
        });
        // Inflates profileHeader, so it has to run before the header click listeners below.
        setupDrawerList();
        profileHeader.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new SearchFragment());
                drawerLayout.closeDrawer(Gravity.LEFT);
                setTitle(R.string.title_search);
            }
        });


        profileHeader.findViewById(R.id.ll_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileFragment();
            }
        });
        profileHeader.findViewById(R.id.relative_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileFragment();
            }
        });

        // Runs after every back-stack change. It shows a toolbar hidden by
        // animateToolbarVisibility, refreshes the status bar, and turns the toggle into a control
        // that calls popToRoot. Detail screens then hide the toolbar outright, and file-list and
        // brand-category screens reload their data. The bell appears only on the four section
        // roots, and the search result label only on the search screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                animateToolbarVisibility(false);
                updateToolbarColor();
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popToRoot();
                    }
                });
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof ConnectionDetailFragment2
                        || fragment instanceof GroupMenuFragment
                        || fragment instanceof GroupDetailFragment
                        || fragment instanceof ProfileFragment
                        || fragment instanceof LikeListFragment) {
                    hideToolbar();
                }
                if (fragment instanceof CloudFileListFragment || fragment instanceof CategoryBrandsFragment) {
                    ((BaseLoadFragment) fragment).loadData();
                }
                if (fragment instanceof SocialFeedFragment
                        || fragment instanceof InstantFragment
                        || fragment instanceof CloudHomeFragment
                        || fragment instanceof DigidexFragment) {
                    notificationBell.setVisibility(View.VISIBLE);
                } else {
                    notificationBell.setVisibility(View.GONE);
                }
                if (fragment instanceof SearchFragment) {
                    searchResultView.setVisibility(View.VISIBLE);
                } else {
                    searchResultView.setVisibility(View.GONE);
                }
            }
        });
        // Posted so it runs after layout, when the icon drawable is set. For example, a
        // toolbarHeight of 168 and an icon 72 px tall give iconTopOffset (168 − 72) / 2 = 48.
        navigationIcon.post(new Runnable() {
            @Override
            public void run() {
                int iconHeight = navigationIcon.getDrawable().getIntrinsicHeight();
                iconTopOffset = (toolbarHeight - iconHeight) / 2;
            }
        });
        showVersionName();

    }

    /**
     * Shows the installed package's version name in the drawer. A failed lookup is printed and
     * leaves the view unchanged.
     */
    private void showVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionNameView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void openProfileFragment() {

        replaceFragment(new ProfileFragment());
        drawerLayout.closeDrawer(Gravity.LEFT);

    }

    /**
     * Posts to the UI thread because onEvent, which calls this method, can run on the posting
     * thread.
     */
    private void refreshMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Re-enables the drawer indicator, posts event 79 and pops only the top back-stack entry. The
     * pop is asynchronous, so the back-stack listener runs afterwards.
     */
    private void popToRoot() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        EventBus.getDefault().post(new MessageEvent(79, ""));
        getSupportFragmentManager().popBackStack();
    }


    /**
     * The header is inflated without a parent and added before setAdapter, as ListView requires on
     * older platform versions. updateProfileHeader fills it first, which also starts a profile
     * fetch because myProfile is still null during onCreate.
     */
    private void setupDrawerList() {
        LayoutInflater inflater = getLayoutInflater();
        profileHeader = inflater.inflate(R.layout.nav_profile_item, null);
        drawerList.setOnItemClickListener(drawerItemClickListener);
        updateProfileHeader();
        drawerList.addHeaderView(profileHeader);
        menuAdapter = new NavigationAdapter(NavigationDrawerActivity.this);
        drawerList.setAdapter(menuAdapter);
    }

    /**
     * Fills the drawer header from the last fetched profile when there is one. Otherwise it starts
     * a fetch and fills the header from the cached UserProfile, and the fetch's callback calls
     * this method again once myProfile is set. Without an image URL, the initials over the blue
     * background show in place of a picture.
     */
    private void updateProfileHeader() {
        if (profileHeader != null) {
            TextView nameView = profileHeader.findViewById(R.id.tvProfileName);
            profileImage = profileHeader.findViewById(R.id.imageView);
            TextView titleView = profileHeader.findViewById(R.id.tvProfileTitle);
            TextView initialTextView = profileHeader.findViewById(R.id.tv_name_initials);
            String initials;
            if (myProfile != null) {
                nameView.setText(String.format("%s %s", myProfile.getData().getName().getFirstName(), myProfile.getData().getName().getLastName()));
                initials = AppUtils.getInitials(myProfile.getData().getName());
                initialTextView.setText(initials);
                ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_rect, profileImage);
                titleView.setText(R.string.label_view_profile);
                // A null or blank URL hides the picture in favour of the initials. Any other value
                // loads the picture from that URL and hides the initials.
                if (myProfile.getData().getMainImageURL().getUrl() == null || myProfile.getData().getMainImageURL().getUrl().trim().equals("")) {
                    initialTextView.setVisibility(View.VISIBLE);
                    initialTextView.setText(initials);
                    ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_rect, profileImage);
                    return;
                }
                initialTextView.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithSize(context, myProfile.getData().getMainImageURL().getUrl(), R.drawable.ic_profile_picture, R.drawable.ic_profile_picture, profileImage);

            } else {
                // The fetch starts before the cache is checked, so it is requested even when
                // nothing is cached. The cached header is skipped entirely when either name part
                // is empty.
                fetchProfile();
                UserProfile userProfile = AppPreferences.getInstance(this).getUserProfile();
                if (userProfile == null) {
                    return;
                }
                Name name = userProfile.getName();
                if (TextUtils.isEmpty(name.getFirstName()) || TextUtils.isEmpty(name.getLastName())) {
                    return;
                }
                nameView.setText(String.format("%s %s", name.getFirstName(), name.getLastName()));
                initials = AppUtils.getInitials(name);
                initialTextView.setText(initials);
                ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_rect, profileImage);
                titleView.setText(R.string.label_view_profile);
                String imageUrl = userProfile.getMainImageUrl().getUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    initialTextView.setVisibility(View.VISIBLE);
                    initialTextView.setText(initials);
                    ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_rect, profileImage);
                    return;
                }
                initialTextView.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithSize(context, imageUrl, R.drawable.ic_profile_picture, R.drawable.ic_profile_picture, profileImage);
            }
        }

    }

    /**
     * Reloads the header picture from the cached profile when the drawer opens. Any exception is
     * ignored and the current picture stays.
     */
    private void loadProfileImage() {
        try {
            UserProfile userProfile = AppPreferences.getInstance(this).getUserProfile();
            if (userProfile != null) {
                String imageUrl = userProfile.getMainImageUrl().getUrl();
                if (imageUrl == null || imageUrl.equals("")) {
                    return;
                }
                ImageLoader.getInstance().loadUrlWithSize(context, imageUrl, R.drawable.ic_profile_picture, R.drawable.ic_profile_picture, profileImage);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for coarse and fine location under request code 71, the code onRequestPermissionsResult
     * checks. Both the start and finish callbacks call startLocationUpdates, which returns early
     * unless both permissions are granted. A refusal only shows a toast.
     */
    private void requestLocationPermission() {

        PermissionManager.getInstance().requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                71,
                new String[]{"Location", "Location"}, new LoadCallback() {
                    @Override
                    public void onStart() {
                        startLocationUpdates();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastHelper.getInstance().showToast(NavigationDrawerActivity.this, R.string.permission_denied_location);
                    }

                    @Override
                    public void onFinish() {
                        startLocationUpdates();
                    }
                });

    }

    /**
     * Listens on two app-internal actions, one for new chat messages and one for new group
     * members. It is paired with unregisterChatReceivers in onStop.
     */
    private void registerChatReceivers() {
        chatReceiver = new ChatMessageReceiver();
        registerAppReceiver(chatReceiver, new IntentFilter("com.drarovan.intentfilter.chatreceiver"));

        groupReceiver = new GroupDetailReceiver();
        registerAppReceiver(groupReceiver, new IntentFilter("com.drarovan.intentfilter.member_added"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver has to declare its export state. RECEIVER_NOT_EXPORTED keeps these
        // app-internal broadcasts from reaching other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33, the broadcast permission limits delivery to senders holding
            // AppUtils.APP_BROADCAST_PERMISSION. The null scheduler makes onReceive run on the
            // main thread.
            registerReceiver(receiver, filter, AppUtils.APP_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * The fields keep their old receivers after unregistering. onStart assigns fresh ones before
     * registering again.
     */
    private void unregisterChatReceivers() {
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }

        if (groupReceiver != null) {
            unregisterReceiver(groupReceiver);
        }
    }

    private void loadNotificationSettings() {
        SettingsDataManager.getInstance(this).getNotifications(notificationCallback);
    }

    /**
     * Stores the instant new-message and friend-request switches. Boolean.TRUE.equals turns a null
     * value into false. ChatMessageReceiver reads the new-message key.
     */
    private ApiCallback<GetNotificationResponse> notificationCallback = new ApiCallback<GetNotificationResponse>() {
        @Override
        public void onSuccess(GetNotificationResponse response) {
            if (response == null || !ErrorHandler.getInstance().handleError(NavigationDrawerActivity.this, response)) {
                return;
            }
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("settings_notifications_new_message", Boolean.TRUE.equals(response.getData().getNotifications().getInstant().getNewMessage()));
            AppPreferences.getInstance(NavigationDrawerActivity.this).putBoolean("settings_notifications_new_friend_request", Boolean.TRUE.equals(response.getData().getNotifications().getDigidex().getFriendRequest()));

        }

        @Override
        public void onFailure(GetNotificationResponse response) {
            // The server's error text is shown only when handleNetworkError returns true.
            if (response == null || !ErrorHandler.getInstance().handleNetworkError(NavigationDrawerActivity.this, response)) {
                return;
            }
            ToastHelper.getInstance().showToast(NavigationDrawerActivity.this, response.getErrorMsg());

        }
    };

    /**
     * Asynchronous. The result arrives in profileCallback.
     */
    public void fetchProfile() {
        UserProfileApi.getInstance(this).getMyProfile(profileCallback);

    }

    /**
     * Runs only while a section root is on screen. Each animation frame rebuilds the navigation
     * icon by passing the current angle between angle1 and angle2 to getScaledDrawable with
     * ic_nav_close, for example 0 to 90 over 20 ms on open. Exceptions are printed and ignored.
     */
    public void animateNavigationIcon(float angle1, float angle2, long duration) {
        try {
            if (!iconAnimating) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof CloudHomeFragment
                        || fragment instanceof DigidexFragment
                        || fragment instanceof InstantFragment
                        || fragment instanceof InviteSettingsFragment
                        || fragment instanceof SearchFragment
                        || fragment instanceof SettingsFragment
                        || fragment instanceof SocialFeedFragment) {
                    iconAnimating = true;
                    ValueAnimator rotationAnimator = ValueAnimator.ofFloat(angle1, angle2);
                    rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            navigationIcon.setImageDrawable(getScaledDrawable(value, R.drawable.ic_nav_close));
                            iconAnimating = false;
                        }
                    });
                    rotationAnimator.setDuration(duration);
                    rotationAnimator.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(Fragment fragment) {

        // Empties the whole back stack first, then adds the new screen as its only entry, so
        // getBackStackEntryCount() is 1 afterwards. At that count onBackPressed finishes the
        // activity and the navigation icon opens the drawer. The tag is empty, so screens are
        // found by container id.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Adds the new screen over the old one and hides the old one in a single back-stack entry.
     * Back undoes both changes, and the old screen reappears in its previous state.
     */
    public void swapFragments(Fragment newFragment, Fragment oldFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, newFragment);
        transaction.hide(oldFragment);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    /**
     * Works like swapFragments but accepts null for oldFragment. In that case the old screen stays
     * visible beneath the new one.
     */
    public void addFragment(Fragment newFragment, Fragment oldFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, newFragment).addToBackStack(null);
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }
        transaction.commit();

    }

    public void applyStatusBarForActivity(String name) {
        // Only sets the toolbar title text.
        titleView.setText(name);
    }

    public void setDrawerOpen(boolean open) {
        if (open) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    /**
     * Colours the badge text white and then, once the badge has been measured, places its centre
     * at a fixed point on the bell image. That point is 106/351 of the image width from its right
     * edge, and 100/296 of its height plus 2.5 dp from its top.
     */
    public void setNotificationBadge(String valueCount) {

        notificationBadge.setText(valueCount);
        notificationBadge.setTextColor(0xFFFFFFFF);
        notificationBadge.post(new Runnable() {
            @Override
            public void run() {
                int badgeWidth = notificationBadge.getWidth() / 2;
                int badgeHeight = notificationBadge.getHeight() / 2;
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_gif);
                float width = originalBitmap.getWidth();
                float height = originalBitmap.getHeight();
                // since full icon is 351 * 296
                // we scaled it to 28 dp so convert it to pixels
                float imageWidth = AppUtils.dpToPixels(NavigationDrawerActivity.this, 28);
                float scale = imageWidth / originalBitmap.getWidth();
                // Because scale is imageWidth over the bitmap width, the terms depend only on
                // imageWidth and the bitmap's proportions. With a 351×296 bitmap and imageWidth 84
                // px, scale ≈ 0.239 and the top term is 100 × 0.239 ≈ 23.9. With 2.5 dp = 7.5 px
                // and a 40 px tall badge, topMargin is (int)(7.5 + 23.9 − 20) = 11.
                int badgeTopMargin = (int) (AppUtils.dpToPixels(NavigationDrawerActivity.this, 2.5f) + ((height * 100f) / 296f) * scale - badgeHeight);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationBadge.getLayoutParams();
                params.topMargin = badgeTopMargin;
                // The same reduction applies on the right. 106 × 0.239 ≈ 25.4, minus half of a 40
                // px wide badge, gives (int) 5.4 = 5.
                int badgeHorizontalMargin = (int) (((width * 106f) / 351f) * scale - badgeWidth);
                params.rightMargin = badgeHorizontalMargin;
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_notification);
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_notification);
                notificationBadge.setLayoutParams(params);
            }
        });
    }

    /**
     * A show request is ignored unless a finished hide animation left the toolbar hidden. Any
     * request arriving while an animation runs is dropped, not queued. The height moves between 0
     * and toolbarHeight in 50 ms. Event 78 with "hide" or "show" is posted at the start, and
     * toolbarHidden is updated at the end.
     */
    public void animateToolbarVisibility(final boolean hide) {
        if (!hide) {
            if (!toolbarHidden) {
                return;
            }
        }

        if (!toolbarAnimating) {
            toolbarAnimating = true;
            final HeightAnimation animation;
            if (hide) {
                animation = new HeightAnimation(toolbar, toolbarHeight, 0);
            } else {
                animation = new HeightAnimation(toolbar, 0, toolbarHeight);
            }
            animation.setDuration(50);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    String message = hide ? "hide" : "show";
                    EventBus.getDefault().post(new MessageEvent(78, message));

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbarAnimating = false;
                    toolbarHidden = hide;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toolbar.startAnimation(animation);
        }
    }

    public void setTitleResource(int title) {
        titleView.setText(title);

    }

    public void setTitleColor(int color) {
        titleView.setTextColor(ContextCompat.getColor(this, color));
    }

    /**
     * @param icon Toggle button icon shown in the toolbar
     */
    public void setNavigationIcon(final int icon) {
        if (toolbar != null) {
            // Clears the toolbar's own navigation button so that the ivNavigation image alone
            // shows the icon.
            toolbar.setNavigationIcon(null);
            navigationIcon.setImageResource(icon);
            navigationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon, and any icon of a section's root screen, opens the drawer. Any other
                    // icon returns to the root screen.
                    if (icon == R.drawable.ic_nav_close || getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    } else {
                        popToRoot();
                    }
                }
            });
        }
    }

    public void setBottomMarginColor(int color) {
        findViewById(R.id.bottom_margin).setBackgroundColor(ContextCompat.getColor(this, color));
    }

    public void addFollowingBrandCount(int count) {
        // Changes only the in-memory count. Preferences keep the value from the last profile
        // response.
        followingBrandCount = followingBrandCount + count;

    }

    public void updateToolbarColor() {
        // In every branch, the status bar gets cloud_tool_bar while FloatingViewService.isRunning
        // is true and the light style otherwise.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ConnectionDetailFragment2
                || fragment instanceof GroupMenuFragment | fragment instanceof GroupDetailFragment
                || fragment instanceof ContactDetailFragment) {
            if (FloatingViewService.isRunning) {
                setStatusBarColorRes(R.color.cloud_tool_bar);
            } else {
                setLightStatusBar();
            }
        } else {
            if (FloatingViewService.isRunning) {
                setStatusBarColorRes(R.color.cloud_tool_bar);
            } else {
                setLightStatusBar();
            }
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }


    /**
     * The fragment currently attached to the container, or null before the first transaction has
     * executed.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void resetOptionsMenu() {
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Picks the first screen from the launch intent. A "category" extra chooses social, digidex,
     * cloud or instant, compared case-insensitively, and passes on the "activity" and "metaData"
     * extras. Instant falls back to "push_call_detail" when "metaData" is absent, and an unknown
     * category opens a bare InstantFragment. Without a category or deep-link flag, the Instant
     * section opens.
     */
    public void openInitialFragment() {

        BaseLoadFragment defaultFragment;
        if (getIntent().getExtras() != null &&
                getIntent().hasExtra("category") &&
                getIntent().getStringExtra("category") != null) {
            if (getIntent().getExtras().getString("category").equalsIgnoreCase("social")) {
                defaultFragment = new SocialFeedFragment();
                Bundle bundle = new Bundle();
                bundle.putString("activity", getIntent().getExtras().getString("activity"));
                bundle.putParcelable("metaData", getIntent().getExtras().getParcelable("metaData"));
                defaultFragment.setArguments(bundle);


            } else if (getIntent().getExtras().getString("category").equalsIgnoreCase("digidex")) {
                defaultFragment = new DigidexFragment();
                Bundle bundle = new Bundle();
                bundle.putString("activity", getIntent().getExtras().getString("activity"));
                bundle.putParcelable("metaData", getIntent().getExtras().getParcelable("metaData"));
                defaultFragment.setArguments(bundle);


            } else if (getIntent().getExtras().getString("category").equalsIgnoreCase("cloud")) {
                defaultFragment = new CloudHomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("activity", getIntent().getExtras().getString("activity"));
                bundle.putParcelable("metaData", getIntent().getExtras().getParcelable("metaData"));
                defaultFragment.setArguments(bundle);

            } else if (getIntent().getExtras().getString("category").equalsIgnoreCase("instant")) {
                defaultFragment = new InstantFragment();
                Bundle bundle = new Bundle();
                bundle.putString("activity", getIntent().getExtras().getString("activity"));
                if (getIntent().hasExtra("metaData")) {
                    bundle.putParcelable("metaData", getIntent().getExtras().getParcelable("metaData"));
                } else {
                    bundle.putParcelable("push_call_detail", getIntent().getExtras().getParcelable("push_call_detail"));
                }
                defaultFragment.setArguments(bundle);

            } else {
                defaultFragment = new InstantFragment();
            }

        } else if (getIntent().getBooleanExtra("is_came_throw_deep_link", false)) {
            // A link that SplashActivity hands over names its screen in "type": a feed post (the
            // connections' feed follows it while AppState.deepLinkPending is set), a profile or the
            // contacts.
            AppState.deepLinkPending = true;
            String type = getIntent().getStringExtra("type");
            if ("social_feed".equals(type)) {
                defaultFragment = new SocialFeedFragment();
                // The feed receives every extra of the launching intent as its arguments.
                defaultFragment.setArguments(getIntent().getExtras());
            } else if ("profile".equals(type)) {
                defaultFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                // A profile link carries its user in the "metaData_social_feed" PushMetaData
                // extra. The id is passed on as "other_user_id".
                bundle.putString("other_user_id", ((PushMetaData) getIntent().getParcelableExtra("metaData_social_feed")).getUserId());
                defaultFragment.setArguments(bundle);
            } else if ("digidex".equals(type)) {
                defaultFragment = new DigidexFragment();
            } else {
                defaultFragment = new InstantFragment();
            }
        } else {
            defaultFragment = new InstantFragment();
        }
        // Goes through replaceFragment, so whichever screen was chosen becomes the single
        // back-stack entry.
        replaceFragment(defaultFragment);
    }

    public void clearBackStack() {
        getSupportFragmentManager().beginTransaction()
                .commit();
    }

    public View getToolbarView() {
        return toolbar;
    }

    public void hideToolbar() {
        // Sets visibility directly without touching toolbarHidden, so
        // animateToolbarVisibility(false) does not bring the toolbar back. showToolbar does.
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 19 is handled for any request code. The returned "other_user_id" opens a
        // profile over the current screen, which stays visible beneath it because no old fragment
        // is passed. Request 1 with result 100 opens LoginActivity and finishes this activity.
        // Every result also goes to FacebookHelper.
        if (resultCode == 19) {
            String userId = data.getStringExtra("other_user_id");
            Bundle bundle = new Bundle();
            bundle.putString("other_user_id", userId);
            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setArguments(bundle);
            addFragment(profileFragment, null);
        } else if (requestCode == 1 && resultCode == 100) {
            Intent secondIntent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
            startActivity(secondIntent);
            clearBackStack();
            clearNotificationBadge();
            finish();
        }
        FacebookHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Above the root (more than one entry), back closes an open drawer first. Otherwise a
        // BaseLoadFragment decides through shouldReload, where false swallows the press, and any
        // other screen is popped. At the root, back closes an open drawer or finishes the
        // activity.
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (entryCount > 1) {
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                if (fragment instanceof BaseLoadFragment) {
                    if (!((BaseLoadFragment) fragment).shouldReload()) {
                        return;
                    }
                }
                getSupportFragmentManager().popBackStack();
            } else {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        } else {
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                finish();
            } else {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        context = this;
        initViews();
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after initViews so the drawer, toolbar and back-stack listener already exist when
        // the first screen commits.
        openInitialFragment();
        drawerLayout.closeDrawer(Gravity.LEFT);
        setTitle(R.string.nav_label_instant);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The stored count is used until profileCallback replaces it.
        followingBrandCount = AppPreferences.getInstance(this).getInt("following_brand_count");
        // Location, notification settings and the socket check each start here, once per activity
        // instance.
        requestLocationPermission();
        loadNotificationSettings();
        schedulePeriodicRefresh();

    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and closes the socket. The periodic check stops by itself
        // through isDestroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SocketManager.getInstance(this).disconnect();

    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Event 53 with the message "connected" calls refreshConnectionStatus, which connects the
        // socket for the cached user id.
        if (event.getRequestCode() == 53) {
            if (event.getMessage() != null && event.getMessage().equals("connected")) {
                refreshConnectionStatus();
            }
        }
        // Event 73 with the data "success" carries a CallDetail as JSON. One second later, the
        // survey opens with the call id and the other member as JSON. Parse errors are printed and
        // ignored.
        if (event.getRequestCode() == 73 && event.getData().equals("success")) {
            try {
                CallDetail callDetail = new Gson().fromJson(event.getMessage(), CallDetail.class);
                Log.e("call detail", event.getMessage());
                if (callDetail != null && !callHandled) {
                    final String callId = callDetail.getCallId();
                    final ChatMember member = MessageFormatter.getOtherMember(callDetail.getMembers(), this);
                    callHandled = true;
                    // new Handler() binds to the looper of the thread that delivers the event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String detail = new Gson().toJson(member);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", callId);
                            bundle.putString("detail", detail);
                            openCallSurvey(bundle);
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (event.getRequestCode() == 73 && event.getData().equals("fail")) {
            // A call that did not take place (rejected, dropped, failed) offers to call back
            CallDetail callDetail = new Gson().fromJson(event.getMessage(), CallDetail.class);
            ChatMember member = callDetail == null ? null : MessageFormatter.getOtherMember(callDetail.getMembers(), this);
            if (member != null) {
                final Bundle bundle = new Bundle();
                bundle.putString("other_user_id", member.getUserId());
                bundle.putString("detail", new Gson().toJson(member));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openCallFollowUp(bundle);
                    }
                });
            }
        }
        // Event 89 replaces the header name with the event message. The next updateProfileHeader
        // call overwrites it.
        if (event.getRequestCode() == 89) {
            TextView name = profileHeader.findViewById(R.id.tvProfileName);
            name.setText(event.getMessage());

        }
        // Event 59 redraws the menu and parses the message as a NotificationSocketResponse. A
        // balloon shows only for category "alert" with activity "create" and an alert whose device
        // is not "ios", all compared case-insensitively.
        if (event.getRequestCode() == 59) {
            refreshMenu();
            NotificationSocketResponse response = new GsonBuilder().create().fromJson(event.getMessage(), NotificationSocketResponse.class);
            if (response.getCategory().equalsIgnoreCase("alert")) {
                if (!response.getMetaData().getAlert().getDevice().equalsIgnoreCase("ios")) {
                    if (response.getActivity().equalsIgnoreCase("create")) {
                        final FloatingAlert alert = response.getMetaData().getAlert();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFloatingAlert(alert);
                            }
                        });
                    }
                }
            }

        }
        // Event 101 runs the alert intro after one second.
        if (event.getRequestCode() == 101) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAlertsIntro();
                }
            }, 1000);
        }
    }


    /**
     * Until the fixed options intro is complete, the intro balloon shows with a null alert id.
     * After that, system alerts are fetched. Dismissing the intro marks it complete and calls
     * fetchSystemAlerts, so the two balloons come one after the other.
     */
    private void showAlertsIntro() {

        if (!AppPreferences.getInstance(this).getBoolean("fixed_alerts_options_intro_completed")) {
            showAlertBalloon(null, "Get access to more page options in each section by clicking the vertical dotted icon above.", false, false);
        } else {
            fetchSystemAlerts();
        }

    }

    private void fetchSystemAlerts() {
        // Skipped once a system-alert balloon has been dismissed. The flag resets on each profile
        // load.
        if (AppPreferences.getInstance(NavigationDrawerActivity.this).getBoolean("system_alerts_options_completed")) {
            return;
        }
        UserProfileApi.getInstance(this).getFloatingAlerts(nonIosAlertCallback);
    }

    private void markOptionsIntroComplete() {
        // The result is ignored. The local flag is set by the balloon's dismiss listener instead.
        UserProfileApi.getInstance(this).setOptionsIntroComplete(new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With resumed false, no new balloon can appear. The poor-connection service runs only
        // between onResume and onPause.
        resumed = false;
        stopService(new Intent(this, PoorInternetConnectionService.class));
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 71) {
            // Returns unless results for both permissions arrived and the first, coarse location,
            // was granted.
            if (grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
        } else {
            // Other request codes are forwarded only to the screens that ask for storage or media
            // permissions (My Files and Photos hand them on to their folders' and albums' pickers).
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                if (fragment instanceof CloudFileListFragment
                        || fragment instanceof InstantMediaFragment
                        || fragment instanceof ChatMessageFragment
                        || fragment instanceof CloudFoldersFragment
                        || fragment instanceof com.drarovan.android.fragments.cloud.files.MyFilesFragment
                        || fragment instanceof com.drarovan.android.fragments.cloud2.CloudMyFilesFragment
                        || fragment instanceof com.drarovan.android.fragments.cloud2.CloudAlbumDetailFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(NavigationDrawerActivity.class.getSimpleName(), "onResume");
        resumed = true;
        // Each resume reconnects the socket, starts the poor-connection service, and fetches the
        // profile when none is cached or the cached user id is empty.
        refreshConnectionStatus();
        startService(new Intent(this, PoorInternetConnectionService.class));
        if (AppPreferences.getInstance(this).getUserProfile() == null || AppPreferences.getInstance(this).getUserProfile().getUserId().isEmpty()) {
            fetchProfile();
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        registerChatReceivers();

    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterChatReceivers();

    }


    /**
     * Routes an updated group thread from "new_group_detail". The chat list or the open chat
     * applies it, any other screen raises a new-member notification, and nothing happens when
     * there is no screen or no thread.
     */
    public class GroupDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMessageThread threads = intent.getParcelableExtra("new_group_detail");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && (fragment instanceof ChatHistoryFragment || fragment instanceof ChatMessageFragment)) {
                if (fragment instanceof ChatHistoryFragment) {
                    if (threads != null) {
                        ((ChatHistoryFragment) fragment).updateThread(threads);
                    }
                } else if (fragment instanceof ChatMessageFragment) {
                    if (threads != null) {
                        ((ChatMessageFragment) fragment).onGroupUpdated(threads);
                    }
                }
            } else if (fragment != null) {
                if (threads != null) {
                    NotificationHelper.getInstance().notifyNewMember(NavigationDrawerActivity.this.context, threads);
                }
            }
        }
    }


    /**
     * Raises a notification only when a screen other than Instant or the open chat is showing, the
     * app is in the foreground, and the new-message setting is on (it counts as on while the key
     * was never stored). A message whose muted-users string contains the current user id, found by
     * a substring test, is dropped. Without a message, a group-created notification is raised,
     * flagged by whether the thread has a message. Exceptions are printed and ignored.
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null &&
                        !(fragment instanceof InstantFragment) &&
                        !(fragment instanceof ChatMessageFragment) &&
                        AppForegroundChecker.getInstance().isAppInForeground(NavigationDrawerActivity.this) && (AppPreferences.getInstance(context).hasKey("settings_notifications_new_message") ? AppPreferences.getInstance(context).getBoolean("settings_notifications_new_message") : true)) {
                    ChatMessage message = new Gson().fromJson(intent.getStringExtra("new_message_detail"), ChatMessage.class);
                    ChatMessageThread threads = intent.getParcelableExtra("new_group_detail");
                    if (message != null) {
                        String mutedUsers = message.getMutedUsers();
                        if (mutedUsers != null && !mutedUsers.equals("")) {
                            if (mutedUsers.contains(AppPreferences.getInstance(NavigationDrawerActivity.this).getUserProfile().getUserId())) {
                                return;
                            } else {
                                NotificationHelper.getInstance().notifyNewMessage(NavigationDrawerActivity.this.context, message);
                            }
                        } else {
                            NotificationHelper.getInstance().notifyNewMessage(NavigationDrawerActivity.this.context, message);
                        }

                    } else {
                        if (threads.getMessage() != null) {
                            NotificationHelper.getInstance().notifyGroupCreated(NavigationDrawerActivity.this.context, threads, true);
                        } else {
                            NotificationHelper.getInstance().notifyGroupCreated(NavigationDrawerActivity.this.context, threads, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);

        }

    }

    public void resetToolbarHeight() {
        // The cast requires the toolbar to sit in a LinearLayout. Height returns to toolbarHeight
        // after animations changed it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        params.height = toolbarHeight;
        toolbar.setLayoutParams(params);
    }

    public void clearNotificationBadge() {
        // Delegates to UserProfileApi.release(). The login path in onActivityResult calls it
        // before finishing.
        UserProfileApi.getInstance(this).release();
    }


    /**
     * Shows only the first alert of a non-empty list. Failures are ignored.
     */
    private ApiCallback<GetFloatingAlertsResponse> firstAlertCallback = new ApiCallback<GetFloatingAlertsResponse>() {
        @Override
        public void onSuccess(GetFloatingAlertsResponse response) {
            List<FloatingAlert> alerts = response.getFloatingAlerts();
            if (alerts.size() > 0) {
                FloatingAlert alert = alerts.get(0);
                showFloatingAlert(alert);
            }

        }

        @Override
        public void onFailure(GetFloatingAlertsResponse response) {
        }
    };

    /**
     * Used by fetchSystemAlerts. It shows the first alert whose lower-cased device is not "ios",
     * so at most one balloon appears. A failed request shows nothing.
     */
    private ApiCallback<GetFloatingAlertsResponse> nonIosAlertCallback = new ApiCallback<GetFloatingAlertsResponse>() {
        @Override
        public void onSuccess(GetFloatingAlertsResponse response) {
            List<FloatingAlert> alerts = response.getFloatingAlerts();
            if (alerts.size() > 0) {
                for (FloatingAlert alert : alerts) {
                    if (alert.getDevice().toLowerCase().equals("ios")) {
                        continue;
                    } else {
                        showFloatingAlert(alert);
                        break;
                    }

                }
            }

        }

        @Override
        public void onFailure(GetFloatingAlertsResponse response) {
        }
    };

    private void showFloatingAlert(final FloatingAlert floatingAlert) {
        // indexOf <= 0 means "right" is absent or at the very start. "top_right" gives 4, so
        // false, while "left" gives -1 and "right" gives 0, both true.
        int i = floatingAlert.getLocation().toLowerCase().indexOf("right");
        boolean showFromLeft = i <= 0;
        showAlertBalloon(floatingAlert.getId(), floatingAlert.getContent(), showFromLeft, floatingAlert.isDestination());
    }

    /**
     * @param alertId   alert id to dismiss, if null main options are shown
     * @param openStore if true store listing is opened
     */
    private void showAlertBalloon(final String alertId, String alertMessage, boolean showFromLeft, final boolean openStore) {
        // There are five gates: activity resumed, bell visible, Instant root on screen, drawer
        // closed, and no balloon already showing. Failing any one drops the alert with no retry.
        if (!resumed || notificationBell.getVisibility() != View.VISIBLE) {
            return;
        }
        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof InstantFragment)) {
            return;
        }
        boolean drawerOpen = isDrawerOpen();
        if (drawerOpen) {
            return;
        }
        if (alertPopup != null && alertPopup.isShowing()) {
            return;
        }
        final LayoutInflater inflater = getLayoutInflater();
        final boolean isFromLeft = showFromLeft;
        final View layout = inflater.inflate(R.layout.popup_alert_balloon, null, false);
        final BubbleLayout bubble = layout.findViewById(R.id.bubbleLayout);
        TextView messageView = layout.findViewById(R.id.txt_message);
        messageView.setText(alertMessage);
        messageView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial regular.ttf"));
        final View optionsItem = getToolbarView().findViewById(R.id.action_more);
        final View notificationItem = findViewById(R.id.rl_bell_notification);
        // After layout, the arrow is placed under the options item, or for left balloons further
        // left by 197/351 of the bell width. With parentWidth 600, optionWidth 96, a bell 120 wide
        // and 6 dp = 18 px, this gives 600 − 48 − 18 = 534 on the right and 600 − 96 − 67 − 18 =
        // 419 on the left, since 120 × 197 / 351 = 67 in integer division.
        layout.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = layout.getMeasuredWidth();
                int optionWidth = optionsItem.getMeasuredWidth();
                int position;
                if (!isFromLeft) {
                    position = parentWidth - optionWidth / 2;
                } else {
                    int notificationWidth = notificationItem.getMeasuredWidth();
                    position = parentWidth - optionWidth - notificationWidth * 197 / 351;
                }
                position -= (int) AppUtils.dpToPixels(NavigationDrawerActivity.this.context, 6);
                bubble.setArrowPosition(position);
            }
        });
        alertPopup = new PopupWindow(
                layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable, so an outside touch or back dismisses the balloon, and
        // the dismiss listener still records completion.
        alertPopup.setOutsideTouchable(true);
        alertPopup.setFocusable(true);
        if (showFromLeft) {
            // Right-aligned under the toolbar, then raised by iconTopOffset less 16 or 12 px. With
            // iconTopOffset 48, the y offset is −32 or −36.
            alertPopup.showAsDropDown(getToolbarView(), 0, -iconTopOffset + 16, Gravity.RIGHT);
        } else {
            alertPopup.showAsDropDown(getToolbarView(), 0, -iconTopOffset + 12, Gravity.RIGHT);
        }

        // Vibrates 250 ms, pauses 250 ms, then vibrates 250 ms once. The -1 means no repeat.
        final long pattern[] = {0, 250, 250, 250};
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
        // A tap dismisses the balloon, then dismisses the alert on the server or, for the intro,
        // marks the intro complete there. Alerts with openStore also open the app's store listing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPopup.dismiss();
                if (alertId != null) {
                    dismissAlert(alertId);
                } else {
                    markOptionsIntroComplete();
                }
                if (openStore) {
                    final String appPackageName = "com.drarovan.android";
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));
                    startActivity(marketIntent);
                }

            }
        });
        // A long press opens the store listing for intro and system alerts alike, without the
        // server call a tap sends.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alertPopup.dismiss();
                final String appPackageName = "com.drarovan.android";
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));
                startActivity(marketIntent);
                return true;
            }
        });
        // Runs on every dismissal, whether by tap, long press or outside touch. A system alert
        // sets system_alerts_options_completed. The intro sets
        // fixed_alerts_options_intro_completed and goes straight on to fetchSystemAlerts.
        alertPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (alertId != null) {
                    AppPreferences.getInstance(context).putBoolean("system_alerts_options_completed", true);
                } else {
                    AppPreferences.getInstance(context).putBoolean("fixed_alerts_options_intro_completed", true);
                    fetchSystemAlerts();
                }
            }
        });


    }

    private void dismissAlert(String alertId) {
        // Both results are ignored.
        UserProfileApi.getInstance(this).dismissAlert(alertId, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    private void rotateMenuIcon(boolean showClose) {
        // Turns the close icon from 0 to 90 degrees around its centre in 300 ms. iconRotating is
        // set when the animation starts and cleared only in onDrawerOpened, so it plays once per
        // opening.
        if (showClose && !iconRotating) {
            // Rotation
            RotateAnimation rotate = new RotateAnimation(
                    0f, 90f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    iconRotating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rotate.setDuration(300);
            closeMenuIcon.startAnimation(rotate);
        }
    }

    private Drawable getScaledDrawable(float scale, int drawableResource) {
        // Decodes the resource on every call and returns a copy rotated by the value passed as
        // scale, which animateNavigationIcon supplies as an angle.
        final Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), drawableResource);

        Bitmap scaledBitmap = ImageUtils.rotate(originalBitmap, scale);

        return new BitmapDrawable(getResources(), scaledBitmap);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Asks the network and GPS providers for one fix each. Either may arrive first, and a later
     * non-null fix overwrites lastLocation. A null looper delivers callbacks on the calling
     * thread's looper. Nothing is requested unless both fine and coarse permission are granted,
     * and exceptions, such as a missing provider, are printed and ignored.
     */
    public void startLocationUpdates() {
        try {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        lastLocation = location;
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RelativeLayout getNotificationBell() {
        return notificationBell;
    }

    public TextView getSearchResultView() {
        return searchResultView;
    }

    public TextView getNotificationBadge() {
        return notificationBadge;
    }

    public ImageView getNotificationIcon() {
        return notificationIcon;
    }


    public boolean isProfileLoaded() {
        // True from the first accepted profile response onward.
        return profileLoaded;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }
}
