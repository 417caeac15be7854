/*
 * Offers the same static members as the populated emoji map, with an empty list and a filler that
 * adds nothing.
 */
package com.drarovan.android.c;

import android.util.SparseIntArray;

import br.com.instachat.emojilibrary.model.Emoji;

public class EmptyEmojiResourceMap {

    public static final Emoji[] emojiCodes = new Emoji[]{};

    public static void fillEmojiDrawables(SparseIntArray emojiResourceMap) {
    }
}
