/*
 * Pairs a page index with a title.
 */
package com.drarovan.android.model;

public class PagerMessage {

    public int pageIndex;
    public String title;

    public PagerMessage(int pageIndex, String title) {
        this.pageIndex = pageIndex;
        this.title = title;
    }

}
