/*
 * Stand-in for FastDraw itself, which can't be had here. The updater loads this class from
 * FastDraw.jar in the install folder; it only reports that it started, with the jar's version and
 * the arguments it was given, and leaves the JVM running.
 */
package com.wellarel.fastdraw;

import java.util.Arrays;

public class FastDrawGUI {

	public static void main(String[] args) {
		System.out.println("FastDraw " + FastDrawGUI.class.getPackage().getImplementationVersion()
				+ " started with arguments " + Arrays.toString(args));
	}
}
