package com.calvoza.schoolfootball.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's file folders under its external files dir (its files dir when there is none):
 * Configure.FILEPATH for cached files (voice) and Configure.SUFFIXFILEPATH for picture
 * thumbnails of Configure.ThumSize.
 */
public class mFileUtil {

	private static File getDir(Context context, String path) {
		File base = context.getExternalFilesDir(null);
		if (base == null)
			base = context.getFilesDir();
		File dir = new File(base.getAbsolutePath() + path);
		dir.mkdirs();
		return dir;
	}

	/** 缓存文件夹 **/
	public static File getCacheFile(Context context) {
		return getDir(context, Configure.FILEPATH);
	}

	/** 缩略图文件夹下的文件 **/
	public static File getSuffixFiles(String FileName) {
		return new File(getDir(CGlobal.mContext, Configure.SUFFIXFILEPATH), FileName);
	}

	/** 后缀名，含点，如 ".jpg"；没有时为"" **/
	public static String getFileSuffix(File file) {
		String name = file.getName();
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index);
	}

	/** 读取图片文件的缩略图，长边不超过Configure.ThumSize **/
	public static Bitmap getBitmap(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = ImageUtil.getSampleSize(options.outWidth, options.outHeight,
				Configure.ThumSize, Configure.ThumSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null)
			return null;
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= Configure.ThumSize)
			return bitmap;
		float scale = (float) Configure.ThumSize / max;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** 按后缀名（.png 为PNG，其它为JPEG）保存图片 **/
	public static void saveBitmap(Bitmap bitmap, File file, String Suffix) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(getFormat(Suffix), 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static Bitmap.CompressFormat getFormat(String Suffix) {
		return ".png".equalsIgnoreCase(Suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}
}
