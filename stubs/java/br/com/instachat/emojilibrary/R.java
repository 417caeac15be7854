// Stand-in for the instachat emoji library's R (library not served): only the members this app calls.
// The attributes are declared in the app's res/values/attrs_emoji.xml.
package br.com.instachat.emojilibrary;

public final class R {
    public static final class styleable {
        public static final int[] Emoji = com.drarovan.android.R.styleable.Emoji;
    }
}
