/*
 * Makes sure the resource database exists on storage, returning false only when free space is too
 * small for an extraction. After an app update, when the stored backup version is below the
 * version code, it records the new version and clears the source version. It also deletes the
 * database, its journal and any downloaded pack, then runs again. Otherwise a downloaded pack is
 * unzipped and checked by opening the database; a failed check triggers one re-extraction, then a
 * fallback to the bundled source.zip asset.
 */
package com.zaltatro.fm.resource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.ZipExtractor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourcePackDatabase {
    private Context context;
    
    public ResourcePackDatabase(Context context) {
        this.context = context;
    }

    /**
     * Both flags are set on the first failed check and both are reset on the fallback, so a later
     * call starts fresh.
     */
    private boolean unzipRetried = false;// 解压失败重试
    private boolean defaultRestoreNeeded = false;// 还原数据库标志

    /** 检测资源包是否存在，若存在则解压 */
    public boolean checkResourcePack() {
        RadioHistoryDao.getInstance().queryFirst(null, null);

        String targetPath = StorageUtils.getResourceDir(context);
        String sourceFile = StorageUtils.getResourceDatabasePath(context);
        String newResocePckage = StorageUtils.getResourcePackagePath(context);// 下载的资源包文件
        Log.d("xhc", "资源包数据库路径：" + sourceFile);
        Log.d("xhc", "资源包下载文件路径：" + newResocePckage);
        if (AppPreferences.getInstance().getBackupVersion() < StorageUtils.getVersionCode(context)) {
            AppPreferences.getInstance().setBackupVersion(
                    StorageUtils.getVersionCode(context));
            // An empty source version makes the next pack request send an empty If-None-Match
            // header.
            AppPreferences.getInstance().setSourceVersion("");
            FileUtils.delete(sourceFile);
            FileUtils.delete(sourceFile + "-journal");
            FileUtils.delete(newResocePckage);
            Log.d("xhc", "覆盖升级，替换资源包数据库");
            // The backup version now equals the version code, so this nested call takes the else
            // branch, finds neither pack nor database and extracts the bundled asset; the share
            // images are deleted after it returns.
            checkResourcePack();

            // 清除微信分享图片
            FileUtils.delete(StoragePaths.SHARE_IMAGE_DIR + Keys.wechatShareImagePath);
            // 清除微信、微博分享图片
            FileUtils.delete(StoragePaths.ROOT_DIR + Keys.wechatShareImagePath);
            FileUtils.delete(StoragePaths.ROOT_DIR + Keys.weiboShareImagePath);

        } else {
            if (FileUtils.exists(newResocePckage)) {
                // 有下载的资源包，进行解压到应用目录
                Log.d("xhc", "有新下载的资源包");
                // Twice the pack size must be free: a 10 MB pack needs 20 MB, or false is returned
                // and the pack stays for a later call.
                long length = new File(newResocePckage).length() * 2;
                if (length > StorageUtils.getAvailableSpace(context)) {
                    return false;
                }

                // 删除除正式库、分享库以外的数据库文件
                String databasePath = context.getDatabasePath("resource.db").getParent();
                if (!TextUtils.isEmpty(databasePath)) {
                    try {
                        File file = new File(databasePath);
                        if (file.exists() && file.isDirectory()) {
                            File[] dbList = file.listFiles();
                            if (dbList != null) {
                                for (int i = 0; i < dbList.length; i++) {
                                    // 若不是正式库文件，也不是分享存储文件，则删除
                                    if (dbList[i].getName().indexOf("kugoufm.db") == -1
                                            && !dbList[i].getName().equals("sharesdk.db")
                                            && !dbList[i].getName().equals("sharesdk.db-journal")) {
                                        Log.d("xhc", "delete file " + dbList[i].getName());
                                        FileUtils.delete(dbList[i].getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                ZipExtractor extractor = new ZipExtractor();
                extractor.unzip(newResocePckage, targetPath + "/", null);

                if (isDatabaseValid(sourceFile)) {
                    Log.d("xhc", "数据库可用");
                    FileUtils.delete(newResocePckage);// 验证数据库是否可用，若可用删除下载的资源包
                } else if (!unzipRetried) {// 若数据库文件损坏，则重新解压
                    unzipRetried = true;
                    defaultRestoreNeeded = true;
                    Log.d("xhc", "数据库文件损坏，尝试重新解压");
                    checkResourcePack();
                } else if (defaultRestoreNeeded) {
                    Log.d("xhc", "数据库文件损坏，还原默认数据库");
                    unzipRetried = false;
                    defaultRestoreNeeded = false;

                    MobclickAgent.onEvent(context, "UnZipError", Build.MODEL);

                    FileUtils.delete(sourceFile);
                    FileUtils.delete(newResocePckage);
                    checkResourcePack();
                }
            } else {
                if (!FileUtils.exists(sourceFile)) {
                    // 若数据库路径不存在，则取得安装包里的资源文件进行解压使用
                    Log.d("xhc", "资源包数据库路径不存在，则取得安装包里的资源文件进行解压使用");
                    ZipExtractor extractor = new ZipExtractor();
                    InputStream inputStream = StorageUtils.openAsset(context,
                            "source.zip");
                    try {
                        try {
                            // Same doubling rule for the asset, using the stream's available()
                            // count; an IOException here also yields false.
                            if (inputStream.available() * 2 > StorageUtils
                                    .getAvailableSpace(context)) {
                                return false;
                            }
                        } catch (IOException e) {
                            return false;
                        }
                        extractor
                                .unzip(inputStream, targetPath + "/", null);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /** 判断数据库是否可用 (文件存在、数据库文件格式) */
    private boolean isDatabaseValid(String dbName) {
        // The file counts as valid if SQLite opens it read-only; a missing or non-SQLite file
        // throws SQLiteException, so db stays null and the result is false, and a successful open
        // is closed at once.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbName, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ignored) {
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

}
