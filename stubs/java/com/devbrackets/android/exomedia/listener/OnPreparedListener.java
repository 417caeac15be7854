// Stand-in for ExoMedia's OnPreparedListener (not served): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
