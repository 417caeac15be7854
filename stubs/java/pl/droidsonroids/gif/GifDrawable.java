// Stand-in for android-gif-drawable's GifDrawable (its decoder is native code): only the members this app calls.
// Holds the GIF's first frame, decoded by BitmapFactory; the loop count is kept but no frames are played.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private int loopCount = 1;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new Resources.NotFoundException("Not a decodable image: " + id);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getLoopCount() {
        return loopCount;
    }
}
