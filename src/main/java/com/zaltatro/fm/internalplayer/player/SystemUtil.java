/*
 * Static helpers for an Android player, mostly about finding which mount points are real external
 * storage. findAllSDcardPaths first parses the output of the `mount` command. When that finds only
 * one path, it falls back to getRepeatMountsAndStorage, which compares /proc/mounts entries with
 * the folders of MediaStore audio files so that each block device yields one storage path. The
 * remaining methods stand alone: content-resolver queries, network-type labels, free-space checks,
 * running-service lookup, recursive deletion and seek-position clamping. The only shared state is
 * the static fields, which are read but never reassigned here.
 */
package com.zaltatro.fm.internalplayer.player;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SystemUtil {

    /**
     * Read once when the class loads; findAllSDcardPaths moves this path to the front of its
     * result.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory()
            .toString();
    /**
     * The one instance getFolders returns when the query yields no cursor or throws, so every such
     * caller gets the same list object.
     */
    public static final ArrayList<Folder> sEmptyFolderList = new ArrayList<Folder>(
            0);
    public static String CMWAP_PROXY = "10.0.0.172";

    /*
     * 判断用户网络设置情况
     */
    public static boolean isAvalidNetSetting(Context context) {
        // getNetworkType returns "unknown", "wifi", "2G", "3G" or "4G", and of these "unknown"
        // ends with only itself. So the result is false only when there is no active, available
        // network.
        String netType = "unknown";
        if (netType.endsWith(getNetworkType(context))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 排序的目的是保证ROOT_DIR(默认目录排在前面)
     */
    public static ArrayList<String> findAllSDcardPaths() {
        // 获取系统配置的SD卡
        ArrayList<String> sdCards = new ArrayList<String>();
        // getAllExterSdcardPath adds the primary external path whenever it is missing, so this
        // list holds at least one entry.
        ArrayList<String> allSdCard = getAllExterSdcardPath();
        if (allSdCard.size() >= 2) {
            for (int index = 0; index < allSdCard.size(); index++) {
                String storagePath = allSdCard.get(index);
                // Moves ROOT_DIR to index 0. Because the removal and insertion keep the size
                // unchanged, the loop bounds stay valid.
                if (storagePath.equals(ROOT_DIR) && index != 0) {
                    allSdCard.remove(index);
                    allSdCard.add(0, storagePath);
                }
            }
        } else {
            // Fallback when `mount` produced nothing beyond the primary path. Index 1 of this
            // result is the set of deduplicated real storage paths.
            ArrayList<HashSet<String>> rootPatnInfo = getRepeatMountsAndStorage();
            sdCards.add(ROOT_DIR);
            if (rootPatnInfo.size() >= 2) {
                for (String path : rootPatnInfo.get(1)) {
                    // Entries from getRepeatMountsAndStorage end in "/", so the slash is stripped
                    // to match ROOT_DIR's form. For example, "/storage/ext/" becomes
                    // "/storage/ext".
                    if (File.separatorChar == path.charAt(path.length() - 1)) {
                        path = path.substring(0, path.length() - 1);
                    }
                    if (!path.equals(sdCards.get(0))) {
                        sdCards.add(path);
                    }
                }
            }
        }
        // The fallback list is used only when it found a second storage; otherwise the
        // single-entry `mount` list is returned. Example: allSdCard = [root] and sdCards = [root,
        // "/storage/ext"] gives sdCards.
        return allSdCard.size() <= 1 && sdCards.size() >= 2 ? sdCards
                : allSdCard;
    }

    /*
     * 过滤重复sd卡(指向同一物理存储)
     */
    public static ArrayList<HashSet<String>> getRepeatMountsAndStorage() {
        // Needs the application context because MediaStore is queried to learn which mount points
        // actually hold audio.
        Context context = KugouFMApplication.getAppContext();
        ArrayList<Folder> folders = getFolders(context);
        ArrayList<HashSet<String>> repeatSets = getRepeatMountsAndStorage(folders);
        // 处理几个异常
        if (repeatSets.get(1).contains("/mnt/sdcard/") && !repeatSets.get(0).contains("/sdcard/")) {
            repeatSets.get(0).add("/sdcard/");
        }
        if (repeatSets.get(1).isEmpty()) {
            // With no storage detected, the primary external directory is used as the one real
            // storage. Unlike the other entries, it has no trailing slash.
            repeatSets.get(1).add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return repeatSets;
    }

    private static String fetchMountsInfo() {
        String cmdOutput = null;
        CMDExecute cmdexe = new CMDExecute();
        try {
            // Returns null when the command throws IOException; the caller treats null as empty
            // output.
            cmdOutput = cmdexe.run(new String[] {"/system/bin/cat", "/proc/mounts"}, "/system/bin/");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cmdOutput;
    }

    /**
     * Returns three sets: [0] paths found to duplicate an already claimed device, [1] real storage
     * paths after ScanUtil.clearSubDir, and [2] the same real paths before that call. The
     * arrayList argument supplies the audio folders used to decide which mount point of a shared
     * device wins.
     */
    public static ArrayList<HashSet<String>> getRepeatMountsAndStorage(ArrayList<Folder> arrayList) {
        ArrayList<HashSet<String>> returnPaths = new ArrayList<HashSet<String>>(2);
        HashSet<String> removePaths = new HashSet<String>();
        HashSet<String> realStoragesTemp = new HashSet<String>();
        ArrayList<StorageInfo> storageInfos = new ArrayList<StorageInfo>();
        HashSet<String> devices = new HashSet<String>();
        String cmdOutput = fetchMountsInfo();
        String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // No output means no lines are parsed, so only the fallbacks in the caller apply.
        String[] lines = cmdOutput == null ? new String[0] : cmdOutput.split("\n");
        for (String line : lines) {
            // Keeps writable lines (the pattern needs "rw" after the filesystem type) whose text
            // mentions media, vold or fuse and one of the listed filesystems. Lines containing
            // "/asec" are skipped.
            if (!line.toLowerCase().contains("/asec")  //不含有asec段
                    && line.toLowerCase().startsWith("/")  //是符合linux规范的路径
                    && line.toLowerCase()
                            .matches(
                                    "(?i).*(media|vold|fuse).*(vfat|ntfs|exfat|fat32|ext3|ext4|fuse|sdcardfs).*rw.*")) {
                String[] infos = line.split(" ");
                String key = null;
                String value = null;
                // Each field starting with "/" is classified: one mentioning vold, fuse, media or
                // /data/share is taken as the device and any other as the mount point. Later
                // fields overwrite earlier ones. Example: "/dev/block/vold/x /storage/ext vfat rw"
                // gives key "/dev/block/vold/x" and value "/storage/ext".
                for (String s : infos) {
                    if (s.startsWith("/")) {
                        if (s.toLowerCase().contains("vold") || s.toLowerCase().contains("fuse")
                                || s.toLowerCase().contains("media")
                                || s.toLowerCase().contains("/data/share")) {
                            key = s;
                        } else {
                            value = s;
                        }
                    }
                }

                // 一、排除设备路径为空的情况
                if (key != null && value != null && new File(value).exists()) {
                    // The default path is always kept and claims its device first, so other mount
                    // points of that device can later land in the drop set.
                    if (value.equals(defaultStoragePath)) {
                        // 将默认路径强行放入结果中
                        realStoragesTemp.add(defaultStoragePath + "/");
                        devices.add(key);
                        continue;
                    }
                    // The trailing slash lets the startsWith test below match only folders inside
                    // this mount point. Without it, "/storage/ext" would also match
                    // "/storage/ext2/...".
                    if (!value.endsWith("/")) {  // 处理路径数据缺"/"的情况
                        value += "/";
                    }
                    boolean inserted = false;
                    // 二、排除含有散列文件的情况
                    // 增加应用分区与 底层存储同名的兼容
                    for (Folder aa : arrayList) {
                        // A mount point holding audio folders claims its device, unless that
                        // device is already claimed. In that case it is still kept if it is a
                        // direct child of /storage.
                        if (aa.getPath().startsWith(value)) {
                            if (!devices.contains(key) || isStorageSubFolder(value)) {
                                realStoragesTemp.add(value);
                                devices.add(key);
                                inserted = true;
                            }
                        }
                    }
                    // Mount points without audio are queued and judged only after every
                    // audio-bearing mount point has claimed its device.
                    if (!inserted) {  // 如果不含散列文件，则在后续中进行去重处理
                        StorageInfo storageInfo = new StorageInfo();
                        storageInfo.setDevice(key);
                        storageInfo.setPath(value);
                        storageInfos.add(storageInfo);
                    }
                }
            }
        }

        // 需要去重处理的路径
        for (StorageInfo storageInfo : storageInfos) {
            String path = storageInfo.getPath();
            String device = storageInfo.getDevice();
            // Each queued device is claimed by the first queued path; later paths of a claimed
            // device go to removePaths.
            if (devices.contains(device)) {
                removePaths.add(path);
            } else {
                realStoragesTemp.add(path);
                devices.add(device);
            }
        }

        // 合并去重后的两部分，作为最终结果
        removePaths = ScanUtil.clearSubDir(removePaths);
        HashSet<String> realStorages = ScanUtil.clearSubDir(realStoragesTemp);
        returnPaths.add(ScanUtil.clearParentPathInTargetPathsBySourcePaths(
                ScanUtil.clearSubPathInTargetPathsBySourcePaths(removePaths, realStorages),
                realStorages));
        returnPaths.add(realStorages);
        returnPaths.add(realStoragesTemp);
        return returnPaths;
    }

    /**
     * True when value equals a direct entry of /storage plus "/". For example, "/storage/ext/"
     * matches the entry "/storage/ext". Any exception during the listing gives false.
     */
    public static boolean isStorageSubFolder(String value) {
        try {
            File rootStoragesDir = new File("/storage");
            if (rootStoragesDir.exists() && rootStoragesDir.isDirectory()) {
                File[] rootStoragesDirSubFiles = rootStoragesDir.listFiles();
                for (File file : rootStoragesDirSubFiles) {
                    if (value.equals(file.getAbsolutePath() + "/")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the trailing slash: "/a/b/c.mp3" gives "/a/b/". Returns null for an empty path or one
     * with no slash.
     */
    public static String getFileFolderPath(String filePath) {
        String result = null;
        if (!TextUtils.isEmpty(filePath)) {
            int lastSlashIndex = filePath.lastIndexOf("/");
            if (lastSlashIndex != -1) {
                result = filePath.substring(0, 1 + lastSlashIndex);
            }
        }
        return result;
    }

    /**
     * 获取媒体文件目录
     * 
     * @param context
     * @return ArrayList<Folder>
     */
    public static ArrayList<Folder> getFolders(Context context) {
        try {
            String[] mProjection = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
            // Sorted by file path. Only the path and id columns are read.
            Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mProjection, null, null,
                    MediaStore.Audio.Media.DATA);
            HashSet<String> folderPathList = new HashSet<String>(0);
            Map<String, ArrayList<Integer>> folderPathAndFileMediaIdsMap = new HashMap<String, ArrayList<Integer>>();
            if (cursor != null) {
                // Walks by row count rather than by checking moveToNext, advancing once at the end
                // of every iteration, including for rows that are not audio.
                int length = cursor.getCount();

                cursor.moveToFirst();
                String filePath;
                String fileFolderPath;

                for (int curIndex = 0; curIndex < length; curIndex++) {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    fileFolderPath = getFileFolderPath(filePath);
                    // 判断是否为音频文件
                    if (MediaFile.isAudioFile(filePath)) {
                        folderPathList.add(fileFolderPath);
                        if (folderPathAndFileMediaIdsMap.containsKey(fileFolderPath)) {
                            ArrayList<Integer> folderMediaFileIds = folderPathAndFileMediaIdsMap
                                    .get(fileFolderPath);
                            folderMediaFileIds.add(cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                        } else {
                            ArrayList<Integer> folderMediaFileIds = new ArrayList<Integer>();
                            folderMediaFileIds.add(cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                            folderPathAndFileMediaIdsMap.put(fileFolderPath, folderMediaFileIds);
                        }
                    }

                    cursor.moveToNext();
                }

                int folderCount = folderPathList.size();
                ArrayList<Folder> folderList = new ArrayList<Folder>(folderCount);

                // One Folder per distinct directory, carrying all audio ids found in it; the order
                // follows the HashSet.
                for (String path : folderPathList) {
                    folderList.add(
                            new Folder(path, folderPathAndFileMediaIdsMap.get(path)));
                }

                cursor.close();
                return folderList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the cursor is null or anything above throws.
        return sEmptyFolderList;
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // A limit of 0 means no "limit" query parameter is added.
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            // A positive limit is passed to the provider as a "limit" URI query parameter; any
            // other value leaves the URI unchanged.
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        } catch (IllegalStateException ex) {
            return null;
        } catch (SQLiteDiskIOException ex) {
            return null;
        }
    }

    /*
     * 获取系统内存路径
     */
    public static String getFirstExterPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static ArrayList<String> getAllExterSdcardPath() {
        ArrayList<String> list = new ArrayList<String>();
        String firstPath = getFirstExterPath();
        Process proc = null;
        BufferedReader br = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Parses the `mount` command output, not /proc/mounts. Each line is matched as raw
            // text.
            proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                // A line is dropped if it contains any of these substrings anywhere, including
                // inside the device name or the options.
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("media"))
                    continue;
                if (line.contains("system"))
                    continue;
                if (line.contains("cache"))
                    continue;
                if (line.contains("sys"))
                    continue;
                if (line.contains("data"))
                    continue;
                if (line.contains("tmpfs"))
                    continue;
                if (line.contains("shell"))
                    continue;
                if (line.contains("root"))
                    continue;
                if (line.contains("acct"))
                    continue;
                if (line.contains("proc"))
                    continue;
                if (line.contains("misc"))
                    continue;
                if (line.contains("obb"))
                    continue;
                // Of the lines left, only those mentioning fat, fuse or ntfs are considered. The
                // second space-separated field, the mount point, is kept if it contains "sd" and
                // is not yet listed.
                if (line.contains("fat") || line.contains("fuse")
                        || line.contains("ntfs")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        String exterPath = columns[1];
                        if (exterPath != null && !list.contains(exterPath)
                                && exterPath.contains("sd")) {
                            list.add(columns[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the child process destroyed even when reading fails.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
        // Guarantees the primary external path is in the result, appended last if the parse missed
        // it.
        if (!list.contains(firstPath)) {
            list.add(firstPath); //不含意味着本地存储为非典型
        }

        return list;
    }

    /**
     * @Title: getSDCardDir
     * @return SDCard路径
     */
    public static String getSDCardDir() {
        // 判断是否安装SD卡
        String SDCardPath = null;
        // Null unless the external storage state is exactly MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            SDCardPath = Environment.getExternalStorageDirectory().getPath();
        }
        return SDCardPath;
    }

    public static String getNetworkType(Context context) {
        String mNetWorkType = "unknown";
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return mNetWorkType;
        }

        if (!activeNetInfo.isAvailable()) {
            return mNetWorkType;
        }

        // Any active type other than WiFi is classified by the telephony radio type.
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            mNetWorkType = "wifi";
        } else {
            TelephonyManager teleService = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int type = teleService.getNetworkType(); // network type
            switch (type) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                mNetWorkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mNetWorkType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            default:
                // Any radio type not listed above, including unknown codes, is reported as "2G".
                mNetWorkType = "2G";// default set 2G
                break;
            }
        }
        return mNetWorkType;
    }

    /*
     *  当前运营商网络是否使用cmwap接入
     */
    public static boolean isCmwap(Context context) {
        return ("cmwap".equals(getNetwork2gType(context)));
    }

    public static String getNetwork2gType(Context context) {
        String networkType = getNetworkType(context);
        // A "2G" network asks getCurrentNet2GType and any other type returns "cmnet"; as
        // getCurrentNet2GType stands, both paths give "cmnet".
        if (networkType.equals("2G")) {
            return getCurrentNet2GType(context);
        } else {
            return "cmnet";
        }
    }

    public static synchronized String getCurrentNet2GType(Context context) {
        return "cmnet";
    }

    /**
     * 判断SD卡当前是否可用，可读写
     * 
     */
    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean hasEnoughSpace() {
        long minSpace = 20L; // 如果空间不大于20兆，视为空间不足  
        // The space is in whole megabytes and the test is strict, so exactly 20 MB counts as not
        // enough.
        return getAvailableSpace() > minSpace;
    }

    /**
     * 得到SD卡剩余空间
     */
    public static long getAvailableSpace() {
        // Measures the filesystem at StoragePaths.EXTERNAL_DIR.
        StatFs sf = new StatFs(StoragePaths.EXTERNAL_DIR);
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 获取可用的数据块数量
        long availCount = sf.getAvailableBlocks();
        // 空闲空间(MB)
        return availCount * blockSize / 1024 / 1024;
    }

    /**
     * 判断某个服务是否正在运行的方法
     * 
     * @param context
     * 
     * @param serviceName
     * 
     *        是包名+服务的类名
     * 
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceExisted(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name of each running service's component, so serviceName must
        // include the package.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return false;
        }

        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    // 删除文件夹和文件夹里面的文件  
    public static void delFolder(String folderPath) {
        try {
            // The folder can be removed only after it is emptied. File.delete fails silently on a
            // non-empty directory, and any exception is only printed.
            delAllFile(folderPath); // 删除完里面所有内容  
            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete(); // 删除空文件夹  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除指定文件夹下所有文件  
    // param path 文件夹完整绝对路径    
    private static boolean delAllFile(String path) {
        // Returns true only if at least one subdirectory was handled; a folder holding only files
        // returns false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        } if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Each subdirectory is emptied recursively and then removed through delFolder.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件  
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹  
                flag = true;
            }
        }
        return flag;
    }

    /**  
     * 删除方法  
     */
    public static boolean delAllFile(String path, String filename) {
        // Deletes every file under path, recursively, except the one whose absolute path equals
        // filename, so filename must be a full path. Directories are left in place.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        } if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                if (!temp.getAbsolutePath().equals(filename)) {
                    temp.delete();
                }
                // The flag is overwritten on each entry, so the result reflects only the last
                // entry listed: true for a file, otherwise the recursive result.
                flag = true;
            } else {
                flag = delAllFile(temp.getAbsolutePath(), filename);
            }
        }
        return flag;
    }

    /*
     * 跳转时机是正式开始播放或缓冲时，使用此方法保证不超出缓冲范围
     */
    public static long getAppropriateSeekTime(long total, long current, int seek) {
        // seek is in thousandths of total. For example, total 200000 with seek 250 gives a target
        // of 50000.
        long seekTarget = seek * total / 1000;// 拖动实际长度    
        // The position is adjusted only when the playback service is initialized and the target
        // lies before the end; otherwise current is returned as given.
        if (InternalPlaybackServiceUtil.isInitialized() && seekTarget < total) {
            long cachedTarget = current + 8 * 1000;
            // 不能超出缓冲范围
            if (cachedTarget >= seekTarget) {
                // When the target is no more than 8000 past current, the result is placed 8000
                // before the target, floored at 0. Example: current 50000 and target 50000 returns
                // 42000. A target of 60000 lies beyond 58000, so 50000 is returned unchanged.
                current = (seekTarget - 8 * 1000) > 0 ? (seekTarget - 8 * 1000) : 0;
            }
            // 回馈根据此刻状态更适配的拖动进度
        }
        return current;
    }

    /**
     * Pairs a mount device with its mount point (with a trailing slash) for the deduplication pass
     * in getRepeatMountsAndStorage.
     */
    private static class StorageInfo {
        private String device;
        private String path;

        public StorageInfo() {

        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }
    }
}
