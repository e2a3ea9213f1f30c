/*
 * Runs an external command through ProcessBuilder, in a working directory when one is given, and
 * returns everything it printed to stdout and stderr as one string; synchronized, so calls on one
 * instance run one at a time.
 */
package com.zaltatro.fm.internalplayer.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command in a working directory and returns what it printed.
 */
public class CMDExecute {

    public synchronized String run(String[] cmd, String workdirectory) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(cmd);
        if (workdirectory != null) {
            builder.directory(new File(workdirectory));
        }
        // Merging stderr into stdout lets a single read loop drain both pipes.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        try {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            process.destroy();
        }
        return out.toString();
    }
}
