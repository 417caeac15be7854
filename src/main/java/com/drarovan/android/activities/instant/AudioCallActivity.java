package com.drarovan.android.activities.instant;

/**
 * The audio call screen. VideoCallActivity already runs both kinds of call from the "call_type"
 * extra (out_going_audio_call, incoming_audio_call) and the call detail's type, publishing no
 * video for AUDIO; this is the screen the app starts for audio.
 */
public class AudioCallActivity extends VideoCallActivity {
}
