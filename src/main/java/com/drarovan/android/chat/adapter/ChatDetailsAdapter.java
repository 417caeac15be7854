/*
 * Builds a chat's details screen as one mixed RecyclerView list with these sections: participants,
 * notifications with a mute switch, optional attachments and optional images. getItemCount
 * recomputes the counts from chatDetails, attachments, cloudFiles and showAllAttachments, then
 * rebuilds a row-type table. getItemViewType reads that table and onCreateViewHolder picks layouts
 * from it. onBindViewHolder maps each position back to a source-list index by subtracting the rows
 * before it, so the section order and these offsets must change together. Clicks open profiles,
 * call options, an image pager, cloud files or notes through the host fragment.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.config.AppState;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.instant.ChatDetailsFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.Participants;
import com.drarovan.android.model.apiresponse.instant.User;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.DateUtils2;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes stored in itemTypes; each value selects one layout and holder class in
     * onCreateViewHolder and one branch in onBindViewHolder.
     */
    private final int TYPE_HEADER_PARTICIPANTS = 0;
    private final int TYPE_HEADER_NOTIFICATIONS = 1;
    private final int TYPE_HEADER_ATTACHMENTS = 2;
    private final int TYPE_HEADER_IMAGES = 3;
    private final int TYPE_PARTICIPANT = 4;
    private final int TYPE_PRIVACY = 5;
    private final int TYPE_GALLERY = 6;
    private final int TYPE_EMPTY = 7;
    private final int TYPE_CLOUD_FILE = 8;

    private Context context;

    /**
     * Rows outside the participant, attachment and image items. It starts at 2 for the
     * participants and notifications headers, and recalculateCounts adds one for each non-empty
     * attachments or images section header.
     */
    private int baseRowCount = 2;
    private int totalRowCount = 0;
    private ChatDetailsBean chatDetails;
    private String chatId;
    private int participantCount = 0;
    private List<ChatDetailsBean.Attachment> attachments = new ArrayList<>();
    /**
     * Attachment rows actually shown, capped at 4 unless showAllAttachments is set.
     */
    private int shownAttachmentCount = 0;
    private int cloudFileCount = 0;
    private List<ChatDetailsBean.Attachment> cloudFiles = new ArrayList<>();
    /**
     * Row type for each adapter position, rebuilt from scratch on every getItemCount call.
     */
    private int[] itemTypes;
    /**
     * Write cursor used while filling itemTypes; reset to 0 at the end of getItemCount so the next
     * rebuild starts at position 0.
     */
    private int fillPosition = 0;
    /**
     * Set by the view-all link on the fourth attachment row; nothing in this adapter sets it back
     * to false.
     */
    private boolean showAllAttachments = false;
    private Fragment hostFragment;


    public ChatDetailsAdapter(Fragment hostFragment, String chatId, ChatDetailsBean chatDetails, Context context) {

        this.chatId = chatId;
        this.chatDetails = chatDetails;
        this.hostFragment = hostFragment;
        this.context = context;
    }

     /**
      * Tapping the profile image area adds a ProfileFragment for this user through
      * openPrivateChat.
      */
     private void setCallClickListener(ParticipantViewHolder holder, final String userId) {
        holder.profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivateChat(userId);
            }
        });
    }

     /**
      * Passes the user's id and the whole user object serialized to JSON to the activity's call
      * options. context must be a NavigationDrawerActivity, or the cast throws ClassCastException.
      */
     private void openUserProfile(User user) {
        String userId = user.getId();
        String userDetail = new Gson().toJson(user);
        Bundle data = new Bundle();
        data.putString("other_user_id", userId);
        data.putString("detail", userDetail);
        ((NavigationDrawerActivity) context).openCallOption(data);
    }

    /**
     * Adds a ProfileFragment for the user into fragment_container and hides the host. Because the
     * transaction is on the back stack, Back removes the profile and shows the host again.
     * commitAllowingStateLoss lets the commit run even after the activity has saved its state.
     */
    private void openPrivateChat(String userId) {
        Bundle data = new Bundle();
        data.putString("other_user_id", userId);
        data.putBoolean("come_from_social", true);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(data);
        hostFragment.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, profileFragment)
                .addToBackStack(null)
                .hide(hostFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Sends the new mute flag for this chat to the chat service; both callbacks are empty, so the
     * response changes no row.
     */
    private void updateMuteSetting(String chatId, boolean isMute) {
        ChatService.getInstance(context).updateChannelSettings(chatId, isMute, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }

    /**
     * Reads the participant list from chatDetails, so chatDetails and its data must be set.
     * Example: 3 participants, 6 attachments with showAllAttachments false, and 2 cloud files.
     * That gives shownAttachmentCount 4, baseRowCount 2 + 1 + 1 = 4, and totalRowCount 4 + 3 + 4 +
     * 1, plus 2, for 14 rows.
     */
    private void recalculateCounts() {
        totalRowCount = 0;
        baseRowCount = 2;
        participantCount = chatDetails.getData().getParticipants().size();
        shownAttachmentCount = attachments.size();

        if (!showAllAttachments && shownAttachmentCount > 4) {
            shownAttachmentCount = 4;
        }
        cloudFileCount = cloudFiles.size();
        if (shownAttachmentCount > 0) {
            baseRowCount++;
        }
        if (cloudFileCount > 0) {
            baseRowCount++;
        }

        if (chatDetails.getData().getAttachmentData().getList().size() == 0) {
            // The +1 is the mute switch row. Shown attachments are counted even when the
            // response's own attachment list is empty.
            totalRowCount = baseRowCount + participantCount + shownAttachmentCount + 1;
        } else {
            totalRowCount = baseRowCount + participantCount + shownAttachmentCount + 1;
        }
        totalRowCount += cloudFileCount;
    }

    // Number of non-participant rows that come before the first image row
    private int getGalleryStartIndex() {
        // With 4 shown attachments, the rows before the first image are 3 fixed rows, the
        // attachments header, 4 attachments and the images header, so 4 + 5 = 9. With none, the
        // attachments section is absent and 3 fixed rows plus the images header give 4.
        return shownAttachmentCount > 0 ? shownAttachmentCount + 5 : 4;
    }

    // Rebuilds the row type table: participants header and rows, notifications header, mute switch,
    // then the optional attachments and images sections
    @Override
    public int getItemCount() {
        // Counts are recomputed on every call so the table matches the current lists.
        // getItemViewType only reads the table, so a position past the latest rebuilt table throws
        // ArrayIndexOutOfBoundsException.
        recalculateCounts();
        itemTypes = new int[totalRowCount];

        // The fill order fixes the positions that onBindViewHolder's offsets assume. For 3
        // participants, 4 shown attachments and 2 images it gives: 0 header, 1–3 participants, 4
        // notifications header, 5 mute switch, 6 attachments header, 7–10 attachments, 11 images
        // header, 12–13 images.
        itemTypes[fillPosition++] = TYPE_HEADER_PARTICIPANTS;

        for (int i = 0; i < participantCount; i++) {
            itemTypes[fillPosition++] = TYPE_PARTICIPANT;
        }
        itemTypes[fillPosition++] = TYPE_HEADER_NOTIFICATIONS;

        itemTypes[fillPosition++] = TYPE_PRIVACY;

        if (shownAttachmentCount > 0) {
            itemTypes[fillPosition++] = TYPE_HEADER_ATTACHMENTS;

            for (int i = 0; i < shownAttachmentCount; i++) {
                itemTypes[fillPosition++] = TYPE_CLOUD_FILE;
            }
        }

        // Image rows come from cloudFiles, not attachments, and are never capped.
        if (cloudFileCount > 0) {
            itemTypes[fillPosition++] = TYPE_HEADER_IMAGES;

            for (int i = 0; i < cloudFileCount; i++) {
                itemTypes[fillPosition++] = TYPE_GALLERY;
            }
        }
        fillPosition = 0;
        return totalRowCount;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The four header types share one layout, and their text is set in onBindViewHolder. An
        // unknown type returns null, and onBindViewHolder returns early for a null holder.
        switch (viewType) {
            case TYPE_HEADER_PARTICIPANTS:
            case TYPE_HEADER_NOTIFICATIONS:
            case TYPE_HEADER_ATTACHMENTS:
            case TYPE_HEADER_IMAGES:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header_chat_details, parent, false);
                return new HeaderViewHolder(itemView);
            case TYPE_PARTICIPANT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_participant, parent, false);
                return new ParticipantViewHolder(itemView);
            case TYPE_PRIVACY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_privacy, parent, false);
                return new PrivacyViewHolder(itemView);
            case TYPE_GALLERY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false);
                return new GalleryViewHolder(itemView);
            case TYPE_EMPTY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_no_data, parent, false);
                return new EmptyViewHolder(itemView);
            case TYPE_CLOUD_FILE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_list, parent, false);
                return new CloudFileViewHolder(itemView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        switch (holder.getItemViewType()) {
            case TYPE_HEADER_PARTICIPANTS:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Each branch casts the layout params to StaggeredGridLayoutManager's, so the list
                // must use that layout manager. Full span makes the row cover every column.
                StaggeredGridLayoutManager.LayoutParams participantsLayoutParams = (StaggeredGridLayoutManager.LayoutParams) headerViewHolder.itemView.getLayoutParams();
                headerViewHolder.headerView.setText(hostFragment.getString(R.string.label_participants));
                participantsLayoutParams.setFullSpan(true);
                break;
            case TYPE_HEADER_NOTIFICATIONS:
                HeaderViewHolder notificationsViewHolder = (HeaderViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams notificationsLayoutParams = (StaggeredGridLayoutManager.LayoutParams) notificationsViewHolder.itemView.getLayoutParams();
                notificationsViewHolder.headerView.setText("NOTIFICATIONS");
                notificationsLayoutParams.setFullSpan(true);
                break;
            case TYPE_HEADER_ATTACHMENTS:
                HeaderViewHolder attachmentFileViewHolder = (HeaderViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams attachmentFileLayoutParams = (StaggeredGridLayoutManager.LayoutParams) attachmentFileViewHolder.itemView.getLayoutParams();
                attachmentFileViewHolder.headerView.setText("ATTACHMENTS");
                attachmentFileLayoutParams.setFullSpan(true);
                break;
            case TYPE_HEADER_IMAGES:
                HeaderViewHolder imagesViewHolder = (HeaderViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams imagesLayoutParams = (StaggeredGridLayoutManager.LayoutParams) imagesViewHolder.itemView.getLayoutParams();
                imagesViewHolder.headerView.setText("IMAGES");
                imagesLayoutParams.setFullSpan(true);
                break;
            case TYPE_PARTICIPANT:
                // Position 0 is the participants header, so participant rows start at 1 and map to
                // list index position - 1.
                final int participantIndex = position - 1;
                ParticipantViewHolder participantViewHolder = (ParticipantViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) participantViewHolder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                String firstName = chatDetails.getData().getParticipants().get(participantIndex).getUser().getName().getFirstName();
                String lastName = chatDetails.getData().getParticipants().get(participantIndex).getUser().getName().getLastName();
                participantViewHolder.nameView.setText(firstName + " " + lastName);

                String initials = AppUtils.getInitialsFromName(firstName + " " + lastName);
                participantViewHolder.initialsView.setText(initials);
                // The blue background is loaded first; when a usable URL exists it is then
                // replaced by the photo below.
                ImageLoader.getInstance().loadResource(participantViewHolder.profileImageView.getContext(), R.drawable.bg_blue_profile_pic_without_stroke, participantViewHolder.profileImageView);

                String imageURL = chatDetails.getData().getParticipants().get(participantIndex).getUser().getMainImageURL().getUrl();
                // A null, empty or whitespace-only URL leaves the initials visible over the blue
                // background instead of loading a photo.
                if (imageURL != null && !imageURL.trim().equals("")) {
                    participantViewHolder.initialsView.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsert(participantViewHolder.profileImageView.getContext(), imageURL, R.drawable.ic_profile_male, R.drawable.ic_profile_male, participantViewHolder.profileImageView, ImageOptions.getInstance(participantViewHolder.profileImageView.getContext()).getSmallUrl());
                } else {
                    participantViewHolder.initialsView.setVisibility(View.VISIBLE);
                    participantViewHolder.initialsView.setText(initials);
                    ImageLoader.getInstance().loadResource(participantViewHolder.profileImageView.getContext(), R.drawable.bg_blue_profile_pic_without_stroke, participantViewHolder.profileImageView);
                }

                String location = chatDetails.getData().getParticipants().get(participantIndex).getUser().getAddress().getCurrent().getCity();
                String country = chatDetails.getData().getParticipants().get(participantIndex).getUser().getAddress().getCurrent().getCountry();
                StringBuilder addressStringBuilder = new StringBuilder();
                // Builds "City, Country", or whichever part is non-empty, or an empty string. The
                // separator appears only when both parts are present, so city "Lyon" with an empty
                // country gives "Lyon".
                if (location != null && location.length() > 0) {
                    addressStringBuilder.append(location);
                }
                if (location != null && location.length() > 0 && country != null && country.length() > 0) {
                    addressStringBuilder.append(", ");
                }
                if (country != null && country.length() > 0) {
                    addressStringBuilder.append(country);
                }
                participantViewHolder.descriptionView.setText(addressStringBuilder);

                // isEmpty is true when the address text is non-empty. Only then does the time view
                // show " - " and the current time in the user's zone; otherwise it is cleared.
                boolean isEmpty = addressStringBuilder.toString().length() > 0;
                participantViewHolder.timeView.setText(isEmpty ? " - " + DateUtils2.getCurrentTime(chatDetails.getData().getParticipants().get(participantIndex).getUser().getAddress().getCurrent().getZone()) : "");

                // The status light is green for an online participant and gray otherwise.
                // setParticipantOnline changes this flag and redraws.
                if (chatDetails.getData().getParticipants().get(participantIndex).isOnline()) {
                    ImageLoader.getInstance().loadResourceWithSize(participantViewHolder.statusLightView.getContext(), R.drawable.status_green, R.drawable.status_green, R.drawable.status_green, participantViewHolder.statusLightView);
                } else {
                    ImageLoader.getInstance().loadResourceWithSize(participantViewHolder.statusLightView.getContext(), R.drawable.status_gray, R.drawable.status_gray, R.drawable.status_gray, participantViewHolder.statusLightView);
                }
                // A participant whose trimmed full name equals the fixed account name, ignoring
                // case, gets no handler on the profile area or the call button.
                if (!(chatDetails.getData().getParticipants().get(participantIndex).getUser().getName().getUserFullName().trim().equalsIgnoreCase("examplecorp"))) {
                    setCallClickListener(participantViewHolder, chatDetails.getData().getParticipants().get(participantIndex).getUser().getId());
                    participantViewHolder.callButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While a call is in progress, a toast is shown instead of opening the
                            // call options.
                            if (AppState.isInCall) {
                                ToastHelper.getInstance().showToast(context, context.getResources().getString(R.string.label_can_not_place_call));
                                return;
                            }
                            openUserProfile(chatDetails.getData().getParticipants().get(participantIndex).getUser());

                        }
                    });
                }
                break;
            case TYPE_PRIVACY:
                StaggeredGridLayoutManager.LayoutParams privacyLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                privacyLayoutParams.setFullSpan(true);
                PrivacyViewHolder privacyViewHolder = (PrivacyViewHolder) holder;
                // The old listener is removed before setChecked so that restoring the stored mute
                // state on a recycled row does not fire updateMuteSetting.
                privacyViewHolder.privacySwitch.setOnCheckedChangeListener(null);
                privacyViewHolder.privacySwitch.setChecked(chatDetails.getData().getSettings().getNotification().isMuted());
                privacyViewHolder.privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateMuteSetting(chatId, isChecked);

                    }
                });
                break;
            case TYPE_GALLERY:
                // Example: with 3 participants and 4 shown attachments, the first image row is
                // position 12, giving 12 - 3 - 9 = 0 as its index in cloudFiles.
                final int index = position - participantCount - getGalleryStartIndex();
                GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
                ImageLoader.getInstance().loadUrlWithSize(galleryViewHolder.imageView.getContext(), cloudFiles.get(index).getUrl(), R.drawable.ic_photo_square, R.drawable.ic_photo_square, galleryViewHolder.imageView);

                galleryViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the URLs of the cloud files that have a non-empty URL. The
                        // pager is opened with them, starting at this row's index.
                        ArrayList<String> images = new ArrayList<>();

                        for (ChatDetailsBean.Attachment item : cloudFiles) {
                            if (item.getUrl() != null && !item.getUrl().equals("")) {
                                images.add(item.getUrl());
                            }
                        }

                        ImagePagerDialogFragment imagePagerFragment = new ImagePagerDialogFragment();
                        Bundle data = new Bundle();
                        data.putInt("selected_photo_position", index);
                        data.putStringArrayList("photos_list", images);
                        imagePagerFragment.setArguments(data);
                        imagePagerFragment.show(hostFragment.getFragmentManager(), "");
                    }
                });
                break;
            case TYPE_EMPTY:
                StaggeredGridLayoutManager.LayoutParams emptyLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                emptyLayoutParams.setFullSpan(true);
                break;
            case TYPE_CLOUD_FILE:

                // Attachment rows follow the participants header and rows, the notifications header,
                // the mute switch and the attachments header
                final int attachmentIndex = position - chatDetails.getData().getParticipants().size() - 4;
                // Example: with 3 participants, the first attachment row is position 7, giving 7 -
                // 3 - 4 = 0.
                CloudFileViewHolder cloudFileViewHolder = (CloudFileViewHolder) holder;
                // Stores the attachment as the container's tag, so the click handler set once in
                // CloudFileViewHolder acts on the attachment the holder is currently bound to.
                cloudFileViewHolder.container.setTag(attachments.get(attachmentIndex));
                StaggeredGridLayoutManager.LayoutParams layoutParamss = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParamss.setFullSpan(true);

                cloudFileViewHolder.fileNameView.setText(attachments.get(attachmentIndex).getFilename());
                // fileDateView shows the formatted file size; for notes it is overwritten below
                // with the kind of note.
                cloudFileViewHolder.fileDateView.setText(AppUtils.formatFileSize(attachments.get(attachmentIndex).getSize()));
                // While collapsed, only index 3, the last of the four rows shown, gets the
                // view-all link. Tapping it sets showAllAttachments, and notifyDataSetChanged
                // makes getItemCount recount with every attachment.
                if (!showAllAttachments && attachmentIndex == 3) {
                    cloudFileViewHolder.viewAllView.setVisibility(View.VISIBLE);
                    cloudFileViewHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAllAttachments = true;
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    cloudFileViewHolder.viewAllView.setVisibility(View.GONE);
                }

                if (attachments.get(attachmentIndex).getMediaType().equals("cloud")) {

                    String fileExtension = FilenameUtils.getExtension(attachments.get(attachmentIndex).getFilename());
                    // fileExtensionList and fileIconResIds are used as parallel arrays, so an
                    // extension's index in the first picks its icon in the second. An extension
                    // not in the list loads a remote PNG named after it instead, with
                    // ic_photo_square as the fallback.
                    int iconIndex = FileTypes.fileExtensionList.indexOf(fileExtension);
                    if (iconIndex == -1) {
                        ImageHelper.getInstance().loadImageWithFallback(this.hostFragment.getActivity(), cloudFileViewHolder.fileImageView,
                                "https://res.cloudinary.com/examplecorp-com/image/upload/v1468397829/assets/cloud/" + FilenameUtils.getExtension(attachments.get(attachmentIndex).getFilename()) + ".png",
                                R.drawable.ic_photo_square, ImageOptions.getInstance(this.hostFragment.getActivity()).getSmallUrl());
                    } else {
                        cloudFileViewHolder.fileImageView.setImageResource(FileTypes.fileIconResIds[iconIndex]);
                    }
                } else if (attachments.get(attachmentIndex).getMediaType().equals("note")) {
                    cloudFileViewHolder.fileImageView.setImageResource(R.drawable.ic_cloud_note);

                    if (attachments.get(attachmentIndex).getNature().equals("todo")) {
                        cloudFileViewHolder.fileDateView.setText("To-do list");
                    } else if (attachments.get(attachmentIndex).getNature().equals("meeting")) {
                        cloudFileViewHolder.fileDateView.setText("Meeting note");
                    } else {
                        cloudFileViewHolder.fileDateView.setText("Regular note");
                    }

                }
                break;
        }
    }

    /**
     * Ids are compared ignoring case. Only the first matching participant is updated, and then the
     * whole list is redrawn. Nothing happens when chatDetails or its participant list is null or
     * no id matches.
     */
    public void setParticipantOnline(String participantId, boolean isOnline) {

        if (chatDetails != null && chatDetails.getData().getParticipants() != null) {
            for (Participants participants : chatDetails.getData().getParticipants()) {
                if (participants.getUser().getId().equalsIgnoreCase(participantId)) {
                    participants.setOnline(isOnline);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * The given list replaces the previous attachments as is; notifyDataSetChanged leads to a
     * recount, and the view-all cap still applies.
     */
    public void setAttachments(List<ChatDetailsBean.Attachment> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public void setCloudFiles(List<ChatDetailsBean.Attachment> cloudFiles) {
        this.cloudFiles = cloudFiles;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, creating one if it is null, so a list earlier passed
     * to setCloudFiles is also changed.
     */
    public void addCloudFiles(List<ChatDetailsBean.Attachment> newItems) {
        if (this.cloudFiles == null) {
            this.cloudFiles = new ArrayList<>();
        }
        this.cloudFiles.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Holds the switch of the mute row; its checked state is bound from the chat's notification
     * settings.
     */
    public static class PrivacyViewHolder extends RecyclerView.ViewHolder {
        private Switch privacySwitch;

        public PrivacyViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View parent) {
            this.privacySwitch = (Switch) parent.findViewById(R.id.switch_privacy);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View parent) {
            this.headerView = (TextView) parent.findViewById(R.id.tv_header);
        }
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View parent) {
            this.imageView = (ImageView) parent.findViewById(R.id.image_view_gallery);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView timeView;
        private TextView initialsView;
        private ImageView statusLightView;
        private ImageView callButtonView;
        private ImageView profileImageView;
        private RelativeLayout profileContainer;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View parent) {
            this.nameView = (TextView) parent.findViewById(R.id.tvName);
            this.descriptionView = (TextView) parent.findViewById(R.id.tvDescription);
            this.timeView = (TextView) parent.findViewById(R.id.text_view_time);
            this.initialsView = (TextView) parent.findViewById(R.id.tv_name_initials);
            this.statusLightView = (ImageView) parent.findViewById(R.id.ivStatusLight);
            this.profileImageView = (ImageView) parent.findViewById(R.id.ivRoundImage);
            this.profileContainer = (RelativeLayout) parent.findViewById(R.id.rlProfileImage);
            this.callButtonView = (ImageView) parent.findViewById(R.id.iv_call);
        }
    }

    /**
     * Not static, so its click handler can reach the adapter's context and hostFragment. The
     * handler is set once per holder and reads the attachment from the container tag set in
     * onBindViewHolder.
     */
    class CloudFileViewHolder extends RecyclerView.ViewHolder {
        private TextView fileNameView;
        private TextView fileDateView;
        private TextView viewAllView;
        private ImageView fileImageView;
        private RelativeLayout container;

        public CloudFileViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ll_file_list);
            this.fileNameView = (TextView) itemView.findViewById(R.id.tvFileName);
            this.fileDateView = (TextView) itemView.findViewById(R.id.tvFileCreatedDate);
            this.fileImageView = (ImageView) itemView.findViewById(R.id.ivRoundFileImage);
            this.viewAllView = (TextView) itemView.findViewById(R.id.tv_view_all);

            // File rows are indented 50dp from the left edge.
            container.setPadding(AppUtils.dpToPixels(context, 50), 0, 0, 0);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatDetailsBean.Attachment attachment = (ChatDetailsBean.Attachment) v.getTag();
                    // hostFragment must be a ChatDetailsFragment here, or the cast throws. Cloud
                    // items open by cloud id, and every other media type opens as a note by note
                    // id.
                    if (attachment.getMediaType().equals("cloud")) {
                        ((ChatDetailsFragment) hostFragment).openCloudFile(attachment.getCloudId());
                    } else {
                        ((ChatDetailsFragment) hostFragment).openNote(attachment.getNoteId());
                    }
                }
            });

        }
    }


}
