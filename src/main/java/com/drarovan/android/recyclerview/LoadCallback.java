/*
 * Callback with start, error-message and finish hooks for a load.
 */
package com.drarovan.android.recyclerview;

public interface LoadCallback {

	public void onStart();

	public void onError(String s);

	public void onFinish();
}
