/*
 * Holds the emoji set to offer and links each one to its drawable resource. `emojiCodes` lists 19
 * emoji. `fillEmojiDrawables` adds the same 19 code points, in the same order, to a
 * caller-supplied `SparseIntArray` so that a code point can be turned into a drawable id.
 */
package com.drarovan.android.c;

import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.Emoji;

public class EmojiResourceMap {

    /**
     * Order here is the display order. Each entry must have a matching key in
     * `fillEmojiDrawables`, or it has no image.
     */
    public static final Emoji[] emojiCodes = new Emoji[]{
        Emoji.fromCodePoint(128566),
        Emoji.fromCodePoint(128528),
        Emoji.fromCodePoint(128529),
        Emoji.fromCodePoint(128559),
        Emoji.fromCodePoint(128550),
        Emoji.fromCodePoint(128551),
        Emoji.fromCodePoint(128558),
        Emoji.fromCodePoint(129316),
        Emoji.fromCodePoint(127783),
        Emoji.fromChar('\u26c8'),
        Emoji.fromCodePoint(128173),
        Emoji.fromChar('\u2744'),
        Emoji.fromCodePoint(128168),
        Emoji.fromCodePoint(128167),
        Emoji.fromChar('\u2602'),
        Emoji.fromCodePoint(129306),
        Emoji.fromCodePoint(129307),
        Emoji.fromCodePoint(129308),
        Emoji.fromCodePoint(129310)
    };

    /**
     * Keys are decimal code points whose hex form matches the drawable name: 128566 is 0x1F636, so
     * it maps to `emoji_1f636`. Existing keys are overwritten, not duplicated.
     */
    public static void fillEmojiDrawables(SparseIntArray emojiResourceMap) {
        emojiResourceMap.put(128566, R.drawable.emoji_1f636);
        emojiResourceMap.put(128528, R.drawable.emoji_1f610);
        emojiResourceMap.put(128529, R.drawable.emoji_1f611);
        emojiResourceMap.put(128559, R.drawable.emoji_1f62f);
        emojiResourceMap.put(128550, R.drawable.emoji_1f626);
        emojiResourceMap.put(128551, R.drawable.emoji_1f627);
        emojiResourceMap.put(128558, R.drawable.emoji_1f62e);
        emojiResourceMap.put(129316, R.drawable.emoji_1f924);
        emojiResourceMap.put(127783, R.drawable.emoji_1f327);
        emojiResourceMap.put(9928, R.drawable.emoji_26c8);
        emojiResourceMap.put(128173, R.drawable.emoji_1f4ad);
        emojiResourceMap.put(10052, R.drawable.emoji_2744);
        emojiResourceMap.put(128168, R.drawable.emoji_1f4a8);
        emojiResourceMap.put(128167, R.drawable.emoji_1f4a7);
        emojiResourceMap.put(9730, R.drawable.emoji_2602);
        emojiResourceMap.put(129306, R.drawable.emoji_1f91a);
        emojiResourceMap.put(129307, R.drawable.emoji_1f91b);
        emojiResourceMap.put(129308, R.drawable.emoji_1f91c);
        emojiResourceMap.put(129310, R.drawable.emoji_1f91e);
    }
}
