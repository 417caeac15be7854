/*
 * Scans a range of a Spannable and attaches an EmojiSpan over each character sequence that maps to
 * a drawable resource id. Lookups go in this order: a private-use char in charDrawables, then the
 * single code point in codePointDrawables, then a keycap sequence on '#', '*' or a digit through
 * getAsciiEmojiRes, then a two-code-point drawable found by resource name and memoized in
 * identifierCache. The static tables are filled once when the class loads, by the smiley, gesture
 * and object helpers plus EmojiResourceMap and EmptyEmojiResourceMap. All state is static, so
 * every call shares the same tables and name cache.
 */
package com.drarovan.android.c;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.SparseIntArray;

import com.drarovan.android.R;
import br.com.instachat.emojilibrary.model.layout.EmojiSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns emoji characters in a Spannable into EmojiSpan spans, looking drawables up by private-use char,
 * by single code point, or by a pair of code points.
 */
public class EmojiSpanner {


    /**
     * Code point to drawable id, filled by the static block. A missing key reads as 0, which
     * addEmojiSpans treats as no match. The capacity is only the initial size, and the array grows
     * past it.
     */
    private static final SparseIntArray codePointDrawables = new SparseIntArray(1029);
    /**
     * Single UTF-16 char to drawable id, consulted only for chars that pass isEmojiLeadChar.
     */
    private static final SparseIntArray charDrawables = new SparseIntArray(471);
    /**
     * Resource name such as emoji_1f44d_1f3fb to drawable id. Only found ids are stored, so a name
     * that resolves to 0 goes through getIdentifier again on every occurrence.
     */
    private static Map<String, Integer> identifierCache = new HashMap<>();

    static {
        // A put replaces any earlier value for the same code point, so when a code point is in
        // more than one table, the last fill in this order wins.
        SmileyEmojis.putSmileys(codePointDrawables);
        GestureWeatherEmojis.putGestureWeather(codePointDrawables);
        ObjectSymbolEmojis.putObjectSymbols(codePointDrawables);

        EmojiResourceMap.fillEmojiDrawables(codePointDrawables);
        EmptyEmojiResourceMap.fillEmojiDrawables(codePointDrawables);
    }

    /**
     * Maps the ASCII code of '#' (35), '*' (42) or '0'..'9' (48..57) to its keycap drawable, and
     * returns 0 for anything else. It receives the base code point of a keycap sequence, so 49
     * before U+20E3 yields emoji_0031.
     */
    private static int getAsciiEmojiRes(int asciiByte) {
        int res = 0;
        switch (asciiByte) {
            case 35:
                res = R.drawable.emoji_0023;
                break;
            case 42:
                res = R.drawable.emoji_002a_20e3;
                break;
            case 48:
                res = R.drawable.emoji_0030;
                break;
            case 49:
                res =  R.drawable.emoji_0031;
                break;
            case 50:
                res =  R.drawable.emoji_0032;
                break;
            case 51:
                res =  R.drawable.emoji_0033;
                break;
            case 52:
                res =  R.drawable.emoji_0034;
                break;
            case 53:
                res =  R.drawable.emoji_0035;
                break;
            case 54:
                res =  R.drawable.emoji_0036;
                break;
            case 55:
                res =  R.drawable.emoji_0037;
                break;
            case 56:
                res =  R.drawable.emoji_0038;
                break;
            case 57:
                res =  R.drawable.emoji_0039;
                break;
        }
        return res;
    }

    /**
     * Returns 0 when the code point has no entry.
     */
    private static int getDrawableForCodePoint(Context context, int codePoint) {
        int res = codePointDrawables.get(codePoint);
        return res;
    }


    /**
     * Spans the range [start, end). End is start + length, or the text end when length is negative
     * or reaches past it: with 10 chars, start 2 and length 5, end is 7, and with length -1 it is
     * 10. Returns without touching the text when addable is true. Each iteration advances by
     * charCount, which is at least 1 on every path, so the loop always ends.
     */
    public static void addEmojiSpans(Context context, Spannable text, int size, int dx, int dy, int start, int length, boolean addable) {
        if (addable) {
            return;
        }

        int textLength = text.length();

        int end = textLength;

        if (length >= 0 && length < textLength - start) {
            end = start + length;
        }

        // Existing EmojiSpan spans are cleared across the whole text, not only inside the range, so
        // repeated calls do not stack spans.
        EmojiSpan[] oldSpans = text.getSpans(0, textLength, EmojiSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }

        int currentIndex = start;
        while (currentIndex < end) {
            char currentChar = text.charAt(currentIndex);
            int drawable = 0;
            int charCount = 0;
            // A private-use hit consumes one char and skips all the code-point and sequence checks
            // below.
            if (isEmojiLeadChar(currentChar)) {
                drawable = getCharDrawable(currentChar);
                if (drawable != 0) {
                    charCount = 1;
                }
            }
            if (drawable == 0) {
                // A surrogate pair is read as one code point, so charCount is 2 above U+FFFF and 1
                // otherwise.
                int codePoint = Character.codePointAt(text, currentIndex);
                charCount = Character.charCount(codePoint);
                // Code points up to 255 are never looked up alone, so a plain digit, '#' or '*'
                // gets a drawable only as part of a keycap sequence.
                if (codePoint > 255) {
                    drawable = getDrawableForCodePoint(context, codePoint);
                }

                int segmentStartIndex = currentIndex + charCount;
                // Sequence checks only look at a following code point that starts before end.
                if (segmentStartIndex < end) {
                    int nextCodePoint = Character.codePointAt(text, segmentStartIndex);
                    // U+FE0F variation selector, optionally followed by the U+20E3 keycap
                    if (nextCodePoint == 65039) {
                        int selectorLength = Character.charCount(nextCodePoint);
                        int keycapIndex = segmentStartIndex + selectorLength;
                        // A selector with no keycap after it is not added to charCount. The span
                        // then covers only the base, and the selector is read as its own code
                        // point on the next iteration.
                        if (keycapIndex < end) {
                            int keycapCodePoint = Character.codePointAt(text, keycapIndex);
                            if (keycapCodePoint == 8419) {
                                int keycapLength = Character.charCount(keycapCodePoint);
                                // Example: "1", U+FE0F, U+20E3 gives codePoint 49, res emoji_0031
                                // and charCount 1 + 1 + 1 = 3. When the base has no keycap
                                // drawable, both lengths drop to 0, so only the base is consumed.
                                int res = getAsciiEmojiRes(codePoint);
                                if (res == 0) {
                                    keycapLength = 0;
                                    selectorLength = 0;
                                } else {
                                    drawable = res;
                                }
                                charCount += selectorLength + keycapLength;
                            }
                        }
                    } else {
                        int secondPart;
                        int res;
                        // A keycap directly after the base, with no selector: "#" then U+20E3
                        // spans 2 chars with emoji_0023.
                        if (nextCodePoint == 8419) {
                            secondPart = Character.charCount(nextCodePoint);
                            res = getAsciiEmojiRes(codePoint);
                            if (res != 0) {
                                drawable = res;
                            } else {
                                secondPart = 0;
                            }
                        } else {
                            // Two-code-point emoji, resolved through a drawable named after both code points
                            secondPart = Character.charCount(nextCodePoint);
                            // Integer.toHexString gives lowercase hex without padding, so 128077
                            // then 127995 gives emoji_1f44d_1f3fb. This runs for any following
                            // code point, and a resolved pair replaces the single-code-point
                            // drawable found above.
                            String name = "emoji_" + Integer.toHexString(codePoint) + "_" + Integer.toHexString(nextCodePoint);
                            if (identifierCache.containsKey(name)) {
                                res = identifierCache.get(name);
                            } else {
                                // Looks the name up among the drawables of the app package;
                                // getIdentifier returns 0 when none exists.
                                res = context.getResources().getIdentifier(
                                        name, "drawable", context.getApplicationContext().getPackageName());

                                if (res != 0) {
                                    identifierCache.put(name, res);
                                }
                            }
                            if (res != 0) {
                                drawable = res;
                            } else {
                                // With no pair drawable, the following code point is left for the
                                // next iteration.
                                secondPart = 0;
                            }
                        }
                        charCount += secondPart;
                    }
                }
            }

            // A drawable of 0 means no match, and that stretch of text stays unspanned.
            if (drawable > 0) {
                EmojiSpan span = new EmojiSpan(context, drawable, size, dx, dy);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the
                // emoji span.
                text.setSpan(span, currentIndex, currentIndex + charCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            currentIndex += charCount;
        }
    }

    /**
     * Processes the whole text: start 0 and length -1 make end the text length.
     */
    public static void addEmojiSpans(Context context, Spannable text, int size, int dx, int dy, boolean addable) {
        addEmojiSpans(context, text, size, dx, dy, 0, -1, addable);
    }

    // Characters in the private-use range U+E000..U+EFFF
    private static boolean isEmojiLeadChar(char ch) {
        // Shifting out the low 12 bits leaves the top hex digit, and 14 is 0xE, so U+E001 passes
        // and U+F001 does not.
        return (ch >> 12 == 14);
    }

    /**
     * Returns 0 for chars without an entry.
     */
    private static int getCharDrawable(char ch) {
        return charDrawables.get(ch);
    }

}
