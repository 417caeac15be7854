/*
 * Shows the user's connection groups in a scrolling list inside a NavigationDrawerActivity and
 * lets the user delete a connection or a group from it. initContactsGroup loads the groups through
 * CloudApiClient and puts a new ContactsAdapter, built with this fragment, on the list.
 * fetchUserDetails asks for confirmation in a dialog and then deletes through ConnectionService.
 * fetchGroupDetails opens DeleteGroupActivity, but only for the group's owner. A successful delete
 * by either path reloads the whole list, and the fragment listens on the EventBus from onCreate
 * until onDestroy.
 */
package com.drarovan.android.fragments.instant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.digidex.DeleteGroupActivity;
import com.drarovan.android.chat.adapter.ContactsAdapter;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.connection.DeleteConnectionDialog;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InstantContactsFragment extends Fragment {

    private View rootView;
    LinearLayoutManager layoutManager;
    private ObservableRecyclerView recyclerView;
    private RelativeLayout progressBar;

    private ContactsAdapter adapter;
    /**
     * Adapter position that onEvent asks the adapter to redraw.
     */
    private int selectedPosition = 0;
    /**
     * Public flag: while false, a downward scroll gesture does not bring the toolbar back,
     * although reaching the bottom of the list still shows it.
     */
    public boolean navHideAllowed = false;

    /**
     * Passed to startActivityForResult in fetchGroupDetails; onActivityResult reloads the list
     * only when this code returns with RESULT_OK.
     */
    private final int deleteRequestCode = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // the fragment is already registered.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout's root view.
        rootView = inflater.inflate(R.layout.fragment_contacts, null);

        // init must run first, because initContactsGroup uses the progress bar and recycler view
        // that it looks up.
        init();
        initContactsGroup();

        return rootView;
    }

    private void init()
    {
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);

        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_contact);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // An UP gesture always hides the host toolbar, while DOWN shows it only when
                // navHideAllowed is set.
                if(scrollState == ScrollState.UP) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                } else if(scrollState == ScrollState.DOWN) {
                    if(navHideAllowed)
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list is at its bottom, so any
                // scroll-state change there shows the toolbar.
                if(!recyclerView.canScrollVertically(1)) { //1 for down
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }



    private void initContactsGroup() {

        // Stays visible until one of the two callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);

        CloudApiClient.getInstance(getActivity())
                .getConnectionGroups(new ApiCallback<GetConnectionGroupResponse>() {
                    @Override
                    public void onSuccess(GetConnectionGroupResponse getConnectionGroupResponse) {

                        // The list is replaced only when the response is present, the fragment is
                        // attached and handleError returns true.
                        if (null != getConnectionGroupResponse && null != getActivity() &&
                                ErrorHandler.getInstance().handleError(getActivity(), getConnectionGroupResponse)
                           ) {

                           if(getConnectionGroupResponse.getData() != null) {
                               // Each load builds a new adapter, which drops any filter applied to
                               // the old one; if getData is null, the previous adapter stays in
                               // place.
                               adapter = new ContactsAdapter(getActivity(), getConnectionGroupResponse, InstantContactsFragment.this);
                               recyclerView.setAdapter(adapter);
                           }

                        }

                        // Runs whatever the checks above decided, so the spinner never stays on
                        // after a reply.
                        progressBar.setVisibility(View.GONE);

                    }


                    @Override
                    public void onFailure(GetConnectionGroupResponse getConnectionGroupResponse) {

                        // A toast is shown only when handleNetworkError returns true for a
                        // non-null response.
                        if (null != getConnectionGroupResponse && null != getActivity() &&
                                ErrorHandler.getInstance().handleNetworkError(getActivity(), getConnectionGroupResponse)
                           ) {
                            ToastHelper.getInstance().showToast(getActivity(), getConnectionGroupResponse.getErrorMsg());
                        }

                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * One callback shared by every deleteContact call; it hides the progress dialog that
     * deleteContact showed.
     */
    private ApiCallback<DeleteConnectionResponse> deleteListener = new ApiCallback<DeleteConnectionResponse>() {
        @Override
        public void onSuccess(DeleteConnectionResponse response) {

            if (null != getActivity()) {
                if (null != response) {
                    // True reloads the list, which shows its own spinner; false shows the server's
                    // error message instead.
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {

                        initContactsGroup();
                    } else {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                // Sits inside the getActivity check, so the progress dialog is hidden only while
                // the fragment is still attached.
                ProgressDialogManager.getInstance().hideProgress();
            }

        }

        @Override
        public void onFailure(DeleteConnectionResponse response) {

            if (null != getActivity()) {
                final boolean hasError;

                if (null != response) {
                    hasError = ErrorHandler.getInstance().handleNetworkError(getActivity(), response);
                    if (hasError) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();

            }

        }
    };

    /**
     * The blocking progress dialog opens before the request and is closed by deleteListener once
     * the reply arrives.
     */
    private void deleteContact (GetConnectionListResponse.MyConnection item)
    {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        ConnectionService.getInstance(getActivity()).deleteConnection(item.getId(), deleteListener);

    }

    public void fetchUserDetails(GetConnectionListResponse.MyConnection item) {

        final DeleteConnectionDialog dialog = new DeleteConnectionDialog();

        Bundle bundle = new Bundle();
        // The connection is passed to the dialog as a JSON string under this key.
        bundle.putString("connnection_detail", new Gson().toJson(item));
        dialog.setArguments(bundle);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        // Confirming deletes the chosen connection; cancelling does nothing.
        dialog.setListener(new DeleteConnectionDialog.DeleteConnectionListener() {
            @Override
            public void onConfirm() {
                deleteContact(item);
            }

            @Override
            public void onCancel() {

            }

        });
        dialog.show(getFragmentManager(), "");

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only request codes 62 and 88 cause a redraw, and only once an adapter exists.
        if(event.getRequestCode() == 62 || event.getRequestCode() == 88) {

            if (null != adapter)
                adapter.notifyItemChanged(selectedPosition);
        }
    }


    public void fetchGroupDetails(Group item) {

        // Reads the stored profile's user id; the loop below compares each member against it.
        String loggedInUserId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();

        boolean isOwner = false;

        // Every member is checked, and isOwner becomes true if any member has the logged-in id and
        // the owner flag. For example, with members A (owner) and B, a user logged in as B gets
        // false and sees the toast.
        for (ChatMember user : item.getMembers())
        {
            if(user.getUserId().equals(loggedInUserId) && user.isOwner())
                isOwner = true;
        }

        if(isOwner)
        {
            Intent i = new Intent(getActivity(), DeleteGroupActivity.class);
            i.putExtra("detail", new Gson().toJson(item));
            // Starting the activity from the fragment sends its result to this fragment's
            // onActivityResult with deleteRequestCode.
            startActivityForResult(i, deleteRequestCode);
        }
        else
        {
            ToastHelper.getInstance().showToast(getActivity(), "Only the Admin of a Group can delete a group");
        }
    }

    public void filterContacts(String s)
    {
        if(null != adapter) {
            // Filtering is done by the adapter's Filter; calls made before the first load are
            // ignored.
            adapter.getFilter().filter(s);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 61 the host's title and toolbar colour are restored, whatever the
        // result code.
        if(requestCode == 61) {
            ((NavigationDrawerActivity)getActivity()).setTitleResource(R.string.title_instant);
            ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color.white);
        }

        // A group deleted through DeleteGroupActivity with RESULT_OK triggers a full reload of the
        // list.
        if(resultCode == Activity.RESULT_OK && requestCode == deleteRequestCode)
        {
            initContactsGroup();
        }
    }
}
