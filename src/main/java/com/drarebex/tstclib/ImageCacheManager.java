/*
 * Keeps camera snapshots as JPEG files named "cctvid" plus the camera id in an external-storage
 * cache directory, and offers static helpers to copy, move, timestamp and bulk-delete them, plus
 * text files kept in a second directory. The constructor sets the two static paths that every
 * method uses and creates both directories and their ".nomedia" markers; the second directory is
 * created only under the Util version checks. Until an instance has been built, the paths are
 * empty, and only saveCacheImage and getCacheImage check for that. getDateTimeTrial reports the
 * modification time of the second directory's marker file.
 */
package com.drarebex.tstclib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ImageCacheManager {
	/**
	 * Static and shared by all instances; set by the constructor and empty before that.
	 */
	private static String cachePath = "";
	private static String trialPath = "";

	public ImageCacheManager() {
		cachePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + Util.theApp.getAppPackage() + "/cache";
		trialPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.tracs.tstc";

		// The directories and the ".nomedia" markers are created only when absent, and failures
		// are ignored. An existing marker is never rewritten, so its modification time stays at
		// its first creation.
		File externalCacheDir = new File(cachePath);
		if (!externalCacheDir.exists()) {
			externalCacheDir.mkdirs();
		}

		File noMediaFile = new File(externalCacheDir, ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
			}
		}

		if (Util.isFreeTrialVersion() && !Util.isCityVersion()) {
			File externalTrialDir = new File(trialPath);
			if (!externalTrialDir.exists()) {
				externalTrialDir.mkdirs();
			}

			File noMediaTrialFile = new File(externalTrialDir, ".nomedia");
			if (!noMediaTrialFile.exists()) {
				try {
					noMediaTrialFile.createNewFile();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Starts a separate "rm -r" process with the path as one argument; Runtime.exec doesn't wait
	 * for it, so this returns before deletion finishes, and start failures are ignored.
	 */
	public static void deleteFiles(String path) {
		File file = new File(path);
		if (file.exists()) {
			// Pass the path as a single argument so spaces cannot split it.
			String[] deleteCmd = { "rm", "-r", path };
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG quality 80, replacing any earlier file for that id, and silently
	 * does nothing on a missing path, a null bitmap, an empty id or any write error.
	 */
	public void saveCacheImage(Bitmap bmImg, String cctvid) {
		if (cachePath.length() == 0)
			return;

		if (bmImg == null)
			return;

		if (cctvid.length() == 0)
			return;

		try {
			File tempFile = new File(cachePath, "cctvid" + cctvid + ".jpg");
			FileOutputStream fo = new FileOutputStream(tempFile, false);
			bmImg.compress(Bitmap.CompressFormat.JPEG, 80, fo);
			fo.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the path or id is empty or when the file is missing or can't be decoded,
	 * since BitmapFactory.decodeFile yields null in those cases.
	 */
	public Bitmap getCacheImage(String cctvid) {
		if (cachePath.length() == 0)
			return null;

		if (cctvid.length() == 0)
			return null;

		String cacheBitmapPath = cachePath + "/cctvid" + cctvid + ".jpg";

		Bitmap bfImg = null;
		try {
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			// On older platform versions, these options let the system reclaim the pixel memory;
			// the 32 KB array is the decoder's scratch buffer.
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[32 * 1024];
			bfImg = BitmapFactory.decodeFile(cacheBitmapPath, bfOptions);
		} catch (Exception ex) {
		}

		return bfImg;
	}

	/**
	 * Builds the path whether or not the file exists; getImagePathExists returns an empty string
	 * when it doesn't.
	 */
	public static String getImagePath(String cctvid) {
		return cachePath + "/cctvid" + cctvid + ".jpg";
	}

	public static String getImagePathExists(String cctvid) {
		File cameraFile = new File(cachePath, "cctvid" + cctvid + ".jpg");
		return (cameraFile.exists() ? (cachePath + "/cctvid" + cctvid + ".jpg")
				: "");
	}

	/**
	 * Formats the file's modification time in the default time zone as MM/dd/yyyy hh:mm:ss AM/PM,
	 * or returns an empty string if the file is absent. Calendar.MONTH is zero-based, hence the
	 * +1, and HOUR runs 0 to 11, so a time of 00:05:09 becomes "12:05:09 AM".
	 */
	public String getLastUpdate(String cctvid) {
		String ret = "";

		File cameraFile = new File(cachePath, "cctvid" + cctvid + ".jpg");
		if (cameraFile.exists()) {
			GregorianCalendar lastModif = new GregorianCalendar();
			lastModif.setTimeInMillis(cameraFile.lastModified());

			int MM = lastModif.get(Calendar.MONTH) + 1;
			int yyyy = lastModif.get(Calendar.YEAR);
			int dd = lastModif.get(Calendar.DATE);
			int hh = lastModif.get(Calendar.HOUR);
			if (hh == 0) {
				hh = 12;
			}
			int aa = lastModif.get(Calendar.AM_PM);
			int mm = lastModif.get(Calendar.MINUTE);
			int ss = lastModif.get(Calendar.SECOND);

			ret = (MM < 10 ? "0" : "") + MM + "/" + (dd < 10 ? "0" : "") + dd
					+ "/" + yyyy + " " + (hh < 10 ? "0" : "") + hh + ":"
					+ (mm < 10 ? "0" : "") + mm + ":" + (ss < 10 ? "0" : "")
					+ ss + " " + (aa == 0 ? "AM" : "PM");
		}

		return ret;
	}

	/**
	 * Copies the snapshot to the fixed name "sivimage.jpg"; the lock is on this instance, so only
	 * calls through the same instance are serialized.
	 */
	public void copyCacheFile(String cctvid) {
		synchronized (this) {
			File cameraFile = new File(cachePath, "cctvid" + cctvid + ".jpg");
			File sivimageFile = new File(cachePath, "sivimage.jpg");
			copyFile(cameraFile, sivimageFile);
		}
	}

	/**
	 * Copies the snapshot to name plus ".jpg" and returns that path; the result of copyFile is not
	 * checked.
	 */
	public String copyCacheFileForSharing(String name, String cctvid) {
		synchronized (this) {
			File cameraFile = new File(cachePath, "cctvid" + cctvid + ".jpg");
			File shareFile = new File(cachePath, name + ".jpg");
			copyFile(cameraFile, shareFile);
		}
		return cachePath + "/" + name + ".jpg";
	}

	/**
	 * Returns null if the marker file doesn't exist.
	 */
	public static GregorianCalendar getDateTimeTrial() {
		File trialFile = new File(trialPath, ".nomedia");
		GregorianCalendar ret = null;
		if (trialFile.exists()) {
			ret = new GregorianCalendar();
			ret.setTimeInMillis(trialFile.lastModified());
		}
		return ret;
	}

	/**
	 * Streams the source in 30 KB chunks, overwriting dest, and closes both streams in finally
	 * blocks. It returns false after printing any IOException and true otherwise.
	 */
	public static boolean copyFile(File source, File dest) {
		try {
			FileInputStream sourceFile = new FileInputStream(source);
			try {
				FileOutputStream destinationFile = null;
				try {
					destinationFile = new FileOutputStream(dest);
					byte[] buffer = new byte[30 * 1024];
					int nbLecture;

					while ((nbLecture = sourceFile.read(buffer)) != -1) {
						destinationFile.write(buffer, 0, nbLecture);
					}

				} finally {
					if (destinationFile != null) {
						destinationFile.close();
					}
				}
			} finally {
				sourceFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Moves only when the destination doesn't exist yet. It tries a rename first and, if that
	 * fails, copies and then deletes the source, succeeding only if both steps do. An existing
	 * destination returns false and leaves both files alone.
	 */
	public static boolean moveFile(File source, File destination) {

		boolean success = false;

		if (!destination.exists()) {
			success = source.renameTo(destination);
			if (!success) {
				success = true;
				success &= ImageCacheManager.copyFile(source, destination);
				if (success) {
					success &= source.delete();
				}
			}
		}

		return success;
	}

	/**
	 * Lists the directory once and returns without a dialog if the listing is null or empty. In
	 * the background, it deletes only names that contain "cctvid", so "sivimage.jpg" and
	 * "events.xml" stay. The progress maximum counts every entry, including the skipped ones.
	 */
	public static void clearImageCache(final Context context) {

		File externalCacheDir = new File(cachePath);
		final File list[] = externalCacheDir.listFiles();

		if (list == null || list.length == 0) {
			return;
		}

		AsyncTask<Void, Void, Void> clearCacheTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog progress;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				String pstr = context.getResources().getString(
						R.string.clear_cache_progress);
				progress = new ProgressDialog(context);
				progress.setMessage(pstr);
				progress.setIndeterminate(false);
				progress.setMax(list.length);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				for (int i = 0; i < list.length; i++) {
					progress.setProgress(i + 1);
					File f = list[i];
					if (f.getName().contains("cctvid")) {
						f.delete();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Void unused) {
				super.onPostExecute(unused);
				progress.dismiss();
			}

		};

		clearCacheTask.execute((Void) null);
	}

	/**
	 * Reads the whole file line by line, ending each line with '\n', so the result always ends
	 * with a newline. It returns an empty string if the file is absent, and whatever was read so
	 * far if a read fails.
	 */
	public static String getXmlFile(String name) {
		File xmlFile = new File(trialPath, name);
		if (!xmlFile.exists()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(xmlFile));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) { }
		return text.toString();
	}

	/**
	 * Replaces any existing file with the content; write errors are ignored.
	 */
	public static void saveXmlFile(String name, String content) {
		try {
			File xmlFile = new File(trialPath, name);
			FileWriter writer = new FileWriter(xmlFile);
			writer.write(content);
			writer.close();
		} catch (IOException e) { }
	}

	public static void deleteXmlFile(String name) {
		File xmlFile = new File(trialPath, name);
		if (xmlFile.exists()) {
			xmlFile.delete();
		}
	}

	/**
	 * Copies the stream into "events.xml" in the cache directory in 30 KB chunks and closes both
	 * the file and the given stream, even when reading or writing fails.
	 */
	public static void saveEventsFile(InputStream content) {
		try {
			try {
				File xmlFile = new File(cachePath, "events.xml");
				FileOutputStream destinationFile = null;
				try {
					destinationFile = new FileOutputStream(xmlFile);
					byte[] buffer = new byte[30 * 1024];
					int nbLecture;

					while ((nbLecture = content.read(buffer)) != -1) {
						destinationFile.write(buffer, 0, nbLecture);
					}

				} finally {
					if (destinationFile != null) {
						destinationFile.close();
					}
				}
			} finally {
				content.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens "events.xml" with the platform default charset, and throws FileNotFoundException if
	 * saveEventsFile never wrote it; the caller must close the reader.
	 */
	public static InputStreamReader getEventsReader() throws FileNotFoundException {
	    File xmlFile = new File(cachePath, "events.xml");
    	FileInputStream fis = new FileInputStream(xmlFile);
    	InputStreamReader isr = new InputStreamReader(fis);
    	return isr;
	}
}
