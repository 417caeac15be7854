/*
 * Lists deleted cloud items and lets the user restore a selection of them or remove it
 * permanently. onCreateView inflates the layout and wires the restore and delete buttons, then
 * onActivityCreated starts the first fetch through CloudApiClient. Each successful fetch builds a
 * new CloudDeletedAdapter with the shared selectionListener, which shows or hides the bottom
 * action bar as the selection count changes. The Edit menu item switches the adapter into
 * selection mode, and a successful restore or delete resets that mode and fetches the list again.
 * Each request shows the progress dialog first and hides it in its callback when the fragment is
 * still attached.
 */
package com.drarovan.android.fragments.image.deleted;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.cloud.adapter.CloudDeletedAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudGetDeletedResponse;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class DeletedItemsFragment extends BaseLoadFragment
{
    /**
     * Kept so that callbacks and listeners can find views such as tv_no_item after the view is
     * created.
     */
    View rootView;
    RecyclerView recyclerView;
    LinearLayout menuLayout;
    Button restoreButton;
    Button deleteButton;
    /**
     * Null until the first successful fetch; the restore, delete and edit-mode code checks for
     * null before using the adapter.
     */
    CloudDeletedAdapter adapter;
    /**
     * Remembered from the last edit toggle so that resetEditMode can set its title back; null
     * until the item is first tapped.
     */
    MenuItem editMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_deleted, null);
        // initViews needs rootView assigned first, because it finds every child view through
        // rootView.
        initViews();
        return rootView;
    }

    private void initViews()
    {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_deleted);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuLayout = (LinearLayout) rootView.findViewById(R.id.ll_menu);
        restoreButton = (Button) rootView.findViewById(R.id.btn_restore);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        restoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Acts on whatever the adapter has selected at the moment of the tap.
                restoreSelectedItems();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteSelectedItems();
            }
        });
    }

    private void loadDeletedItems()
    {
        // Shown before the request starts, and hidden in both callbacks below.
        ProgressDialogManager.getInstance()
                             .showProgressForActivity(getActivity(),
                                     R.string.message_loading);
        CloudApiClient.getInstance(getActivity()).getDeletedFiles(new ApiCallback<CloudGetDeletedResponse>()
        {
            @Override
            public void onSuccess(CloudGetDeletedResponse response)
            {
                handleSuccess(response);
            }

            @Override
            public void onFailure(CloudGetDeletedResponse response)
            {
                handleFailure(response);
            }

            public void handleSuccess(CloudGetDeletedResponse response)
            {
                // A response that arrives after the fragment has left its activity is ignored. No
                // views or toasts are touched, and the hideProgress call below is skipped as well.
                if (getActivity() == null)
                    return;
                if (response != null)
                {
                    // A true result from handleError marks the response as usable. A false result
                    // leads to a toast with the server's message and shows the empty-state label.
                    if (ErrorHandler.getInstance()
                            .handleError(getActivity(), response))
                    {
                        // Sorting happens before the adapter is built, so the rows appear in the
                        // response's sorted order.
                        response.sortData();
                        // Each fetch creates a new adapter, so any earlier selection is discarded
                        // along with the old adapter.
                        adapter = new CloudDeletedAdapter(getActivity(), response);
                        adapter.setSelectionListener(selectionListener);
                        recyclerView.setAdapter(adapter);

                        // For example, a total count of 0 shows the tv_no_item label, and a count
                        // of 3 hides it.
                        if (response.getTotalCount() > 0)
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
                        else
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        ToastHelper.getInstance()
                                .showToast(getActivity(), response.getErrorMsg());
                        rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                    }

                }
                // Also runs for a null response, which leaves the previous list on screen
                // unchanged.
                ProgressDialogManager.getInstance()
                                     .hideProgress();
            }

            public void handleFailure(CloudGetDeletedResponse response)
            {
                if (getActivity() == null)
                    return;
                if (response != null)
                {
                    // A toast appears only when handleNetworkError returns true. In every attached
                    // case, the empty-state label is shown after the progress dialog is hidden.
                    if (ErrorHandler.getInstance()
                            .handleNetworkError(getActivity(), response))
                    {
                        ToastHelper.getInstance()
                                .showToast(getActivity(), response.getErrorMsg());

                    }
                }
                ProgressDialogManager.getInstance()
                                     .hideProgress();
                rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
            }
        });
    }

    private void restoreSelectedItems()
    {
        // With no adapter there is nothing selected, so the tap does nothing.
        if (adapter != null)
        {
            ProgressDialogManager.getInstance()
                    .showProgressForActivity(getActivity(), R.string.message_loading);
            // Sends the selected folder, notebook, file and note ids in one call. The server
            // response decides success or failure.
            CloudApiClient.getInstance(getActivity())
                    .restoreItems(adapter.getSelectedFolderIds(), adapter.getSelectedNotebookIds(), adapter.getSelectedFileIds(), adapter.getSelectedNoteIds(),
                            new ApiCallback<BaseResponse>()
                    {
                        @Override
                        public void onSuccess(BaseResponse response)
                        {
                            handleSuccess(response);
                        }

                        @Override
                        public void onFailure(BaseResponse response)
                        {
                            handleFailure(response);
                        }

                        public void handleSuccess(BaseResponse response)
                        {
                            if (getActivity() == null)
                                return;
                            if (response != null)
                            {
                                if (ErrorHandler.getInstance().handleError(getActivity(), response))
                                {
                                    // Leaving edit mode first resets the menu title and hides the
                                    // action bar; the reload then replaces the adapter with a
                                    // fresh one.
                                    resetEditMode();
                                    loadDeletedItems();
                                }
                                else
                                {
                                    ToastHelper.getInstance()
                                            .showToast(getActivity(), response.getErrorMsg());

                                }

                            }
                            ProgressDialogManager.getInstance().hideProgress();
                        }

                        public void handleFailure(BaseResponse response)
                        {
                            if (getActivity() == null)
                                return;
                            if (response != null)
                            {
                                // A toast appears only when handleNetworkError returns true;
                                // unlike a failed fetch, the current list stays on screen.
                                if (ErrorHandler.getInstance()
                                        .handleNetworkError(getActivity(), response))
                                {
                                    ToastHelper.getInstance()
                                            .showToast(getActivity(), response.getErrorMsg());
                                }

                            }
                            ProgressDialogManager.getInstance().hideProgress();
                        }
                    });
        }
    }

    private void deleteSelectedItems()
    {
        if (adapter != null)
        {
            ProgressDialogManager.getInstance().showProgressForActivity(getActivity(), R.string.message_loading);
            // Same flow as restoreSelectedItems but calls removeItems; on success it also resets
            // edit mode and reloads the list.
            CloudApiClient.getInstance(getActivity())
                          .removeItems(adapter.getSelectedFolderIds(), adapter.getSelectedNotebookIds(), adapter.getSelectedFileIds(), adapter.getSelectedNoteIds(),
                                        new ApiCallback<BaseResponse>()
                                  {
                                      @Override
                                      public void onSuccess(BaseResponse response)
                                      {
                                          handleSuccess(response);
                                      }

                                      @Override
                                      public void onFailure(BaseResponse response)
                                      {
                                          handleFailure(response);
                                      }

                                      public void handleSuccess(BaseResponse response)
                                      {
                                          if (getActivity() == null)
                                              return;
                                          if (response != null)
                                          {
                                              if (ErrorHandler.getInstance().handleError(getActivity(), response))
                                              {
                                                  resetEditMode();
                                                  loadDeletedItems();
                                              }
                                              else
                                              {
                                                  ToastHelper.getInstance()
                                                             .showToast(getActivity(), response.getErrorMsg());

                                              }

                                          }
                                          ProgressDialogManager.getInstance().hideProgress();
                                      }

                                      public void handleFailure(BaseResponse response)
                                      {
                                          if (getActivity() == null)
                                              return;
                                          if (response != null)
                                          {
                                              if (ErrorHandler.getInstance()
                                                              .handleNetworkError(getActivity(), response))
                                              {
                                                  ToastHelper.getInstance()
                                                             .showToast(getActivity(), response.getErrorMsg());
                                              }

                                          }
                                          ProgressDialogManager.getInstance().hideProgress();
                                      }
                                  });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The first fetch starts here because its callbacks read getActivity() and rootView, both
        // of which exist by this point.
        loadDeletedItems();
    }

    /**
     * Styles the host's toolbar for this screen. Each cast requires the host to be a
     * NavigationDrawerActivity, otherwise it throws ClassCastException.
     */
    @Override
    public void loadData()
    {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("Deleted");
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.cloud_tool_bar_new);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the items from menu_edit, including action_edit, which onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_edit, menu);
    }

    private void toggleEditMode(MenuItem item)
    {
        editMenuItem = item;
        // The match is exact, two trailing spaces included. Any other title falls into the else
        // branch, which sets the title to "Edit  " and leaves selection mode.
        if (item.getTitle().equals("Edit  "))
        {
            item.setTitle("Done  ");
            // Entering selection mode does not show the action bar; selectionListener shows it
            // once at least one item is picked.
            if (adapter != null)
                adapter.setSelectionMode(true);
        }
        else
        {
            item.setTitle("Edit  ");
            // Hiding the bar here keeps restore and delete out of view once selection mode ends,
            // whatever the last count was.
            menuLayout.setVisibility(View.GONE);
            if (adapter != null)
                adapter.setSelectionMode(false);
        }
    }

    private void resetEditMode()
    {
        // Reaches the same end state as leaving edit mode in toggleEditMode, but works without a
        // menu item, after a restore or delete.
        if (adapter != null)
            adapter.setSelectionMode(false);
        if (editMenuItem != null)
            editMenuItem.setTitle("Edit  ");
        menuLayout.setVisibility(View.GONE);

    }

    /**
     * Created with the fragment, before any adapter exists, and attached to each adapter built
     * after a fetch.
     */
    private CloudDeletedAdapter.SelectionCountListener selectionListener = new CloudDeletedAdapter.SelectionCountListener()
    {
        @Override
        public void onCountChanged(int count)
        {
            // For example, a count of 3 shows the bar with "3 Items" on the delete button, 1 gives
            // "1 Item", and 0 hides the bar. The restore button's label never changes.
            if (count > 0)
            {
                menuLayout.setVisibility(View.VISIBLE);
                if(count>1)
                    deleteButton.setText(count + " Items");
                else
                    deleteButton.setText(count + " Item");
            }
            else
                menuLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_edit:
                toggleEditMode(item);
                return true;
        }
        // Returning false lets the activity or other fragments handle any other menu item.
        return false;
    }


}
