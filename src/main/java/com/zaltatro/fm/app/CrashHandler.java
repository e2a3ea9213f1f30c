package com.zaltatro.fm.app;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.StorageUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The process's last handler of uncaught exceptions: appends the stack trace to a crash log on
 * storage, then ends the process. Also keeps the two other logs on storage: the failed HTTP
 * requests (one URL a line, uploaded and cleared at the next launch) and the download trace.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String CRASH_LOG = StoragePaths.ROOT_DIR + "crash.log";
	private static final String HTTP_ERROR_LOG = StoragePaths.ROOT_DIR + "http_error.log";
	private static final String DOWNLOAD_LOG = StoragePaths.ROOT_DIR + "download.log";

	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		append(CRASH_LOG, new Date() + " " + Build.MODEL + " v" + StorageUtils.getVersionName(context)
				+ " thread " + thread.getName() + "\n" + trace + "\n");
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}

	/** The logged request URLs, oldest first; empty when there is no log. */
	public static Queue<String> readHttpErrorLog() {
		Queue<String> queue = new LinkedList<String>();
		String text = FileUtils.readString(HTTP_ERROR_LOG);
		if (text != null) {
			for (String line : text.split("\n")) {
				if (line.trim().length() > 0) {
					queue.add(line.trim());
				}
			}
		}
		return queue;
	}

	public static void clearHttpErrorLog() {
		FileUtils.delete(HTTP_ERROR_LOG);
	}

	public static void logDownloadException(String message) {
		append(DOWNLOAD_LOG, message + "\n");
	}

	private static synchronized void append(String path, String text) {
		if (!StoragePaths.isSdCardMounted()) {
			return;
		}
		FileUtils.createFile(path, 0);
		FileWriter writer = null;
		try {
			writer = new FileWriter(path, true);
			writer.write(text);
		} catch (IOException e) {
			// the log is best effort
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
