/*
 * Receives the outcome of an asynchronous API call; both methods take the same type.
 */
package com.drarovan.android.network;

public interface ApiCallback<T> {
  void onSuccess(T t);
  void onFailure(T t);
}
