package com.ralroren.mcmlib;

/**
 * The app's utilities under the name its callers use: those of sa, with ps's two forms named
 * printLine and printFormatted.
 */
public class AppUtil extends sa {

	public static void printLine(String s) {
		ps(s);
	}

	public static void printFormatted(String format, Object... args) {
		ps(format, args);
	}
}
