/*
 * Folds obj into a running hash as hash * 37 + hashCode(), with null counting as 0; arrays are
 * folded element by element, so an empty array leaves hash unchanged.
 */
package com.mivorio.dev86290.app256799;

import java.lang.reflect.Array;

public final class HashCodeUtil {

	public static int combineHash(int hash, Object obj) {
		if (obj == null) {
			hash = hash * 37;
		} else if (obj.getClass().isArray()) {
			int len = Array.getLength(obj);
			for (int index = 0; index < len; index++) {
				hash = combineHash(hash, Array.get(obj, index));
			}
		} else {
			hash = hash * 37 + obj.hashCode();
		}
		return hash;
	}
}
