/*
 * Shows what the current user and one connection have in common: a call history list, a grid of
 * shared photos and a list of shared files. newInstance stores the connection's user id in the
 * arguments, and onCreateView binds the views and listeners. setName stores the name and calls
 * loadData, which starts three independent asynchronous requests. Each callback returns early when
 * the fragment is detached, fills an adapter on a non-empty result, and otherwise shows a
 * placeholder built from the name's first name. Because the callbacks touch rootView and the bound
 * views, setName must come after onCreateView. Dragging the scroll view asks the parent fragment
 * to collapse its details.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.adapters.CallHistoryAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.cloud.adapter.CloudFileAdapter2;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.GetCallHistoryResponse;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.ExpandableHeightGridView;
import com.drarovan.android.views.NonScrollListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

public class ConnectionDetailFragment extends Fragment implements ObservableScrollViewCallbacks {

    NonScrollListView callHistoryView;
    NonScrollListView fileListView;
    ExpandableHeightGridView photoGridView;
    View rootView;
    CallHistoryAdapter callHistoryAdapter;
    /**
     * Starts empty, so the empty check after a call history response works even when no list was
     * ever received.
     */
    List<ChatMessageThread> callHistoryItems = new ArrayList<>();
    ObservableScrollView scrollView;
    TextView viewAllButton;
    private String userId;

    /**
     * Replaced by a successful album response; the grid click handler reads this list to build the
     * pager's photo list.
     */
    ArrayList<FileInFolder> sharedPhotos = new ArrayList<>();
    ArrayList<FileInFolder> sharedFiles = new ArrayList<>();
    /**
     * Null until setName is called; every "no calls" or "nothing shared" placeholder is shown only
     * when this is set.
     */
    private Name name;

    /**
     * Bundle.getString with a default returns the default for a null value, so a null id makes
     * loadData fall back to the current user's own profile id.
     */
    public static ConnectionDetailFragment newInstance(String userId){
        ConnectionDetailFragment fragment = new ConnectionDetailFragment();
        Bundle b = new Bundle();
        b.putString("user_id", userId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Wraps each FileInFolder in a CloudFile, keeping the order, for the file list adapter; an
     * empty input gives an empty list.
     */
    private List<CloudFile> toCloudFiles(List<FileInFolder> fileInFolders){
        List<CloudFile> files = new ArrayList<>();
        for(FileInFolder fif : fileInFolders){
            files.add(new CloudFile(fif));
        }
        return files;
    }

    private void initViews() {

        callHistoryView = (NonScrollListView) rootView.findViewById(R.id.recycler_call_history);
        fileListView = (NonScrollListView) rootView.findViewById(R.id.recycler_file);
        photoGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.grid_photo);
        photoGridView.setNumColumns(3);
        photoGridView.setColumnWidth(GridView.AUTO_FIT);
        photoGridView.setHorizontalSpacing(2);
        photoGridView.setVerticalSpacing(2);
        photoGridView.setExpanded(true);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries with a non-null, non-empty link go to the pager. The clicked grid
                // position is mapped to its index within that filtered list as the starting index.
                ArrayList<String> photos = new ArrayList<>();
                int selectedPosition = 0;
                // With links [a, "", c, d] and a click on position 2, only index 0 is both linked
                // and before 2, so selectedPosition is 1 and photos is [a, c, d]. The pager opens
                // on c, and a click on the unlinked position 1 also opens on c.
                for(int i = 0; i < sharedPhotos.size(); i++){
                    FileInFolder f = sharedPhotos.get(i);
                    if(f.getLink() != null && !f.getLink().equals("")) {
                        if(i < position)
                            selectedPosition++;
                        photos.add(f.getLink());
                    }
                }
                // Keeps the start index within the list. If no photo has a link, photos is empty,
                // min gives -1, and max lifts it back to 0.
                selectedPosition = Math.max(0, Math.min(selectedPosition, photos.size() - 1));

                ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
                Bundle b = new Bundle();
                b.putInt("selected_photo_position", selectedPosition);
                b.putStringArrayList("photos_list", photos);
                dialog.setArguments(b);
                dialog.show(getFragmentManager(), "");
            }
        });

        viewAllButton = (TextView) rootView.findViewById(R.id.tv_view_all);
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made visible only where callHistoryAdapter has just been set with
                // more than two items. Here it switches the adapter to expanded and then hides
                // itself.
                callHistoryAdapter.setExpanded(true);
                viewAllButton.setVisibility(View.GONE);
            }
        });

        scrollView = (ObservableScrollView)rootView.findViewById(R.id.scroll);
        // Routes scroll events to onScrollChanged below, where dragging collapses the parent's
        // details.
        scrollView.setScrollViewCallbacks(this);
    }

    /**
     * Fetches the call history for userId. A handleError result of true is treated as success;
     * false shows the response's error message in a toast.
     */
    private void loadCallHistory(){
        ChatService chatService = ChatService.getInstance(getActivity());
        chatService.getCallHistory(userId, new ApiCallback<GetCallHistoryResponse>() {
            @Override
            public void onSuccess(GetCallHistoryResponse result) {
                if (getActivity() != null) {
                    if(result != null){
                        if(ErrorHandler.getInstance().handleError(getActivity(), result)){
                            // A null or empty history list leaves callHistoryItems and the adapter
                            // as they were, and the empty check below then decides whether the
                            // placeholder appears.
                            if(result.getData().getHistoryList() != null && !result.getData().getHistoryList().isEmpty()){
                                // we got a success call history response
                                callHistoryItems = result.getData().getHistoryList();
                                callHistoryAdapter = new CallHistoryAdapter(getActivity(), ConnectionDetailFragment.this, callHistoryItems);
                                callHistoryView.setAdapter(callHistoryAdapter);

                                // With three or more calls the view-all button appears.
                                if(callHistoryItems.size() > 2){
                                    viewAllButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            ToastHelper.getInstance().showToast(getActivity(), result.getErrorMsg());
                        }
                    }

                    // Runs after every success callback, including a null result or an API error,
                    // so the list is hidden whenever no items have been stored. A list stored by
                    // an earlier load stays in place.
                    if(callHistoryItems.isEmpty()){
                        callHistoryView.setVisibility(View.GONE);
                        if(name != null){
                            rootView.findViewById(R.id.tv_no_call_history).setVisibility(View.VISIBLE);
                            ((TextView)rootView.findViewById(R.id.tv_no_call_history)).setText("There are no calls between you and " + name.getFirstName());
                        }
                    }
                }
            }

            @Override
            public void onFailure(GetCallHistoryResponse error) {
                if(getActivity() != null){

                    if(error != null){
                        // The toast is shown only when handleNetworkError returns true.
                        if(ErrorHandler.getInstance().handleNetworkError(getActivity(), error)){
                            ToastHelper.getInstance().showToast(getActivity(), error.getErrorMsg());
                        }
                    }

                    // A failure always hides the list, even one filled by an earlier load, and
                    // shows the placeholder when the name is known.
                    callHistoryView.setVisibility(View.GONE);
                    if(name != null){
                        rootView.findViewById(R.id.tv_no_call_history).setVisibility(View.VISIBLE);
                        ((TextView)rootView.findViewById(R.id.tv_no_call_history)).setText("There are no calls between you and " + name.getFirstName());
                    }
                }
            }
        });
    }

    /**
     * Requests items shared by userId with the "album" type and follows the same success, error
     * and placeholder pattern as the call history.
     */
    private void loadSharedPhotos(){
        CloudApiClient cloudApiClient = CloudApiClient.getInstance(getActivity());
        cloudApiClient.getSharedFilesBy(userId, "album", new ApiCallback<CloudSharedResponse>() {
            @Override
            public void onSuccess(CloudSharedResponse result) {
                if(getActivity() != null) {
                    if(result != null){
                        if(ErrorHandler.getInstance().handleError(getActivity(), result)){
                            // no error from api, lets get the list and fill the gridview
                            if(result.getData().getFileInFolderList() != null && !result.getData().getFileInFolderList().isEmpty()){

                                // Assigning the field, not a local, lets the grid click handler
                                // map positions against the list now in the adapter.
                                sharedPhotos = result.getData().getFileInFolderList();
                                SelectablePhotoAdapter photoAdapter = new SelectablePhotoAdapter(getActivity(), sharedPhotos);
                                photoGridView.setAdapter(photoAdapter);
                            }
                        }else {
                            ToastHelper.getInstance().showToast(getActivity(), result.getErrorMsg());
                        }
                    }

                    // The grid itself is not hidden here, unlike the call history and file lists.
                    if(sharedPhotos.isEmpty() && name != null){
                        rootView.findViewById(R.id.tv_no_shared_photos).setVisibility(View.VISIBLE);
                        ((TextView)rootView.findViewById(R.id.tv_no_shared_photos))
                                .setText("Nothing has been shared between you and " + name.getFirstName());
                    }
                }
            }

            @Override
            public void onFailure(CloudSharedResponse error) {
                if(getActivity() != null){

                    if(error != null){
                        if(ErrorHandler.getInstance().handleNetworkError(getActivity(), error)){
                            ToastHelper.getInstance().showToast(getActivity(), error.getErrorMsg());
                        }
                    }

                    if(name != null){
                        rootView.findViewById(R.id.tv_no_shared_photos).setVisibility(View.VISIBLE);
                        ((TextView)rootView.findViewById(R.id.tv_no_shared_photos))
                                .setText("Nothing has been shared between you and " + name.getFirstName());
                    }
                }
            }
        });
    }

    /**
     * Requests items shared by userId with the "multimedia" type. The result is converted to
     * CloudFile objects through toCloudFiles before it reaches the adapter.
     */
    private void loadSharedFiles(){
        CloudApiClient cloudApiClient = CloudApiClient.getInstance(getActivity());
        cloudApiClient.getSharedFilesBy(userId, "multimedia", new ApiCallback<CloudSharedResponse>() {
            @Override
            public void onSuccess(CloudSharedResponse result) {
                if(getActivity() != null) {
                    if(result != null){
                        if(ErrorHandler.getInstance().handleError(getActivity(), result)){
                            // no error from api, lets get the list and fill the file list
                            if(result.getData().getFileInFolderList() != null && !result.getData().getFileInFolderList().isEmpty()){

                                sharedFiles = result.getData().getFileInFolderList();

                                CloudFileAdapter2 fileAdapter = new CloudFileAdapter2(getActivity(), toCloudFiles(sharedFiles), "");
                                fileListView.setAdapter(fileAdapter);
                            }
                        }else {
                            ToastHelper.getInstance().showToast(getActivity(), result.getErrorMsg());
                        }
                    }

                    // When no files are stored and the name is known, the placeholder is shown and
                    // the list hidden. Without a name the empty list stays visible.
                    if(sharedFiles.isEmpty() && name != null){
                        rootView.findViewById(R.id.tv_no_shared_files).setVisibility(View.VISIBLE);
                        ((TextView)rootView.findViewById(R.id.tv_no_shared_files))
                                .setText("Nothing has been shared between you and " + name.getFirstName());
                        fileListView.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onFailure(CloudSharedResponse error) {
                if(getActivity() != null){

                    if(error != null){
                        if(ErrorHandler.getInstance().handleNetworkError(getActivity(), error)){
                            ToastHelper.getInstance().showToast(getActivity(), error.getErrorMsg());
                        }
                    }
                    // A failure shows the placeholder and hides the list only when the name is
                    // known.
                    if(name != null){
                        rootView.findViewById(R.id.tv_no_shared_files).setVisibility(View.VISIBLE);
                        ((TextView)rootView.findViewById(R.id.tv_no_shared_files))
                                .setText("Nothing has been shared between you and " + name.getFirstName());
                        fileListView.setVisibility(View.GONE);

                    }
                }
            }
        });
    }


    /**
     * Logs every scroll offset at error level.
     */
    @Override
    public void onScrollChanged(int y, boolean firstScroll, boolean dragging) {

        Log.e("scroll", String.valueOf(y));

        // Only a drag collapses the parent. The cast to ContactDetailFragment and any exception
        // from it are swallowed, so a parent of another type, or no parent, leaves scrolling
        // without effect.
        if(dragging) {
            try{
            ((ContactDetailFragment)getParentFragment()).collapseDetails();
            }catch (Exception ex){

            }
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Each call stores the name and starts all three requests again.
     */
    public void setName(Name name){
        this.name = name;
        loadData();
    }

    /**
     * getArguments() is dereferenced directly, so the fragment must be created through newInstance
     * or be given arguments some other way.
     */
    public void loadData(){

        userId = getArguments().getString("user_id", "");
        // An empty id falls back to the current user's profile id from AppPreferences.
        if(userId.equals(""))
            userId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();


        // The three requests complete in no fixed order; each callback writes only its own views
        // and list field.
        loadCallHistory();
        loadSharedPhotos();
        loadSharedFiles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews binds into fields that the network callbacks later use, so it must run before
        // any load starts.
        rootView = inflater.inflate(R.layout.fragment_connection_detail_activity, null);

        initViews();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
