/*
 * Lists gesture, face and weather emojis in two parallel forms: Emoji objects, and code point to
 * drawable id pairs. EmojiSpanner's static block puts the pairs into its codePointDrawables table
 * after SmileyEmojis and before ObjectSymbolEmojis. Both forms name the same code points in the
 * same order, so keeping them aligned means changing both.
 */
package com.drarovan.android.c;

import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.Emoji;

public class GestureWeatherEmojis {
    /**
     * Emoji objects in list order. Characters in the Basic Multilingual Plane use fromChar, and
     * the supplementary ones use fromCodePoint.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(128565),
            Emoji.fromCodePoint(128563),
            Emoji.fromCodePoint(128561),
            Emoji.fromCodePoint(128552),
            Emoji.fromCodePoint(128560),
            Emoji.fromCodePoint(128546),
            Emoji.fromCodePoint(129296),
            Emoji.fromCodePoint(128567),
            Emoji.fromCodePoint(129298),
            Emoji.fromCodePoint(129301),
            Emoji.fromCodePoint(128520),
            Emoji.fromCodePoint(128127),
            Emoji.fromCodePoint(128080),
            Emoji.fromCodePoint(128588),
            Emoji.fromCodePoint(128079),
            Emoji.fromCodePoint(128591),
            Emoji.fromCodePoint(128077),
            Emoji.fromCodePoint(128078),
            Emoji.fromCodePoint(128074),
            Emoji.fromChar('\u270a'),
            Emoji.fromChar('\u270c'),
            Emoji.fromCodePoint(129304),
            Emoji.fromCodePoint(128076),
            Emoji.fromCodePoint(128072),
            Emoji.fromCodePoint(128073),
            Emoji.fromCodePoint(128070),
            Emoji.fromCodePoint(128071),
            Emoji.fromChar('\u261d'),
            Emoji.fromChar('\u270b'),
            Emoji.fromCodePoint(128400),
            Emoji.fromChar('\u2600'),
            Emoji.fromCodePoint(127780),
            Emoji.fromChar('\u26c5'),
            Emoji.fromCodePoint(127781),
            Emoji.fromChar('\u2601')
    };
    /**
     * Puts each code point with its drawable into the given array, replacing any entry already
     * there. Drawable names carry the code point in hex: 128565 is 0x1F635, so its drawable is
     * emoji_1f635.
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
        // BMP code points are written in decimal here: 9994 is U+270A, the fromChar entry in the
        // array.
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
        // The drawable name for this entry uses the emoticon_ prefix; 127780 is 0x1F324.
        gestureweather.put(127780, R.drawable.emoticon_1f324);
        gestureweather.put(9925, R.drawable.emoji_26c5);
        gestureweather.put(127781, R.drawable.emoji_1f325);
        gestureweather.put(9729, R.drawable.emoji_2601);
    }
}
