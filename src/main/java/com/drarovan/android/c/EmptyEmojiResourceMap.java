package com.drarovan.android.c;

import android.util.SparseIntArray;

import br.com.instachat.emojilibrary.model.a_2;

public class EmptyEmojiResourceMap {

    /**
     * No emoji are offered in this set.
     */
    public static final a_2[] emojiCodes = new a_2[]{};

    /**
     * Leaves the given map exactly as it was.
     */
    public static void fillEmojiDrawables(SparseIntArray emojiResourceMap) {
    }
}
