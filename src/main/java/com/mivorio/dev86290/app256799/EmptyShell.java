package com.mivorio.dev86290.app256799;

/**
 * Holds no state. Its one instance is held by EmptyShellHolder.
 */
public final class EmptyShell {
	EmptyShell() {
	}
}
