/*
 * Shows phone contacts in a filterable, checkable list with letter section headers, and reports
 * how many are checked. The constructor copies every contact into filteredContacts, hands
 * allContacts to a ContactFilter, and numbers each contact so a check belongs to the contact
 * rather than to the visible row. getView and toggleContact read filteredContacts but store checks
 * in checkStates by that number, so a check survives changes to the filtered list.
 * getSelectedEmails walks checkStates against allContacts to build the addresses to send.
 */
package com.drarovan.android.adapter.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.invite.PhoneContactActivity;
import com.drarovan.android.model.CheckboxState;
import com.drarovan.android.model.apiresponse.invite.PhoneContact;
import com.drarovan.android.search.ContactFilter;

import java.util.ArrayList;

public class PhoneContactAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private ArrayList<PhoneContact> allContacts;
    /**
     * Rows currently shown; getCount, getItem and getView index into this list, not allContacts.
     */
    public ArrayList<PhoneContact> filteredContacts;
    private ContactFilter contactFilter;
    /**
     * One entry per contact in allContacts, in the same order, so a row's check is found through
     * the contact's stored position.
     */
    private ArrayList<CheckboxState> checkStates;
    /**
     * Running total kept in step with each toggle and passed to the activity after it.
     */
    private int checkedCount = 0;
    private PhoneContactActivity activity;

    public PhoneContactAdapter(Context c, ArrayList<PhoneContact> allContacts, PhoneContactActivity activity) {
        this.allContacts = allContacts;
        this.filteredContacts = new ArrayList<>();
        this.filteredContacts.addAll(allContacts);
        this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        // initCheckStates needs allContacts already set, since it sizes checkStates from it and
        // writes positions into the contacts.
        contactFilter = new ContactFilter(this, this.allContacts);
        initCheckStates();
    }

    /**
     * Maps a visible row to its contact's position, flips that contact's check and moves
     * checkedCount by one. Example: with 2 checked, toggling an unchecked row sets it true and
     * sends 3 to updateSendButton.
     */
    private void toggleContact(int position) {
        int i = filteredContacts.get(position).getPosition();
        if (checkStates.get(i).isState()) {
            checkStates.get(i).setState(false);
        } else {
            checkStates.get(i).setState(true);
        }

        if (checkStates.get(i).isState()) {
            int ind = checkStates.indexOf(false);
        }

        if (checkStates.get(i).isState()) {
            this.checkedCount += 1;
        } else {
            this.checkedCount -= 1;
        }

        // Redraws first so the checkbox shows the new state, then lets the activity update its
        // send button with the new count.
        notifyDataSetChanged();
        activity.updateSendButton(this.checkedCount);
    }

    /**
     * Gives contact i the position i and an unchecked state carrying its id, so rebuilding clears
     * every check.
     */
    private void initCheckStates() {

        checkStates = null;
        checkStates = new ArrayList<CheckboxState>();
        for (int i = 0; i < allContacts.size(); i++) {
            checkStates.add(new CheckboxState(i, false, allContacts.get(i).getId()));
            allContacts.get(i).setPosition(i);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Takes each checked contact in allContacts order, removes all whitespace and then drops one
     * leading plus. Example: " +12 34 " becomes "+1234" and then "1234".
     */
    public ArrayList<String> getSelectedEmails() {
        ArrayList<String> emails = new ArrayList<>();
        for(int i = 0; i < this.checkStates.size(); i++) {
            if (this.checkStates.get(i).isState()) {
                String email = this.allContacts.get(i).getEmail().replaceAll("\\s+","");
                if (email.startsWith("+")) {
                    email = email.substring(1);
                }
                emails.add(email);
            }
        }

        return emails;
    }

    @Override
    public int getCount() {
        return filteredContacts.size();
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    @Override
    public Object getItem(int i) {
        return filteredContacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row index in the filtered list, so a contact's id can change after filtering.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhoneContact contact = filteredContacts.get(position);
        PhoneContactViewHolder holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_phone_contact, null);
            holder = new PhoneContactViewHolder(convertView);
            holder.checkBox.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (PhoneContactViewHolder) convertView.getTag();
        }

        PhoneContact pc = filteredContacts.get(position);
        holder.titleText.setText(pc.getEmail());
        holder.nameText.setText(pc.getName());

        // Listeners are set on every bind, not only on inflate, so a recycled view toggles the row
        // it now shows.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContact(position);
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleContact(position);
            }
        });

        // The check comes from the contact's stored position, not the row index, so recycled and
        // filtered rows show the right state.
        holder.checkBox.setChecked(checkStates.get(contact.getPosition()).isState());

        // Relies on each name having at least one character. Row 0 always shows a header, "#" for
        // a non-letter start; later rows show one only when a letter-initial name starts with a
        // different letter than the row above, case ignored. Example: Anna, adam, Bob gives A over
        // Anna, none over adam, B over Bob.
        if (position == 0) {
            holder.sectionHeader.setVisibility(View.VISIBLE);
            if (!Character.isLetter(pc.getName().charAt(0))) {
                holder.sectionTitle.setText("#");
            } else {
                holder.sectionTitle.setText(pc.getName().substring(0, 1).toUpperCase());
            }
        } else {
            if (Character.isLetter(pc.getName().charAt(0)) && (pc.getName().toLowerCase().charAt(0) != filteredContacts.get(position - 1).getName().toLowerCase().charAt(0))) {
                holder.sectionHeader.setVisibility(View.VISIBLE);
                holder.sectionTitle.setText(pc.getName().substring(0, 1).toUpperCase());
            } else {
                holder.sectionHeader.setVisibility(View.GONE);
            }
        }

        // The divider shows only when the next row shares this name's first character; in the
        // Anna, adam, Bob example only Anna gets one.
        if (position != filteredContacts.size() - 1 && pc.getName().toLowerCase().charAt(0) == filteredContacts.get(position + 1).getName().toLowerCase().charAt(0)) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public static class PhoneContactViewHolder {
        private LinearLayout sectionHeader;
        private TextView sectionTitle;
        private CheckBox checkBox;
        private TextView nameText;
        private TextView titleText;
        private View divider;
        private RelativeLayout wrapper;

        private PhoneContactViewHolder(View view) {
            this.sectionHeader = (LinearLayout) view.findViewById(R.id.ll_section_header);
            this.sectionTitle = (TextView) view.findViewById(R.id.txtSectionTitle);

            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox_phone_contact);
            this.nameText = (TextView) view.findViewById(R.id.contact_name);
            this.titleText = (TextView) view.findViewById(R.id.contact_title);
            this.divider = view.findViewById(R.id.divider_phone_contact);
            this.wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
        }
    }
}
