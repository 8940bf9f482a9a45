/*
 * Deletes the plain files directly inside a directory. Subdirectories are kept, and a missing or
 * unlistable directory does nothing.
 */
package com.android.zhijiangongyi.video;

import java.io.File;

public class Utils {

	public static void clearCacheFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}
}
