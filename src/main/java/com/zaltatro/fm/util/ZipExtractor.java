package com.zaltatro.fm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive (a resource pack, the bundled source.zip) into a folder. Entries keep
 * their paths below the folder; an entry that would land outside it is skipped.
 */
public class ZipExtractor {

	public boolean unzip(String zipFile, String targetDir, Callback onDone) {
		try {
			return unzip(new FileInputStream(zipFile), targetDir, onDone);
		} catch (IOException e) {
			return false;
		}
	}

	/** Closes the stream. Returns false when it is null or cannot be read to its end. */
	public boolean unzip(InputStream in, String targetDir, Callback onDone) {
		if (in == null) {
			return false;
		}
		ZipInputStream zip = new ZipInputStream(in);
		try {
			File root = new File(targetDir).getCanonicalFile();
			root.mkdirs();
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(root, entry.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(root.getPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = zip.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				zip.close();
			} catch (IOException ignored) {
			}
		}
		if (onDone != null) {
			onDone.call();
		}
		return true;
	}
}
