/*
 * Sets a medium-weight sans-serif typeface on text views, either one view at a time or across a
 * whole view tree. apply styles the existing tree, then installs a hierarchy listener so that
 * children added later, such as list rows, are styled as they arrive. The singleton holds no
 * state.
 */
package com.drarovan.android.utilities;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives text views the app's Roboto Medium face (the system's "sans-serif-medium").
 */
public class FontApplier {

    private static FontApplier instance;

    private FontApplier() { }

    public static FontApplier getInstance() {
        if (instance == null) {
            instance = new FontApplier();
        }
        return instance;
    }

    private static Typeface typeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public void applyFont(TextView textView) {
        // Passes along the view's current style, such as bold or italic, so it is kept; a view
        // without a typeface falls back to NORMAL.
        textView.setTypeface(typeface(), textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle());
    }

    /** Applies the face to every text view in the group, and to rows the group adds later (list rows). */
    public static void apply(ViewGroup group) {
        applyTree(group);
        // Replaces any hierarchy listener already on the group, since a ViewGroup holds only one.
        // Only direct children of this group fire it.
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                applyTree(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private static void applyTree(View view) {
        // A TextView is styled and not descended into, any other ViewGroup is walked child by
        // child, and all other views are skipped.
        if (view instanceof TextView) {
            getInstance().applyFont((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTree(group.getChildAt(i));
            }
        }
    }
}
