/*
 * Downloads, stores and decodes images for the SDK, and reports failure as an
 * IMAGE_RECORDED.FAILED value or a null Bitmap rather than by throwing. Saving tries a folder
 * under shared external storage first and falls back to the app-private internal file of the same
 * name. Each external path is checked with canonical paths so the folder and filename cannot leave
 * the external root. Loaders with a positive sampling value decode twice: first only the bounds,
 * to pick a power-of-two inSampleSize that fits both sides within sampling, then the real image.
 */
package com.ralvenia.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("resource")
public class ImageUtils {
	
	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount is readable but not writable.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks, so a folder like "../x" falls outside the root.
	 * The separator is appended so that "/a/bc" is not taken as inside "/a/b".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	
	/**
	 * Close errors are swallowed so they cannot replace the method's return value; the finally
	 * blocks may reach this after the streams were already closed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try { c.close(); } catch (IOException e) { }
	}
	
	/**
	 * MODE_PRIVATE replaces any existing file of that name. Any Throwable, including a filename
	 * that openFileOutput rejects, is logged and turned into FAILED.
	 */
	private static IMAGE_RECORDED saveInternalFromUrl(Context context, String filename, String url) {
		BufferedOutputStream fOut = null;
		BufferedInputStream in = null;
		try {
			fOut = new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
			in = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(url));
			byte[] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, which ends the copy.
			while((count = in.read(buffer)) > 0) {
				fOut.write(buffer, 0, count);
				fOut.flush();
			}
			fOut.close();
			in.close();		
			return IMAGE_RECORDED.INTERNAL;
		} catch (Throwable e) { Log.e("ralvenia", e.getMessage(), e);	} finally { closeQuietly(fOut); closeQuietly(in); }
		return IMAGE_RECORDED.FAILED;
	}
	
	/**
	 * String concatenation turns a null folder into a directory literally named "null". Unlike the
	 * internal save, failures here are not logged.
	 */
	private static IMAGE_RECORDED saveExternalFromUrl(String filename, String url, String folder) {		
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/" + folder);
        File file = new File(dir, filename);
		FileOutputStream fOut = null;
		BufferedInputStream in = null;
		try {
			// The path check comes before mkdirs, so a rejected path creates no directories.
			if (!isInside(root, dir) || !isInside(dir, file)) {
				return IMAGE_RECORDED.FAILED;
			}
			// The mkdirs result is ignored; a directory that cannot be made shows up as an
			// exception from FileOutputStream and yields FAILED.
			dir.mkdirs();
			fOut = new FileOutputStream(file);
		    in = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(url));
		    byte[] buffer = new byte[1024];
			int count = 0;
			while((count = in.read(buffer)) > 0) {
				fOut.write(buffer, 0, count);
				fOut.flush();
			}
		    fOut.close();
		    in.close();
			return IMAGE_RECORDED.EXTERNAL;
		} catch (Throwable e) { return IMAGE_RECORDED.FAILED; } finally { closeQuietly(fOut); closeQuietly(in); }
	}
	
	public enum IMAGE_RECORDED {
		INTERNAL("internal"),
		EXTERNAL("external"),
		FAILED("failed");
		
		IMAGE_RECORDED(String val) {
			this.value = val;
		}
		
		/**
		 * Field initializers run before the constructor body, so value ends up as the constructor
		 * argument, e.g. EXTERNAL.value is "external".
		 */
		public String value = "";
	}
	
	public static IMAGE_RECORDED saveBitmapFromURL(Context context, String url, String folder, String filename) {
		
		if (url == null) {
			return IMAGE_RECORDED.FAILED;
		}
				
		if (url.equals("")) {
			return IMAGE_RECORDED.FAILED;
		}
		// Retrieve the filename from the last "/" if null or empty
		if (filename == null || filename.equals("")) {
			filename = url.substring(url.lastIndexOf("/")+1);
		}
		
		// Is external memory available?
		if (isExternalStorageWritable()) {
			// Try to save to external memory
	        if (saveExternalFromUrl(filename, url, folder) == IMAGE_RECORDED.FAILED) {
	        	// External save failed - launch an internal save
	        	return saveInternalFromUrl(context, filename, url);
	        }
	        return IMAGE_RECORDED.EXTERNAL;
		} else {
			// External memory unavailable - launch an internal save
			return saveInternalFromUrl(context, filename, url);
		}
	}
	
	/**
	 * A non-positive sampling decodes at full size. Any failure, including a decode that yields
	 * nothing, returns null.
	 */
	public static Bitmap loadBitmapFromURL(String url, int sampling, Bitmap.Config config) {
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(url));
			// Decode bitmap with inJustDecodeBounds=true to check dimensions
			Options options = new Options();
			options.inPreferredConfig = config;
			if (sampling > 0) {
				options.inJustDecodeBounds = true;
			}
			if (sampling > 0) {
				// The bounds-only pass consumes the stream, so it is closed and the URL fetched a
				// second time below.
				BitmapFactory.decodeStream(bufferedInputStream, null, options);
				int width = options.outWidth; 
				int height = options.outHeight;
				int scalefactor = 1;
				// Example: 1000x600 with sampling 300 halves to 500x300 (factor 2), then 250x150
				// (factor 4), so inSampleSize is 4. If the bounds pass fails, outWidth is -1, the
				// loop never runs and the factor stays 1.
				while(width > sampling || height > sampling) {
					width = width / 2; height = height / 2;
					scalefactor = scalefactor * 2;
				}
				bufferedInputStream.close();		
				// A fresh Options clears inJustDecodeBounds so the second pass returns pixels.
				options = new Options();
				options.inSampleSize = scalefactor;
				options.inPreferredConfig = config;
				bufferedInputStream = new BufferedInputStream(SdkUtils.getInputStreamFromUrl(url));
				return BitmapFactory.decodeStream(bufferedInputStream, null, options);
			} else {
				return BitmapFactory.decodeStream(bufferedInputStream, null, options);
			}
		} catch (Throwable e) { return null; } finally { closeQuietly(bufferedInputStream); }
	}
	
	/**
	 * Any failure here, including a rejected path, falls back to the internal save, so the result
	 * can still be INTERNAL. Output is always JPEG at quality 100 whatever the filename's
	 * extension.
	 */
	private static IMAGE_RECORDED saveBitmapFromLocalExternal(Context context, Bitmap bitmap, String filename, String folder) {
		FileOutputStream fOut = null;
		try {
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/" + folder);
            File file = new File(dir, filename);
			if (!isInside(root, dir) || !isInside(dir, file)) {
				throw new IOException("Invalid path: " + folder + "/" + filename);
			}
            dir.mkdirs();
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			return IMAGE_RECORDED.EXTERNAL;
		} catch (Throwable e) { closeQuietly(fOut); return saveBitmapFromLocalInternal(context, bitmap, filename); }
	}
	
	private static IMAGE_RECORDED saveBitmapFromLocalInternal(Context context, Bitmap bitmap, String filename) {
		try {
			BufferedOutputStream fOut = new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			return IMAGE_RECORDED.INTERNAL;
		} catch (Throwable e) {
			return IMAGE_RECORDED.FAILED;
		}
	}
	
	/**
	 * The external branch already falls back to internal storage on its own.
	 */
	public static IMAGE_RECORDED saveBitmapFromLocal(Context context, Bitmap bitmap, String filename, String folder) {
		// Is external memory available?
		if (isExternalStorageWritable()) {
			return saveBitmapFromLocalExternal(context, bitmap, filename, folder);
		} else {
			return saveBitmapFromLocalInternal(context, bitmap, filename);
		}
	}

	/**
	 * Same sizing as the URL loader, but the array can be decoded again from offset 0, so nothing
	 * is reopened. A null array throws inside the try and gives null.
	 */
	public static Bitmap loadBitmapFromLocalStream(byte[] origin, Context context, int sampling, Bitmap.Config config) {
		try {
			Options options = new Options();
			options.inPreferredConfig = config;
			if (sampling <= 0) {
				return BitmapFactory.decodeByteArray(origin, 0, origin.length, options);
			}
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(origin, 0, origin.length, options);
			int width = options.outWidth; 
			int height = options.outHeight;
			int scalefactor = 1;
			while(width > sampling || height > sampling) {
				width = width / 2; height = height / 2;
				scalefactor = scalefactor * 2;
			}
			options = new Options();
			options.inSampleSize = scalefactor;
			options.inPreferredConfig = config;
			return BitmapFactory.decodeByteArray(origin, 0, origin.length, options);
		} catch (Throwable e) { return null; }
	}
	
	public static Bitmap loadBitmapFromLocalStream(Uri url, Context context, int sampling, Bitmap.Config config) {
		ContentResolver resolver = context.getContentResolver();
        // This call sits outside the try, so anything it throws reaches the caller instead of
        // becoming null.
        resolver.notifyChange(url, null);
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(resolver.openInputStream(url));
			// Decode bitmap with inJustDecodeBounds=true to check dimensions
			Options options = new Options();
			options.inPreferredConfig = config;
			if (sampling <= 0) {
				return BitmapFactory.decodeStream(bufferedInputStream, null, options);
			}
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bufferedInputStream, null, options);
			int width = options.outWidth; 
			int height = options.outHeight;
			int scalefactor = 1;
			while(width > sampling || height > sampling) {
				width = width / 2; height = height / 2;
				scalefactor = scalefactor * 2;
			}
			bufferedInputStream.close();		
			options = new Options();
			options.inSampleSize = scalefactor;
			options.inPreferredConfig = config;
			// The bounds pass consumed the first stream, so the Uri is opened again.
			bufferedInputStream = new BufferedInputStream(resolver.openInputStream(url));
			return BitmapFactory.decodeStream(bufferedInputStream, null, options);
		} catch (Throwable e) { return null; } finally { closeQuietly(bufferedInputStream); }
	}
	
	/**
	 * The shorter side becomes sampling and the aspect ratio is kept, even when that enlarges the
	 * image. Example: 800x400 with sampling 200 gives aspect 2 and 400x200; 300x600 gives 200x400;
	 * a square takes the else branch.
	 */
	public static Bitmap loadBitmapScaled(Bitmap bitmap, int sampling) {
		float aspect = (float)((float)bitmap.getWidth() / (float)bitmap.getHeight());
		if (bitmap.getWidth() > bitmap.getHeight()) {
			return Bitmap.createScaledBitmap(bitmap, (int)(sampling * aspect), sampling, true);
		} else {
			return Bitmap.createScaledBitmap(bitmap, sampling, (int)(sampling / aspect), true);
		}
	}
		
	public static Bitmap loadBitmapFromTag(Context context, String tag) {
		try {
			Resources res = context.getResources();
			// getIdentifier looks up a drawable by name in this app's package and returns 0 when
			// none exists.
			int id = res.getIdentifier(tag, "drawable", context.getPackageName());
			return BitmapFactory.decodeResource(res, id);
		} catch (Exception e) { return null; }
	}

}
