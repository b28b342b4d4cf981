/*
 * Formats a millisecond duration as zero-padded minutes and seconds, and cuts a title to a length,
 * appending "..." when it is cut.
 */
package com.rallerel.nature;

public class FormatHelper {
	
	public static String formatDuration(int duration) {
		duration /= 1000;
		// For example, 125000 ms becomes 125 s, giving "02:05". Minutes are not capped at 59, so
		// 6000000 ms gives "100:00".
		int second=duration%60;
		int minute=duration/60;
		return (minute < 10 ? "0" + minute : minute)
				+ ":" + (second < 10 ? "0" + second : second);
	}
	
	
	public static String formatTitle(String title, int len) {
		if (title.length() < len) len = title.length();
		String subString = title.substring(0, len);
		if (len < title.length()) subString += "...";
		return subString;
	}
}
