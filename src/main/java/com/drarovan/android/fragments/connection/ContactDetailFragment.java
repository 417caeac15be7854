/*
 * Shows one contact's profile screen. onViewCreated reads the user_id and id arguments, binds the
 * views and builds the two tabs, then requests the profile. The profile callback fills the header,
 * the Contact Info tab and the Activity tab's name. The loaded profile is kept in a field that the
 * phone and more buttons need before they do anything, so taps before it arrives are ignored. A
 * receiver registered in onStart and unregistered in onStop keeps the online light current, and
 * collapseDetails shrinks the header at most once per instance.
 */
package com.drarovan.android.fragments.connection;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.instant.CallOptionsDialogFragment;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.HeightAnimation;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.SizeAnimation;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

/**
 * Every method that touches the host casts getActivity() to NavigationDrawerActivity, so this
 * fragment only works inside that activity.
 */
public class ContactDetailFragment extends BaseLoadFragment
{

    private TextView nameView;
    private TextView titleView;
    private TextView initialsView;
    private ImageView profileImage;
    private LinearLayout spaceLayout;
    private RelativeLayout profileImageLayout;
    private RelativeLayout detailLayout;
    /**
     * Set true on the first collapseDetails call and cleared nowhere in this class, so the
     * collapse animation runs at most once per fragment instance.
     */
    boolean animationStarted = false;
    /**
     * Duration in milliseconds shared by all four animations in collapseDetails, so they start and
     * end together.
     */
    private long animationDuration = 200;
    private ImageView statusLight;
    private ImageView phoneButton;

    /**
     * Read from the user_id argument, defaulting to an empty string. It is used for the profile
     * request, the call extras and matching incoming status broadcasts.
     */
    private String userId;
    /**
     * Read from the id argument and used only when the more button opens
     * ConnectionDetailFragment2.
     */
    private String connectionId;

    private TabLayout tabLayout;
    /**
     * Both tab fragments are created in setupViewPager, which bindViews runs before loadProfile,
     * so profileCallback finds them non-null.
     */
    ConnectionDetailFragment activityFragment;
    ConnectionContactFragment contactInfoFragment;
    /**
     * Stays null until a successful profile response. The phone and more buttons check it before
     * acting.
     */
    MyProfileResponse profile;

    private StatusReceiver statusReceiver;

    /**
     * Both options start the matching call activity with the same three extras. They differ only
     * in the activity class and the call_type value, and the top activity's class name is recorded
     * so the call screen knows where it came from.
     */
    private CallOptionsDialogFragment.CallOptionListener callListener = new CallOptionsDialogFragment.CallOptionListener() {
        @Override
        public void onVideoCallSelected() {
            Intent callActivityIntent = new Intent(getActivity(), VideoCallActivity.class);
            callActivityIntent.putExtra("call_type", "out_going_video_call");
            callActivityIntent.putExtra("other_user_id", userId);
            callActivityIntent.putExtra("call_previous_activity", AppUtils.getTopActivityClassName(getActivity()));
            startActivity(callActivityIntent);
        }

        @Override
        public void onAudioCallSelected() {
            Intent callActivityIntent = new Intent(getActivity(), AudioCallActivity.class);
            callActivityIntent.putExtra("call_type", "out_going_audio_call");
            callActivityIntent.putExtra("other_user_id", userId);
            callActivityIntent.putExtra("call_previous_activity", AppUtils.getTopActivityClassName(getActivity()));
            startActivity(callActivityIntent);
        }
    };

    private ViewPager viewPager;

    /**
     * Tab order follows insertion: index 0 is Contact Info and index 1 is Activity. The tab
     * colouring in bindViews depends on that order. ConnectionDetailFragment is built with userId,
     * so userId must already be read, which onViewCreated does before bindViews.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        contactInfoFragment = new ConnectionContactFragment();
        activityFragment = ConnectionDetailFragment.newInstance(userId);

        adapter.addFragment(contactInfoFragment, "Contact Info");
        adapter.addFragment(activityFragment, "Activity");
        viewPager.setAdapter(adapter);

    }
    /**
     * Expects getData() and getName() to be non-null. The header always starts from the blue
     * background with initials. If a photo URL is present, the photo replaces them, with
     * ic_profile_male as both placeholder and error image. The profile is stored first so the
     * buttons can use it.
     */
    private void showProfile(final MyProfileResponse profile)
    {
        this.profile = profile;
        nameView.setText(profile.getData().getName().getFirstName() + " " + profile.getData().getName().getLastName());

        // Only the first experience entry is used. With a null or empty list, the title keeps
        // whatever text the layout gave it.
        if (profile.getData().getExperience() != null && profile.getData().getExperience().size() > 0) {
            String titleName = "";
            if (profile.getData().getExperience().get(0).getFirmName() != null && profile.getData().getExperience().get(0).getFirmName().length() > 0) {
                titleName += " @ " + profile.getData().getExperience().get(0).getFirmName();
            }
            titleView.setText(profile.getData().getExperience().get(0).getPosition());
        }

        String initialsString = AppUtils.getInitials(profile.getData().getName());
        initialsView.setText(initialsString);
        ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);

        // A null image object, a null URL or an empty URL all count as no photo, which leaves the
        // initials visible.
        if (profile.getData().getMainImageURL() != null && profile.getData().getMainImageURL().getUrl() != null && !profile.getData().getMainImageURL().getUrl().equals("")) {
            ImageLoader.getInstance().loadUrlWithInsert(getActivity(), profile.getData().getMainImageURL().getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, profileImage, ImageOptions.getInstance(getActivity()).getLargeUrl());
            initialsView.setVisibility(View.GONE);
        } else {
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(initialsString);
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic_without_stroke, profileImage);
        }

        if (profile.getData().isOnline()) {
            statusLight.setImageResource(R.drawable.status_green);

        } else {
            statusLight.setImageResource(R.drawable.status_gray);
        }
    }

    /**
     * handleError returning true is treated as a usable response, which is then pushed to the
     * header and both tabs. Otherwise the response's error message is shown as a toast. A null
     * response skips both branches but still hides the progress dialog.
     */
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse myProfileResponse) {
            // Returns early once the fragment is detached, because the view and tab updates below
            // need an attached activity.
            if (getActivity() == null)
            {
                return;
            }
            if (myProfileResponse != null) {
                if (ErrorHandler.getInstance().handleError(getActivity(), myProfileResponse)) {
                    showProfile(myProfileResponse);
                    contactInfoFragment.showProfile(myProfileResponse);
                    activityFragment.setName(myProfileResponse.getData().getName());
                } else {
                    ToastHelper.getInstance().showToast(getActivity(), myProfileResponse.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(MyProfileResponse errorBody) {
            if (getActivity() != null) {
                if (errorBody != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), errorBody)) {
                    ToastHelper.getInstance().showToast(getActivity(), errorBody.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }
    };

    /**
     * Undoes the hideToolbar call made in loadData, so the host's toolbar returns when this screen
     * goes away.
     */
    private void resetDrawerState() {

        ((NavigationDrawerActivity) getActivity()).showToolbar();
    }

    /**
     * Uses getView(), so it must run after onCreateView has returned the layout. onViewCreated
     * calls it for that reason.
     */
    private void bindViews() {

        nameView = (TextView) getView().findViewById(R.id.tvContactName);
        titleView = (TextView) getView().findViewById(R.id.tvContactTitle);
        initialsView = (TextView) getView().findViewById(R.id.tv_name_initials);
        profileImage = (ImageView) getView().findViewById(R.id.image_view_circle);
        statusLight = (ImageView) getView().findViewById(R.id.ivStatusLight);
        spaceLayout = (LinearLayout) getView().findViewById(R.id.ll_space);
        profileImageLayout = (RelativeLayout) getView().findViewById(R.id.rlProfileImage);
        detailLayout = (RelativeLayout) getView().findViewById(R.id.contact_detail_layout);
        phoneButton = (ImageView) getView().findViewById(R.id.iv_phone);
        phoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (profile == null)
                {
                    return;
                }
                // The whole profile is passed to the host's call options as Gson JSON under data,
                // together with other_user_id.
                String jsonString = new Gson().toJson(profile);
                Bundle arguments = new Bundle();
                arguments.putString("other_user_id", userId);
                arguments.putString("data", jsonString);
                ((NavigationDrawerActivity)getActivity()).openCallOption(arguments);
            }
        });
        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(79, ""));
                getFragmentManager().popBackStack();
            }
        });

        getView().findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the connection detail screen with userId, connectionId, 0 and the loaded
                // profile. It is added through the host with this fragment passed along.
                if (profile != null) {

                    ConnectionDetailFragment2 fragment = ConnectionDetailFragment2.newInstance(userId, connectionId, 0, profile);

                    ((NavigationDrawerActivity) getActivity()).addFragment(fragment, ContactDetailFragment.this);
                }
            }
        });

        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both tab fragments attached whichever page is
        // shown. profileCallback relies on this because it calls into both of them.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tab labels are 18sp divided by the font scale when that scale is above 1. For example, a
        // scale of 1.5 gives 12sp, which renders at the same size as 18sp at scale 1. Scales at or
        // below 1 leave 18 as is.
        float size = 18;
        float fontScale = this.getResources().getConfiguration().fontScale ;
        if (fontScale > 1)
        {
            size = size / fontScale;
        }
        // Each tab gets its own TextView so its colour can be switched. Tab 0 starts white and the
        // rest start dimmed, matching the pager's initial page 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
            {
                TextView tv = new TextView(getActivity());
                tab.setCustomView(tv);
                tv.setTextColor(getResources().getColor(R.color.white_transparent));
                tv.setText(tab.getText());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

                if (i == 0) {
                    tv.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Dims every tab first, so exactly one label is highlighted after any page change.
                for (int pos = 0; pos < tabLayout.getTabCount(); pos++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(pos);
                    TextView tv = (TextView) tab.getCustomView();
                    if (tv != null) {
                        tv.setTextColor(getResources().getColor(R.color.white_transparent));
                    }

                }

                TextView tv;
                // Only indexes 0 and 1 are handled, matching the two pages added in
                // setupViewPager. Any other index would leave every tab dimmed.
                switch (i) {
                    case 0:

                        tv = (TextView) tabLayout.getTabAt(i).getCustomView();
                        if (tv != null) {
                            tv.setTextColor(getResources().getColor(R.color.white));
                        }
                        break;

                    case 1:
                        tv = (TextView) tabLayout.getTabAt(i).getCustomView();
                        if (tv != null) {
                            tv.setTextColor(getResources().getColor(R.color.white));
                        }
                        break;
                }

            }
        });
    }

    private void initOptionalViews()
    {
    }

    /**
     * Called from onStart and paired with unregisterStatusReceiver in onStop. A new receiver
     * object is created on each start.
     */
    private void registerStatusReceiver()
    {
        //create a new receiver and register it
        statusReceiver = new StatusReceiver();
        // Broadcasts with this action carry a user_id extra and a boolean status extra, which
        // StatusReceiver reads.
        IntentFilter intentFilter = new IntentFilter("com.drarovan.intentfilter.status_update");
        AppUtils.registerAppReceiver(getActivity(), statusReceiver, intentFilter);
    }

    private void unregisterStatusReceiver() {
        // The null check keeps onStop from unregistering when no receiver has been created yet.
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
    }

    private void loadProfile()
    {
        // The progress dialog shown here is hidden by profileCallback on success and, while the
        // fragment is attached, on failure.
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(), R.string.message_loading);
        UserProfileApi.getInstance(getActivity()).getProfile(userId, profileCallback);
    }

    @Override
    public void loadData()
    {
        NavigationDrawerActivity activity = ((NavigationDrawerActivity) getActivity());
        if (isVisible())
        {
            activity.hideToolbar();
        }

        activity.setBottomMarginColor(R.color.digidex_tool_bar);
    }

    /**
     * Start sizes are taken from each view's layout params rather than measured sizes. The status
     * light and details are hidden at once, while the spacer and detail block animate to 0. The
     * image block animates to half its starting height, so 120 becomes 60. At the same time the
     * initials text shrinks from 30sp to 15sp, and all of this runs over animationDuration.
     */
    public void collapseDetails() {
        if (!animationStarted) {
            animationStarted = true;
            int startSpaceHeight = spaceLayout.getLayoutParams().height;
            int startProfileHeight = profileImageLayout.getLayoutParams().height;
            int startDetailHeight = detailLayout.getLayoutParams().height;
            statusLight.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.INVISIBLE);

            final HeightAnimation spaceAnimation = new HeightAnimation(spaceLayout, startSpaceHeight, 0);
            spaceAnimation.setInterpolator(new AccelerateInterpolator());
            spaceAnimation.setDuration(animationDuration);
            spaceLayout.setAnimation(spaceAnimation);
            spaceLayout.startAnimation(spaceAnimation);
            final SizeAnimation profileImageAnimation = new SizeAnimation(profileImageLayout, startProfileHeight, startProfileHeight / 2, startProfileHeight, startProfileHeight / 2);
            profileImageAnimation.setInterpolator(new AccelerateInterpolator());
            profileImageAnimation.setDuration(animationDuration);
            profileImageLayout.setAnimation(profileImageAnimation);
            profileImageLayout.startAnimation(profileImageAnimation);

            final HeightAnimation detailAnimation = new HeightAnimation(detailLayout, startDetailHeight, 0);
            detailAnimation.setInterpolator(new AccelerateInterpolator());
            detailAnimation.setDuration(animationDuration);
            detailLayout.setAnimation(detailAnimation);
            detailLayout.startAnimation(detailAnimation);

            // Each animation frame writes the current value as the initials text size in sp, so
            // the text shrinks alongside the image.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(30, 15);
            valueAnimator.setDuration(animationDuration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float val = (Float) animation.getAnimatedValue();
                    Log.e("value", String.valueOf(val));
                    initialsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, val);
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout_ attributes from the XML are not
        // applied against the container.
        return inflater.inflate(R.layout.connection_details, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the toolbar after super.onDestroy(), which still needs getActivity() to be the
        // drawer activity.
        resetDrawerState();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerStatusReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterStatusReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be present. The two keys are optional and fall back to an empty string.
        Bundle arguments = getArguments();
        userId = arguments.getString("user_id", "");
        connectionId = arguments.getString("id", "");
        // The order matters: views and tab fragments must exist before loadProfile, because its
        // callback writes into them.
        bindViews();
        initOptionalViews();
        loadProfile();
    }

    /**
     * Updates the light only for broadcasts whose user_id matches this screen's userId, ignoring
     * case, and only once statusLight is bound. A missing status extra counts as offline.
     */
    public class StatusReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String userId = intent.getStringExtra("user_id");
            boolean isOnline = intent.getBooleanExtra("status", false);

            if (ContactDetailFragment.this.userId != null && ContactDetailFragment.this.userId.equalsIgnoreCase(userId) && statusLight != null) {
                if (isOnline)
                {
                    statusLight.setImageResource(R.drawable.status_green);
                } else {
                    statusLight.setImageResource(R.drawable.status_gray);
                }
            }
        }
    }

}
