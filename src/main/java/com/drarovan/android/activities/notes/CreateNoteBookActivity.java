/*
 * One screen both creates a notebook and renames an existing one, depending on whether a
 * "notebook_name" extra was passed. The name field's watcher enables the button only for non-empty
 * text and, in rename mode, only when the trimmed text differs from the original. The button sends
 * the trimmed name to createNotebook or updateNotebook. Both calls share one callback, which opens
 * NotesListActivity for a new notebook or returns the new name as RESULT_OK for a rename, and
 * finishes the screen on success.
 */
package com.drarovan.android.activities.notes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.model.apiresponse.notes.CreateNotebookResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class CreateNoteBookActivity extends BaseActivity {
    private EditText nameInput;

    private TextView createButton;
    private TextView hintView;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * onCreate turns a missing extra into an empty string, so this is never null after onCreate.
     */
    private String notebookId = "";
    /**
     * An empty value means create mode; any other value means rename mode and is also the text the
     * field starts with.
     */
    private String originalName = "";

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.edit_text_create_notes);
        backButton = (ImageView) findViewById(R.id.iv_back);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        createButton = (TextView) findViewById(R.id.btn_create_notebook);
        hintView = (TextView) findViewById(R.id.tv_hint);

        // Set before the watcher is attached, so prefilling does not run it; the button keeps its
        // layout state until the first edit.
        if (!originalName.equals("")) {
            nameInput.setText(originalName);
        }

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The empty check uses the untrimmed text, while the rename comparison trims it.
                // For example, with original "Work", typing "Work " trims back to "Work" and
                // disables the button.
                if (nameInput.getText().toString().equals("")) {
                    createButton.setEnabled(false);
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.INVISIBLE);
                    if (originalName.equals(""))
                        createButton.setEnabled(true);
                    else
                        createButton.setEnabled(!nameInput.getText().toString().trim().equals(originalName));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is chosen from originalName, not from notebookId.
                if (originalName.equals(""))
                    createNotebook();
                else
                    updateNotebook();
            }
        });

        closeButton.setOnClickListener(closeListener);
        backButton.setOnClickListener(closeListener);
    }

    private void createNotebook() {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        // The name is trimmed before sending, matching the trimmed comparison in the watcher.
        NotesApi.getInstance(this).createNotebook(nameInput.getText().toString().trim(), createNotebookCallback);
    }

    private void updateNotebook() {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        // Sends the notebook ID from the intent together with the trimmed new name; the response
        // goes to the same callback as a create.
        NotesApi.getInstance(this).createNotebookIn(notebookId, nameInput.getText().toString().trim(), createNotebookCallback);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Shared by create and rename; originalName tells it which follow-up to run.
     */
    private ApiCallback<CreateNotebookResponse> createNotebookCallback = new ApiCallback<CreateNotebookResponse>() {
        @Override
        public void onSuccess(CreateNotebookResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(CreateNoteBookActivity.this, response)) {
                    String notebookName = response.getData().getName();
                    // This local variable hides the notebookId field, which is left unchanged.
                    String notebookId = response.getData().getId();

                    if (originalName.equals("")) {
                        ToastHelper.getInstance().showMessage(CreateNoteBookActivity.this,
                                R.string.error_note_create_notebook_success);
                        Intent intent = new Intent(CreateNoteBookActivity.this, NotesListActivity.class);
                        intent.putExtra("id", notebookId);
                        intent.putExtra("notebook_name", notebookName);
                        // A newly created notebook is opened as not shared.
                        intent.putExtra("is_shared", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("notebook_name", notebookName);
                        setResult(RESULT_OK, intent);
                    }
                    // Runs only after an accepted response, so on a server error the screen stays
                    // open with the typed name for another attempt.
                    finish();
                } else {
                    ToastHelper.getInstance().showToast(CreateNoteBookActivity.this, response.getErrorMsg());
                }
            }
            // Hidden on every path, including a null response.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(CreateNotebookResponse error) {
            if (error != null) {
                // The error message is toasted only when handleNetworkError returns true.
                if (ErrorHandler.getInstance().handleNetworkError(CreateNoteBookActivity.this, error)) {
                    ToastHelper.getInstance().showToast(CreateNoteBookActivity.this, error.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        KeyboardUtils.hideKeyboard(CreateNoteBookActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also hides the keyboard when the screen closes through finish, which does not pass
        // through onBackPressed.
        KeyboardUtils.hideKeyboard(CreateNoteBookActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notebook);

        // getStringExtra returns null for an absent extra; the next two lines turn that into an
        // empty string.
        notebookId = getIntent().getStringExtra("id");
        originalName = getIntent().getStringExtra("notebook_name");

        if (notebookId == null) notebookId = "";
        if (originalName == null) originalName = "";

        initViews();
    }
}
