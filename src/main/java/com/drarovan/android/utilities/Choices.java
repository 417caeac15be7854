package com.drarovan.android.utilities;

/**
 * Selection modes for lists whose rows can be opened or chosen.
 */
public class Choices {

    /**
     * Single allows one chosen row at a time; Multiple allows several.
     */
    public enum ChoiceMode {
        Single, Multiple
    }
}
