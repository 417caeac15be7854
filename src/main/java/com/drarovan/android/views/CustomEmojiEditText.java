/*
 * Edit text that turns emoji shortcodes and characters into emoji spans, sized and styled from the
 * Emoji styleable attributes read in the constructor. Text passed to setText is rewritten and
 * spanned before display, and every later edit re-spans the editable in place through
 * onTextChanged. The view also tracks whether its keyboard should be shown, updating that flag on
 * focus, in the show and hide methods and on the Back key. It forwards those changes, and cut,
 * copy and paste menu actions, to optional listeners.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drarovan.android.c.EmojiSpanner;
import com.drarovan.android.utilities.AppUtils;

public class CustomEmojiEditText extends AppCompatEditText {

    private EmojiKeyboardListener listener;
    private CutCopyPasteEditText.CutCopyPasteListener cutCopyPasteListener;
    private Context context;

    private int emojiSize;
    private int emojiMode;
    private int textSize;
    /**
     * A boxed Boolean that starts as false. It changes only in the show and hide methods, on a
     * focus gain while a listener is set, and on Back while a listener is set.
     */
    private Boolean keyboardShown = false;
    private int emojiSpacing = 0;
    /**
     * The default of -1 read from the attributes is passed on to EmojiSpanner unchanged.
     */
    private int maxEmojis = -1;
    private boolean useSystemDefault = false;

    public CustomEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        setupFocusListener();
        // Attribute values are read by position, so indexes 0 to 4 below must follow the order of
        // the library's Emoji styleable. The emoji size falls back to the text size.
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, br.com.instachat.emojilibrary.R.styleable.Emoji);
        emojiSize = (int) attributeArray.getDimension(1,
                getTextSize());
        emojiMode = attributeArray.getInt(0, 1);
        useSystemDefault = attributeArray.getBoolean(4, false);
        emojiSpacing = attributeArray.getInteger(3, 0);
        maxEmojis = attributeArray.getInteger(2, -1);
        attributeArray.recycle();
        // Kept as an int number of pixels, so any fraction of the text size is dropped.
        textSize = (int) getTextSize();
        // Setting the current text again sends it through the overridden setText, now with the
        // size, mode, spacing and limit just read.
        setText(getText());
    }

    private void setupFocusListener() {
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Only a focus gain with a listener set changes the flag; losing focus leaves both
                // the flag and the listener untouched.
                if (focused && listener != null) {
                    keyboardShown = true;
                    listener.onEmojiKeyboardShown();
                }
            }
        });
    }

    /**
     * Adds spans to the live editable using the size, mode, text size and useSystemDefault, but
     * without the spacing and limit that setText uses.
     */
    private void refreshEmojis() {
        EmojiSpanner.addEmojiSpans(getContext(), getText(), emojiSize, emojiMode, textSize, useSystemDefault);
    }

    /**
     * The flag is set before the keyboard is shown, so the listener called below already sees the
     * keyboard as shown.
     */
    public void showEmojiKeyboard() {
        keyboardShown = true;
        br.com.instachat.emojilibrary.util.KeyboardUtil.showKeyboard(context, this);
        if (listener != null) {
            listener.onEmojiKeyboardShown();
        }
    }

    public void setEmojiListener(EmojiKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Focus is cleared before the keyboard is hidden, and the listener is told last.
     */
    public void hideEmojiKeyboard() {
        keyboardShown = false;
        clearFocus();
        br.com.instachat.emojilibrary.util.KeyboardUtil.hideKeyboard(context, this);
        if (listener != null) {
            listener.onEmojiKeyboardHidden();
        }
    }

    public Boolean isEmojiKeyboardShown() {
        return keyboardShown;
    }
    public void notifyCut() {
        if (cutCopyPasteListener != null) {
            cutCopyPasteListener.onCut();
        }
    }

    public void notifyCopy() {
        if (cutCopyPasteListener != null) {
            cutCopyPasteListener.onCopy();
        }
    }

    public void notifyPaste() {
        if (cutCopyPasteListener != null) {
            cutCopyPasteListener.onPaste();
        }
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("key", "code: "+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("key", "close");
            // User has pressed Back key. So hide the keyboard
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            // Without a listener the keyboard is still hidden, but focus and the shown flag stay
            // as they were.
            if (listener != null) {
                // just to be sure that the flow is correct
                clearFocus();
                keyboardShown = false;
                listener.onEmojiKeyboardHidden();
            }
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("key", "close1");
        }
        // Back is consumed before the input method; other keys go on to normal handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
    }

    /**
     * Runs after each change to the text and re-spans the whole editable.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        refreshEmojis();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass acts first, so the cut, copy or paste has already happened when the
        // listener is notified. The superclass's result is returned unchanged.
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

    /**
     * Applies to the current text at once by re-spanning it.
     */
    public void setEmojiSize(int pixels) {
        emojiSize = pixels;
        refreshEmojis();
    }

    public void setOnCutCopyPasteListener(CutCopyPasteEditText.CutCopyPasteListener cutCopyPasteListener) {
        this.cutCopyPasteListener = cutCopyPasteListener;
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text goes to the superclass untouched. Any other text has its shortcodes
        // replaced and is wrapped in a SpannableStringBuilder so spans can be attached before
        // display.
        if(!TextUtils.isEmpty(text)){
            text = AppUtils.replaceEmojiShortcodes(text.toString());
            SpannableStringBuilder span = new SpannableStringBuilder(text);

            EmojiSpanner.addEmojiSpans(getContext(), span, emojiSize, emojiMode, textSize, emojiSpacing, maxEmojis, false);

            text = span;
        }


        super.setText(text, type);
    }

    /**
     * Only stored; refreshEmojis reads it on the next edit.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

    public interface EmojiKeyboardListener {
        void onEmojiKeyboardShown();
        void onEmojiKeyboardHidden();
    }
}
