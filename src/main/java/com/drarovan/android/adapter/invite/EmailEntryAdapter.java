package com.drarovan.android.adapter.invite;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.activities.invite.InviteViaEmailActivity;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;

/**
 * Helps adapt between the list of email adapter and the activity view
 * Manages the number of visible entry rows
 */
public class EmailEntryAdapter extends BaseAdapter {
    private InviteViaEmailActivity activity;
    private LayoutInflater inflater;
    private ArrayList<String> emails = new ArrayList<String>();

    /**
     * Constructor requiring a valid activity
     *
     * @param activity the activity the list is contained in
     */
    public EmailEntryAdapter(InviteViaEmailActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Starts with one empty row so the screen always shows at least one entry field.
        emails.add("");
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    private int countValidEmails() {
        int count = 0;
        for (String email : emails) {
            if (email != null && InputValidator.getInstance().isValidEmail(email)) {
                count++;
            }
        }
        return count;
    }

    private boolean hasEmptyEntry() {
        for (String email : emails) {
            if (null == email || email.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Caches field references in holder to reduce inflation overhead
        ViewHolder holder;
        final ViewHolder current;


        // Inflates convertView if it isn't already
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params of the cell are ignored.
            convertView = inflater.inflate(R.layout.invite_email_cell, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Updates the row position and watches the entry for changes
        holder.position = position;
        holder.emailField.setText(emails.get(position));
        current = holder;
        // Every bound row asks for focus, so the last row bound ends up focused.
        holder.emailField.requestFocus();
        // A new watcher is added on every bind and none is removed, so a recycled field carries
        // several watchers. All of them write through the shared holder, which holds the latest
        // position.
        holder.emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Writes to the row's current position rather than the captured one, so
                        // recycled views update the right entry.
                        emails.set(current.position, s.toString());

                        activity.updateSendButton(countValidEmails());
                        // Adding another row stays disabled while any entry is empty.
                        activity.setAddMoreEnabled(!hasEmptyEntry());
                        if (InputValidator.getInstance().isValidEmail(s.toString())) {
                            current.checkbox.setVisibility(View.VISIBLE);
                        } else {
                            current.checkbox.setVisibility(View.GONE);
                        }
                    }
                }
        );

        return convertView;
    }

    private int validEmailCount() {
        int count = 0;

        for (String email : emails) {
            if (email != null && !email.equals("")) {
                if (InputValidator.getInstance().isValidEmail(email)) {
                    count++;
                } else {
                    return -1;
                }
            }
        }

        return count;
    }

    /**
     * Adds empty email item to the list of emails
     */
    public void addEmptyEntry() {
        this.emails.add("");

        notifyDataSetChanged();
    }

    /**
     * If there are email entries, returns this list as an ArrayList<String>
     * Shows a toast and returns null when there are none or one of them is invalid
     */
    public ArrayList<String> getValidEmails() {
        int count = validEmailCount();

        // A count of zero means every entry is empty; -1 means at least one entry is invalid. Both
        // show a toast and return null.
        if (count == 0) {
            ToastHelper.getInstance().showToast(activity, R.string.validation_at_least_email);
        } else if (count == -1) {
            ToastHelper.getInstance().showToast(activity, R.string.validation_enter_valid_email);
        } else {
            ArrayList<String> validEmails = new ArrayList<>();
            for (String email : emails) {
                if (email != null && !email.equals("")) {
                    validEmails.add(email);
                }
            }
            return validEmails;
        }
        return null;
    }

    // Viewholder for caching the contents of an email item
    private static class ViewHolder {
        public int position;
        public ImageView checkbox;
        public EditText emailField;

        ViewHolder(View root) {
            checkbox = (ImageView) root.findViewById(R.id.item_checkbox);
            emailField = (EditText) root.findViewById(R.id.item_email);
            // The checkbox is stored as the field's tag so code holding only the EditText can
            // reach its row's check icon.
            emailField.setTag(checkbox);
        }
    }
}
