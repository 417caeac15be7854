package com.drarovan.android.c;

import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.a_2;

/**
 * Same layout as SmileyEmojis: each entry in emojis has a matching put, e.g. 129296 = 0x1F910 to
 * emoji_1f910.
 */
public class GestureWeatherEmojis {
    public static final a_2[] emojis = {
            a_2.a(128565),
            a_2.a(128563),
            a_2.a(128561),
            a_2.a(128552),
            a_2.a(128560),
            a_2.a(128546),
            a_2.a(129296),
            a_2.a(128567),
            a_2.a(129298),
            a_2.a(129301),
            a_2.a(128520),
            a_2.a(128127),
            a_2.a(128080),
            a_2.a(128588),
            a_2.a(128079),
            a_2.a(128591),
            a_2.a(128077),
            a_2.a(128078),
            a_2.a(128074),
            a_2.a('\u270a'),
            a_2.a('\u270c'),
            a_2.a(129304),
            a_2.a(128076),
            a_2.a(128072),
            a_2.a(128073),
            a_2.a(128070),
            a_2.a(128071),
            a_2.a('\u261d'),
            a_2.a('\u270b'),
            a_2.a(128400),
            a_2.a('\u2600'),
            a_2.a(127780),
            a_2.a('\u26c5'),
            a_2.a(127781),
            a_2.a('\u2601')
    };
    /**
     * Runs after putSmileys in EmojiSpanner's static block, so a code point already present is
     * overwritten here.
     */
    public static void putGestureWeather(SparseIntArray gestureweather) {
        gestureweather.put(128565, R.drawable.emoji_1f635);
        gestureweather.put(128563, R.drawable.emoji_1f633);
        gestureweather.put(128561, R.drawable.emoji_1f631);
        gestureweather.put(128552, R.drawable.emoji_1f628);
        gestureweather.put(128560, R.drawable.emoji_1f630);
        gestureweather.put(128546, R.drawable.emoji_1f622);
        gestureweather.put(129296, R.drawable.emoji_1f910);
        gestureweather.put(128567, R.drawable.emoji_1f637);
        gestureweather.put(129298, R.drawable.emoji_1f912);
        gestureweather.put(129301, R.drawable.emoji_1f915);
        gestureweather.put(128520, R.drawable.emoji_1f608);
        gestureweather.put(128127, R.drawable.emoji_1f47f);
        gestureweather.put(128080, R.drawable.emoji_1f450);
        gestureweather.put(128588, R.drawable.emoji_1f64c);
        gestureweather.put(128079, R.drawable.emoji_1f44f);
        gestureweather.put(128591, R.drawable.emoji_1f64f);
        gestureweather.put(128077, R.drawable.emoji_1f44d);
        gestureweather.put(128078, R.drawable.emoji_1f44e);
        gestureweather.put(128074, R.drawable.emoji_1f44a);
        gestureweather.put(9994, R.drawable.emoji_270a);
        gestureweather.put(9996, R.drawable.emoji_270c);
        gestureweather.put(129304, R.drawable.emoji_1f918);
        gestureweather.put(128076, R.drawable.emoji_1f44c);
        gestureweather.put(128072, R.drawable.emoji_1f448);
        gestureweather.put(128073, R.drawable.emoji_1f449);
        gestureweather.put(128070, R.drawable.emoji_1f446);
        gestureweather.put(128071, R.drawable.emoji_1f447);
        gestureweather.put(9757, R.drawable.emoji_261d);
        gestureweather.put(9995, R.drawable.emoji_270b);
        gestureweather.put(128400, R.drawable.emoji_1f590);
        gestureweather.put(9728, R.drawable.emoji_2600);
        // 127780 = 0x1F324 maps to a drawable with the emoticon_ prefix rather than emoji_.
        gestureweather.put(127780, R.drawable.emoticon_1f324);
        gestureweather.put(9925, R.drawable.emoji_26c5);
        gestureweather.put(127781, R.drawable.emoji_1f325);
        gestureweather.put(9729, R.drawable.emoji_2601);
    }
}
