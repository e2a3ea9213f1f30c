/*
 * Looks up a saved blurred image for a source name in the blur cache directory and returns it as a
 * Drawable, or null. A cache file is read only when the name does not come from an empty or "null"
 * source and the file was written less than ten hours ago. Whenever the cache file exists, the
 * directory is also pruned: if it holds more than 50 entries, every entry is deleted. When nothing
 * usable was read, the method only logs that an image would need building and creates nothing
 * itself.
 */
package com.zaltatro.fm.util;

import android.graphics.drawable.Drawable;

import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.File;

public class BlurDrawableCache
{
    private static String TAG = BlurDrawableCache.class.getSimpleName();

    public static Drawable loadBlurCache(String sourceName)
    {
        Drawable blurDrawable = null;
        String dirPath = StoragePaths.BLUR_CACHE_DIR;
        // The path is built by string concatenation, so the file lands inside dirPath only if that
        // constant already ends with a separator.
        String cacheName = dirPath + "temp_" + sourceName + ".blur";
        File dirFile = new File(dirPath);
        File cacheFile = new File(cacheName);
        
        boolean needBuild;
        // An empty source name gives temp_.blur and a null one gives temp_null.blur, because
        // concatenation turns null into "null"; both names are always treated as misses.
        String tempName = dirPath + "temp_.blur";
        String tempName_ = dirPath + "temp_null.blur";
        if (!(cacheName.equals(tempName) || cacheName.equals(tempName_)) && cacheFile.exists())
        {
            long intevarl = System.currentTimeMillis() - cacheFile.lastModified();
            // 缓存有效期10小时
            if (intevarl < 36000000)
            {
                VoiceLog.debug(TAG, "图片存在--->" + cacheName);
                needBuild = false;
                try
                {
                    blurDrawable = Drawable.createFromPath(cacheName);
                    // createFromPath yields null when the file cannot be decoded, which marks the
                    // entry as needing a rebuild.
                    needBuild = blurDrawable == null;
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    // On out-of-memory the method returns null at once and skips the directory
                    // pruning below.
                    return blurDrawable;
                }
            }
            else
            {
                VoiceLog.warn(TAG, "图片过期--->" + cacheName);
                needBuild = true;
            }
            File[] listFiles = dirFile.listFiles();
            // Pruning runs after both a hit and an expiry and clears the whole directory,
            // including the file just decoded into memory.
            if (listFiles != null && listFiles.length > 50)
            {
                for (File file : listFiles)
                {
                    file.delete();
                    VoiceLog.info(TAG, "删除文件--->" + file.getName());
                }
            }
        }
        else
        {
            needBuild = true;
        }
        if (needBuild)
        {
            VoiceLog.error(TAG, "图片不存在，将创建图片--->" + cacheName);
        }

        return blurDrawable;

    }
}
