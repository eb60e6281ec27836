/*
 * Holds two private static settings: a flag set to true and a delayMillis value of 800.
 */
package com.es.view;

public final class ViewConstants {

	private static boolean enabled = true;
	private static int delayMillis = 800;
}
