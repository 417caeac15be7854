// Stand-in for daimajia's SwipeLayout library Attributes (library not served): only the members this app calls.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode { Single, Multiple }
}
