/*
 * Fixed-size circular character buffer: once it is full, each append overwrites the oldest
 * character, so endsWith and toString always see the newest characters in order.
 */
package com.mivorio.dev86290.app256799;

/**
 * Keeps the last capacity characters appended.
 */
final class CharRingBuffer {
	private final char[] chars;
	private int start;
	private int length;

	CharRingBuffer(int capacity) {
		chars = new char[capacity];
	}

	void append(char c) {
		if (length < chars.length) {
			chars[(start + length++) % chars.length] = c;
		} else {
			// When full, the oldest slot is overwritten and start moves on; with capacity 3,
			// appending abcd leaves the slots as dbc with start 1, and reading from start gives
			// bcd.
			chars[start] = c;
			start = (start + 1) % chars.length;
		}
	}

	boolean endsWith(String suffix) {
		if (suffix.length() > length) return false;
		for (int i = 0; i < suffix.length(); i++) {
			if (chars[(start + length - suffix.length() + i) % chars.length] != suffix.charAt(i)) return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++) text.append(chars[(start + i) % chars.length]);
		return text.toString();
	}
}
