package com.zaltatro.downloader;

/**
 * Base of the callers' stores.
 */
public abstract class BaseFileStore implements FileStore {
}
