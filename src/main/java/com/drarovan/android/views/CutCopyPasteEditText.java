/*
 * Edit text that tells an optional listener after a cut, copy or paste has been carried out from
 * the text context menu.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CutCopyPasteEditText extends AppCompatEditText {
    private CutCopyPasteListener listener;

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Each callback runs after the superclass has performed the action, so the text already
     * reflects it.
     */
    public interface CutCopyPasteListener {
        void onCut();
        void onCopy();
        void onPaste();
    }


    /**
     * Public, so callers can also raise the callbacks directly; each does nothing when no listener
     * is set.
     */
    public void notifyCut() {
        if(listener != null)
            listener.onCut();
    }

    public void notifyCopy() {
        if(listener != null)
            listener.onCopy();
    }

    public void notifyPaste() {
        if(listener != null)
            listener.onPaste();
    }
    @Override
    public boolean onTextContextMenuItem(int id) {
        // The action runs first and its result is returned unchanged. Other menu items pass
        // through with no callback.
        boolean consumed = super.onTextContextMenuItem(id);

        switch (id){
            case android.R.id.cut:
                notifyCut();
                break;
            case android.R.id.copy:
                notifyCopy();
                break;
            case android.R.id.paste:
                notifyPaste();
                break;
        }

        return consumed;
    }

    public void setOnCutCopyPasteListener(CutCopyPasteListener cutCopyPasteListener) {
        listener = cutCopyPasteListener;
    }
}
