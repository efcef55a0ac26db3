/*
 * Declares eight constants, START through NEW_INTENT, with no fields or methods.
 */
package com.eclipsesource.tabris.android;

public enum ActivityState {
    START, RESUME, PAUSE, STOP, DESTROY, CONFIGURATION, LOW_MEMORY, NEW_INTENT
}
