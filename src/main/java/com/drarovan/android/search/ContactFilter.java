/*
 * Narrows a list of phone contacts to those whose name or email contains the typed text, ignoring
 * case and surrounding spaces. The matches are then copied into the adapter's filteredContacts
 * before refresh is called. The source list is never changed: matches collect in a reused list
 * that is cleared on each run.
 */
package com.drarovan.android.search;

import android.widget.Filter;

import com.drarovan.android.adapter.invite.PhoneContactAdapter;
import com.drarovan.android.model.apiresponse.invite.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class ContactFilter extends  Filter {

    private PhoneContactAdapter adapter;
    private ArrayList<PhoneContact> filteredContacts;
    private ArrayList<PhoneContact> contacts;


    public ContactFilter(PhoneContactAdapter adapter, ArrayList<PhoneContact> data) {
        this.adapter = adapter;
        this.contacts = data;
        this.filteredContacts = new ArrayList<PhoneContact>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        filteredContacts.clear();
        final FilterResults results = new FilterResults();

        // Null or empty text keeps every contact; contacts must not be null on this path.
        if (constraint == null || constraint.length() == 0) {
            filteredContacts.addAll(contacts);

        } else {
            final String filterPattern = constraint.toString().toLowerCase().trim();

            if (contacts != null) {
                for (final PhoneContact file : contacts) {
                    // Both getName and getEmail must return non-null values; the text "gmail"
                    // matches a contact by email even when the name does not contain it.
                    if (file.getName().toLowerCase().contains(filterPattern)
                            || file.getEmail().toLowerCase().contains(filterPattern)) {
                        filteredContacts.add(file);
                    }
                }
            }
        }
        results.values = filteredContacts;
        results.count = filteredContacts.size();

        return results;

    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Refills the adapter's list in place, so it keeps its identity, then refresh redraws it.
        if (adapter.filteredContacts != null) {
            adapter.filteredContacts.clear();
            adapter.filteredContacts.addAll((List<PhoneContact>) results.values);
        }
        adapter.refresh();
    }
}
