/* Stand-in for the bigapple Android helper library: null-safe emptiness checks and a digits-only check. */
package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;

public abstract class Validators {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 是否全为数字（不能为空）。
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

}
