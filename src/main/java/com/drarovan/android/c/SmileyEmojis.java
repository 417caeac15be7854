/*
 * Defines the first emoji set that EmojiSpanner loads: an Emoji array, and putSmileys, which
 * writes code point to drawable id pairs into the SparseIntArray it receives. It runs before the
 * gesture, object and resource-map fills, so any of those can replace its entries for the same
 * code point. The array and the puts follow the same sequence of code points.
 */
package com.drarovan.android.c;

import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.Emoji;

public class SmileyEmojis {
    /**
     * fromChar covers U+263A and U+2639, and every other entry is a supplementary code point given
     * in decimal.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(128512),
            Emoji.fromCodePoint(128515),
            Emoji.fromCodePoint(128516),
            Emoji.fromCodePoint(128513),
            Emoji.fromCodePoint(128518),
            Emoji.fromCodePoint(128517),
            Emoji.fromCodePoint(128514),
            Emoji.fromChar('\u263a'),
            Emoji.fromCodePoint(128522),
            Emoji.fromCodePoint(128519),
            Emoji.fromCodePoint(128578),
            Emoji.fromCodePoint(128579),
            Emoji.fromCodePoint(128521),
            Emoji.fromCodePoint(128521),
            Emoji.fromCodePoint(128524),
            Emoji.fromCodePoint(128525),
            Emoji.fromCodePoint(128536),
            Emoji.fromCodePoint(128535),
            Emoji.fromCodePoint(128537),
            Emoji.fromCodePoint(128538),
            Emoji.fromCodePoint(128523),
            Emoji.fromCodePoint(128540),
            Emoji.fromCodePoint(128541),
            Emoji.fromCodePoint(128539),
            Emoji.fromCodePoint(128543),
            Emoji.fromCodePoint(128533),
            Emoji.fromCodePoint(128577),
            Emoji.fromChar('\u2639'),
            Emoji.fromCodePoint(128547),
            Emoji.fromCodePoint(128534),
            Emoji.fromCodePoint(128555),
            Emoji.fromCodePoint(128553),
            Emoji.fromCodePoint(128548),
            Emoji.fromCodePoint(128544),
            Emoji.fromCodePoint(128545)
    };

    /**
     * Names follow the hex code point: 128512 is 0x1F600 and maps to emoji_1f600. A put on an
     * existing key replaces its value.
     */
    public static void putSmileys(SparseIntArray sparseIntArray) {
        sparseIntArray.put(128512, R.drawable.emoji_1f600);
        sparseIntArray.put(128515, R.drawable.emoji_1f603);
        sparseIntArray.put(128516, R.drawable.emoji_1f604);
        sparseIntArray.put(128513, R.drawable.emoji_1f601);
        sparseIntArray.put(128518, R.drawable.emoji_1f606);
        sparseIntArray.put(128517, R.drawable.emoji_1f605);
        sparseIntArray.put(128514, R.drawable.emoji_1f602);
        // 9786 is U+263A, the same character as the fromChar entry in the array.
        sparseIntArray.put(9786, R.drawable.emoji_263a);
        sparseIntArray.put(128522, R.drawable.emoji_1f60a);
        sparseIntArray.put(128519, R.drawable.emoji_1f607);
        sparseIntArray.put(128578, R.drawable.emoji_1f642);
        sparseIntArray.put(128579, R.drawable.emoji_1f643);
        sparseIntArray.put(128521, R.drawable.emoji_1f609);
        sparseIntArray.put(128521, R.drawable.emoji_1f609);
        sparseIntArray.put(128524, R.drawable.emoji_1f60c);
        sparseIntArray.put(128525, R.drawable.emoji_1f60d);
        sparseIntArray.put(128536, R.drawable.emoji_1f618);
        sparseIntArray.put(128535, R.drawable.emoji_1f617);
        sparseIntArray.put(128537, R.drawable.emoji_1f619);
        sparseIntArray.put(128538, R.drawable.emoji_1f61a);
        sparseIntArray.put(128523, R.drawable.emoji_1f60b);
        sparseIntArray.put(128540, R.drawable.emoji_1f61c);
        sparseIntArray.put(128541, R.drawable.emoji_1f61d);
        sparseIntArray.put(128539, R.drawable.emoji_1f61b);
        sparseIntArray.put(128543, R.drawable.emoji_1f61f);
        sparseIntArray.put(128533, R.drawable.emoji_1f615);
        sparseIntArray.put(128577, R.drawable.emoji_1f641);
        // 9785 is U+2639, matching the second fromChar entry.
        sparseIntArray.put(9785, R.drawable.emoji_2639);
        sparseIntArray.put(128547, R.drawable.emoji_1f623);
        sparseIntArray.put(128534, R.drawable.emoji_1f616);
        sparseIntArray.put(128555, R.drawable.emoji_1f62b);
        sparseIntArray.put(128553, R.drawable.emoji_1f629);
        sparseIntArray.put(128548, R.drawable.emoji_1f624);
        sparseIntArray.put(128544, R.drawable.emoji_1f620);
        sparseIntArray.put(128545, R.drawable.emoji_1f621);
    }
}
