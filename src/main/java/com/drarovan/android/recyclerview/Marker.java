/*
 * Empty interface; implementing it adds only this type to a class.
 */
package com.drarovan.android.recyclerview;

public interface Marker {
}
