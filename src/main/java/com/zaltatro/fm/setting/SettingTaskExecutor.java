package com.zaltatro.fm.setting;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs (sync, profile updates, look-ups) one after another on one worker thread.
 */
public class SettingTaskExecutor implements Executor {

	private static final SettingTaskExecutor instance = new SettingTaskExecutor();

	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private SettingTaskExecutor() {
	}

	public static SettingTaskExecutor getInstance() {
		return instance;
	}

	@Override
	public void execute(Runnable task) {
		worker.execute(task);
	}
}
