// Stand-in for the instachat emoji library's Emoji (library not served): only the members this app calls.
package br.com.instachat.emojilibrary.model;

import java.io.Serializable;

public class Emoji implements Serializable {
    private String emoji;

    private Emoji() {
    }

    public static Emoji fromCodePoint(int codePoint) {
        Emoji e = new Emoji();
        e.emoji = new String(Character.toChars(codePoint));
        return e;
    }

    public static Emoji fromChar(char ch) {
        Emoji e = new Emoji();
        e.emoji = Character.toString(ch);
        return e;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && emoji.equals(((Emoji) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
