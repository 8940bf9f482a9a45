/*
 * Gives the path of the video cache directory on external storage, with a trailing slash.
 */
package com.android.zhijiangongyi.video;

import android.os.Environment;

public class C {

	public static String getBufferDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/zhijiangongyi/videocache/";
	}
}
