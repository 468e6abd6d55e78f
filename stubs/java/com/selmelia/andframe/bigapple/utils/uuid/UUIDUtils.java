/* Stand-in for the bigapple Android helper library: ids of 32 lower-case hex characters (a random UUID
 * without its dashes). */
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

public abstract class UUIDUtils {

	public static String createId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
