/*
 * Single-method callback that receives an int through onPage.
 */
package com.drarovan.android.recyclerview;

public interface PageListener {

	public void onPage(int i);
}
