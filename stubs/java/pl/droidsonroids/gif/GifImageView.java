// Stand-in for android-gif-drawable's GifImageView (its decoder is native code): only the members this app calls.
// An image resource set in code becomes a GifDrawable (first frame); other drawables show as in an ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (Resources.NotFoundException e) {
            super.setImageResource(resId);
        }
    }
}
