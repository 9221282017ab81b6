package com.mivorio.dev86290.app256799;

/**
 * Holds no state. EmptyShellHolder creates its instance through the byte constructor.
 */
public final class EmptyShell {
	private EmptyShell() {
		// this intentionally left blank
	}
	
	EmptyShell(byte unused) {
		this();
	}
}
