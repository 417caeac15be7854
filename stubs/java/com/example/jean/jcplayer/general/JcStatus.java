// Stand-in for JcPlayer's JcStatus (not served): only the members this app calls.
package com.example.jean.jcplayer.general;

import com.example.jean.jcplayer.model.JcAudio;

public class JcStatus {
    private final JcAudio jcAudio;

    public JcStatus(JcAudio jcAudio) {
        this.jcAudio = jcAudio;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }
}
