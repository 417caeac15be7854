/*
 * Supplies another emoji set in two parallel forms: an Emoji array, and a put method that
 * registers code point to drawable id pairs. EmojiSpanner's static block calls putObjectSymbols
 * third, after the smiley and gesture sets, so its values win over theirs for any shared code
 * point. Both forms list the same code points in the same order.
 */
package com.drarovan.android.c;

import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.Emoji;

public class ObjectSymbolEmojis {
    /**
     * Uses fromCodePoint for supplementary code points, and fromChar only for the two BMP ones,
     * U+270D and U+2B50.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(129305),
            Emoji.fromCodePoint(127752),
            Emoji.fromCodePoint(128374),
            Emoji.fromCodePoint(128549),
            Emoji.fromCodePoint(128557),
            Emoji.fromCodePoint(128531),
            Emoji.fromCodePoint(128554),
            Emoji.fromCodePoint(128564),
            Emoji.fromCodePoint(128580),
            Emoji.fromCodePoint(129300),
            Emoji.fromCodePoint(128556),
            Emoji.fromCodePoint(128562),
            Emoji.fromCodePoint(129314),
            Emoji.fromCodePoint(129317),
            Emoji.fromCodePoint(129319),
            Emoji.fromCodePoint(129297),
            Emoji.fromCodePoint(129303),
            Emoji.fromCodePoint(129299),
            Emoji.fromCodePoint(128526),
            Emoji.fromCodePoint(128527),
            Emoji.fromCodePoint(128530),
            Emoji.fromCodePoint(128542),
            Emoji.fromCodePoint(128532),
            Emoji.fromCodePoint(129315),
            Emoji.fromCodePoint(129312),
            Emoji.fromCodePoint(129313),
            Emoji.fromCodePoint(128406),
            Emoji.fromCodePoint(128075),
            Emoji.fromCodePoint(128170),
            Emoji.fromCodePoint(128405),
            Emoji.fromChar('\u270d'),
            Emoji.fromCodePoint(128169),
            Emoji.fromCodePoint(128293),
            Emoji.fromChar('\u2b50'),
            Emoji.fromCodePoint(129309)
    };
    /**
     * The hex form of the code point names the drawable: 129305 is 0x1F919, giving emoji_1f919. An
     * existing entry for the same key is replaced.
     */
    public static void putObjectSymbols(SparseIntArray objectsymbols) {

        objectsymbols.put(129305, R.drawable.emoji_1f919);
        objectsymbols.put(127752, R.drawable.emoji_1f308);
        objectsymbols.put(128374, R.drawable.emoji_1f576);
        objectsymbols.put(128549, R.drawable.emoji_1f625);
        objectsymbols.put(128557, R.drawable.emoji_1f62d);
        objectsymbols.put(128531, R.drawable.emoji_1f613);
        objectsymbols.put(128554, R.drawable.emoji_1f62a);
        objectsymbols.put(128564, R.drawable.emoji_1f634);
        objectsymbols.put(128580, R.drawable.emoji_1f644);
        objectsymbols.put(129300, R.drawable.emoji_1f914);
        objectsymbols.put(128556, R.drawable.emoji_1f62c);
        objectsymbols.put(128562, R.drawable.emoji_1f632);
        objectsymbols.put(129314, R.drawable.emoji_1f922);
        objectsymbols.put(129317, R.drawable.emoji_1f925);
        objectsymbols.put(129319, R.drawable.emoji_1f927);
        objectsymbols.put(129297, R.drawable.emoji_1f911);
        objectsymbols.put(129303, R.drawable.emoji_1f917);
        objectsymbols.put(129299, R.drawable.emoji_1f913);
        objectsymbols.put(128526, R.drawable.emoji_1f60e);
        objectsymbols.put(128527, R.drawable.emoji_1f60f);
        objectsymbols.put(128530, R.drawable.emoji_1f612);
        objectsymbols.put(128542, R.drawable.emoji_1f61e);
        objectsymbols.put(128532, R.drawable.emoji_1f614);
        objectsymbols.put(129315, R.drawable.emoji_1f923);
        objectsymbols.put(129312, R.drawable.emoji_1f920);
        objectsymbols.put(129313, R.drawable.emoji_1f921);
        objectsymbols.put(128406, R.drawable.emoji_1f596);
        objectsymbols.put(128075, R.drawable.emoji_1f44b);
        objectsymbols.put(128170, R.drawable.emoji_1f4aa);
        objectsymbols.put(128405, R.drawable.emoji_1f595);
        // These are the decimal forms of the array's BMP chars: 9997 is U+270D, and 11088, below,
        // is U+2B50.
        objectsymbols.put(9997, R.drawable.emoji_270d);
        objectsymbols.put(128169, R.drawable.emoji_1f4a9);
        objectsymbols.put(128293, R.drawable.emoji_1f525);
        objectsymbols.put(11088, R.drawable.emoji_2b50);
        objectsymbols.put(129309, R.drawable.emoji_1f91d);
    }
}
