/*
 * Decodes the note, fetches the notebooks with getNotebook(null, null), and lists every notebook
 * except the note's current parent. The notebooks list and the adapter are filled in step, so a
 * row position indexes the matching FolderDetail. Tapping a row calls moveNotes with a one-element
 * list holding the note's id, and finishes with RESULT_OK when the move succeeds.
 */
package com.drarovan.android.activities.notes;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.notes.GetNotebookResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves the note passed as "note" (JSON) into the notebook chosen from the list of the user's
 * other notebooks.
 */
public class MoveNoteActivity extends BaseActivity {
    /**
     * Kept parallel to the adapter's names; position i in the ListView is notebooks.get(i).
     */
    private final List<FolderDetail> notebooks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private NoteBean note;

    private void moveTo(FolderDetail notebook) {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        // The request always moves just this one note.
        NotesApi.getInstance(this).moveNotes(notebook.getId(), Collections.singletonList(note.getId()), new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ProgressDialogManager.getInstance().hideProgress();
                // A null reply only closes the dialog; a rejected reply also shows the server's
                // message.
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(MoveNoteActivity.this, response)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.getInstance().showToast(MoveNoteActivity.this, response.getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse error) {
                ProgressDialogManager.getInstance().hideProgress();
                if (error != null && ErrorHandler.getInstance().handleNetworkError(MoveNoteActivity.this, error)) {
                    ToastHelper.getInstance().showToast(MoveNoteActivity.this, error.getErrorMsg());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_note);
        note = new Gson().fromJson(getIntent().getStringExtra("note"), NoteBean.class);

        ListView listView = (ListView) findViewById(R.id.list_notebooks);
        // Starts empty and is filled when the notebook reply arrives; until then there is nothing
        // to tap.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, with notebooks A, B and C and the note in B, the list shows A and
                // C, so position 1 picks C.
                moveTo(notebooks.get(position));
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NotesApi.getInstance(this).getNotebook(null, null, new ApiCallback<GetNotebookResponse>() {
            @Override
            public void onSuccess(GetNotebookResponse response) {
                // A reply with null data adds nothing and leaves the list empty.
                if (response != null && ErrorHandler.getInstance().handleError(MoveNoteActivity.this, response) && response.getData() != null) {
                    for (FolderDetail notebook : response.getData().getList()) {
                        // The note's current notebook is skipped by comparing ids with
                        // note.getParent().
                        if (!notebook.getId().equals(note.getParent())) {
                            notebooks.add(notebook);
                            adapter.add(notebook.getName());
                        }
                    }
                }
            }

            @Override
            public void onFailure(GetNotebookResponse error) {
                // A null failure reply shows nothing.
                if (error != null && ErrorHandler.getInstance().handleNetworkError(MoveNoteActivity.this, error)) {
                    ToastHelper.getInstance().showToast(MoveNoteActivity.this, error.getErrorMsg());
                }
            }
        });
    }
}
