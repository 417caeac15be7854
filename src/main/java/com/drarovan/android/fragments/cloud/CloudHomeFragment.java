/*
 * Shows the cloud root screen inside NavigationDrawerActivity. On view creation it may stack the
 * intro screen, acts once on a pending push payload by opening a note or a file, sets the drawer's
 * shared notification icon and badge, and lists the cloud root. loadCloudDetail draws any cached
 * root from AppPreferences at once and then replaces it with the server copy, which is cached in
 * turn; it runs again each time the fragment is unhidden. openSection, openNote and openCloudFile
 * either push a section fragment over this one or fetch an item and start the activity for its
 * kind. EventBus request codes drive badge refreshes, the notifications screen and toolbar
 * styling, so the fragment is registered from onCreate to onDestroy.
 */
package com.drarovan.android.fragments.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudFileCommentActivity;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.activities.settings.CloudSettingsActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.cloud.adapter.CloudRootAdapter;
import com.drarovan.android.config.AppState;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.fragments.image.deleted.DeletedItemsFragment;
import com.drarovan.android.fragments.cloud.files.MyFilesFragment;
import com.drarovan.android.fragments.cloud2.CloudMyFilesFragment;
import com.drarovan.android.fragments.cloud.shared.SharedTabsFragment;
import com.drarovan.android.fragments.instant.InstantOptionsDialog;
import com.drarovan.android.model.PushMetaData;
import com.drarovan.android.model.apiresponse.cloud.CloudDetail;
import com.drarovan.android.model.apiresponse.cloud.CloudDetailResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileDetailResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.notification.GetNotification;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudHomeFragment extends BaseLoadFragment {


    /**
     * Set in onCreateView; initViews and the load callbacks read views through it, so they must
     * run after inflation.
     */
    private View rootView;
    private RecyclerView folderList;
    private RelativeLayout progressBar;
    /**
     * A new adapter is built and set for every load result (cache, success or failure) instead of
     * updating the existing one.
     */
    private CloudRootAdapter adapter;
    private LinearLayoutManager layoutManager;


    /**
     * Builds the popup from R.array.array_popup_cloud and dispatches on the option's text, not its
     * index, so the array labels must match the case strings exactly; any other label only
     * dismisses the dialog.
     */
    private void showOptionsDialog() {

        final String[] options = getResources().getStringArray(R.array.array_popup_cloud);
        Bundle args = new Bundle();

        args.putStringArray("key_option_array", options);

        final InstantOptionsDialog dialog = new InstantOptionsDialog();
        dialog.setArguments(args);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        dialog.setListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // position indexes the same options array the dialog was given, so
                // options[position] is the label that was tapped.
                switch (options[position]) {
                    case "Storage":
                        startActivity(new Intent(getActivity(), CloudSettingsActivity.class));
                        break;
                    case "Overview":
                        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
                        CloudIntroFragment introFragment = new CloudIntroFragment();
                        // Uses the same addFragment path as the first-visit check in onCreateView,
                        // with this fragment passed along as the one being covered.
                        activity.addFragment(introFragment, CloudHomeFragment.this);
                        break;

                }
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_more is handled here; returning false for anything else lets normal menu
        // processing go on to other handlers.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_more) {
            showOptionsDialog();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_cloud, null);

        // While "cloud_intro_visited" is false the intro is stacked over this fragment on every
        // view creation; CloudIntroFragment sets that flag once its start request returns.
        if (!AppPreferences.getInstance(getActivity()).getBoolean("cloud_intro_visited")) {
            NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
            CloudIntroFragment introFragment = new CloudIntroFragment();
            activity.addFragment(introFragment, this);
        }


        // AppState.pushMetaHandled is process-wide, so a push payload in the arguments is acted on
        // only once, even when the view is recreated with the same arguments.
        if (getArguments() != null && !AppState.pushMetaHandled) {
            AppState.pushMetaHandled = true;
            PushMetaData metaData = getArguments().getParcelable("metaData");
            // Type "note" opens by note id; any other type is treated as a cloud file, and the
            // "activity" argument picks the viewer, e.g. "comment" opens the comment screen.
            if (metaData.getType().equals("note")) {
                openNote(metaData.getNoteId());
            } else {

                openCloudFile(metaData.getFileId(), getArguments().getString("activity"));
            }
        }

        ImageView notification = ((NavigationDrawerActivity) getActivity()).getNotificationIcon();
        TextView badge = ((NavigationDrawerActivity) getActivity()).getNotificationBadge();

        // The icon starts grey and is switched below depending on the stored count or the server
        // check.
        notification.setImageResource(R.drawable.ic_notification_light_grey);

        // A positive "cloud_count", e.g. 3, shows the animated icon and "3" as badge text; zero or
        // less hides the badge text and asks the server whether any cloud notifications exist.
        int cloudCount = AppPreferences.getInstance(getActivity()).getInt("cloud_count");
        if (cloudCount > 0) {
            notification.setImageResource(R.drawable.ic_notification_gif);
            notification.setEnabled(true);

            ((NavigationDrawerActivity) getActivity()).setNotificationBadge(String.valueOf(cloudCount));
        } else {
            // Making the text transparent hides the badge number while leaving the view in place.
            badge.setTextColor(Color.TRANSPARENT);

            loadNotificationStatus();
        }
        // initViews must run before loadCloudDetail, which uses progressBar and folderList.
        initViews();
        loadCloudDetail();

        return rootView;
    }

    /**
     * openSection hides this fragment instead of removing it, so coming back to it reloads the
     * root.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            loadCloudDetail();
    }

    private void initViews() {
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        folderList = (RecyclerView) rootView.findViewById(R.id.rv_cloud_folderlist);
        layoutManager = new LinearLayoutManager(getActivity());
        folderList.setLayoutManager(layoutManager);
        folderList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Two-step load: the cached root is shown first, and the server request always follows, even
     * when a cached root was found.
     */
    private void loadCloudDetail() {

        // show the cached root first, then refresh it from the server
        CloudDetail cloudRoot = AppPreferences.getInstance(getActivity()).getCloudRoot();
        // With no cached root the spinner shows until the request finishes; with one, the cached
        // list appears at once and the spinner is not shown.
        if (cloudRoot == null)
            progressBar.setVisibility(View.VISIBLE);
        else {
            adapter = new CloudRootAdapter(getActivity(), cloudRoot, this);
            folderList.setAdapter(adapter);
        }


        CloudApiClient.getInstance(getActivity()).getCloudDetail(new ApiCallback<CloudDetailResponse>() {

            @Override
            public void onSuccess(CloudDetailResponse response) {
                // Only a non-null response that ErrorHandler.handleError accepts is cached and
                // shown; the spinner is hidden whatever the outcome.
                if (response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    AppPreferences.getInstance(getActivity()).saveCloudRoot(response.getDetail());
                    adapter = new CloudRootAdapter(getActivity(), response.getDetail(), CloudHomeFragment.this);
                    folderList.setAdapter(adapter);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(CloudDetailResponse response) {
                // When handleNetworkError accepts the failure, its message is toasted and an
                // adapter with a null detail replaces whatever list was shown, cached or not.
                if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    adapter = new CloudRootAdapter(getActivity(), null, CloudHomeFragment.this);
                    folderList.setAdapter(adapter);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Queries "cloud" notifications and sets the drawer icon from whether the returned data list
     * is empty: entries enable the icon with ic_notification_icon, none greys and disables it. A
     * failure leaves the icon as it was.
     */
    private void loadNotificationStatus() {
        SocialDataManager.getInstance(getActivity()).getNotifications("cloud", 0, 10
                , new ApiCallback<GetNotification>() {
            @Override
            public void onSuccess(GetNotification response) {
                // The reply can arrive after the fragment has left its activity, so a null
                // activity ends the callback before any view is touched.
                if (response == null || getActivity() == null)
                    return;

                int size = response.getData().size();

                // Any exception from the cast or the icon update is caught and ignored.
                try {

                    ImageView notification = ((NavigationDrawerActivity) getActivity()).getNotificationIcon();
                    if (size > 0) {
                        notification.setImageResource(R.drawable.ic_notification_icon);
                        notification.setEnabled(true);
                    } else {
                        notification.setImageResource(R.drawable.ic_notification_light_grey);
                        notification.setEnabled(false);

                    }

                } catch (Exception e) {


                }
            }

            @Override
            public void onFailure(GetNotification response) {

            }

        });
    }

    /**
     * Maps a root-list position to a section: 0 MyFilesFragment, 1 CloudMyFilesFragment, 2 the
     * notes MyFilesFragment, 3 shared, 4 deleted; any other position does nothing. The section is
     * added over this fragment, which is hidden rather than replaced, and the back-stack entry
     * lets Back pop it so onHiddenChanged reloads the root.
     */
    public void openSection(int position) {

        BaseLoadFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new MyFilesFragment();
                // Case 0 is the only section given an argument bundle, an empty one.
                fragment.setArguments(new Bundle());
                break;
            case 1:
                fragment = new CloudMyFilesFragment();
                break;
            case 2:
                // The Notes section: notebooks and recent notes.
                fragment = new com.drarovan.android.fragments.files.MyFilesFragment();
                break;
            case 3:
                fragment = new SharedTabsFragment();
                break;
            case 4:
                fragment = new DeletedItemsFragment();
                break;
        }
        if (fragment != null)
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).hide(this).addToBackStack(null).commit();
    }


    public void openNote(String noteId) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        NotesApi.getInstance(getActivity()).getNote(noteId, new ApiCallback<CreateNotesResponse>() {
            @Override
            public void onSuccess(CreateNotesResponse response) {
                // A null activity means the fragment was detached before the reply, so nothing is
                // started or hidden.
                if (getActivity() != null) {
                    if (response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {

                        NoteBean note = response.getNote();

                        if (note != null) {

                            Intent intent;
                            Gson gson = new Gson();

                            if (note.getNature().equals("regular")) {

                                intent = new Intent(getActivity(), CreateNoteActivity.class);
                                // Only the regular-note editor also receives "IS_NEW_POST" as
                                // false.
                                intent.putExtra("IS_NEW_POST", false);
                                intent.putExtra("note", gson.toJson(note));
                                intent.putExtra("is_shared", true);
                                startActivity(intent);

                            } else if (note.getNature().equals("todo")) {

                                intent = new Intent(getActivity(), CreateToDoListActivity.class);
                                intent.putExtra("note", gson.toJson(note));
                                intent.putExtra("is_shared", true);
                                startActivity(intent);

                            } else if (note.getNature().equals("meeting")) {

                                intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
                                intent.putExtra("note", gson.toJson(note));
                                intent.putExtra("is_shared", true);
                                startActivity(intent);
                            }
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

            @Override
            public void onFailure(CreateNotesResponse response) {

                if (getActivity() != null) {
                    if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }
        });


    }

    /**
     * Fetches a file's details and opens the viewer that fits: comments when from is "comment",
     * otherwise by MIME type. A null from is treated as not "comment".
     */
    public void openCloudFile(String fileId, final String from) {

        // Same pattern as openNote: blocking progress, fetch, then a screen picked from the
        // fetched data.
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).getFileDetail(fileId, new ApiCallback<CloudFileDetailResponse>() {
            @Override
            public void onSuccess(CloudFileDetailResponse response) {
                if (getActivity() != null) {
                    if (response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {

                        if (response.getFileDetail() != null) {

                            // The viewers receive a CloudFile built from the returned detail, not
                            // the raw detail.
                            CloudFile file = new CloudFile(response.getFileDetail());

                            if ("comment".equals(from)) {
                                Intent i = new Intent(getActivity(), CloudFileCommentActivity.class);
                                // The file reaches the comment screen as a sticky EventBus event,
                                // which the bus keeps so the activity can read it after it starts.
                                EventBus.getDefault().postSticky(file);
                                startActivity(i);
                            } else {
                                // Video and audio are matched anywhere in the MIME type and
                                // checked before the image prefix; e.g. "audio/mpeg" goes to
                                // CloudPhotoViewActivity with the file as JSON under "detail".
                                if (file.getMimeType().contains("video") || file.getMimeType().contains("audio")) {
                                    Intent i = new Intent(getActivity(), CloudPhotoViewActivity.class);
                                    i.putExtra("detail", new Gson().toJson(file));
                                    startActivity(i);
                                } else if (file.getMimeType().startsWith("image")) {

                                    // A single image is sent as a one-element list wrapped by
                                    // AppUtils.wrapFiles, with position 0 preselected.
                                    ArrayList<CloudFile> list = new ArrayList<>();
                                    list.add(file);

                                    Intent i = new Intent(getActivity(), CloudPhotoViewActivity.class);
                                    i.putExtra("photos_list", new Gson().toJson(AppUtils.wrapFiles(list)));
                                    i.putExtra("selected_photo_position", 0);
                                    startActivityForResult(i, 83);
                                } else {
                                    // Every other MIME type goes to CloudFileViewActivity, with
                                    // the name as an extra and the file as a sticky event.
                                    Intent intent = new Intent(getActivity(), CloudFileViewActivity.class);
                                    intent.putExtra("fileName", file.getName());
                                    EventBus.getDefault().postSticky(file);
                                    startActivityForResult(intent, 83);
                                }
                            }
                        }
                    }

                    // Progress is hidden after any branch, including when the detail is null and
                    // nothing opens.
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

            @Override
            public void onFailure(CloudFileDetailResponse response) {
                if (getActivity() != null) {
                    if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }
        });
    }

    /**
     * Styles the shared toolbar for the cloud root; it applies only while this fragment is
     * current, and any exception, such as a failed activity cast, is printed and ignored.
     */
    @Override
    public void loadData() {
        try {
            if (isCurrentFragment()) {

                ((NavigationDrawerActivity) getActivity()).showToolbar();
                ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.label_cloud);
                ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
                ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.cloud_tool_bar_new);
                ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.mipmap.menu_alt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCurrentFragment() {
        // findFragmentById returns the fragment most recently added to fragment_container, so this
        // is false while a section from openSection sits on top.
        return getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CloudHomeFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Code 59 repeats the badge logic of onCreateView from "cloud_count", and also makes the
        // badge visible when the count is positive.
        if (event.getRequestCode() == 59) {
            ImageView notification = ((NavigationDrawerActivity) getActivity()).getNotificationIcon();
            TextView badge = ((NavigationDrawerActivity) getActivity()).getNotificationBadge();

            int cloudCount = AppPreferences.getInstance(getActivity()).getInt("cloud_count");

            if (cloudCount > 0) {
                notification.setImageResource(R.drawable.ic_notification_gif);
                notification.setEnabled(true);
                badge.setVisibility(View.VISIBLE);

                ((NavigationDrawerActivity) getActivity()).setNotificationBadge(String.valueOf(cloudCount));
            } else {
                badge.setTextColor(Color.TRANSPARENT);
                loadNotificationStatus();
            }
        } else if (event.getRequestCode() == 58 && event.getMessage().equalsIgnoreCase("cloud")) {
            // Code 58 with message "cloud" (case ignored) stacks the cloud notifications list over
            // this fragment; 79 reapplies the toolbar and 103 rechecks notification status. Other
            // codes are ignored.
            NotificationsFragment notificationsFragment = NotificationsFragment.newInstance("cloud");
            ((NavigationDrawerActivity) getActivity()).addFragment(notificationsFragment, this);
        } else if (event.getRequestCode() == 79) {
            loadData();
        } else if (event.getRequestCode() == 103) {
            loadNotificationStatus();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy keeps events arriving while the fragment is hidden or
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
