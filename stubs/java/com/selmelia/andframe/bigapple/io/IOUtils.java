/* Stand-in for the bigapple Android helper library: closing a stream without throwing. */
package com.selmelia.andframe.bigapple.io;

import java.io.Closeable;
import java.io.IOException;

public abstract class IOUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// 忽略
		}
	}

}
