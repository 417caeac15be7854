// Stand-in for RoundKornerLayouts' CornerType (library not served): only the members this app calls.
package com.jcminarro.roundkornerlayout;

public enum CornerType {
    ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
}
