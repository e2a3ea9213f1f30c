package com.zaltatro.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Downloads one URL into one file by HTTP GET on a thread of its own. The file is written in place
 * and grows block by block, so a player can read it while it downloads. A task that has bytes on
 * disk goes on with "Range: bytes=n-" from there. Every state change is saved through the file
 * store before the callback hears of it.
 */
public class DownloadTask {

	private static final int STATE_RUNNING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_DONE = 5;
	private static final int ERROR_FILE = 10;
	private static final int ERROR_NETWORK = 13;
	private static final int ERROR_NO_SPACE = 15;

	private static final int STOP_NONE = 0;
	private static final int STOP_PAUSE = 1;
	private static final int STOP_CANCEL = 2;

	private final CachedSongEntry entry = new CachedSongEntry();
	private DownloadSettings config = new DefaultDownloadSettings();
	private FileStore fileStore;
	private DownloadCallback listener = new DownloadListener();
	/** The run in progress or queued; null while the task stands still. */
	private Worker worker;
	/** The last run, which a new run waits for so that two never write the file at once. */
	private Worker lastWorker;

	public DownloadTask(String url, String filePath, String fileName, long fileSize, String key) {
		entry.setUrl(url);
		entry.setFilePath(filePath);
		entry.setFileName(fileName);
		entry.setFileSize(fileSize);
		entry.setKey(key);
	}

	public void setConfig(DownloadSettings config) {
		this.config = config;
	}

	public void setFileStore(FileStore fileStore) {
		this.fileStore = fileStore;
	}

	public void setProgressListener(DownloadCallback listener) {
		this.listener = listener;
	}

	/**
	 * Takes up the stored row of this key (its id and how far it got), or stores a new row.
	 */
	public void prepare() {
		if (fileStore == null) {
			return;
		}
		List<CachedSongEntry> rows = fileStore.queryFile("key = ? ", new String[] { entry.getKey() });
		if (rows != null && rows.size() > 0) {
			CachedSongEntry row = rows.get(0);
			entry.setId(row.getId());
			entry.setHaveRead(row.getHaveRead());
			entry.setState(row.getState());
			entry.setClassId(row.getClassId());
			entry.setMimeType(row.getMimeType());
			entry.setExt1(row.getExt1());
			entry.setExt2(row.getExt2());
			entry.setExt3(row.getExt3());
			entry.setExt4(row.getExt4());
			entry.setExt5(row.getExt5());
			if (entry.getFileSize() <= 0) {
				entry.setFileSize(row.getFileSize());
			}
		} else {
			entry.setId(fileStore.insertFile(entry));
		}
	}

	public CachedSongEntry getEntry() {
		return entry;
	}

	public void start() {
		start(null);
	}

	/**
	 * Runs the download on the executor, or on a new thread when it is null. Does nothing while a
	 * run is under way.
	 */
	public synchronized void start(Executor executor) {
		if (worker != null) {
			return;
		}
		worker = new Worker(lastWorker);
		lastWorker = worker;
		if (executor != null) {
			executor.execute(worker);
		} else {
			new Thread(worker, "download " + entry.getKey()).start();
		}
	}

	/**
	 * Goes on from the bytes on disk after a pause; a running or finished task stays as it is.
	 */
	public void resume() {
		if (entry.getState() != STATE_DONE) {
			start(null);
		}
	}

	/** Stops the download; the entry is saved with state 4 and the listener told so. */
	public void pause() {
		stop(STOP_PAUSE);
	}

	/** Stops the download without a word to the listener. */
	public void cancel() {
		stop(STOP_CANCEL);
	}

	public synchronized boolean isRunning() {
		return worker != null;
	}

	private synchronized void stop(int mode) {
		if (worker != null) {
			worker.abort(mode);
			worker = null;
		}
	}

	private synchronized void detach(Worker w) {
		if (worker == w) {
			worker = null;
		}
	}

	private class Worker implements Runnable {
		private Worker previous;
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile int stopMode = STOP_NONE;
		private volatile HttpURLConnection connection;

		Worker(Worker previous) {
			this.previous = previous;
		}

		void abort(int mode) {
			stopMode = mode;
			HttpURLConnection c = connection;
			if (c != null) {
				// Unblocks a read that waits on the network.
				c.disconnect();
			}
		}

		@Override
		public void run() {
			try {
				if (previous != null) {
					previous.done.await();
					// Let go of it, so that pauses and resumes do not chain up runs in memory.
					previous = null;
				}
				download();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				detach(this);
				done.countDown();
			}
		}

		private void download() {
			if (stopMode != STOP_NONE) {
				stopped();
				return;
			}
			if (!config.isNetworkAvalid()) {
				fail(ERROR_NETWORK);
				return;
			}
			File file = new File(entry.getFilePath());
			long offset = 0;
			if (config.isRange() && file.isFile()) {
				offset = Math.min(Math.max(entry.getHaveRead(), 0), file.length());
			}
			if (entry.getFileSize() > 0 && offset >= entry.getFileSize()) {
				entry.setHaveRead(entry.getFileSize());
				end(STATE_DONE);
				return;
			}
			InputStream in = null;
			RandomAccessFile out = null;
			boolean writing = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
				connection = conn;
				if (stopMode != STOP_NONE) {
					stopped();
					return;
				}
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (offset > 0) {
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				int code = conn.getResponseCode();
				long total = -1;
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					total = totalOfRange(conn.getHeaderField("Content-Range"));
					if (total < 0 && conn.getContentLengthLong() >= 0) {
						total = offset + conn.getContentLengthLong();
					}
				} else if (code == HttpURLConnection.HTTP_OK) {
					// The server sends the whole file: start over.
					offset = 0;
					total = conn.getContentLengthLong();
				} else if (code == 416 && offset > 0 && entry.getFileSize() <= 0) {
					// Nothing lies beyond the bytes on disk: they are the whole file.
					entry.setFileSize(offset);
					entry.setHaveRead(offset);
					end(STATE_DONE);
					return;
				} else {
					fail(ERROR_NETWORK);
					return;
				}
				if (total > 0) {
					entry.setFileSize(total);
				}
				if (entry.getMimeType() == null) {
					entry.setMimeType(conn.getContentType());
				}

				writing = true;
				File dir = file.getParentFile();
				if (dir != null && !dir.isDirectory()) {
					dir.mkdirs();
				}
				out = new RandomAccessFile(file, "rw");
				out.setLength(offset);
				out.seek(offset);
				writing = false;
				in = conn.getInputStream();
				entry.setHaveRead(offset);
				entry.setState(STATE_RUNNING);
				save();
				listener.onProgressChanged(entry, STATE_RUNNING);

				byte[] buffer = new byte[Math.max(config.getBlockSize(), 1024)];
				long lastNotice = System.currentTimeMillis();
				int n;
				while (stopMode == STOP_NONE && (n = in.read(buffer)) != -1) {
					writing = true;
					out.write(buffer, 0, n);
					writing = false;
					entry.setHaveRead(entry.getHaveRead() + n);
					listener.onBytesReceived(n);
					long now = System.currentTimeMillis();
					if (now - lastNotice >= config.getRefreshInterval()) {
						lastNotice = now;
						save();
						listener.onProgressChanged(entry, STATE_RUNNING);
					}
				}
				if (stopMode != STOP_NONE) {
					stopped();
				} else if (entry.getFileSize() > 0 && entry.getHaveRead() < entry.getFileSize()) {
					// The connection ended before the whole file came.
					fail(ERROR_NETWORK);
				} else {
					entry.setFileSize(entry.getHaveRead());
					end(STATE_DONE);
				}
			} catch (IOException e) {
				log(e);
				if (stopMode != STOP_NONE) {
					stopped();
				} else if (writing) {
					String message = String.valueOf(e.getMessage());
					fail(message.contains("ENOSPC") || message.contains("No space") ? ERROR_NO_SPACE : ERROR_FILE);
				} else {
					fail(ERROR_NETWORK);
				}
			} finally {
				close(in);
				close(out);
				HttpURLConnection c = connection;
				if (c != null) {
					c.disconnect();
				}
			}
		}

		private void stopped() {
			if (stopMode == STOP_PAUSE) {
				end(STATE_PAUSED);
			}
		}

		private void end(int state) {
			entry.setState(state);
			save();
			detach(this);
			listener.onProgressChanged(entry, state);
		}

		private void fail(int code) {
			entry.setState(code);
			save();
			detach(this);
			listener.onError(entry, code);
		}
	}

	private void save() {
		if (fileStore != null) {
			fileStore.updateFile(entry);
		}
	}

	/** The total of "bytes a-b/total", or -1 when it is missing or "*". */
	private static long totalOfRange(String contentRange) {
		if (contentRange != null) {
			int slash = contentRange.lastIndexOf('/');
			if (slash >= 0) {
				try {
					return Long.parseLong(contentRange.substring(slash + 1).trim());
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	private void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				log(e);
			}
		}
	}

	private void log(Exception e) {
		if (DefaultDownloadSettings.isLogEnabled()) {
			System.out.println("download " + entry.getKey() + ": " + e);
		}
	}
}
