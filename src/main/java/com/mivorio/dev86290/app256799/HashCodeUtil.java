package com.mivorio.dev86290.app256799;

import java.lang.reflect.Array;

public final class HashCodeUtil {

	/**
	 * Arrays are folded element by element, recursively; a null only multiplies by 37.
	 */
	public static int combineHash(int i, Object obj) {
		if (obj == null) {
			i = i * 37;
		} else if (obj.getClass().isArray()) {
			int len = Array.getLength(obj);
			for (int index = 0; index < len; index++) {
				i = combineHash(i, Array.get(obj, index));
			}
		} else {
			i = i * 37 + obj.hashCode();
		}
		return i;
	}
}
