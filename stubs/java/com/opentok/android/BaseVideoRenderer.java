// Stand-in for OpenTok's BaseVideoRenderer (its SDK needs an absent native engine): only the members this app calls.
package com.opentok.android;

public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
