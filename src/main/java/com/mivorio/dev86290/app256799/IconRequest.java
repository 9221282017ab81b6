/*
 * A pending icon load: the index to fetch and the target to deliver it to.
 */
package com.mivorio.dev86290.app256799;

final class IconRequest {
	final IconLoader owner;
	
	public DrawableTarget target;
	public int iconId;

	IconRequest(IconLoader owner) {
		this.owner = owner;
	}
}
