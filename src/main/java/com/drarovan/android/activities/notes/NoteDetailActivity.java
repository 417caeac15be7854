/*
 * Shows one note passed in as JSON, lists the contacts it is shared with, and offers edit, share,
 * move and delete actions. onCreate must run initViews first, because initViews parses the note
 * that loadSharedUsers and every click handler read. Edit hands an isEditEnabled flag back to the
 * caller, while delete and a successful move finish with RESULT_OK. Share and the shared-users
 * edit icon open other screens, and the shared list is reloaded when they return. The last loaded
 * shared contacts are kept in a field so the share screen can start from them.
 */
package com.drarovan.android.activities.notes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.cloud.adapter.SharedContactAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.fragments.cloud.DeleteItemDialogFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteDetailActivity extends BaseActivity {

    /**
     * onActivityResult tells results apart by these request codes. editRequestCode is used by both
     * the share screen and the shared-details screen, so a return from either triggers the same
     * reload.
     */
    private final int moveRequestCode = 999;
    private int editRequestCode = 1112;
    TextView titleView;
    TextView detailView;
    TextView editView;
    TextView shareView;
    TextView deleteView;
    TextView moveView;
    LinearLayout sharedUsersLayout;
    RecyclerView sharedUsersRecycler;
    ImageView editShareView;
    /**
     * Parsed from the "note" extra in initViews. Every handler and loadSharedUsers dereference it,
     * so it must be set before any click or load.
     */
    NoteBean note;
    List<CloudSharedContact> sharedContacts;
    /**
     * Click listener for the delete dialog.
     */
    private DeleteItemDialogFragment.ConfirmListener deleteListener = new DeleteItemDialogFragment.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Reads the note held in the field, so confirming deletes whichever note this screen
            // is showing.
            deleteNote(note.getId());
        }

        @Override
        public void onCancel() {
            // Nothing needs to be handled here
        }
    };

    /**
     * Wraps the single id in a list for the list-based unshareNotes call. It shows a progress
     * dialog, and both callback branches hide it.
     */
    private void deleteNote(String id) {
        ArrayList<String> id_list = new ArrayList<>();
        id_list.add(id);
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        NotesApi.getInstance(this).unshareNotes(id_list, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responseObject) {
                // handleError returning true is treated as success. Only then is the caller given
                // RESULT_OK and this screen closed.
                if (responseObject != null && ErrorHandler.getInstance().handleError(NoteDetailActivity.this, responseObject)) {
                    ToastHelper.getInstance().showMessage(NoteDetailActivity.this, "Note deleted successfully");
                    setResult(RESULT_OK);
                    finish();
                }
                // Runs whether or not the response was accepted, so a success callback always
                // dismisses the progress dialog.
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // The server's error message is shown as a toast only when handleNetworkError
                // returns true.
                if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(NoteDetailActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showToast(NoteDetailActivity.this, baseResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Fetches the contacts the note is shared with and either fills the horizontal row or hides
     * the section. It runs once on create and again whenever a screen started with editRequestCode
     * returns.
     */
    private void loadSharedUsers(String id) {
        NotesApi.getInstance(this).getSharedUsers(id, new ApiCallback<CloudSharedUserResponse>() {
            @Override
            public void onSuccess(CloudSharedUserResponse responseObject) {
                if (responseObject != null && ErrorHandler.getInstance().handleError(NoteDetailActivity.this, responseObject)) {
                    if (responseObject.getData() != null && responseObject.getData().getNotNullSharedUsers() != null && !responseObject.getData().getNotNullSharedUsers().isEmpty()) {
                        // Kept so the share button can pass the current list on. It is null
                        // unless the last load returned a non-empty list, and Gson then writes it as "null".
                        sharedContacts = responseObject.getData().getNotNullSharedUsers();
                        SharedContactAdapter adapter = new SharedContactAdapter(responseObject.getData().getNotNullSharedUsers(), NoteDetailActivity.this);
                        // The third argument turns on reverse layout, so the row fills from its
                        // end side rather than its start.
                        LinearLayoutManager manager = new LinearLayoutManager(NoteDetailActivity.this, LinearLayoutManager.HORIZONTAL, true);
                        sharedUsersRecycler.setLayoutManager(manager);
                        sharedUsersRecycler.setAdapter(adapter);
                        sharedUsersLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Keeps the field in step with the hidden section, so a share started now
                        // passes no earlier contacts.
                        sharedContacts = null;
                        sharedUsersLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(CloudSharedUserResponse baseResponse) {
                if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(NoteDetailActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showToast(NoteDetailActivity.this, baseResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Binds the views and click handlers, then reads the note from the intent and shows its title
     * and creation date. The note is parsed after the listeners are attached but before onCreate
     * calls loadSharedUsers, which reads it.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        editView = (TextView) findViewById(R.id.tv_edit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit action opens no editor here. It returns an isEditEnabled flag with
                // RESULT_OK and leaves the caller to decide what to open.
                Intent intent = new Intent();
                intent.putExtra("isEditEnabled", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoteDetailActivity.this, ShareNoteActivity.class);
                intent.putExtra("note_id", note.getId());
                intent.putExtra("title", note.getTitle());
                // The date line is createdOn, taken as epoch milliseconds, formatted as full month
                // name, two-digit day and four-digit year in the default locale, then uppercased.
                // The same format is built again for the header and for the delete dialog.
                intent.putExtra("detail", new SimpleDateFormat("MMMM dd, yyyy").format(new Date(note.getCreatedOn())).toUpperCase());
                // The current shared list goes along as JSON so the share screen can mark contacts
                // that already have the note.
                intent.putExtra("object", new Gson().toJson(sharedContacts));
                startActivityForResult(intent, editRequestCode);
            }
        });
        moveView = (TextView) findViewById(R.id.tv_move);
        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoteDetailActivity.this, MoveNoteActivity.class);
                // The move screen receives the whole note as JSON. Only a RESULT_OK from it closes
                // this screen.
                intent.putExtra("note", new Gson().toJson(note));
                startActivityForResult(intent, moveRequestCode);
            }
        });
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the title and formatted date as arguments. Its answer comes
                // back through deleteListener, not through onActivityResult.
                SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
                DeleteItemDialogFragment dialog = new DeleteItemDialogFragment();
                Bundle args = new Bundle();
                args.putString("title", note.getTitle());
                args.putString("detail", df.format(new Date(note.getCreatedOn())).toUpperCase());
                dialog.setArguments(args);
                dialog.setListener(deleteListener);
                dialog.setStyle(0, R.style.CustomDialog);
                dialog.show(getSupportFragmentManager(), "");
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String json = getIntent().getStringExtra("note");
        // The note must arrive as NoteBean JSON under "note". Its title and createdOn feed the
        // header and every date line built later.
        note = new Gson().fromJson(json, NoteBean.class);
        titleView.setText(note.getTitle());
        detailView.setText(new SimpleDateFormat("MMMM dd, yyyy").format(new Date(note.getCreatedOn())).toUpperCase());
        sharedUsersLayout = (LinearLayout) findViewById(R.id.ll_shared_user);
        sharedUsersRecycler = (RecyclerView) findViewById(R.id.recycler_shared_users);
        editShareView = (ImageView) findViewById(R.id.iv_edit_share);
        editShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same request code as sharing, so returning from the shared-details
                // screen also refreshes the shared list.
                Intent intent = new Intent(NoteDetailActivity.this, CloudSharedNoteDetailsActivity.class);
                intent.putExtra("note", new Gson().toJson(note));
                startActivityForResult(intent, editRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A move closes this screen only on RESULT_OK, and it passes RESULT_OK on so the caller
        // can refresh.
        if (resultCode == RESULT_OK && requestCode == moveRequestCode) {
            setResult(RESULT_OK);
            finish();
        }

        // The reload ignores resultCode, so the shared list refreshes even when the other screen
        // was cancelled or backed out of.
        if (requestCode == editRequestCode) {
            loadSharedUsers(note.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_details);
        // initViews must come first, since it sets note, which the load reads for its id.
        initViews();
        loadSharedUsers(note.getId());
    }
}
