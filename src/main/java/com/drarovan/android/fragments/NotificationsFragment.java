/*
 * Shows a notification list and opens the item a notification points to. onCreateView builds the
 * list through NotificationListView, passing it this fragment and the mode from the arguments.
 * Each open method follows the same pattern. It shows a loading dialog and fetches the item by id
 * through a singleton API client. On success it navigates to the matching screen: a feed detail
 * fragment, a note editor chosen by the note's nature, a cloud viewer chosen by action and MIME
 * type, or a chat thread fragment. Every callback hides the dialog on both its success and failure
 * paths. Leaving the view posts events 103 and 79, and resuming sets the drawer's icon and title.
 */
package com.drarovan.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudFileCommentActivity;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.social.FeedDetailFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileDetailResponse;
import com.drarovan.android.model.apiresponse.instant.ChatGroupDetailResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.social.GetFeedResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.NotificationListView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    private View rootView;
    private String mode;

    /**
     * onCreateView later reads this argument back and calls equals on it. A fragment must
     * therefore be created with a non-null mode; an empty string creates a screen without the
     * list.
     */
    public static NotificationsFragment newInstance(String _mode) {
        NotificationsFragment rec = new NotificationsFragment();
        Bundle _args = new Bundle();
        _args.putString("mode", _mode);
        rec.setArguments(_args);
        return rec;
    }

    /**
     * Runs only from onCreateView after rootView has been inflated, because it looks up
     * layout_container inside that view.
     */
    private void addNotificationView() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_container);
        NotificationListView view = new NotificationListView();
        layout.addView(view.createView(getActivity(), this, mode));
    }

    /**
     * The thread travels as a Parcelable under the key "selected_group_id". Any exception, such as
     * a host that is not a NavigationDrawerActivity, is printed and swallowed, so nothing opens.
     */
    public void openChatThread(ChatMessageThread messageThread) {
        try {
            ChatMessageFragment fragment = new ChatMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("selected_group_id", messageThread);
            fragment.setArguments(bundle);
            ((NavigationDrawerActivity) getActivity()).addFragment(fragment, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openFeedFragment(String feedId, String post_type) {
        // The dialog stays up until one of the callbacks below calls hideProgress, which each of
        // them does on every path.
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        SocialDataManager.getInstance(getActivity()).getFeed(feedId, new ApiCallback<GetFeedResponse>() {
            @Override
            public void onSuccess(GetFeedResponse failureResponse) {
                // In these callbacks the usable data arrives in onSuccess, gated by handleError
                // returning true, while onFailure shows the network error message. Neither acts
                // once the user has left the screen (getActivity() is null then).
                if (failureResponse != null && getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), failureResponse)) {
                    // The detail fragment is added on top and this one is hidden rather than
                    // replaced, so Back pops the transaction and shows this list again with its
                    // state intact. commitAllowingStateLoss lets the commit run even when the
                    // response arrives after the activity has saved its state.
                    FeedDetailFragment feedDetailFragment = FeedDetailFragment.newInstance(failureResponse.getData(), false);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, feedDetailFragment)
                            .addToBackStack(null)
                            .hide(NotificationsFragment.this)
                            .commitAllowingStateLoss();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(GetFeedResponse successResponse) {
                // The toast appears only when handleNetworkError returns true for the response.
                if (successResponse != null && getActivity() != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), successResponse)) {
                    ToastHelper.getInstance().showToast(getActivity(), successResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    public void openNote(String note_id) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        NotesApi.getInstance(getActivity()).getNote(note_id, new ApiCallback<CreateNotesResponse>() {
            @Override
            public void onSuccess(CreateNotesResponse createNotesResponse) {
                // As in openFeedFragment: the note is opened from onSuccess
                // when handleError returns true.
                if (createNotesResponse != null && getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), createNotesResponse)) {
                    NoteBean bean = createNotesResponse.getNote();
                    Intent intent;
                    if (bean != null) {
                        Gson gson;
                        if (bean.getNature().equals("regular")) {
                            intent = new Intent(getActivity(), CreateNoteActivity.class);
                            intent.putExtra("IS_NEW_POST", false);
                            gson = new Gson();
                            intent.putExtra("note", gson.toJson(bean));
                            intent.putExtra("is_shared", true);
                            startActivity(intent);
                        } else if (bean.getNature().equals("todo")) {
                            intent = new Intent(getActivity(), CreateToDoListActivity.class);
                            gson = new Gson();
                            intent.putExtra("note", gson.toJson(bean));
                            intent.putExtra("is_shared", true);
                            startActivity(intent);
                        } else if (bean.getNature().equals("meeting")) {
                            intent = new Intent(getActivity(), CreateMeetingNoteActivity.class);
                            gson = new Gson();
                            intent.putExtra("note", gson.toJson(bean));
                            intent.putExtra("is_shared", true);
                            startActivity(intent);
                        }
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(CreateNotesResponse createNotesResponse) {
                if (createNotesResponse != null && getActivity() != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), createNotesResponse)) {
                    ToastHelper.getInstance().showToast(getActivity(), createNotesResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * action_type is final because the anonymous callback reads it when the response arrives.
     */
    public void openCloudFile(String cloud_id, final String action_type) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).getFileDetail(cloud_id, new ApiCallback<CloudFileDetailResponse>() {
            @Override
            public void onSuccess(CloudFileDetailResponse cloudFileDetailResponse) {
                if (cloudFileDetailResponse != null && getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), cloudFileDetailResponse)) {
                    if (cloudFileDetailResponse.getFileDetail() != null) {
                        CloudFile cloudFile = new CloudFile(cloudFileDetailResponse.getFileDetail());
                        Intent intent;
                        // The order of the checks decides the viewer. A "comment" action wins
                        // whatever the MIME type. Next, any MIME containing "video" or "audio"
                        // goes to the photo viewer with a single "detail" JSON. A MIME starting
                        // with "image" goes there as a one-item list. Everything else goes to the
                        // file viewer. For example, action "view" with "image/png" takes the list
                        // branch, "video/mp4" takes the detail branch, and "application/pdf" takes
                        // the file-view branch.
                        if (action_type.equals("comment")) {
                            intent = new Intent(getActivity(), CloudFileCommentActivity.class);
                            // The file is handed over as a sticky EventBus event rather than an
                            // intent extra. A sticky event stays available to subscribers that
                            // register after it was posted.
                            EventBus.getDefault().postSticky(cloudFile);
                            startActivity(intent);
                        } else if (cloudFile.getMimeType().contains("video") || cloudFile.getMimeType().contains("audio")) {
                            intent = new Intent(getActivity(), CloudPhotoViewActivity.class);
                            intent.putExtra("detail", new Gson().toJson(cloudFile));
                            startActivity(intent);
                        } else if (cloudFile.getMimeType().startsWith("image")) {
                            // The photo viewer expects a list, so the single file is wrapped in a
                            // list and selected at position 0.
                            ArrayList<CloudFile> files = new ArrayList<CloudFile>();
                            files.add(cloudFile);
                            intent = new Intent(getActivity(), CloudPhotoViewActivity.class);
                            intent.putExtra("photos_list", new Gson().toJson(AppUtils.wrapFiles(files)));
                            intent.putExtra("selected_photo_position", 0);
                            // Uses request code 83, the same code as the file-view branch below.
                            startActivityForResult(intent, 83);
                        } else {
                            intent = new Intent(getActivity(), CloudFileViewActivity.class);
                            intent.putExtra("fileName", cloudFile.getName());
                            // As in the comment branch, the CloudFile is passed as a sticky event;
                            // only the file name travels as an extra.
                            EventBus.getDefault().postSticky(cloudFile);
                            startActivityForResult(intent, 83);
                        }
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(CloudFileDetailResponse cloudFileDetailResponse) {
                if (cloudFileDetailResponse != null && getActivity() != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), cloudFileDetailResponse)) {
                    ToastHelper.getInstance().showToast(getActivity(), cloudFileDetailResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Unlike the other open methods, this one uses the shared chatGroupCallback field instead of a
     * new anonymous callback.
     */
    public void openChatGroup(String group_id) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        ChatService.getInstance(getActivity()).getChatGroup(group_id, chatGroupCallback);
    }

    /**
     * A single instance is reused by every openChatGroup call. It reads getActivity() when each
     * response arrives, not when the request was made. On success it passes the returned thread to
     * openChatThread.
     */
    private ApiCallback<ChatGroupDetailResponse> chatGroupCallback = new ApiCallback<ChatGroupDetailResponse>() {
        @Override
        public void onSuccess(ChatGroupDetailResponse chatGroupDetailResponse) {
            if (chatGroupDetailResponse != null && getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), chatGroupDetailResponse)) {
                openChatThread(chatGroupDetailResponse.getChatMessageThread());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(ChatGroupDetailResponse chatGroupDetailResponse) {
            if (chatGroupDetailResponse != null && getActivity() != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), chatGroupDetailResponse)) {
                ToastHelper.getInstance().showToast(getActivity(), chatGroupDetailResponse.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_notifications, null);
        mode = getArguments().getString("mode");
        if (!mode.equals(""))
            addNotificationView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts code 103 and then code 79 on the default EventBus; 79 is the same code that
        // BaseLoadFragment posts when its view is destroyed.
        EventBus.getDefault().post(new MessageEvent(103, ""));
        EventBus.getDefault().post(new MessageEvent(79, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike BaseLoadFragment, this cast is not guarded, so a host that is not a
        // NavigationDrawerActivity throws here.
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.setNavigationIcon(R.drawable.ic_left);
        activity.applyStatusBarForActivity("Notifications");
    }

}
