package com.zaltatro.fm.internalplayer.player;

import java.util.HashSet;

public class ScanUtil {

    /**
     * 清除集合中作为其他路径子路径的数据
     */
    public static HashSet<String> clearSubDir(HashSet<String> datas) {
        // A new set is returned and the argument is not changed. Only paths under a folder are
        // removed, so "/a/b" removes "/a/b/c" but not "/a/bc".
        HashSet<String> paths = new HashSet<String>();
        paths.addAll(datas);
        for (String path : datas) {
            for (String path_n : datas) {
                if (!path_n.equals(path)) {
                    if (path_n.startsWith(path.endsWith("/") ? path : path + "/")) {
                        paths.remove(path_n);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * 根据源路径对目标路径进行修改，清除目标路径中以源路径开头的数据
     *
     * @param targetPaths
     * @param sourcePaths
     * @return
     */
    public static HashSet<String> clearSubPathInTargetPathsBySourcePaths(
            HashSet<String> targetPaths, HashSet<String> sourcePaths) {

        HashSet<String> paths = new HashSet<String>();
        paths.addAll(targetPaths);
        // Any target that lies under a source folder is dropped, including a target equal to that
        // source.
        for (String target : targetPaths) {
            for (String source : sourcePaths) {
                if (target.equals(source)
                        || target.startsWith(source.endsWith("/") ? source : source + "/")) {
                    paths.remove(target);
                }
            }
        }
        return paths;
    }

    /**
     * 根据源路径对目标路径进行修改，清除目标路径中作为源路径开头的数据
     *
     * @param targetPaths
     * @param sourcePaths
     * @return
     */
    public static HashSet<String> clearParentPathInTargetPathsBySourcePaths(
            HashSet<String> targetPaths, HashSet<String> sourcePaths) {

        HashSet<String> paths = new HashSet<String>();
        paths.addAll(targetPaths);
        // Any target that is a parent folder of a source is dropped, including a target equal to
        // that source.
        for (String target : targetPaths) {
            for (String source : sourcePaths) {
                if (source.equals(target)
                        || source.startsWith(target.endsWith("/") ? target : target + "/")) {
                    paths.remove(target);
                }
            }
        }
        return paths;
    }
}
