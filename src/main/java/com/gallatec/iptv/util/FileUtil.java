package com.gallatec.iptv.util;

import java.io.File;

public class FileUtil {
	private static final FileUtil INSTANCE = new FileUtil();

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	/** 文件夹中的文件个数 */
	public int getFileCount(File file) {
		File[] files = file.listFiles();
		return files == null ? 0 : files.length;
	}

	/** 删除文件或整个文件夹 */
	public void RecursionDeleteFile(File file) {
		File[] childFiles = file.listFiles();
		if (childFiles != null) {
			for (File f : childFiles) {
				RecursionDeleteFile(f);
			}
		}
		file.delete();
	}
}
