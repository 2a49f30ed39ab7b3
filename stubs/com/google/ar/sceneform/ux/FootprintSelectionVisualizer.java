/*
 * Stand-in for the AR engine's selection visual (Sceneform UX), which is not rebuilt here: it draws
 * nothing.
 */
package com.google.ar.sceneform.ux;

public class FootprintSelectionVisualizer {
}
