package com.zaltatro.downloader;

/**
 * Network kinds that download settings tell apart.
 */
public enum NetType {
	WIFI, G2, G3, G4, UNKNOWN
}
