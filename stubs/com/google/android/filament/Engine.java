/*
 * Stand-in for the Filament renderer, which is not rebuilt here.
 */
package com.google.android.filament;

public class Engine {
}
