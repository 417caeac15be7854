/*
 * Token input field whose tokens are ConnectionGroup objects, each shown as an inflated chip with
 * a name and a close button. The token library asks getViewForObject for a chip whenever an object
 * is added, and the chip's close button removes that object again. The text typed after the tokens
 * can be read or deleted through currentCompletionText.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;

public class ContactsCompletionView extends com.tokenautocomplete.TokenCompleteTextView<ConnectionGroup> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Inflates against the parent so layout parameters are resolved, but does not attach. The
     * simple name is shown when present, otherwise the group name.
     */
    protected View createChipView(final ConnectionGroup group) {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.view_create_chat, (ViewGroup) getParent(), false);
        TextView tv = (TextView)view.findViewById(R.id.tv_name);
        tv.setText(group.m_strSimpleName != null ? group.m_strSimpleName : group.getName());

        View iv = view.findViewById(R.id.iv_close);
        // The listener captures this group, so each chip removes exactly the object it was made
        // for.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View e) {
                removeObject(group);
            }
        });

        return view;
    }

    @Override
    protected View getViewForObject(ConnectionGroup object) {
        ConnectionGroup group = object;
        return createChipView(group);
    }

    @Override
    protected ConnectionGroup defaultObject(String s) {
        return toConnectionGroup(s);
    }

    /**
     * Returns null for any typed string; defaultObject goes through this single hook.
     */
    protected ConnectionGroup toConnectionGroup(String s) {
        return null;
    }



    /**
     * Deletes as many trailing characters as the current completion text holds. For example, with
     * the buffer ending in "bo" and completion text "bo", the last two characters go. This relies
     * on the completion text sitting at the end of the buffer.
     */
    public void removeTypedText() {
        Editable lastChar = getText();

        lastChar.replace(lastChar.length() - currentCompletionText().length(), lastChar.length(), "");
    }

    public String getTypedTextOnly() {
        return currentCompletionText();
    }

    InputConnection inputConnection;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Keeps the connection handed to the input method so this view can reach it later.
        inputConnection =  super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }
}
