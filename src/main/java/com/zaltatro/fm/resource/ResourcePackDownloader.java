/*
 * Fetches the resource pack that ResourcePackDatabase unzips, writing it to the same
 * getResourcePackagePath file. startDownload runs requestVersion on a new thread, and
 * RequestExecutor drives the callback. onStart saves the session key and the expected version, MD5
 * and size, and picks the target path. onData appends each chunk to a stream opened on first use.
 * onComplete closes the stream and keeps the file only if its MD5 matches and its version is new.
 */
package com.zaltatro.fm.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.device.RequestExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class ResourcePackDownloader {
    /**
     * State shared by the callback methods; onData relies on filePath set by onStart.
     */
    private FileOutputStream outputStream;
    private Context context;
    private String version, md5, filePath;
    private long size;

    private RequestExecutor.Callback callback = new RequestExecutor.Callback() {

        @Override
        public void onStart(long size, String md5, String version,
                String sessionKey) {
            AppPreferences.getInstance().setSessionKey(sessionKey);
            ResourcePackDownloader.this.version = version;
            ResourcePackDownloader.this.md5 = md5;
            ResourcePackDownloader.this.size = size;
            filePath = null;
            // The announced size is doubled: a 30 MB pack needs 60 MB free. Otherwise filePath
            // stays null, and onComplete returns without checking or keeping anything.
            if (ResourcePackDownloader.this.size * 2 <= StorageUtils.getAvailableSpace(context)) {
                filePath = StorageUtils.getResourcePackagePath(context);
                FileUtils.createFile(filePath, 1);
                Log.d("xhc", "资源包下载--开始");
            }
        }

        @Override
        public void onData(byte[] content, int offset, int length, int total) {
            try {
                // The first chunk opens the stream, creating missing parent directories and the
                // file; later chunks append through the same stream, and write errors are ignored.
                if (outputStream == null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        File dir = file.getParentFile();
                        if (!dir.exists())
                            dir.mkdirs();
                        file.createNewFile();
                    }
                    outputStream = new FileOutputStream(file);
                }
                outputStream.write(content, offset, length);
            } catch (Exception e) {
            }
        }

        @Override
        public void onComplete() {
            Log.d("xhc", "资源包下载--结束");
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reset so the next download opens a new stream.
            outputStream = null;
            if (filePath == null)
                return;

            String mMD5 = new Md5Digest().getFileMd5(new File(filePath));
            // The MD5 announced in onStart must equal the digest of the written file; on mismatch
            // the file is deleted and the stored version is left unchanged.
            if (!md5.equals(mMD5)) {
                FileUtils.delete(filePath);
                Log.d("xhc", "MD5不匹配，删除已下载的资源包");
            } else {

                //若当前版本号等于下载的资源包版本号，则说明已下载
                if (AppPreferences.getInstance().getSourceVersion().equals(
                        version)) {
                    Log.d("xhc", "下载的资源包和当前版本号一样，删除下载的资源包");
                    FileUtils.delete(filePath);
                } else {
                    // The recorded version is sent as If-None-Match on the next request.
                    AppPreferences.getInstance().setSourceVersion(version);
                    Log.d("xhc", "设置新的资源包版本号：" + version);
                }
            }
        }

    };

    public ResourcePackDownloader(Context context) {
        this.context = context;
    }

    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestVersion();
            }
        }).start();
    }

    public void requestVersion() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // Parameters go in insertion order under keys "1" and "2"; exceptions from execute are
        // dropped.
        params.put("1", "resource2");
        params.put("2", "ANDROID");
        ResourceRequest request = new ResourceRequest(params);
        try {
            RequestExecutor.execute(request, callback, true);
        } catch (Exception e) {
        }
    }

    private class ResourceRequest extends BaseRequest {

        @Override
        public Hashtable<String, String> getHeaders() {
            Hashtable<String, String> headers = super.getHeaders();
            headers.put("If-None-Match", AppPreferences.getInstance()
                    .getSourceVersion());
            // The session key header is added only after onStart has stored a non-empty key.
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getSessionKey())) {
                headers.put("X-Session-Key", AppPreferences.getInstance()
                        .getSessionKey());
            }

            Log.d("xhc", "当前资源包版本号：" + AppPreferences.getInstance().getSourceVersion());
            return headers;
        }

        public ResourceRequest(LinkedHashMap<String, Object> params) {
            setParams(params);
        }

        @Override
        public String getUrl() {
            return UrlPreference.getInstance().getJsonRpcUrl();
        }

        @Override
        public int getMethod() {
            return 1;
        }

    }

}
