/*
 * Loads the notes shared with the user into a list, opens the matching editor when a note is
 * tapped, and reports how many notes there are to the enclosing SharedTabsFragment. The notes
 * field is shared by the request callback, which replaces it, and the click listener, which reads
 * it by position. That position only matches the adapter rows after a successful load has replaced
 * the list. The editors receive the note as Gson JSON together with a flag marking it as shared.
 */
package com.drarovan.android.fragments.cloud.shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.list.adapter.NoteAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.model.apiresponse.notes.GetSharedNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SharedNotesFragment extends Fragment {
    View rootView;
    private RelativeLayout progressBar;
    RecyclerView notesList;
    /**
     * Starts empty so the click listener can index it before any response arrives. It is
     * reassigned from the response in onSuccess.
     */
    private List<NoteBean> notes = new ArrayList<>();

    /**
     * Maps the tapped adapter position straight to an index in notes, so notes must hold the same
     * items, in the same order, that the adapter was given.
     */
    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, int position, View v) {
            openNote(notes.get(position));
        }
    };

    private void initViews(){
        notesList = (RecyclerView)rootView.findViewById(R.id.recycler_notes);
        notesList.setVisibility(View.VISIBLE);
        notesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_progress_bar);
        // Installs the click listener through ItemClickSupport rather than inside the adapter, so
        // the adapter stays unaware of how a note is opened.
        ItemClickSupport.of(notesList).setOnItemClickListener(itemClickListener);
    }


    private void openNote(NoteBean noteBean) {
        Intent i;
        Gson gson;
        if(noteBean != null) {
            if (noteBean.getNature().equals("regular")) {
                i = new Intent(getActivity(), CreateNoteActivity.class);
                i.putExtra("IS_NEW_POST", false);
                gson = new Gson();
            } else if (noteBean.getNature().equals("todo")) {
                i = new Intent(getActivity(), CreateToDoListActivity.class);
                gson = new Gson();
            } else if (noteBean.getNature().equals("meeting")){
                i = new Intent(getActivity(), CreateMeetingNoteActivity.class);
                gson = new Gson();
            } else {
                // Any other nature returns without opening anything. Because of this early return,
                // i and gson are always assigned when the shared extras below are added.
                return;
            }
            i.putExtra("note", gson.toJson(noteBean));
            i.putExtra("is_shared", true);
            startActivity(i);
        }
    }

    private void loadSharedNotes(){
        progressBar.setVisibility(View.VISIBLE);
        // Passes the fixed arguments 0 and 50, and shows the overlay until one of the callbacks
        // hides it.
        NotesApi.getInstance(getActivity())
                .getSharedNotes(0, 50,new ApiCallback<GetSharedNotesListResponse>() {
                    @Override
                    public void onSuccess(GetSharedNotesListResponse getSharedNotesListResponse) {
                        if(getSharedNotesListResponse != null){
                            if(getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), getSharedNotesListResponse)) {
                                // Replaces notes before the empty check, so the click listener and
                                // the count both use this response's list, which may be null.
                                notes = getSharedNotesListResponse.getData().getList();
                                if (notes != null && !notes.isEmpty()) {
                                    NoteAdapter adapter = new NoteAdapter(getActivity(), getSharedNotesListResponse.getData().getList());
                                    notesList.setAdapter(adapter);
                                    rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
                                } else {
                                    rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                                    ((TextView) rootView.findViewById(R.id.tv_no_item)).setText("There are no shared notes.");
                                }
                                SharedTabsFragment parentFragment = (SharedTabsFragment) getParentFragment();
                                // Reports the size even when the list is empty, with null counted
                                // as 0; the parent then writes it into the Notes tab as "Notes
                                // (n)".
                                parentFragment.updateNotesCount(notes != null ? notes.size() : 0);
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(GetSharedNotesListResponse getSharedNotesListResponse) {
                        if(getActivity() != null){
                            // The toast depends on handleNetworkError returning true. The empty
                            // text and a count of 0 are shown whenever the fragment is still
                            // attached.
                            if(getSharedNotesListResponse != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), getSharedNotesListResponse)) {
                                ToastHelper.getInstance().showToast(getActivity(), getSharedNotesListResponse.getErrorMsg());
                            }
                            progressBar.setVisibility(View.GONE);
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                            ((TextView)rootView.findViewById(R.id.tv_no_item)).setText("There are no shared notes.");
                            SharedTabsFragment parentFragment = (SharedTabsFragment) getParentFragment();
                            parentFragment.updateNotesCount(0);
                        }
                    }
                });
    }


    public SharedNotesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the files and photos tabs; initViews only turns on the
        // RecyclerView meant for notes.
        rootView = inflater.inflate(R.layout.fragment_cloud_shared_items, null);
        this.initViews();
        loadSharedNotes();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
