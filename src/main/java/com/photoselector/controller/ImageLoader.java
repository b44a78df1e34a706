/*
 * Marker type for image loaders that declares no methods and makes implementations Serializable.
 */
package com.photoselector.controller;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
