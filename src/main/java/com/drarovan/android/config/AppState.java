/*
 * Keeps mutable static fields that any class reads and writes directly, with no accessors. Flags
 * start false, strings start empty, and instantList starts empty, so everything returns to these
 * values only when the process starts again.
 */
package com.drarovan.android.config;

import java.util.ArrayList;

/**
 * Process-wide state shared between screens, services and the socket: call flags, pending actions
 * from push notifications and deep links.
 */
public class AppState {

    public static boolean isInCall = false;
    public static boolean isCallActive = false;
    public static boolean isAudioCall = false;
    public static boolean isVideoCall = false;
    public static boolean isCallEnded = false;
    public static boolean isPoorConnection = false;
    public static boolean isCallSurvey = false;
    public static boolean callLaunched = false;

    public static boolean deepLinkPending = false;
    public static boolean pushHandled = false;
    public static boolean pushMetaHandled = false;
    public static String pushId = "";

    public static String pendingCallId = "";
    public static String pendingNoteId = "";
    public static String pendingPost = "";

    public static String defaultImagePath = "";

    /**
     * Typed as Object, so each reader must cast whatever it takes out.
     */
    public static ArrayList<Object> instantList = new ArrayList<>();
}
