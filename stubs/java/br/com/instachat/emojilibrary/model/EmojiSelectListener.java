// Stand-in for the instachat emoji library's EmojiSelectListener (library not served): only the members this app calls.
package br.com.instachat.emojilibrary.model;

public interface EmojiSelectListener {
    void onEmojiSelected(Emoji emoji);
}
