/*
 * Installs an UncaughtExceptionLogger as the default handler at startup. reportError prints the
 * throwable, writes its message and stack to ERRORlog.txt under quaberixERROR in external storage,
 * and then ends the process.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Application subclass to catch uncaught throwables and log them to the
 * filesystem.
 */
public class RootApplication extends Application {

	@Override
	public void onCreate() {
		// set listener to log
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this));
	}

	/**
	 * Never returns; the process exits with status 1 whether or not the log was written.
	 */
	public static void reportError(Throwable ex) {
		ex.printStackTrace();
		writeErrorLog(ex.getMessage() + " " + Arrays.toString(ex.getStackTrace()), "ERRORlog.txt");
		System.exit(1);
		
	}


	/**
	 * create error file
	 * */

	private static File createErrorFile(String fileName){

		File sdCard = Environment.getExternalStorageDirectory();
		try {
			(new File(sdCard.getAbsolutePath() + "/quaberixERROR/")).mkdirs();
		} catch (Exception e) {}	

		File file = new File(sdCard, "quaberixERROR"+"/"+fileName);
		return file;
	}

	/**
	 * Replaces any earlier log. On failure the partial file is deleted and false is returned. The
	 * name is URI-encoded first.
	 */
	private static boolean writeErrorLog(String text,String fileName) {

		FileOutputStream fileStream;
		File file = createErrorFile(Uri.encode(fileName));

		try {

			fileStream = new FileOutputStream(file);
			fileStream.write(text.getBytes());
			fileStream.close();
			return true;

		} catch (Exception e) {

			e.printStackTrace();
			file.delete();
		}

		return false;
	}

}
