/*
 * Declares only a log tag constant and has no behaviour.
 */
package com.bradetra.watchface_stealth360;

public class StepsHelper {
	private static final String TAG = "STM";

}
