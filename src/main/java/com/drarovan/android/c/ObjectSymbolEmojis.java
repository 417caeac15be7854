package com.drarovan.android.c;

import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.a_2;

/**
 * Same layout as SmileyEmojis: each code point in emojis has a put below, e.g. 129305 = 0x1F919 to
 * emoji_1f919.
 */
public class ObjectSymbolEmojis {
    public static final a_2[] emojis = {
            a_2.a(129305),
            a_2.a(127752),
            a_2.a(128374),
            a_2.a(128549),
            a_2.a(128557),
            a_2.a(128531),
            a_2.a(128554),
            a_2.a(128564),
            a_2.a(128580),
            a_2.a(129300),
            a_2.a(128556),
            a_2.a(128562),
            a_2.a(129314),
            a_2.a(129317),
            a_2.a(129319),
            a_2.a(129297),
            a_2.a(129303),
            a_2.a(129299),
            a_2.a(128526),
            a_2.a(128527),
            a_2.a(128530),
            a_2.a(128542),
            a_2.a(128532),
            a_2.a(129315),
            a_2.a(129312),
            a_2.a(129313),
            a_2.a(128406),
            a_2.a(128075),
            a_2.a(128170),
            a_2.a(128405),
            a_2.a('\u270d'),
            a_2.a(128169),
            a_2.a(128293),
            a_2.a('\u2b50'),
            a_2.a(129309)
    };
    /**
     * Third filler in EmojiSpanner's static block: it overwrites any earlier entry for the same
     * code point and can be overwritten by the fillers called after it.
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
        objectsymbols.put(9997, R.drawable.emoji_270d);
        objectsymbols.put(128169, R.drawable.emoji_1f4a9);
        objectsymbols.put(128293, R.drawable.emoji_1f525);
        objectsymbols.put(11088, R.drawable.emoji_2b50);
        objectsymbols.put(129309, R.drawable.emoji_1f91d);
    }
}
