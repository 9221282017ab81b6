/*
 * Holds one EmptyShell, created when this holder class first loads.
 */
package com.mivorio.dev86290.app256799;

final class EmptyShellHolder {
	public static final EmptyShell instance = new EmptyShell();
}
