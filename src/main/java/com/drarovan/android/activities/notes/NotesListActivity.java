/*
 * Lists the notes under one parent folder and routes to creation and edit screens, refreshing the
 * list when they report a change. onCreate reads the folder id, name and flags from the intent,
 * binds views, attaches listeners and starts loadNotes. notesCallback then either swaps in a new
 * adapter or shows the empty-state animation. New items go through a chooser screen whose returned
 * position picks the note, to-do, meeting or notebook screen. A RESULT_OK from any note screen
 * clears and reloads the list and sets dataChanged, which onBackPressed turns into this screen's
 * own result.
 */
package com.drarovan.android.activities.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.list.adapter.NoteAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.model.apiresponse.notes.GetNotesListResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import pl.droidsonroids.gif.GifImageView;

public class NotesListActivity extends BaseActivity {
    private Context context;
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout progressBar;
    private NoteAdapter adapter;
    /**
     * Folder id forwarded to every child screen and used by every loadNotes call.
     */
    private String parentId;
    private boolean isShared;
    private String notebookName;
    private Button createNewButton;
    /** View for no item added */
    private LinearLayout noItemLayout;
    private GifImageView noItemImage;
    private GifImageView addItemImage;
    /**
     * Forwarded to the chooser screen as "system_folder"; it stays false unless the intent's
     * extras set it.
     */
    private boolean systemFolder = false;

    //Request codes to execute appropriate tasks on callback results
    private final int notebookRequestCode = 97;

    /** Control data changes so that any updates can be reflected on previous screen */
    private boolean dataChanged = false;

    /**
     * Click listener for items in list
     */
    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {

        @Override
        public void onItemClick(RecyclerView parent, int position, View v) {
            // The position indexes straight into the adapter's current list, so the item read is
            // the one displayed at that row.
            NoteBean noteBean = (NoteBean) adapter.getNotes().get(position);
            Intent intent = null;
            Gson gson = null;
            if(noteBean.getNature().equals("regular")){
                //Take user to Note Editing screen
                intent = new Intent(context, CreateNoteActivity.class);
                // Only regular notes also get IS_NEW_POST false and the shared flag. The to-do and
                // meeting screens receive just the folder id and the note.
                intent.putExtra("id", parentId);
                intent.putExtra("IS_NEW_POST", false);
                intent.putExtra("is_shared", isShared);
                gson = new Gson();
            } else if(noteBean.getNature().equals("todo")) {
                intent = new Intent(NotesListActivity.this, CreateToDoListActivity.class);
                intent.putExtra("id", parentId);
                gson = new Gson();
            } else if(noteBean.getNature().equals("meeting")){
                intent = new Intent(NotesListActivity.this, CreateMeetingNoteActivity.class);
                intent.putExtra("id", parentId);
                gson = new Gson();
            } else {
                return;
            }

            // All three editors report back on request code 31, which onActivityResult treats as a
            // reason to reload.
            intent.putExtra("note", gson.toJson(noteBean));
            NotesListActivity.this.startActivityForResult(intent, 31);
        }
    };

    /**
     * The note, to-do and meeting creators share request code 31 with editing, so new and edited
     * items trigger the same reload. Only the notebook screen uses notebookRequestCode.
     */
    private void openCreateNote(boolean isNewPost) {
        Intent intent = new Intent(context, CreateNoteActivity.class);
        intent.putExtra("id", parentId);
        intent.putExtra("IS_NEW_POST", isNewPost);
        intent.putExtra("is_shared", isShared);
        NotesListActivity.this.startActivityForResult(intent, 31);
    }
    private void openCreateToDo(){
        Intent intent = new Intent(context, CreateToDoListActivity.class);
        intent.putExtra("id", parentId);
        NotesListActivity.this.startActivityForResult(intent, 31);
    }

    private void openCreateMeeting(){
        Intent intent = new Intent(context, CreateMeetingNoteActivity.class);
        intent.putExtra("id", parentId);
        NotesListActivity.this.startActivityForResult(intent, 31);
    }

    /**
     * The notebook screen gets the current name and returns a possibly new one, which becomes the
     * toolbar title.
     */
    private void openCreateNotebook(){
        Intent intent = new Intent(context, CreateNoteBookActivity.class);
        intent.putExtra("id", parentId);
        intent.putExtra("notebook_name", notebookName);
        NotesListActivity.this.startActivityForResult(intent, notebookRequestCode);
    }

    /**
     * Replaces the adapter on every non-empty load rather than updating the existing one.
     */
    private void showNotes(GetNotesListResponse response) {
        adapter = new NoteAdapter(context, response.getData().getList());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the title in navigation toolbar.
     */
    private void applyStatusBarForActivity(String text) {
        // Called from onCreate and again after the notebook screen returns, so it looks up the
        // toolbar views and re-attaches the back handler each time.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        tvToolbarTitle.setText(text);
        toolbar.setContentInsetStartWithNavigation(0);
        tvToolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.cloud_tool_bar_new));
        toolbar.setBackgroundColor(Color.WHITE);
        leftIcon.setImageResource(R.drawable.ic_left);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon goes through onBackPressed, so the dataChanged result is set
                // on this path as well.
                onBackPressed();
            }
        });
    }

    /**
     * Shows the progress overlay and fetches with both optional arguments null. notesCallback
     * hides the overlay in either outcome.
     */
    private void loadNotes(String id) {
        progressBar.setVisibility(View.VISIBLE);
        NotesApi.getInstance(this).getNotesList(id, null, null, notesCallback);
    }

    private ApiCallback<GetNotesListResponse> notesCallback = new ApiCallback<GetNotesListResponse>() {
        @Override
        public void onSuccess(GetNotesListResponse responseObject) {
            if (responseObject != null && ErrorHandler.getInstance().handleError(NotesListActivity.this, responseObject)) {
                // getData().getList() is read without null checks, so the response must carry a
                // list even when it is empty.
                if (!responseObject.getData().getList().isEmpty()) {
                    showNotes(responseObject);
                    noItemLayout.setVisibility(View.GONE);
                    // The GIF images are cleared while the empty state is hidden and set again
                    // only when it reappears.
                    addItemImage.setImageBitmap(null);
                    noItemImage.setImageBitmap(null);
                    createNewButton.setVisibility(View.VISIBLE);
                } else {
                    // The empty state is set up only on the change from hidden to visible, so
                    // repeated empty loads do not restart the animations. An empty result leaves
                    // the old adapter in place. After request 31 that adapter was already cleared,
                    // so the list still shows as empty.
                    if(noItemLayout.getVisibility() == View.GONE) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        addItemImage.setImageResource(R.mipmap.ic_add_item);
                        noItemImage.setImageResource(R.mipmap.ic_animation_no_note);
                        createNewButton.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for accepted and rejected responses alike, so the overlay never stays up after
            // a success callback.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(GetNotesListResponse baseResponse) {
            if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(NotesListActivity.this, baseResponse)) {
                ToastHelper.getInstance().showToast(NotesListActivity.this, baseResponse.getErrorMsg());
            }
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Must run before setupListeners and loadNotes, which use recyclerView, the create button and
     * the progress overlay.
     */
    private void initViews() {
        progressBar = (RelativeLayout) findViewById(R.id.relative_layout_progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        createNewButton = (Button) findViewById(R.id.create_new);
        noItemLayout = (LinearLayout) findViewById(R.id.ll_no_item);
        noItemImage = (GifImageView) findViewById(R.id.iv_no_item);
        addItemImage = (GifImageView) findViewById(R.id.btn_add_item);
    }

    private void setupListeners() {
        ItemClickSupport.of(recyclerView).setOnItemClickListener(itemClickListener);
        createNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotesListActivity.this, CreateNewActivity.class);
                // The chooser's static checkStatus flag is reset before each launch. Both entry
                // points do the same thing and use request code 72.
                CreateNewActivity.checkStatus = false;
                intent.putExtra("system_folder", systemFolder);
                NotesListActivity.this.startActivityForResult(intent, 72);
            }
        });
        // btn_add_item is the same view bound as addItemImage, so tapping the empty-state
        // animation also opens the chooser.
        findViewById(R.id.btn_add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotesListActivity.this, CreateNewActivity.class);
                CreateNewActivity.checkStatus = false;
                intent.putExtra("system_folder", systemFolder);
                NotesListActivity.this.startActivityForResult(intent, 72);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 72) {
                // The chooser's position maps 0 to a note, 1 to a to-do list, 2 to a meeting note
                // and 3 to a notebook. A missing extra defaults to 0, and any other value opens
                // nothing.
                int position = data.getIntExtra("position", 0);
                switch (position){
                    case 0:
                        openCreateNote(true);
                        break;
                    case 1:
                        openCreateToDo();
                        break;
                    case 2:
                        openCreateMeeting();
                        break;
                    case 3:
                        openCreateNotebook();
                        break;
                }
            }

            if (requestCode == 31) {
                // adapter stays null until the first non-empty load, hence the check. Clearing it
                // first empties the list at once while the reload runs.
                if(adapter != null) {
                    adapter.getNotes().clear();
                    adapter.notifyDataSetChanged();
                }
                // Recorded so that leaving this screen reports RESULT_OK to whoever opened it.
                dataChanged = true;
                loadNotes(parentId);
            }

            if (requestCode == notebookRequestCode) {
                // The returned name replaces the toolbar title. notebookName itself is not
                // updated, so a later notebook screen still receives the name from the intent.
                String name = data.getStringExtra("notebook_name");
                applyStatusBarForActivity(name);
            }
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(context);
        // RESULT_OK tells the caller that something under this folder changed during the visit;
        // otherwise it gets RESULT_CANCELED.
        setResult(dataChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);

        context = this;
        Bundle extras = getIntent().getExtras();
        // Without extras, the id and name fall back to empty strings and both flags keep their
        // false defaults.
        if (extras != null) {
            parentId = extras.getString("id");
            notebookName = extras.getString("notebook_name");
            isShared = extras.getBoolean("is_shared", false);
            systemFolder = extras.getBoolean("system_folder");
        } else {
            parentId = "";
            notebookName = "";
        }
        // The toolbar is set up before initViews. The views and listeners must then exist before
        // loadNotes shows the overlay.
        applyStatusBarForActivity(notebookName);
        initViews();
        setupListeners();
        loadNotes(parentId);
    }
}
