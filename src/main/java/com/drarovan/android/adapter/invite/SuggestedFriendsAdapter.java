/*
 * Lists suggested friends sorted by full name, and lets the user filter them by name, jump by
 * letter, open a profile, or send an invite. The constructor sorts the friends and keeps an
 * unfiltered copy in allFriends; the Filter from getFilter rebuilds displayedFriends from that
 * copy and records the query in filterText, which getView uses to highlight matches. Tapping a
 * row's add button stores its row in selectedPosition and sends an invite by email or by id. The
 * matching callback then calls markInviteSent, which marks that friend as sent so the next bind
 * shows the pending button instead.
 */
package com.drarovan.android.adapter.invite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.invite.GetSuggestedFriendsResponse;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.SubsequenceMatcher;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YearUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SuggestedFriendsAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    /**
     * Unfiltered, sorted friends; every filter pass starts from here, so one query never loses
     * rows for the next.
     */
    private ArrayList<GetSuggestedFriendsResponse.Data.SuggestedFriend> allFriends = new ArrayList<>();
    /**
     * Rows currently shown; replaced by each filter result and read by getCount, getItem, getView
     * and the section lookup.
     */
    private ArrayList<GetSuggestedFriendsResponse.Data.SuggestedFriend> displayedFriends;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Row whose add button was last tapped, -1 until the first tap; markInviteSent reads it when a
     * reply arrives.
     */
    private int selectedPosition = -1;
    /**
     * While true, the add and pending buttons stay hidden.
     */
    private boolean hideAddButton = false;
    /**
     * Section index 0 is "#" for names starting with a digit; indexes 1 to 26 are the letters A to
     * Z.
     */
    private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Last query seen by the filter, used to highlight matches in names.
     */
    private String filterText = "";
    private Fragment fragment;

    public SuggestedFriendsAdapter(Activity activity, GetSuggestedFriendsResponse response, Fragment fragment) {
        if (activity == null) {
            return;
        }
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing response or data gives an empty list, so the adapter starts with zero rows.
        this.displayedFriends = response != null && response.getData() != null ? response.getData().getSuggestedFriends() : new ArrayList<GetSuggestedFriendsResponse.Data.SuggestedFriend>();
        Collections.sort(this.displayedFriends, new NameComparator());
        // Copied after sorting so allFriends and the shown list share the same order.
        this.allFriends.addAll(displayedFriends);
        this.activity = activity;
        this.fragment = fragment;
    }

    private void inviteByEmail(String email) {
        sendInviteByEmail(email);
    }

    private void inviteById(String id) {
        sendInviteById(id);
    }

    /**
     * Depends on an add tap having set selectedPosition; the flag is stored on the friend object,
     * so the pending state shows on the redraw.
     */
    public void markInviteSent() {
        this.displayedFriends.get(selectedPosition).setRequestSent(true);
        notifyDataSetChanged();
    }

    /**
     * The id goes out through sendInviteEmails as a one-item list, with a progress dialog shown
     * until inviteByIdCallback hides it.
     */
    public void sendInviteById(String inviteEmail) {
        ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
        ArrayList<String> myList = new ArrayList<>();
        myList.add(inviteEmail);

        FriendService.getInstance(activity).sendInviteEmails((List) myList, inviteByIdCallback);
    }

    /**
     * Sends the single address through inviteViaEmail behind a progress dialog;
     * inviteByEmailCallback hides the dialog and marks the row.
     */
    public void sendInviteByEmail(String inviteEmail) {
        ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
        ArrayList<String> myList = new ArrayList<>();
        myList.add(inviteEmail);

        FriendService.getInstance(activity).inviteViaEmail(myList, inviteByEmailCallback);
    }

    @Override
    public int getCount() {
        return displayedFriends.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; every instance writes displayedFriends and
        // filterText on this adapter.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the UI thread after performFiltering, swapping in the new rows before
                // the redraw.
                displayedFriends = (ArrayList<GetSuggestedFriendsResponse.Data.SuggestedFriend>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<GetSuggestedFriendsResponse.Data.SuggestedFriend> filteredList = new ArrayList<>();
                if (!charSequence.equals("")) {
                    for (GetSuggestedFriendsResponse.Data.SuggestedFriend friend : allFriends) {
                        if ((friend.getName().getFirstName() + " " + friend.getName().getLastName()).toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredList.add(friend);
                        }
                    }
                } else {
                    filteredList.addAll(allFriends);
                }

                // Saved even when no friend matches, so getView highlights against the newest
                // query.
                filterText = charSequence.toString();

                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return displayedFriends.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Scans from the asked section down to 0 and returns the first row whose first-name initial
     * SubsequenceMatcher matches, so a section with no names falls back to the nearest one below.
     * Section 0 tries each digit 0 to 9; others try that letter. Example: asking for "C" with no C
     * names but some B names returns the first B row. When nothing matches, or a lookup throws, as
     * substring does on an empty first name, row 0 is returned.
     */
    @Override
    public int getPositionForSection(int section) {
        try {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (SubsequenceMatcher.isSubsequence(displayedFriends.get(j).getName().getFirstName().substring(0, 1), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (SubsequenceMatcher.isSubsequence(
                                displayedFriends.get(j).getName().getFirstName().substring(0, 1), String.valueOf(sectionLetters.charAt(i))))
                            return j;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-letter string per character of sectionLetters, 27 in all, in the order
        // getPositionForSection uses.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }

        return sections;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SuggestedFriendViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.digidex_list_item, null);
            holder = new SuggestedFriendViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SuggestedFriendViewHolder) view.getTag();
        }
        final GetSuggestedFriendsResponse.Data.SuggestedFriend friend = displayedFriends.get(position);
        // The subtitle is the position from the first experience entry, or empty when there is
        // none.
        if (friend.getExperience() != null && friend.getExperience().size() > 0)
            holder.contactTitle.setText(((Experience) friend.getExperience().get(0)).getPosition());
        else holder.contactTitle.setText("");
        String title = friend.getName().getFirstName() + " " + friend.getName().getLastName();
        // An empty filterText is contained in every name, so highlightText runs on every bind; its
        // result is parsed as HTML.
        if (title.toLowerCase().contains(this.filterText.toLowerCase())) {
            String text = YearUtils.getInstance().highlightText(title, filterText);
            holder.contactName.setText(Html.fromHtml(text));
        } else {
            holder.contactName.setText(title);

        }

        if (hideAddButton)

        {
            holder.addButton.setVisibility(View.GONE);

        } else

        {
            // The listener captures this bind's position and friend. A friend with no contact info
            // sends nothing; a non-empty primary email is used first, otherwise the friend's id.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    if (friend.getContactInfo() != null) {

                        if (friend.getContactInfo().getPrimaryEmail() != null && friend.getContactInfo().getPrimaryEmail().length() > 0) {
                            inviteByEmail(friend.getContactInfo().getPrimaryEmail());
                        } else {
                            inviteById(friend.getId());
                        }
                    }
                }
            });

            // The sent flag set by markInviteSent swaps the add button for the pending button.
            if (friend.isRequestSent())

            {
                holder.addButton.setVisibility(View.GONE);
                holder.pendingButton.setVisibility(View.VISIBLE);

            } else

            {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.pendingButton.setVisibility(View.GONE);
            }

        }

        // First letter of the first name and of the last name, skipping an empty part. Example:
        // "Ann" and "" give "A".
        String initials = (friend.getName().getFirstName().equals("") ? "" : friend.getName().getFirstName().substring(0, 1))
                + (friend.getName().getLastName().equals("") ? "" : friend.getName().getLastName().substring(0, 1));

        holder.initialsText.setText(initials);

        // The blue background is loaded first on every bind, and loaded again below when there is
        // no image URL.
        ImageLoader.getInstance().loadResource(holder.profileImage

                .

                        getContext(), R.drawable.bg_blue_profile_pic, holder.profileImage);

        // Without a usable URL the initials show over the blue background; otherwise the initials
        // are hidden and the image is fetched at ImageOptions' small size, with the default icon
        // passed for both placeholder arguments.
        if (friend.getMainImageUrl() == null || friend.getMainImageUrl().getUrl() == null || friend.getMainImageUrl().getUrl().isEmpty()) {
            holder.initialsText.setVisibility(View.VISIBLE);
            holder.initialsText.setText(initials);
            ImageLoader.getInstance().loadResource(holder.profileImage

                    .

                            getContext(), R.drawable.bg_blue_profile_pic, holder.profileImage);
        } else {
            holder.initialsText.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsert(holder.profileImage.getContext(), friend.getMainImageUrl().getUrl(), R.drawable.default_user_icon, R.drawable.default_user_icon, holder.profileImage, ImageOptions.getInstance(activity).getSmallUrl());

        }
        // No divider under the last row.
        if (displayedFriends.size() - 1 == position)

        {
            holder.divider.setVisibility(View.GONE);
        } else

        {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Hides the keyboard, passes the friend's id as "other_user_id", and adds ProfileFragment
        // into fragment_container on the back stack, so back returns to this list.
        holder.container.setOnClickListener(new View.OnClickListener()

                                            {
                                                @Override
                                                public void onClick(View v) {
                                                    KeyboardUtils.hideKeyboard(activity);
                                                    ProfileFragment v1 = new ProfileFragment();
                                                    Bundle b = new Bundle();
                                                    b.putString("other_user_id", friend.getId());
                                                    v1.setArguments(b);

                                                    fragment.getFragmentManager().beginTransaction()
                                                            .add(R.id.fragment_container, v1)
                                                            .addToBackStack(null)
                                                            .commit();
                                                }
                                            }

        );

        return view;

    }

    /**
     * Caches each row's child views so recycled rows skip findViewById.
     */
    public static class SuggestedFriendViewHolder {
        private TextView contactTitle;
        private TextView contactName;
        private TextView initialsText;
        private ImageView profileImage;
        private ImageView addButton;
        private Button pendingButton;
        private View divider;
        private LinearLayout container;

        public SuggestedFriendViewHolder(View v) {
            contactTitle = (TextView) v.findViewById(R.id.contact_title);
            contactName = (TextView) v.findViewById(R.id.contact_name);
            initialsText = (TextView) v.findViewById(R.id.tv_name_initials);
            profileImage = (ImageView) v.findViewById(R.id.profile_image);
            addButton = (ImageView) v.findViewById(R.id.imageview_add);
            pendingButton = (Button) v.findViewById(R.id.button_pending);
            divider = v.findViewById(R.id.divider_people);
            container = (LinearLayout) v.findViewById(R.id.ll_container);
        }
    }

    /**
     * Both callbacks hide the progress dialog on every path, including a null response. On
     * success, the row is marked as sent only when handleError returns true. On failure, a toast
     * is shown only when handleNetworkError returns true.
     */
    private ApiCallback<BaseResponse> inviteByIdCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse successMessage) {
            if (successMessage != null) {
                if (ErrorHandler.getInstance().handleError(activity, successMessage)) {
                    markInviteSent();
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse errorMessage) {
            if (errorMessage != null) {
                if (ErrorHandler.getInstance().handleNetworkError(activity, errorMessage)) {
                    ToastHelper.getInstance().showToast(activity, errorMessage.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Used by sendInviteByEmail; handles the email invite reply the same way inviteByIdCallback
     * handles its own.
     */
    private ApiCallback<InviteViaEmailResponse> inviteByEmailCallback = new ApiCallback<InviteViaEmailResponse>() {
        @Override
        public void onSuccess(InviteViaEmailResponse successMessage) {
            if (successMessage != null) {
                if (ErrorHandler.getInstance().handleError(activity, successMessage)) {
                    markInviteSent();
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(InviteViaEmailResponse errorMessage) {
            if (errorMessage != null) {
                if (ErrorHandler.getInstance().handleNetworkError(activity, errorMessage)) {
                    ToastHelper.getInstance().showToast(activity, errorMessage.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Orders friends by lowercased "first last" using String.compareTo on character codes.
     * Example: "Ann Lee" sorts before "Anna B" because the space after "Ann" is lower than "a".
     */
    public static class NameComparator implements Comparator<GetSuggestedFriendsResponse.Data.SuggestedFriend> {
        public int compareByName(GetSuggestedFriendsResponse.Data.SuggestedFriend friend1, GetSuggestedFriendsResponse.Data.SuggestedFriend friend2) {
            String fullName1 = friend1.getName().getFirstName() + " " + friend1.getName().getLastName();
            String fullName2 = friend2.getName().getFirstName() + " " + friend2.getName().getLastName();

            return fullName1.toLowerCase().compareTo(fullName2.toLowerCase());
        }

        @Override
        public int compare(GetSuggestedFriendsResponse.Data.SuggestedFriend o1, GetSuggestedFriendsResponse.Data.SuggestedFriend o2) {
            return compareByName(o1, o2);
        }
    }
}
