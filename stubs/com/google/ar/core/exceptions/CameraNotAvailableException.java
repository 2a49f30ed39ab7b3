/*
 * Stand-in for the AR device's tracking (ARCore), which is not rebuilt here: the camera could not be
 * opened.
 */
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
}
