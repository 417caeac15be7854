// Stand-in for the instachat emoji library's emoji span (library not served): only the members this app calls.
// Draws the emoji's drawable at the given size with the given alignment (0 bottom, 1 baseline),
// centred on a line of the given text size.
package br.com.instachat.emojilibrary.model.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private final int textSize;
    private Drawable drawable;

    public EmojiSpan(Context context, int resourceId, int size, int alignment, int textSize) {
        super(alignment);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
        this.textSize = textSize;
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resourceId, context.getTheme());
            int width = drawable.getIntrinsicHeight() > 0
                    ? size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : size;
            int top = (textSize - size) / 2;
            drawable.setBounds(0, top, width, top + size);
        }
        return drawable;
    }
}
