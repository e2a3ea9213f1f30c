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
 * their paths below the folder and replace files of the same name; an entry that would land
 * outside the folder is skipped.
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
				// Written beside the target and then moved into place, so a database that is open
				// on the old file sees a new file rather than one rewritten under it.
				File part = new File(target.getPath() + ".part");
				OutputStream out = new FileOutputStream(part);
				try {
					int n;
					while ((n = zip.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				target.delete();
				if (!part.renameTo(target)) {
					return false;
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
