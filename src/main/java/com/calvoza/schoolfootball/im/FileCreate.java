/*
 * File helpers based at the external storage directory, stored with a trailing slash so names
 * append directly. createDir and isFileExist resolve names under that base, while createFile and
 * writeToSDFromInput take full paths. writeToSDFromInput copies a stream into a new file in 4 KB
 * chunks and returns null if the copy fails.
 */
package com.calvoza.schoolfootball.im;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCreate {
	private String SDPath = null;

	public FileCreate() {
		SDPath = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 获取SD卡绝对路径
	 **/
	public String getPath() {
		return SDPath;
	}

	/** 创建文件 */
	public File createFile(String fileName) throws Exception {
		File file = new File(fileName);
		// createNewFile's result is ignored, so an existing file is reused and then overwritten by
		// FileOutputStream.
		file.createNewFile();
		return file;
	}

	/** 创建目录 */
	public File createDir(String dirName) throws Exception {
		File dir = new File(SDPath + dirName);
		// mkdir creates only the last level, so the parent must already exist.
		dir.mkdir();
		return dir;
	}

	/** 判断文件是否存在 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPath + fileName);
		return file.exists();
	}
	
	/** 将一个InputStream里面的数据写入到SD卡中 */
	public File writeToSDFromInput(String path, String fileName,
			InputStream input) {

		File file = null;
		OutputStream output = null;
		
		try {
			file = createFile(path+"/"+fileName);// 创建文件
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			// read returns -1 at end of stream; each pass writes exactly the len bytes just read.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// 写入失败:删除写了一半的文件,返回null
			if (file != null)
				file.delete();
			file = null;
		} finally {
			try {
				// If createFile threw, output is still null; the exception from closing it is
				// caught here as well.
				output.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return file;
	}

}
