package com.drarovan.android.activities.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.model.apirequest.notes.CreateToDoListRequest;
import com.drarovan.android.model.apirequest.notes.ToDoItem;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.notes.UpdateToDoListResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a to-do list in the notebook given as "id", or edits the one passed as "note" (JSON):
 * items are added, ticked and saved.
 */
public class CreateToDoListActivity extends BaseActivity {
    private EditText titleInput;
    private EditText itemInput;
    private LinearLayout itemsLayout;
    /**
     * Items and their checkbox views stay in the same order, because each addition appends to
     * both.
     */
    private final List<ToDoItem> items = new ArrayList<>();
    /**
     * Stays empty when the intent has no "id" extra.
     */
    private String notebookId = "";
    /**
     * Null means a new list is being created; non-null means the passed note is being edited.
     */
    private NoteBean note;

    private void addItemView(final ToDoItem item) {
        // The item_todo layout's root must be a CheckBox for this cast. It is inflated without
        // attaching, then added once by addView below.
        CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.item_todo, itemsLayout, false);
        checkBox.setText(item.getItem());
        checkBox.setChecked(item.isComplete());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener keeps a reference to this item, so a tick changes the object held
                // in items, which save then sends.
                item.setComplete(isChecked);
            }
        });
        itemsLayout.addView(checkBox);
    }

    private void save() {
        CreateToDoListRequest request = new CreateToDoListRequest();
        // The title is trimmed; an empty title is not checked here.
        request.setName(titleInput.getText().toString().trim());
        request.setTodo(items);
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        if (note == null) {
            NotesApi.getInstance(this).createToDoList(notebookId, request, new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    onSaved(response);
                }

                @Override
                public void onFailure(BaseResponse error) {
                    onSaveFailed(error);
                }
            });
        } else {
            // The note's parent is used as the notebook id for the update.
            NotesApi.getInstance(this).updateToDoList(note.getParent(), note.getId(), request, new ApiCallback<UpdateToDoListResponse>() {
                @Override
                public void onSuccess(UpdateToDoListResponse response) {
                    onSaved(response);
                }

                @Override
                public void onFailure(UpdateToDoListResponse error) {
                    onSaveFailed(error);
                }
            });
        }
    }

    private void onSaved(BaseResponse response) {
        ProgressDialogManager.getInstance().hideProgress();
        // A null reply only closes the dialog.
        if (response != null) {
            if (ErrorHandler.getInstance().handleError(this, response)) {
                setResult(RESULT_OK);
                finish();
            } else {
                // A reply that handleError rejects also shows the server's message here.
                ToastHelper.getInstance().showToast(this, response.getErrorMsg());
            }
        }
    }

    private void onSaveFailed(BaseResponse error) {
        ProgressDialogManager.getInstance().hideProgress();
        if (error != null && ErrorHandler.getInstance().handleNetworkError(this, error)) {
            ToastHelper.getInstance().showToast(this, error.getErrorMsg());
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default Back handling finishes the activity.
        KeyboardUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_todo_list);

        // The field is overwritten only when the extra is present, so otherwise it keeps "".
        if (getIntent().getStringExtra("id") != null) {
            notebookId = getIntent().getStringExtra("id");
        }
        if (getIntent().getStringExtra("note") != null) {
            note = new Gson().fromJson(getIntent().getStringExtra("note"), NoteBean.class);
        }
        titleInput = (EditText) findViewById(R.id.edit_text_title);
        itemInput = (EditText) findViewById(R.id.edit_text_item);
        itemsLayout = (LinearLayout) findViewById(R.id.ll_items);

        if (note != null) {
            titleInput.setText(note.getTitle());
            // A note with no item list leaves items empty, instead of passing null to addAll.
            if (note.getToDoItems() != null) {
                items.addAll(note.getToDoItems());
            }
        }
        // Runs after the note's items are copied in, so editing shows every existing item; when
        // creating, the list is empty.
        for (ToDoItem item : items) {
            addItemView(item);
        }

        findViewById(R.id.btn_add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = itemInput.getText().toString().trim();
                // Blank text is ignored. After an item is added, the input is cleared for the next
                // one.
                if (!text.isEmpty()) {
                    ToDoItem item = new ToDoItem(text, false);
                    items.add(item);
                    addItemView(item);
                    itemInput.setText("");
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon goes through onBackPressed, so the keyboard is hidden here too.
                onBackPressed();
            }
        });
    }
}
