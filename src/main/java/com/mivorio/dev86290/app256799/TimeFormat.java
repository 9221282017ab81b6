/*
 * Static helpers that format numbers with Locale.US, so digits and decimal points come out the
 * same on every device; the outer format in formatSizeProgress uses the default locale.
 */
package com.mivorio.dev86290.app256799;

import java.util.Locale;

/**
 * Texts for play times, durations and download sizes.
 */
public final class TimeFormat {
	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/**
	 * "m:ss", or "h:mm:ss" from an hour on, for a time in milliseconds.
	 */
	public static String formatTime(long ms) {
		// Milliseconds are cut to whole seconds, so 59999 gives "0:59".
		return formatDuration(ms / 1000);
	}

	public static String formatDuration(long seconds) {
		// Example: 3725 s gives h 1, m 2, s 5, so "1:02:05"; 65 s gives "1:05".
		long h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
		return (h > 0) ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	/**
	 * The size in the largest unit that keeps it at 1 or more, e.g. "%.1f %s" gives "43.8 KB".
	 */
	public static String formatSize(long bytes, String format) {
		double size = bytes;
		int unit = 0;
		// Divides by 1024 until the value is under 1024 or the unit is GB: 44851 bytes gives 43.8
		// KB, and larger sizes stay in GB, so 2 TB gives "2048.0 GB".
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, format, size, UNITS[unit]);
	}

	/**
	 * Both sizes in the format, which takes the done and the total text.
	 */
	public static String formatSizeProgress(long done, long total, String format) {
		return String.format(format, formatSize(done, "%.1f %s"), formatSize(total, "%.1f %s"));
	}

	/**
	 * A byte count brought into int range for a progress bar (kilobytes).
	 */
	public static int scaleProgress(long bytes) {
		// Example: 3145728 bytes gives 3072; values above Integer.MAX_VALUE kilobytes are capped.
		return (int) Math.min(Integer.MAX_VALUE, bytes / 1024);
	}
}
