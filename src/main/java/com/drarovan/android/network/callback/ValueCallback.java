/*
 * Generic listener receiving either a typed result or an error message string.
 */
package com.drarovan.android.network.callback;

public interface ValueCallback<T> {
	void onResult(T result);
	void onError(String error);
}
