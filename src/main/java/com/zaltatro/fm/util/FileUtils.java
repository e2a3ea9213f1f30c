package com.zaltatro.fm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File operations on paths. An I/O failure gives false, null or 0 instead of an exception.
 */
public class FileUtils {

	/** Deletes a file, or a folder with everything in it. */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		return deleteTree(new File(path));
	}

	private static boolean deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		return file.delete();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** Creates the folder and its parents. */
	public static boolean makeDirs(String dirPath) {
		File dir = new File(dirPath);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Makes sure an empty or existing file is at the path, its folders created. Mode 1 starts the
	 * file anew (an old one is deleted); mode 0 keeps a file that is already there.
	 */
	public static boolean createFile(String path, int mode) {
		File file = new File(path);
		if (mode == 1 && file.exists()) {
			file.delete();
		}
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the bytes as the whole content of the file, its folders created. */
	public static boolean writeBytes(String path, byte[] data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** The file's content as UTF-8 text, or null when it cannot be read. */
	public static String readString(String path) {
		InputStream in = openInputStream(path);
		if (in == null) {
			return null;
		}
		byte[] data = readBytes(in);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static InputStream openInputStream(String path) {
		try {
			return new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean renameFile(String fromPath, String toPath) {
		File to = new File(toPath);
		to.delete();
		return new File(fromPath).renameTo(to);
	}

	public static boolean copyFile(String fromPath, String toPath, boolean overwrite) {
		File to = new File(toPath);
		if (to.exists() && !overwrite) {
			return false;
		}
		InputStream in = openInputStream(fromPath);
		if (in == null) {
			return false;
		}
		byte[] data = readBytes(in);
		return data != null && writeBytes(toPath, data);
	}

	/** The bytes of all files below the folder (or of the file itself). */
	public static long getDirSize(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return dir.isFile() ? dir.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getDirSize(child);
		}
		return size;
	}

	/** Deletes the files in the folder; recursive also empties the folders below it. */
	public static void deleteFiles(String dirPath, boolean recursive) {
		deleteFilesExcept(dirPath, null, recursive);
	}

	/** As deleteFiles, but the file at keepPath stays. */
	public static void deleteFilesExcept(String dirPath, String keepPath, boolean recursive) {
		File[] children = new File(dirPath).listFiles();
		if (children == null) {
			return;
		}
		File keep = keepPath == null ? null : new File(keepPath).getAbsoluteFile();
		for (File child : children) {
			if (child.getAbsoluteFile().equals(keep)) {
				continue;
			}
			if (child.isDirectory()) {
				if (recursive) {
					deleteFilesExcept(child.getPath(), keepPath, true);
				}
			} else {
				child.delete();
			}
		}
	}

	/** A byte count as text: "0B", "512B", "1.5K", "23.45M", "1.02G". */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return trim(size / 1024.0) + "K";
		}
		if (size < 1024L * 1024 * 1024) {
			return trim(size / (1024.0 * 1024)) + "M";
		}
		return trim(size / (1024.0 * 1024 * 1024)) + "G";
	}

	private static String trim(double value) {
		String text = String.format(Locale.US, "%.2f", value);
		if (text.endsWith("0")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.endsWith(".0")) {
			text = text.substring(0, text.length() - 2);
		}
		return text;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
