// Stand-in for ExoMedia's OnCompletionListener (not served): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
