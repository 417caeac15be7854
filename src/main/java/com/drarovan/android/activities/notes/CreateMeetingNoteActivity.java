/*
 * Activity that creates a new meeting note, or shows an existing one passed in as JSON and lets
 * the user edit it. onCreate parses the intent extras, then initViews and bindViews wire the
 * screen; when a note exists, populateNote fills a read-only view and setupActionList shows its
 * action items as a checklist. Ticking an item sends the whole note back through
 * updateNoteActions. Leaving the screen is the save point: onBackPressed chooses createNote,
 * updateNote or a plain finish based on whether note is null and whether actionList is still
 * visible. The results of AddAttendeesActivity and NoteDetailActivity come back through
 * onActivityResult, which updates the attendee state or switches the screen into edit mode.
 */
package com.drarovan.android.activities.notes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lib.keyboard.visibility.event.KeyboardVisibility;
import lib.keyboard.visibility.event.KeyboardVisibilityListener;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.cloud.adapter.SharedAttendeeAdapter;
import com.drarovan.android.model.apirequest.notes.Attendee;
import com.drarovan.android.model.apirequest.notes.Attendees;
import com.drarovan.android.model.apirequest.notes.CreateMeetingNoteRequest;
import com.drarovan.android.model.apirequest.notes.Meeting;
import com.drarovan.android.model.apirequest.notes.MeetingRequest;
import com.drarovan.android.model.apirequest.notes.ToDoItem;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.FontApplier;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.views.SimpleViewAnimator;
import com.google.gson.Gson;

import io.github.mthli.knife.KnifeText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

/**
 * Screen state lives in fields shared by all the methods below; note being null or non-null
 * selects create mode or view/edit mode throughout.
 */
public class CreateMeetingNoteActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText titleInput;
    private LinearLayout itemsContainer;
    private TextView addMemberView;
    private KnifeText agendaText;
    private KnifeText discussionText;
    private SimpleViewAnimator htmlOptionView;
    private LinearLayout attendeesLayout;
    private RecyclerView attendeesRecycler;
    private ImageView editIcon;
    private ListView actionList;
    private TextView dateView;
    /**
     * Number of action rows added to itemsContainer, and also the tag given to the next row. The
     * loops in hasInput, createNote and updateNote read children 0 to itemCount-1, so it has to
     * move in step with addEmptyActionItem and addActionItem.
     */
    private int itemCount = 0;
    /**
     * Intent "id" extra, passed as the first argument to both createMeetingNote and
     * createMeetingNoteIn.
     */
    String noteId;
    /**
     * Null when creating a new note; otherwise the stored note whose meeting data feeds the
     * checklist and hasChanges.
     */
    NoteBean note;
    /**
     * When true, bindViews hides the more link and the edit icon, and setupActionList does not
     * attach the row click listener.
     */
    boolean isShared = false;
    ImageView boldIcon, underlineIcon, bulletIcon;

    /**
     * Distinguishes the attendee picker's result from the note detail result in onActivityResult.
     */
    private int addAttendeesRequestCode = 112;
    /**
     * Sent as the attendee list in every request; onActivityResult replaces the whole list with
     * the one the picker returns.
     */
    ArrayList<String> selectedUserIds = new ArrayList<>();
    /**
     * Shared with attendeeAdapter, so it is cleared and refilled in place rather than replaced,
     * with refresh() called afterwards.
     */
    ArrayList<Attendee> attendees = new ArrayList<>();
    SharedAttendeeAdapter attendeeAdapter;
    private final int noteDetailRequestCode = 3455;
    ActionItemAdapter actionAdapter;
    /**
     * Set once the attendee picker returns OK; hasChanges then reports a change even if the ids
     * are the same.
     */
    private boolean attendeesChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting_note);
        noteId = this.getIntent().getStringExtra("id");
        String noteString = this.getIntent().getStringExtra("note");
        // Gson returns null for a null string, so a missing "note" extra leaves note null and the
        // screen in create mode.
        note = new Gson().fromJson(noteString, NoteBean.class);
        isShared = this.getIntent().getBooleanExtra("is_shared", false);
        // bindViews must run after note is parsed, because it calls populateNote when note is set.
        initViews();
        bindViews();
        // A new note starts with one empty action row and no link to the detail screen.
        if (note == null) {
            addEmptyActionItem();
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu is empty.
        return true;
    }

    /**
     * Sets up the toolbar navigation.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        GifImageView iconLeft = ((GifImageView) toolbar.findViewById(R.id.ivNavigation));
        iconLeft.setImageResource(R.drawable.ic_left);
        // The toolbar's back icon goes through onBackPressed, so it triggers the same
        // save-or-finish logic as the system back key.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * True if any of these is non-empty: title, selected attendees, agenda text, discussion text,
     * or any action row. onBackPressed uses it to decide between saving and simply finishing. The
     * editors are checked as plain text here, not as HTML.
     */
    private boolean hasInput() {
        boolean hasInput = false;
        hasInput |= !titleInput.getText().toString().equals("");
        hasInput |= !selectedUserIds.isEmpty();
        hasInput |= !agendaText.getText().toString().equals("");
        hasInput |= !discussionText.getText().toString().equals("");
        // Non-empty rows are collected, but only whether the list is empty matters.
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            View view = itemsContainer.getChildAt(i);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            if (!editText.getText().toString().equals("")) {
                items.add(editText.getText().toString());
            }
        }
        hasInput |= !items.isEmpty();
        return hasInput;
    }

    private void bindViews() {
        titleInput = (EditText) findViewById(R.id.edt_title);
        itemsContainer = (LinearLayout) findViewById(R.id.ll_items);
        addMemberView = (TextView) findViewById(R.id.txt_add_member);
        agendaText = (KnifeText) findViewById(R.id.edt_agenda);
        discussionText = (KnifeText) findViewById(R.id.edt_discussion);
        htmlOptionView = (SimpleViewAnimator) findViewById(R.id.ll_html_option);
        htmlOptionView.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
        htmlOptionView.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
        boldIcon = (ImageView) findViewById(R.id.iv_bold);
        underlineIcon = (ImageView) findViewById(R.id.iv_underline);
        bulletIcon = (ImageView) findViewById(R.id.iv_bullet);
        // Each format button acts on whichever rich editor has focus, and does nothing if neither
        // does. For example, bold is applied when contains(1) reports false and removed when it
        // reports true.
        boldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agendaText.hasFocus()) {
                    agendaText.bold(!agendaText.contains(1));
                } else if (discussionText.hasFocus()) {
                    discussionText.bold(!discussionText.contains(1));
                }
            }
        });
        underlineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agendaText.hasFocus()) {
                    agendaText.underline(!agendaText.contains(3));
                } else if (discussionText.hasFocus()) {
                    discussionText.underline(!discussionText.contains(3));
                }
            }
        });
        bulletIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agendaText.hasFocus()) {
                    agendaText.bullet(!agendaText.contains(5));
                } else if (discussionText.hasFocus()) {
                    discussionText.bullet(!discussionText.contains(5));
                }
            }
        });
        // The formatting bar shows only while the keyboard is open and a rich editor has focus.
        // When the keyboard closes, the bar hides and the three icons reset to their grey images.
        KeyboardVisibility.setListener(this, new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    if (agendaText.hasFocus() || discussionText.hasFocus()) {
                        htmlOptionView.setVisibility(View.VISIBLE);
                    } else {
                        htmlOptionView.setVisibility(View.GONE);
                    }
                } else {
                    htmlOptionView.setVisibility(View.GONE);
                    boldIcon.setImageResource(R.drawable.bold_grey_48);
                    underlineIcon.setImageResource(R.drawable.underline_grey_48);
                    bulletIcon.setImageResource(R.drawable.ic_bullet_grey);
                }
            }
        });
        attendeesLayout = (LinearLayout) findViewById(R.id.ll_attendees);
        attendeesRecycler = (RecyclerView) findViewById(R.id.recycler_attendees);
        // Attendee avatars scroll horizontally.
        attendeesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        editIcon = (ImageView) findViewById(R.id.iv_edit);
        actionList = (ListView) findViewById(R.id.list_item);
        dateView = (TextView) findViewById(R.id.tv_result);
        addMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAttendees();
            }
        });
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAttendees();
            }
        });
        // For an existing note the date comes from its created-on value; for a new note it is the
        // current time. The pattern gives the full month name, the day without padding and a
        // four-digit year, in the default locale.
        if (note != null) {
            populateNote();
            // Shared notes lose the detail link and the attendee edit icon, so they cannot be
            // switched into edit mode from here.
            if (isShared) {
                findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
                editIcon.setVisibility(View.GONE);
            }
            SimpleDateFormat f = new SimpleDateFormat("MMMM d, yyyy");
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(f.format(note.getCreatedOn()));
        } else {
            SimpleDateFormat f = new SimpleDateFormat("MMMM d, yyyy");
            Calendar calendar = Calendar.getInstance();
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(f.format(calendar.getTime()));
        }
        // An empty attendee list shows the "add member" prompt; a non-empty one shows the avatar
        // row instead.
        if (attendees.isEmpty()) {
            addMemberView.setVisibility(View.VISIBLE);
            attendeesLayout.setVisibility(View.GONE);
        } else {
            addMemberView.setVisibility(View.GONE);
            attendeesLayout.setVisibility(View.VISIBLE);
        }
        // This replaces the adapter populateNote may already have set, with a new one over the
        // same attendees list.
        attendeeAdapter = new SharedAttendeeAdapter(attendees, this);
        attendeesRecycler.setAdapter(attendeeAdapter);
    }

    /**
     * The picker needs a title, so this stops with a toast when the title is empty. It passes the
     * current ids so the picker starts from them; the chosen users come back in onActivityResult.
     */
    private void openAddAttendees() {
        String title = titleInput.getText().toString();
        if (title.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please Input Title!");
            return;
        }
        Intent addAttendeesIntent = new Intent(this, AddAttendeesActivity.class);
        addAttendeesIntent.putStringArrayListExtra("userIds", selectedUserIds);
        addAttendeesIntent.putExtra("title", title);
        startActivityForResult(addAttendeesIntent, addAttendeesRequestCode);
    }

    /**
     * Fills the view-only form from note and requires note.getMeeting() to be non-null. Title and
     * attendee controls are always disabled. Agenda and discussion are disabled and filled only
     * when present. The checklist is shown only when an action list exists.
     */
    private void populateNote() {
        titleInput.setText(note.getTitle());
        Meeting meetingRequest = note.getMeeting();
        // The attendee lists are replaced only when the stored note has attendees; otherwise they
        // stay as they are.
        if (meetingRequest.getAttendees() != null && !meetingRequest.getAttendees().isEmpty()) {
            attendees.clear();
            selectedUserIds.clear();
            for (Attendees attendee : meetingRequest.getAttendees()) {
                // Response attendees are turned into request-side Attendee objects, with an empty
                // image URL when the user has none.
                if (attendee.getMainImageURL() != null) {
                    attendees.add(new Attendee(attendee.getId(), attendee.getName().getUserFullName(), attendee.getMainImageURL().getUrl()));
                } else {
                    attendees.add(new Attendee(attendee.getId(), attendee.getName().getUserFullName(), ""));
                }
                selectedUserIds.add(attendee.getId());
            }
        }
        attendeeAdapter = new SharedAttendeeAdapter(attendees, this);
        attendeesRecycler.setAdapter(attendeeAdapter);
        if (attendees.isEmpty()) {
            addMemberView.setVisibility(View.VISIBLE);
            attendeesLayout.setVisibility(View.GONE);
        } else {
            addMemberView.setVisibility(View.GONE);
            attendeesLayout.setVisibility(View.VISIBLE);
        }
        addMemberView.setEnabled(false);
        editIcon.setEnabled(false);
        titleInput.setEnabled(false);
        if (meetingRequest.getAgenda() != null) {
            agendaText.setEnabled(false);
            // Stored HTML is trimmed before loading it into the editor.
            agendaText.fromHtml(meetingRequest.getAgenda().trim());
        }
        if (meetingRequest.getDiscussions() != null) {
            discussionText.setEnabled(false);
            discussionText.fromHtml(meetingRequest.getDiscussions().trim());
        }
        if (meetingRequest.getAction() != null) {
            actionList.setVisibility(View.VISIBLE);
            setupActionList();
        }

    }

    /**
     * Runs when NoteDetailActivity returns OK with data. It turns the view into an edit form:
     * fields are re-enabled, stored actions are copied into editable rows (or one empty row if
     * there are none), and the checklist is hidden. Hiding actionList is what makes onBackPressed
     * take the updateNote path.
     */
    private void enableEditing() {
        titleInput.setEnabled(true);
        editIcon.setEnabled(true);
        agendaText.setEnabled(true);
        discussionText.setEnabled(true);
        addMemberView.setEnabled(true);
        if (note.getMeeting()==null || note.getMeeting().getAction() == null || note.getMeeting().getAction().isEmpty()){
            addEmptyActionItem();
        }else {
            for (ToDoItem item : note.getMeeting().getAction()) {
               addActionItem(item);
            }
        }
        actionList.setVisibility(View.GONE);
    }

    /**
     * Appends a blank row with a disabled checkbox. The row's tag is its index, taken from
     * itemCount before the increment; focus moves to the new row.
     */
    private void addEmptyActionItem() {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_todo_list, null);
        EditText editText = (EditText) view.findViewById(R.id.editText);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setEnabled(false);
        editText.setTag(itemCount);
        editText.setHint("Action Items");
        editText.setOnClickListener(itemClickListener);
        itemsContainer.addView(view);
        editText.requestFocus();
        itemCount++;
    }

    /**
     * Same as addEmptyActionItem, but the row is pre-filled with the item's text and completion
     * state; updateNote reads that state back from the checkbox.
     */
    private void addActionItem(ToDoItem item){
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_todo_list, null);
        EditText editText = (EditText) view.findViewById(R.id.editText);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(item.isComplete());
        checkBox.setEnabled(false);
        editText.setTag(itemCount);
        editText.setHint("Action Items");
        editText.setText(item.getItem());
        editText.setOnClickListener(itemClickListener);
        itemsContainer.addView(view);
        editText.requestFocus();
        itemCount++;
    }

    // Clicking the last non-empty action item appends a new empty one
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row index, so itemCount - tag == 1 means the clicked row is the last
            // one. For example, with rows tagged 0, 1 and 2 (itemCount 3), clicking a filled row 2
            // gives 1 and appends row 3, while clicking row 1 gives 2 and does nothing.
            int tag = (int) v.getTag();
            if (!((EditText) v).getText().toString().equals("") && (itemCount - tag) == 1) {
                addEmptyActionItem();
            }
        }
    };

    /**
     * Checks the title, then the agenda, then the discussions, then for at least one non-empty
     * action. Any failure shows a toast and returns without finishing, so the back press leaves
     * the user on the screen. New actions are always sent as not complete.
     */
    private void createNote() {
        String title = titleInput.getText().toString();
        if (title.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input title");
            return;
        }
        // The editor content is sent as HTML and checked for emptiness after trimming.
        String agenda = agendaText.toHtml().trim();
        if (agenda.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input Agenda");
            return;
        }
        String discussions = discussionText.toHtml().trim();
        if (discussions.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input discussions");
            return;
        }
        ArrayList<ToDoItem> items = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            View view = itemsContainer.getChildAt(i);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            if (!editText.getText().toString().equals("")) {
                items.add(new ToDoItem(editText.getText().toString(), false));
            }
        }
        if (items.isEmpty()) {
            ToastHelper.getInstance().showToast(this, "Please input Action items");
            return;
        }
        CreateMeetingNoteRequest noteRequest = new CreateMeetingNoteRequest();
        noteRequest.setName(title);
        MeetingRequest meetingRequest= new MeetingRequest();
        meetingRequest.setAttendees(selectedUserIds);
        meetingRequest.setAgenda(agenda);
        meetingRequest.setDiscussions(discussions);
        meetingRequest.setAction(items);
        noteRequest.setMeeting(meetingRequest);
        // Show spinner
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        NotesApi.getInstance(this).createMeetingNote(noteId, noteRequest, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccessResponse((BaseResponse) object);
            }

            @Override
            public void onFailure(Object object) {
                handleFailureResponse((BaseResponse) object);
            }

            public void handleSuccessResponse(BaseResponse response) {
                // The activity reports RESULT_OK and closes only for a non-null response that
                // ErrorHandler.handleError accepts.
                if(response != null && ErrorHandler.getInstance().handleError(CreateMeetingNoteActivity.this, response)){
                    Toast.makeText(CreateMeetingNoteActivity.this, "Meeting note created successfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleFailureResponse(BaseResponse response) {
                // A failure toast appears only for a non-null response that handleNetworkError
                // accepts.
                if(response != null && ErrorHandler.getInstance().handleNetworkError(CreateMeetingNoteActivity.this, response)){
                    ToastHelper.getInstance().showToast(CreateMeetingNoteActivity.this, response.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Uses the same title, agenda and discussion checks as createNote, but action items are
     * optional here and keep their checkbox state. If hasChanges finds nothing different, the
     * screen closes without a request; otherwise createMeetingNoteIn sends the edit under noteId
     * and the note's own id.
     */
    private void updateNote() {
        String title = titleInput.getText().toString();
        if (title.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input title");
            return;
        }
        String agenda = agendaText.toHtml().trim();
        if (agenda.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input Agenda");
            return;
        }
        String discussions = discussionText.toHtml().trim();
        if (discussions.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input discussions");
            return;
        }
        ArrayList<ToDoItem> items = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            View view = itemsContainer.getChildAt(i);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            // The completion flag comes from the row's checkbox, which addActionItem set from the
            // stored item.
            CheckBox checkBox = (CheckBox) itemsContainer.getChildAt(i).findViewById(R.id.checkBox);
            boolean complete = checkBox.isChecked();
            if (!editText.getText().toString().equals("")) {
                items.add(new ToDoItem(editText.getText().toString(), complete));
            }
        }
        items.isEmpty();
        CreateMeetingNoteRequest noteRequest = new CreateMeetingNoteRequest();
        noteRequest.setName(title);
        MeetingRequest meetingRequest= new MeetingRequest();
        meetingRequest.setAttendees(selectedUserIds);
        meetingRequest.setAgenda(agenda);
        meetingRequest.setDiscussions(discussions);
        meetingRequest.setAction(items);
        noteRequest.setMeeting(meetingRequest);

        if (!hasChanges(noteRequest)) {
            finish();
            return;
        }
        // Show spinner
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        NotesApi.getInstance(this).createMeetingNoteIn(noteId, note.getId(), noteRequest, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccessResponse((BaseResponse) object);
            }

            @Override
            public void onFailure(Object object) {
                handleFailureResponse((BaseResponse) object);
            }

            public void handleSuccessResponse(BaseResponse response) {
                if(response != null && ErrorHandler.getInstance().handleError(CreateMeetingNoteActivity.this, response)){
                    Toast.makeText(CreateMeetingNoteActivity.this, "Meeting note updated successfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleFailureResponse(BaseResponse response) {
                if(response != null && ErrorHandler.getInstance().handleNetworkError(CreateMeetingNoteActivity.this, response)){
                    ToastHelper.getInstance().showToast(CreateMeetingNoteActivity.this, response.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Checks, in order: title, action count, action texts by index, the attendeesChanged flag,
     * attendee count, agenda, then discussions. Completion flags are not compared. The index loop
     * runs only when both counts are equal and non-zero, so a null stored action list is never
     * indexed. The agenda is compared to the raw stored string; the discussions are compared to
     * AppUtils.toBulletList of the stored value.
     */
    private boolean hasChanges(CreateMeetingNoteRequest noteRequest) {
        if (!noteRequest.getName().equals(note.getTitle())){
            return true;
        }
        MeetingRequest meetingRequest = noteRequest.getMeeting();
        // A null stored list counts as zero, so with 2 stored actions and 3 in the request this
        // returns true before the loop.
        int storedActions = note.getMeeting().getAction() == null ? 0 : note.getMeeting().getAction().size();
        if (meetingRequest.getAction().size() != storedActions) {
            return true;
        }
        for (int i=0; i < meetingRequest.getAction().size(); i++){
            if (!meetingRequest.getAction().get(i).getItem().equals(note.getMeeting().getAction().get(i).getItem())){
                return true;
            }
        }
        if (attendeesChanged){
            return true;
        }
        int storedAttendees = note.getMeeting().getAttendees() == null ? 0 : note.getMeeting().getAttendees().size();
        if (meetingRequest.getAttendees().size() != storedAttendees) {
            return true;
        }
        if (attendeesChanged){
            return true;
        }
        if (!meetingRequest.getAgenda().equals(note.getMeeting().getAgenda())) {
            return true;
        }
        if (!meetingRequest.getDiscussions().equals(AppUtils.toBulletList(note.getMeeting().getDiscussions()))){
            return true;
        }
        return false;
    }

    /**
     * No adapter is set when the meeting has no actions. For notes that are not shared, tapping a
     * row flips that item's completion in note and sends the whole note.
     */
    private void setupActionList(){
        if (note.getMeeting() == null || note.getMeeting().getAction().isEmpty()) {
            return;
        }
        actionAdapter = new ActionItemAdapter();
        actionList.setAdapter(actionAdapter);
        FontApplier.apply(actionList);
        if (!isShared) {
            actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean complete = note.getMeeting().getAction().get(position).isComplete();
                note.getMeeting().getAction().get(position).setComplete(!complete);
                updateNoteActions();
                }
            });
        }
    }

    /**
     * Builds the request from the stored note, not from the editors, with the current
     * selectedUserIds. The toggle has already been applied to note, so the request carries the new
     * state. On an accepted response, notifyDataSetChanged redraws the rows so the checkboxes and
     * dividers match.
     */
    private void updateNoteActions(){
        CreateMeetingNoteRequest noteRequest = new CreateMeetingNoteRequest();
        noteRequest.setName(note.getTitle());
        MeetingRequest meetingRequest= new MeetingRequest();
        meetingRequest.setAttendees(selectedUserIds);
        meetingRequest.setAgenda(note.getMeeting().getAgenda());
        meetingRequest.setDiscussions(note.getMeeting().getDiscussions());
        meetingRequest.setAction(note.getMeeting().getAction());
        noteRequest.setMeeting(meetingRequest);
        // Show spinner
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        NotesApi.getInstance(this).createMeetingNoteIn(noteId, note.getId(), noteRequest, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccessResponse((BaseResponse) object);
            }

            @Override
            public void onFailure(Object object) {
                handleFailureResponse((BaseResponse) object);
            }

            public void handleSuccessResponse(BaseResponse response) {
                if(response != null && ErrorHandler.getInstance().handleError(CreateMeetingNoteActivity.this, response)){
                    actionAdapter.notifyDataSetChanged();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleFailureResponse(BaseResponse response) {
                if(response != null && ErrorHandler.getInstance().handleNetworkError(CreateMeetingNoteActivity.this, response)){
                    ToastHelper.getInstance().showToast(CreateMeetingNoteActivity.this, response.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns three parallel lists read by the same index, so the name and image
        // lists must be at least as long as the id list.
        if (requestCode == addAttendeesRequestCode && resultCode == RESULT_OK) {
            selectedUserIds = data.getStringArrayListExtra("userIds");
            ArrayList<String> selectedUserNames = data.getStringArrayListExtra("userNames");
            ArrayList<String> selectedUserImages = data.getStringArrayListExtra("imageUrls");
            attendees.clear();
            for (int i = 0; i < selectedUserIds.size(); i++) {
                attendees.add(new Attendee(selectedUserIds.get(i), selectedUserNames.get(i), selectedUserImages.get(i)));
            }
            attendeeAdapter.refresh();
            if (attendees.isEmpty()) {
                addMemberView.setVisibility(View.VISIBLE);
                attendeesLayout.setVisibility(View.GONE);
            } else {
                addMemberView.setVisibility(View.GONE);
                attendeesLayout.setVisibility(View.VISIBLE);
            }
            attendeesChanged = true;
        }
        // From the detail screen, OK with no data passes OK to the caller and closes; OK with data
        // switches this screen into edit mode.
        if (requestCode == noteDetailRequestCode && resultCode == RESULT_OK){
            if (data == null){
                setResult(RESULT_OK);
                finish();
            } else{
                enableEditing();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The decision tree: a new note is saved if anything was entered; an existing note in edit
        // mode (checklist hidden) is updated if anything was entered; a note being viewed just
        // closes.
        KeyboardUtils.hideKeyboard(this);
        if (note == null) {
            if (hasInput()) {
                createNote();
            } else {
                finish();
            }
        } else if (actionList.getVisibility() != View.VISIBLE) {
            if (hasInput()) {
                updateNote();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Sends the current note, serialised as JSON, to NoteDetailActivity; the result comes back in
     * onActivityResult under noteDetailRequestCode. It does nothing in create mode.
     */
    public void onMoreClick(View view) {
        if (note != null) {
            Intent intent = new Intent(this, NoteDetailActivity.class);
            intent.putExtra("note", new Gson().toJson(note));
            startActivityForResult(intent, noteDetailRequestCode);
        }
    }

    /**
     * Reads straight from note's action list, so a completion change made there appears after
     * notifyDataSetChanged. The item id is simply the position.
     */
    private class ActionItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return note.getMeeting().getAction().size();
        }

        @Override
        public Object getItem(int position) {
            return note.getMeeting().getAction().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView; the text field is
            // hidden and the item text becomes the checkbox label.
            View view = LayoutInflater.from(CreateMeetingNoteActivity.this).inflate(R.layout.list_item_todo_list, null);
            view.findViewById(R.id.editText).setVisibility(View.GONE);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // Keeping the checkbox non-focusable lets ListView still deliver row clicks to the
            // item click listener.
            checkBox.setFocusable(false);
            checkBox.setText(note.getMeeting().getAction().get(position).getItem());
            checkBox.setChecked(note.getMeeting().getAction().get(position).isComplete());
            // The checked state is set before the listener is attached, so binding a row does not
            // send an update.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the stored flag instead of using isChecked; because the box started from
                // that flag, each change keeps the two in step.
                boolean complete = note.getMeeting().getAction().get(position).isComplete();
                note.getMeeting().getAction().get(position).setComplete(!complete);
                updateNoteActions();
                }
            });
            // The divider is shown only for completed items.
            if(note.getMeeting().getAction().get(position).isComplete()){
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            return view;
        }
    }
}
