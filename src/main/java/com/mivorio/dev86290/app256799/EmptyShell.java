package com.mivorio.dev86290.app256799;

/**
 * Holds no state. EmptyShellHolder creates its instance through the byte constructor.
 */
public final class EmptyShell {
	EmptyShell() {
		// this intentionally left blank
	}
}
