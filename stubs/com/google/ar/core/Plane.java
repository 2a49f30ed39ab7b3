/*
 * Stand-in for the AR device's tracking (ARCore), which is not rebuilt here: a detected plane.
 */
package com.google.ar.core;

public class Plane {
}
