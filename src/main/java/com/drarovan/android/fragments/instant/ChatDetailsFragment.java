/*
 * Shows a chat group's details in a three-column staggered grid and lets the user delete the
 * conversation or open a shared note or cloud file. Creating the view reads the group id from the
 * arguments and sends a details request. That request's success callback builds the adapter and
 * starts the attachment request, whose result then starts the paged image loading that the scroll
 * listener continues. The fields offset, hasMore and canLoadMore are shared by the scroll listener
 * and the paging callback and decide when another request may start. A status broadcast receiver
 * is registered in onStart and unregistered in onStop, and it pushes participant online changes
 * into the adapter.
 */
package com.drarovan.android.fragments.instant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.chat.adapter.ChatDetailsAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileDetailResponse;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.DeleteConversationResponse;
import com.drarovan.android.model.apiresponse.instant.GetChatAttachmentResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.DialogHelper;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.views.SpacingItemDecoration;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Must be hosted by NavigationDrawerActivity, because loadData casts the host to that type and any
 * other host would throw a ClassCastException.
 */
public class ChatDetailsFragment extends BaseLoadFragment
{
    private RecyclerView recyclerView;
    private String groupId;
    /**
     * Created anew on every onStart and null until the first start, which is why
     * unregisterStatusReceiver checks it for null.
     */
    private StatusReceiver receiver;
    /**
     * Null until the details request succeeds; it is assigned before loadAttachments is called,
     * and the status receiver drops updates while it is still null.
     */
    private ChatDetailsAdapter adapter;
    /**
     * Start index of the next image page passed to getChatImages; each non-empty page advances it
     * by pageSize, giving 0, then 9, then 18.
     */
    private int offset = 0;
    /**
     * Number of images asked for per page; a page that returns fewer items than this ends paging.
     */
    private final int pageSize = 9;
    /**
     * Cleared after an empty or short page and never set back to true here, so the scroll listener
     * stops asking for pages once it is false.
     */
    private boolean hasMore = true;
    /**
     * Cleared while a page request is in flight so repeated scroll-state events can't start
     * overlapping requests; success sets it again, failure leaves it false.
     */
    private boolean canLoadMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated without a parent, so the layout's root parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.activity_chat_details, null);
        Bundle arguments = getArguments();
        // getArguments must not be null here; a missing group_id falls back to the empty string,
        // which is still sent to the requests.
        groupId = arguments.getString("group_id", "");
        // The RecyclerView must exist before the details request is sent, because the request's
        // callback sets the adapter on it.
        setupRecyclerView(view);
        loadChatDetails(groupId);
        return view;
    }

    private void setupRecyclerView(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_chat_details);
        // Three vertical spans; the spacing decoration below is also built with 3.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(3));
        ItemClickSupport.of(recyclerView).setOnItemClickListener(itemClickListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1)
                        && hasMore && canLoadMore)
                {
                    // Both flags must hold, so no request starts while one is pending or after the
                    // last page has arrived.
                    loadMoreAttachments(groupId);
                }
            }

        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Deletion runs only after the user confirms in the dialog; choosing Cancel does
            // nothing.
            case R.id.menu_delete_conversation :
                DialogHelper.getInstance().showConfirmDialog(getActivity(),
                        "Are you sure you want to delete this conversation ?",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteConversation();
                            }
                        }, "Delete", "Cancel");
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadChatDetails(String groupId)
    {
        // Both branches of chatCallback hide this progress dialog, except when the activity is
        // already gone by the time the callback runs.
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);
        ChatService.getInstance(getActivity()).getChatDetails(groupId, chatCallback);
    }

    private void registerStatusReceiver()
    {
        // A fresh receiver on each start; onStop unregisters the receiver held in this field.
        receiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter("com.drarovan.intentfilter.status_update");
        // Listens for the status-update action, whose user_id and status extras StatusReceiver
        // reads.
        AppUtils.registerAppReceiver(getActivity(), receiver, filter);
    }

    /**
     * A tap on an item only dismisses the soft keyboard; openNote and openCloudFile are public,
     * and the adapter is built with a reference to this fragment.
     */
    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener()
    {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v)
        {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    };

    private ApiCallback<ChatDetailsBean> chatCallback = new ApiCallback<ChatDetailsBean>()
    {
        @Override
        public void onSuccess(ChatDetailsBean chatDetailsBean)
        {
            // getActivity is null once the fragment is detached; returning here also skips
            // hideProgress.
            if (getActivity() == null)
            {
                return;
            }
            // A response counts as usable only when handleError returns true, and only then are
            // the adapter and the attachment loading set up.
            if (chatDetailsBean != null
                    && ErrorHandler.getInstance().handleError(getActivity(), chatDetailsBean))
            {
                // A new adapter replaces any earlier one, and all later attachment and image
                // results go into this instance.
                adapter = new ChatDetailsAdapter(ChatDetailsFragment.this, groupId, chatDetailsBean,
                        getActivity());
                recyclerView.setAdapter(adapter);
                // Starts the loading chain: loadAttachments in turn calls loadMoreAttachments for
                // the first image page.
                loadAttachments(groupId);
            }
            ProgressDialogManager.getInstance().hideProgress();
        };

        @Override
        public void onFailure(ChatDetailsBean chatDetailsBean)
        {
            if (getActivity() == null)
            {
                return;
            }
            // A toast is shown only when handleNetworkError returns true for a non-null response.
            if (chatDetailsBean != null
                    && ErrorHandler.getInstance().handleNetworkError(getActivity(), chatDetailsBean))
            {
                ToastHelper.getInstance().showToast(getActivity(), chatDetailsBean.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        };
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    private ApiCallback<DeleteConversationResponse> deleteCallback = new ApiCallback<DeleteConversationResponse>()
    {
        @Override
        public void onSuccess(DeleteConversationResponse response)
        {
            if (getActivity() == null)
            {
                return;
            }
            if (response != null
                    && ErrorHandler.getInstance().handleError(getActivity(), response))
            {
                // Popping twice removes two back-stack entries, this screen and the one beneath
                // it.
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                // Tells other EventBus subscribers that the chat history was deleted.
                EventBus.getDefault().post(new MessageEvent(48, "Chat_History_Delete"));
                ToastHelper.getInstance().showMessage(getActivity(),
                        R.string.msg_instant_conversation_cleared);
            }
            ProgressDialogManager.getInstance().hideProgress();
        };

        @Override
        public void onFailure(DeleteConversationResponse response)
        {
            if (getActivity() == null)
            {
                return;
            }
            if (response != null
                    && ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
            {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        };
    };

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering in onStart and unregistering in onStop means status updates arrive only
        // while the fragment is started.
        registerStatusReceiver();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unregisterStatusReceiver();
    }

    /**
     * Fetches the first 10 attachments from offset 0 and hands a non-empty list to setAttachments;
     * success and failure both go on to loadMoreAttachments, so image paging starts either way.
     */
    private void loadAttachments(final String groupId)
    {
        ApiCallback<GetChatAttachmentResponse> callback = new ApiCallback<GetChatAttachmentResponse>()
        {
            @Override
            public void onSuccess(GetChatAttachmentResponse response)
            {
                if (getActivity() == null)
                {
                    return;
                }
                List<ChatDetailsBean.Attachment> list = response.getData().getList();
                if (list != null && !list.isEmpty())
                {
                    adapter.setAttachments(list);
                }
                loadMoreAttachments(groupId);
            }

            @Override
            public void onFailure(GetChatAttachmentResponse response)
            {
                // A failed attachment request is ignored apart from moving on to the image pages.
                loadMoreAttachments(groupId);
            }
        };
        // A fixed window of 10 items starting at 0, independent of offset and pageSize.
        ChatService.getInstance(getActivity()).getChatAttachments(groupId, 0, 10, callback);
    }

    private void unregisterStatusReceiver()
    {
        // Returns early when onStop runs before any onStart has created a receiver.
        if (receiver == null)
        {
            return;
        }
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Requests the next page of images starting at offset and shows the progress bar until the
     * callback hides it.
     */
    private void loadMoreAttachments(final String groupId)
    {
        // Without a view there is no progress bar to show, so nothing is requested and canLoadMore
        // keeps its value.
        if (getView() == null)
        {
            return;
        }
        // Cleared before the request is sent, so scroll events that arrive during the call are
        // ignored.
        canLoadMore = false;
        getView().findViewById(R.id.relative_layout_progress_bar).setVisibility(View.VISIBLE);
        ApiCallback<GetChatAttachmentResponse> callback = new ApiCallback<GetChatAttachmentResponse>()
        {
            @Override
            public void onSuccess(GetChatAttachmentResponse response)
            {
                // Returning here leaves canLoadMore false, so this view asks for no further pages.
                if (getActivity() == null || getView() == null)
                {
                    return;
                }
                getView().findViewById(R.id.relative_layout_progress_bar)
                        .setVisibility(View.GONE);
                canLoadMore = true;
                List<ChatDetailsBean.Attachment> list = response.getData().getList();
                if (list == null || list.isEmpty())
                {
                    // An empty page ends paging without advancing offset.
                    hasMore = false;
                    return;
                }
                // A short page means there is nothing more to load
                if (list.size() < pageSize)
                {
                    hasMore = false;
                }
                // With 9 per page, a first page of 9 moves offset from 0 to 9 and keeps hasMore
                // true; a later page of 4 moves it to 18 and clears hasMore, so the scroll
                // listener stops.
                offset = offset + pageSize;
                if (offset == 0)
                {
                    adapter.setCloudFiles(list);
                }
                else
                {
                    adapter.addCloudFiles(list);
                }

            }

            @Override
            public void onFailure(GetChatAttachmentResponse response)
            {
                if (getActivity() == null || getView() == null)
                {
                    return;
                }
                getView().findViewById(R.id.relative_layout_progress_bar)
                        .setVisibility(View.GONE);
                // With canLoadMore left false, the scroll listener won't retry after a failed
                // page.
                canLoadMore = false;
            }

        };
        // Sends the offset as it stands at call time; offset changes only in the success callback,
        // after the page has arrived.
        ChatService.getInstance(getActivity()).getChatImages(groupId, offset, pageSize,
                callback);
    }

    /**
     * Shows progress here; deleteCallback hides it unless the activity is already gone.
     */
    private void deleteConversation()
    {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);
        ChatService.getInstance(getActivity()).deleteConversation(groupId, deleteCallback);
    }

    public class StatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // If the status extra is absent, the participant is treated as offline.
            String userId = intent.getStringExtra("user_id");
            boolean online = intent.getBooleanExtra("status", false);
            // Broadcasts that arrive before the details have loaded are dropped.
            if (adapter == null)
            {
                return;
            }
            adapter.setParticipantOnline(userId, online);
        }
    };

    /**
     * Only sets up the host toolbar; the chat data itself is requested from onCreateView.
     */
    @Override
    public void loadData()
    {
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setTitleResource(R.string.label_instant_chat_details);
        activity.setToolbarColor(R.color.white);
        activity.setNavigationIcon(R.drawable.ic_left);
    }

    public void openNote(String noteId)
    {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);
        NotesApi.getInstance(getActivity()).getNote(noteId,
                new ApiCallback<CreateNotesResponse>()
                {
                    @Override
                    public void onSuccess(CreateNotesResponse response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (response != null
                                && ErrorHandler.getInstance().handleError(getActivity(), response))
                        {
                            NoteBean note = response.getNote();
                            if (note != null)
                            {
                                // Only regular notes get IS_NEW_POST set to false; a nature
                                // outside the three checked strings opens nothing, but the
                                // progress dialog is still hidden.
                                if (note.getNature().equals("regular"))
                                {
                                    Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                                    intent.putExtra("IS_NEW_POST", false);
                                    Gson gson = new Gson();
                                    intent.putExtra("note", gson.toJson(note));
                                    intent.putExtra("is_shared", true);
                                    startActivity(intent);
                                }
                                else if (note.getNature().equals("todo"))
                                {
                                    Intent intent = new Intent(getActivity(),
                                            CreateToDoListActivity.class);
                                    Gson gson = new Gson();
                                    intent.putExtra("note", gson.toJson(note));
                                    intent.putExtra("is_shared", true);
                                    startActivity(intent);
                                }
                                else if (note.getNature().equals("meeting"))
                                {
                                    Intent intent = new Intent(getActivity(),
                                            CreateMeetingNoteActivity.class);
                                    Gson gson = new Gson();
                                    intent.putExtra("note", gson.toJson(note));
                                    intent.putExtra("is_shared", true);
                                    startActivity(intent);
                                }
                            }
                        }
                        ProgressDialogManager.getInstance().hideProgress();
                    }

                    @Override
                    public void onFailure(CreateNotesResponse response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (response != null
                                && ErrorHandler.getInstance().handleNetworkError(getActivity(),
                                        response))
                        {
                            ToastHelper.getInstance().showToast(getActivity(),
                                    response.getErrorMsg());
                        }
                        ProgressDialogManager.getInstance().hideProgress();
                    }

                });
    }

    /**
     * Fetches the file detail, wraps it in a CloudFile and picks a viewer by MIME type, hiding the
     * progress dialog once the response has been handled.
     */
    public void openCloudFile(String fileId)
    {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).getFileDetail(fileId,
                new ApiCallback<CloudFileDetailResponse>()
                {
                    @Override
                    public void onSuccess(CloudFileDetailResponse response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (response != null
                                && ErrorHandler.getInstance().handleError(getActivity(), response)
                                && response.getFileDetail() != null)
                        {
                            CloudFile cloudFile = new CloudFile(response.getFileDetail());
                            // Matching is by substring, so types such as video/mp4 and audio/mpeg
                            // both take this branch, which passes the whole file as JSON.
                            if (cloudFile.getMimeType().contains("video")
                                    || cloudFile.getMimeType().contains("audio"))
                            {
                                Intent intent = new Intent(getActivity(),
                                        CloudPhotoViewActivity.class);
                                Gson gson = new Gson();
                                intent.putExtra("detail", gson.toJson(cloudFile));
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(getActivity(),
                                        CloudFileViewActivity.class);
                                intent.putExtra("fileName", cloudFile.getName());
                                // This viewer gets the file through a sticky EventBus event rather
                                // than the intent; a subscriber that registers after the activity
                                // starts still receives it, and only the name goes in the extras.
                                EventBus.getDefault().postSticky(cloudFile);
                                startActivityForResult(intent, 83);
                            }
                        }
                        ProgressDialogManager.getInstance().hideProgress();
                    }

                    @Override
                    public void onFailure(CloudFileDetailResponse response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (response != null
                                && ErrorHandler.getInstance().handleNetworkError(getActivity(),
                                        response))
                        {
                            ToastHelper.getInstance().showToast(getActivity(),
                                    response.getErrorMsg());
                        }
                        ProgressDialogManager.getInstance().hideProgress();
                    }

                });
    }
}
