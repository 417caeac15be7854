package com.drarovan.android.activities.notes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.adapter.ImageGridAdapter;
import com.drarovan.android.config.AppState;
import com.drarovan.android.fragments.cloud.ImageDialogFragment;
import com.drarovan.android.d.ImagePicker;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notes.CreateNotesResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.notes.NoteStatusResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.recyclerview.PageListener;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.AttachmentImageView;
import com.drarovan.android.views.richeditor.AREditText;
import com.drarovan.android.views.richeditor.BoldAction;
import com.drarovan.android.views.richeditor.BulletAction;
import com.drarovan.android.views.richeditor.EditorAction;
import com.drarovan.android.views.richeditor.UnderlineAction;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

public class CreateNoteActivity extends BaseActivity {

    // View
    private Toolbar toolbar;
    private EditText titleEditText;
    private AREditText contentEditor;
    private ImageView cameraButton, photoButton, boldButton, underlineButton, bulletButton;
    private TextView dateView, createNotebookView;
    private Button optionButton;
    private Context activityContext;

    private LinearLayout imageContainer, photoLayout, cameraLayout;
    private LinearLayout.LayoutParams imageLayoutParams;
    private ImagePicker photoPicker;

    // Data to upload when press back
    private String parentId = "";
    private String noteId;
    private String selectedImagePath = null;
    private NoteBean note;
    private boolean isShared;

    // Note: images received from server are URLs,
    // images picked by the user are file paths.
    // newImages keeps the file paths of images added before the note exists
    // removedImages keeps the URLs of existing images removed by the user, sent to the server on save
    // pendingImages keeps the file paths of images added to an already loaded note
    // existingImages keeps the URLs of the note's images from the server
    ArrayList<String> newImages = new ArrayList<>();
    List<String> removedImages = new ArrayList<>();
    List<String> pendingImages = new ArrayList<>();
    List<String> existingImages = new ArrayList<>();


    private boolean hasLoadedNote = false, isNoteIdMode = false;
    private int imageCount = 0, existingImageCount = 0;

    // Flag controls
    // Flags to track if user has made any changes to the note content.
    private boolean hasChanges = false;
    private boolean contentChanged = false;
    private boolean skipInitialTextChange = true;
    // Request Code to start NoteDetailActivity for result
    private final int NOTE_DETAIL_REQUEST_CODE = 3455;


    // LISTENERS

    // Hides the keyboard and the photo panel, then starts image selection.
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == cameraButton) {
                // Hide Keyboard
                KeyboardUtils.hideKeyboard(activityContext);

                // Hide Photo Layout
                hidePhotoPanel();

                //Select and send the picture
                photoPicker = new ImagePicker(CreateNoteActivity.this);
                photoPicker.startImageSelection();

            }
        }
    };

    // Opens a dialog fragment showing the note's images, starting at the clicked one.
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must hold an Integer position into the note's image list.
            int position = (int) view.getTag();
            ImageDialogFragment dialogFragment = new ImageDialogFragment();

            // The position of the clicked image and the note's image list are passed
            // as the arguments of the dialog fragment.
            ArrayList<String> notes = new ArrayList<>();
            // note and its image URL list must be non-null when an image is clicked.
            notes.addAll(note.getImageUrl());

            Bundle bundle = new Bundle();
            bundle.putInt("selected_photo_position", position);
            bundle.putStringArrayList("photos_list", notes);
            dialogFragment.setArguments(bundle);

            // Displays the dialog fragment
            dialogFragment.show(getSupportFragmentManager(), "");
        }
    };

    // Removes a newly added image (identified by the file path in its tag)
    // from the image container and from the matching list.
    private View.OnClickListener removeNewImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // Both remove listeners do nothing once imageCount is 0, so the counters never go
            // negative.
            if (imageCount > 0) {
                hasChanges = true;
                if (hasLoadedNote) {
                    String image = (String) view.getTag();
                    int imageLoc = pendingImages.indexOf(image);
                    // The image container holds the existing images first and the pending images
                    // after them, so a pending image's child index is its place in pendingImages
                    // shifted by existingImageCount. For example, with 2 existing images and
                    // pendingImages [a, b], removing b removes child 1 + 2 = 3.
                    imageContainer.removeViewAt(imageLoc + existingImageCount); // +existingImageCount for skipping existing images (already uploaded on the server)
                    pendingImages.remove(image);
                } else {
                    String image = (String) view.getTag();
                    int imageLoc = newImages.indexOf(image);
                    // Before a note is loaded the container holds only new images, in the same
                    // order as newImages, so the list index is also the child index.
                    imageContainer.removeViewAt(imageLoc);
                    newImages.remove(image);
                }
                imageCount--;
            }
        }
    };

    // Removes an existing image from the image container and the existingImages list,
    // and marks it for deletion in removedImages.
    private View.OnClickListener removeExistingImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (imageCount > 0) {
                hasChanges = true;
                String image = (String) view.getTag();
                // work as soft delete, mark it & delete it on server when the note is saved
                removedImages.add(image);
                int imageLoc = existingImages.indexOf(image);
                // Existing images fill the first existingImageCount children in the same order as
                // existingImages, so the list index is also the child index. The decrements below
                // keep the offset used for pending images correct.
                imageContainer.removeViewAt(imageLoc);
                existingImages.remove(image);
                imageCount--;
                existingImageCount--;
            }
        }
    };

    // CALLBACKS
    private ApiCallback<CreateNotesResponse> noteLoadCallback = new ApiCallback<CreateNotesResponse>() {
        @Override
        public void onFailure(CreateNotesResponse result) {
            // A result that handleNetworkError accepts shows its error message. The activity
            // finishes only when a note was being loaded.
            if (result != null && (ErrorHandler.getInstance().handleNetworkError(CreateNoteActivity.this, result))) {
                ToastHelper.getInstance().showToast(CreateNoteActivity.this, result.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
            if (isNoteIdMode) {
                finish();
            }
        }

        @Override
        public void onSuccess(CreateNotesResponse result) {
            if (result != null && (ErrorHandler.getInstance().handleError(CreateNoteActivity.this, result))) {
                // When handleError returns true, note-id mode shows the note returned by the
                // server, and create mode reports success with RESULT_OK. In every case the
                // progress dialog is hidden, and the activity finishes afterwards unless a note
                // was loaded in note-id mode.
                if (isNoteIdMode) {
                    note = result.getNote();

                    if (note != null) {
                        String ownerId = note.getOwnerId();
                        String userId = AppPreferences.getInstance(CreateNoteActivity.this).getUserProfile().getUserId();
                        // A note owned by another user counts as shared. populateNote then makes
                        // it read-only, and back navigation never asks to save it.
                        isShared = !ownerId.equals(userId);
                        populateNote();
                    } else {
                        Toast.makeText(CreateNoteActivity.this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ToastHelper.getInstance().showMessage(CreateNoteActivity.this, R.string.error_note_create_note_success);

                    // Hide Keyboard
                    KeyboardUtils.hideKeyboard(CreateNoteActivity.this);
                    setResult(Activity.RESULT_OK);
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
            if (!isNoteIdMode || note == null) {
                finish();
            }
        }
    };

    /**
     * Loads the note with the given ID from the server.
     *
     * @param id The ID of the note to load.
     */
    private void applyStatusBarForActivity(String id) {

        //Call note detail API
        ProgressDialogManager.getInstance().showProgressWithResource(CreateNoteActivity.this, R.string.message_loading);
        NotesApi.getInstance(this).getNote(id, noteLoadCallback);

    }

    /**
     * Sends a new note with the images added so far to the server.
     */
    private void saveNewNote(String documentId, String name, String description, String imageUrl) {

        //Call create note API
        ProgressDialogManager.getInstance().showProgressWithResource(CreateNoteActivity.this, R.string.message_loading);

        NotesApi.getInstance(this).updateNote(documentId, name, description, newImages, noteLoadCallback);
    }

    private ApiCallback<BaseResponse> pendingDeleteCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse result) {
        }

        @Override
        public void onFailure(BaseResponse result) {
        }
    };

    private ApiCallback<CreateNotesResponse> saveCallback = new ApiCallback<CreateNotesResponse>() {
        @Override
        public void onFailure(CreateNotesResponse result) {
            if (result != null && (ErrorHandler.getInstance().handleNetworkError(CreateNoteActivity.this, result))) {
                // A network error closes the screen with RESULT_CANCELED before the toast is
                // shown.
                setResult(Activity.RESULT_CANCELED);
                finish();
                ToastHelper.getInstance().showToast(CreateNoteActivity.this, result.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(CreateNotesResponse result) {
            if (result != null && (ErrorHandler.getInstance().handleError(CreateNoteActivity.this, result))) {

                // A handled result closes the screen with RESULT_OK so the caller can refresh.
                setResult(Activity.RESULT_OK);
                finish();
            }

            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    private ApiCallback<CreateNotesResponse> updateCallback = new ApiCallback<CreateNotesResponse>() {
        @Override
        public void onFailure(CreateNotesResponse result) {
            if (result != null && ErrorHandler.getInstance().handleNetworkError(CreateNoteActivity.this, result)) {
                ToastHelper.getInstance().showToast(CreateNoteActivity.this, result.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();

        }

        @Override
        public void onSuccess(CreateNotesResponse result) {
            if (result != null && ErrorHandler.getInstance().handleError(CreateNoteActivity.this, result)) {
                // The server's copy of the note replaces the local one. The container is cleared
                // and removedImages is reset, so populateNote rebuilds the views from that copy
                // instead of adding them to the old ones.
                note = result.getNote();
                imageContainer.removeAllViews();
                removedImages = new ArrayList<>();
                populateNote();
            }

            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    private ApiCallback<NoteStatusResponse> statusCallback = new ApiCallback<NoteStatusResponse>() {
        @Override
        public void onSuccess(NoteStatusResponse result) {
            if (result != null && ErrorHandler.getInstance().handleNetworkError(CreateNoteActivity.this, result)) {
                ToastHelper.getInstance().showToast(CreateNoteActivity.this, result.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(NoteStatusResponse result) {
            ProgressDialogManager.getInstance().hideProgress();
        }

    };

    private ApiCallback<BaseResponse> finishCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse result) {
            if (result != null && ErrorHandler.getInstance().handleNetworkError(CreateNoteActivity.this, result)) {
                ToastHelper.getInstance().showToast(CreateNoteActivity.this, result.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse result) {
            // This callback always finishes with RESULT_OK on failure, after hiding the progress
            // dialog.
            ProgressDialogManager.getInstance().hideProgress();
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * Saves the loaded note with its title, content, added images and removed images.
     */
    private void saveNote(boolean isUpdate) {
        String name = titleEditText.getText().toString();
        // An empty title stops the save before any progress dialog is shown. An empty description
        // is still allowed.
        if (name.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input title");
            return;
        }

        String description = contentEditor.getHtml();

        if (description.equals("")) {
            // description is optional
        }

        //Call save note API
        ProgressDialogManager.getInstance().showProgressWithResource(CreateNoteActivity.this, R.string.message_loading);

        // The same upload request is used in both cases. Only the callback differs: updateCallback
        // keeps the screen open and refreshes it, while saveCallback closes it.
        if (isUpdate) {
            // note must be non-null here, because its parent and id identify the note on the
            // server.
            NotesApi.getInstance(this).uploadNote(note.getParent(), note.getId(), name, contentEditor.getHtml(), pendingImages, removedImages, updateCallback);
        } else {
            NotesApi.getInstance(this).uploadNote(note.getParent(), note.getId(), name, contentEditor.getHtml(), pendingImages, removedImages, saveCallback);
        }
    }

    /**
     * Handles the back navigation on the note creation screen.
     * Closes directly when the note is shared, unchanged or incomplete;
     * otherwise asks whether to save the note (create or update) before leaving.
     */
    private void handleBackNavigation() {
        // The conditions are checked in order. A shared note, an unchanged note or a missing title
        // or content closes the screen without the dialog.
        if (isShared || !hasUnsavedChanges() || !isInputValid()) {
            //Back directly
            finish();
        } else {
            //Confirm to save
            new AlertDialog.Builder(this)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            // With no note yet, "Yes" creates one from newImages. Otherwise it
                            // saves the loaded note.
                            if (note == null) {

                                // Retrieves the file path of the first image in the list of new images.
                                selectedImagePath = newImages.isEmpty() ? null : newImages.get(0);
                                saveNewNote(
                                        titleEditText.getText().toString().length() > 0 ? parentId : parentId,
                                        titleEditText.getText().toString().length() > 0 ? titleEditText.getText().toString() : titleEditText.getHint().toString(),
                                        contentEditor.getHtml(), selectedImagePath
                                );

                            } else {
                                updateExistingNote();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            finish();
                        }
                    })
                    .setMessage(R.string.msg_confirm_save)
                    .create()
                    .show();
        }
    }

    /**
     * Sets up the toolbar: sets the navigation icon to the left arrow
     * and handles clicks on it as back navigation.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //Setup icon
        GifImageView navigationView = (GifImageView) toolbar.findViewById(R.id.ivNavigation);
        navigationView.setImageResource(R.drawable.ic_left);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide Keyboard
                KeyboardUtils.hideKeyboard(activityContext);

                handleBackNavigation();
            }
        });
    }

    /**
     * Binds the views, sets the image layout parameters and the rich editor toolbar,
     * shows the current date, and adds text change listeners to keep track of
     * whether the user has entered content to save in the note.
     */
    private void bindViews() {
        // Each attached image fills the width, is 750 px tall and has a 10 dp gap above it.
        imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 750);
        imageLayoutParams.topMargin = AppUtils.dpToPixels(this, 10);


        //Setup buttons
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        photoButton = (ImageView) findViewById(R.id.iv_photo);

        optionButton = (Button) findViewById(R.id.btn_option);
        // Shared notes hide the "More" panel but keep its space in the layout.
        if (isShared) {
            findViewById(R.id.fl_more).setVisibility(View.INVISIBLE);
        }

        //Setup content
        contentEditor = (AREditText) findViewById(R.id.edt_note_content);
        contentEditor.setHint(getString(R.string.hint_write_note));
        titleEditText = (EditText) findViewById(R.id.edt_node_name);

        //Setup photo layout
        imageContainer = (LinearLayout) findViewById(R.id.lLayout_images);
        imageContainer.setVisibility(View.GONE);

        cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);


        boldButton = (ImageView) findViewById(R.id.btnBold);
        underlineButton = (ImageView) findViewById(R.id.btnUnderline);
        bulletButton = (ImageView) findViewById(R.id.iv_bullet);

        boldButton.setSelected(false);
        underlineButton.setSelected(false);
        bulletButton.setSelected(false);


        List<EditorAction> actions = new ArrayList<>();
        actions.add(new BoldAction(boldButton, contentEditor));
        actions.add(new UnderlineAction(underlineButton, contentEditor));
        actions.add(new BulletAction(bulletButton, contentEditor));
        contentEditor.setToolbar(actions);


        //Setup photo display
        photoLayout = (LinearLayout) findViewById(R.id.ll_photo);

        //Get date
        SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy");
        Calendar calendar = Calendar.getInstance();
        dateView = (TextView) findViewById(R.id.tv_result);
        dateView.setVisibility(View.VISIBLE);
        dateView.setText(df.format(calendar.getTime()));

        createNotebookView = (TextView) findViewById(R.id.btn_create_notebook);

        //Add text changed listener in order to keep track of if user has created content to save in note
        contentEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                // The create button is enabled only while the content has non-blank text.
                if (contentEditor.getText().toString().trim().equals(""))
                    createNotebookView.setEnabled(false);
                else {
                    // The first non-empty text change is skipped, because it usually comes from
                    // setHtml while a note is being populated. Only later changes count as user
                    // edits in hasUnsavedChanges.
                    if (skipInitialTextChange == true) {
                        skipInitialTextChange = false;
                    } else {
                        contentChanged = true;
                    }

                    createNotebookView.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        //Add text changed listener in order to keep track of if user has input title
        titleEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                // The title watcher enables the button only when both the title and the content
                // are non-empty.
                createNotebookView.setEnabled(isInputValid() ? true : false);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }

    /**
     * Sets up click listeners for the camera, photo, title, content, option and
     * create notebook views, and hides the "More" panel while the keyboard is shown.
     */
    private void setListeners() {
        // Add listeners to various views
        cameraButton.setOnClickListener(cameraClickListener);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel hides the keyboard and requests gallery access. Closing it
                // only switches the icon back.
                if (photoLayout.getVisibility() == View.GONE) {
                    //Hide keyboad
                    KeyboardUtils.hideKeyboard(CreateNoteActivity.this);

                    //Show content list
                    photoLayout.setVisibility(View.VISIBLE);
                    photoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_selected));

                    requestGalleryPermission();
                } else {
                    //Hide content list
                    photoLayout.setVisibility(View.GONE);
                    photoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo));
                }
            }
        });

        titleEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide panel
                hidePhotoPanel();
            }
        });
        contentEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide panel
                hidePhotoPanel();
            }
        });

        //Add listener to option button
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Note details can only be opened once a note exists. The result comes back to
                // onActivityResult with NOTE_DETAIL_REQUEST_CODE.
                if (note != null) {
                    //Open Edit Note
                    Intent intent = new Intent(CreateNoteActivity.this, NoteDetailActivity.class);
                    intent.putExtra("note", new Gson().toJson(note));
                    startActivityForResult(intent, NOTE_DETAIL_REQUEST_CODE);
                }
            }
        });

        createNotebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInputValid()) {
                    if (note == null) {
                        //Get the image path
                        selectedImagePath = newImages.isEmpty() ? null : newImages.get(0);
                        saveNewNote(
                                titleEditText.getText().toString().length() > 0 ? parentId : parentId,
                                titleEditText.getText().toString().length() > 0 ? titleEditText.getText().toString() : titleEditText.getHint().toString(),
                                contentEditor.getHtml(),
                                selectedImagePath
                        );

                    } else {
                        updateExistingNote();
                    }

                }
            }
        });

        // Sets up an observer for keyboard visibility changes.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {

            @Override
            public void onVisibilityChanged(boolean arg0) {

                if (arg0) {

                    //Kb open
                    findViewById(R.id.fl_more).setVisibility(View.GONE);

                } else {
                    //KB close
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.fl_more).setVisibility(View.VISIBLE);

                        }
                    }, 100);

                }

            }
        });
    }

    /**
     * Hides the photo panel and updates the icon of the photo button if the panel is shown.
     */
    private void hidePhotoPanel() {
        if (photoLayout.getVisibility() != View.GONE) {
            photoLayout.setVisibility(View.GONE);
            photoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo));
        }
    }

    /**
     * Requests permission to access the device's gallery,
     * and calls "loadGalleryImages" if the permission is granted.
     */
    private void requestGalleryPermission() {
        PermissionManager.getInstance().requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                16,
                new String[]{"Gallery"},
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        loadGalleryImages();
                    }

                    @Override
                    public void onError(String error) {
                        ToastHelper.getInstance().showToast(CreateNoteActivity.this, R.string.permission_denied_photo);
                    }

                    @Override
                    public void onFinish() {
                        loadGalleryImages();
                    }
                });
    }

    /**
     * Loads images from the device's photo gallery and displays them in a 3-column GridView.
     * Selecting an image adds it to the note, up to 4 images.
     */
    private void loadGalleryImages() {
        // Get the image paths from the gallery
        ArrayList<String> paths = FileHelper.getInstance().getImagePaths(CreateNoteActivity.this);

        // If the ArrayList is not null and not empty
        if (paths != null && !paths.isEmpty()) {

            // Create a new GridView to display the images
            GridView gv = new GridView(CreateNoteActivity.this);
            gv.setNumColumns(3);
            gv.setColumnWidth(GridView.AUTO_FIT);
            gv.setHorizontalSpacing(2);
            gv.setVerticalSpacing(2);
            gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Each call adds another grid to photoLayout. Opening the panel again adds a new grid
            // and keeps the old one.
            photoLayout.addView(gv);

            // Create a new adapter to populate the GridView with the images
            ImageGridAdapter adapter = new ImageGridAdapter(CreateNoteActivity.this, paths);
            gv.setAdapter(adapter);

            adapter.setOnImageClickListener(new PageListener() {
                @Override
                public void onPage(int position) {
                    // Check if the number of images is less than 4
                    if (imageCount < 4) {
                        hidePhotoPanel();
                        // Set a flag to indicate that the image has been changed
                        hasChanges = true;
                        // Create a new AttachmentImageView
                        AttachmentImageView imageView;
                        // Once a note is loaded, new picks go to pendingImages so the container
                        // offset logic stays valid. Before that, they go to newImages.
                        if (hasLoadedNote) {
                            imageCount++;
                            //Hide Keyboard
                            KeyboardUtils.hideKeyboard(CreateNoteActivity.this);
                            selectedImagePath = paths.get(position);
                            pendingImages.add(selectedImagePath);
                            imageView = new AttachmentImageView(CreateNoteActivity.this);
                        } else {
                            imageCount++;
                            //Hide Keyboard
                            KeyboardUtils.hideKeyboard(CreateNoteActivity.this);
                            selectedImagePath = paths.get(position);
                            newImages.add(selectedImagePath);
                            imageView = new AttachmentImageView(CreateNoteActivity.this);
                        }

                        // Display the selected image
                        imageView.setImageFromFile(selectedImagePath);
                        imageView.setCloseImage(R.drawable.ic_close_cloud);
                        // Every picked image uses the new-image remover, which finds the image by
                        // the file path in its tag.
                        imageView.setClickListener(removeNewImageListener);
                        imageContainer.setVisibility(View.VISIBLE);
                        imageContainer.addView(imageView, imageLayoutParams);
                    } else {
                        // Display a toast message if the limit of 4 images has been reached
                        ToastHelper.getInstance().showToast(CreateNoteActivity.this, "You can select 4 photos at maxium");
                    }
                }
            });
        }
    }

    /**
     * Populates the views with information from the note object.
     * Sets the title of the activity, title EditText, content EditText, image container,
     * creation date, camera layout, and visibility of views based on if the note is shared.
     */
    private void populateNote() {
        if (note != null) {
            // Get the title, content, and image URLs of the note
            String title = note.getTitle();
            if (title != null) {
                this.setTitle(note.getTitle());
                titleEditText.setText(title);
            }
            String content = note.getContent();
            if (content != null) {
                contentEditor.setHtml(content);
            }
            if (note.getImageUrl() != null && !note.getImageUrl().isEmpty()) {
                // existingImages must follow the container order built here, because the remove
                // listeners use list indices as child indices.
                existingImages.addAll(note.getImageUrl());
                for (String image : note.getImageUrl()) {
                    // Create a new AttachmentImageView
                    AttachmentImageView imageView = new AttachmentImageView(CreateNoteActivity.this);
                    // Set the image from a file
                    imageView.setImageFromFile(image);
                    if (isShared) {
                        // Set the image as read-only if it is a shared note
                        imageView.hideCloseButton();
                    }
                    imageView.setCloseImage(R.drawable.ic_close_cloud);
                    // Set the click listener to remove the existing image
                    imageView.setClickListener(removeExistingImageListener);
                    imageContainer.setVisibility(View.VISIBLE);
                    // Add the AttachmentImageView to the image container
                    imageContainer.addView(imageView, imageLayoutParams);
                    // Both counters grow together, so every image from the server counts toward
                    // the limit of 4 and the pending-image offset.
                    imageCount++;
                    existingImageCount++;
                }
            }
            //Get date
            SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy");
            dateView.setVisibility(View.VISIBLE);
            // createdOn is parsed as epoch milliseconds. A non-numeric value throws
            // NumberFormatException, which onCreate's catch block absorbs when this runs from
            // there.
            dateView.setText(df.format(Long.valueOf(note.getCreatedOn())));

            cameraLayout.setVisibility(View.VISIBLE);
            // Set a flag indicating that a note has been loaded
            hasLoadedNote = true;

            if (isShared) {
                //Hide
                findViewById(R.id.fl_more).setVisibility(View.INVISIBLE);

                cameraLayout.setVisibility(View.GONE);
                // A shared note is read-only: editing is disabled and the camera row is hidden.
                titleEditText.setEnabled(false);
                contentEditor.setEnabled(false);
            }
        }
    }

    /**
     * Saves the changes of an existing note.
     */
    private void updateExistingNote() {

        saveNote(false);

    }

    /**
     * Checks if the input in the title and content fields is valid. If it is, returns true. Otherwise, returns false.
     */
    private boolean isInputValid() {

        // Check if the title field is not empty
        boolean inputs = titleEditText != null && (titleEditText.getText() != null) && !titleEditText.getText().toString().equals("");
        // Check if the content field is not empty
        inputs &= contentEditor != null && (contentEditor.getHtml() != null) && !contentEditor.getHtml().equals("");
        return inputs;
    }

    /**
     * Checks if there are any unsaved changes.
     * If the note is new, always returns true.
     * If the note exists, returns true when the title differs from the note's title,
     * the content was edited, or images were added or removed.
     */
    private boolean hasUnsavedChanges() {
        // If the note is new, always return true
        if (note == null) {
            return true;
        }

        // Check if title or content has been changed
        boolean check = (note.getTitle() == null ? "" : note.getTitle()).trim().equals(titleEditText.getText().toString().trim()) == false;
        check |= contentChanged;

        // Image additions and removals are also unsaved changes through hasChanges.
        return check | hasChanges; // False if input data not changed
    }


    private void discardPendingNote() {
        // The id is cleared right after the delete request is sent, so the same pending note is
        // not deleted twice. pendingNoteId must be non-null.
        if (AppState.pendingNoteId.length() > 0) {
            NotesApi.getInstance(this).unshareNotes(java.util.Collections.singletonList(AppState.pendingNoteId), pendingDeleteCallback);
            AppState.pendingNoteId = "";
        }
    }

    /*Event*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data from note details closes this screen as well. A result with data
        // keeps it open, with the camera row shown and the note treated as loaded.
        if (resultCode == RESULT_OK && requestCode == NOTE_DETAIL_REQUEST_CODE) {
            if (data == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                cameraLayout.setVisibility(View.VISIBLE);
                hasLoadedNote = true;
            }
        } else if (photoPicker != null) {
            // Results other than note details go to the photo picker. The file name ends with the
            // current number of new images, for example "filename_create_note2" after two picks.
            photoPicker.handleActivityResult(requestCode, resultCode, data, "filename_create_note" + newImages.size());
        }
    }

    /*Event*/
    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /*Event*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_note);

        try {
            this.activityContext = this;

            setupToolbar();
            bindViews();

            // EventBus throws when an object registers twice, so registration is checked first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                parentId = bundle.getString("id");

                isShared = bundle.getBoolean("is_shared", false);

                // Opening by note id discards any pending note, then loads the note from the
                // server after the listeners are set.
                if (getIntent().hasExtra("note_id")) {
                    isNoteIdMode = true;
                    noteId = bundle.getString("note_id");
                    //Discard pending note when open with pending note
                    discardPendingNote();
                }

                // A note passed as JSON is shown at once and supplies noteId.
                if (getIntent().hasExtra("note")) {
                    Gson gson = new Gson();
                    note = gson.fromJson(getIntent().getStringExtra("note"), NoteBean.class);
                    noteId = note.getId();
                    populateNote();
                }
            }

            KeyboardUtils.hideKeyboard(activityContext);
            setListeners();

            // The load starts only after the listeners are set, because the callback fills views
            // that they watch.
            if (isNoteIdMode) {
                applyStatusBarForActivity(noteId);
            }

            // The option button is shown only for an existing note, and the create button only for
            // a new one.
            if (note == null) {
                optionButton.setVisibility(View.GONE);
                createNotebookView.setVisibility(View.VISIBLE);

            } else {
                optionButton.setVisibility(View.VISIBLE);
                createNotebookView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any exception during setup is only printed, and the activity stays open with
            // whatever views were bound.
            ex.printStackTrace();
        }
    }

    /*Event*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /*Event*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Receives a MessageEvent and handles it if it is a photo result (requestCode == 32).
    // If the note has fewer than 4 images, marks the note as changed,
    // adds the image path to pendingImages (loaded note) or newImages (new note),
    // and adds it to the imageContainer with a close button that removes the image.
    // Otherwise, shows a toast that at most 4 photos can be selected.
     @Subscribe
        public void onEvent(MessageEvent messageEvent) {
            // Request code 32 marks a photo result sent through EventBus. Other events are
            // ignored.
            if (messageEvent.getRequestCode() == 32) {

                Log.e("uri", messageEvent.getMessage());

                if (imageCount < 4) {

                    // imageCount is raised before the view is added, and the limit of 4 covers
                    // existing images too.
                    imageCount++;
                    hasChanges = true;
                    AttachmentImageView imageView;
                    if (hasLoadedNote) {
                        selectedImagePath = messageEvent.getData();
                        pendingImages.add(selectedImagePath);
                        imageView = new AttachmentImageView(CreateNoteActivity.this);
                    } else {
                        selectedImagePath = messageEvent.getData();
                        newImages.add(selectedImagePath);
                        imageView = new AttachmentImageView(CreateNoteActivity.this);
                    }

                    imageView.setImageFromFile(selectedImagePath);
                    imageView.setCloseImage(R.drawable.ic_close_cloud);
                    imageView.setClickListener(removeNewImageListener);
                    imageContainer.setVisibility(View.VISIBLE);

                    imageContainer.addView(imageView, imageLayoutParams);
                } else {
                    ToastHelper.getInstance().showToast(this, "You can select 4 photos at maxium");
                }
            }
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 16 matches the gallery request in requestGalleryPermission. Other codes go
        // to the photo picker.
        if (requestCode == 16) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadGalleryImages();
            }
        } else if (photoPicker != null) {
            photoPicker.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }
}
