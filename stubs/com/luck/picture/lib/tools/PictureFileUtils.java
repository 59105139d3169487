// Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib.tools), whose served builds
// are on androidx: the stand-in keeps picked copies in a folder of the cache and photos in a
// folder of the external cache (the cache without one); the delete calls empty those folders, or
// delete one file.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {

    private PictureFileUtils() {
    }

    public static File cacheDir(Context context, boolean external) {
        File root = external && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "picture_selector");
        dir.mkdirs();
        return dir;
    }

    public static void deleteCacheDirFile(Context context) {
        deleteFiles(cacheDir(context, false));
    }

    public static void deleteExternalCacheDirFile(Context context) {
        deleteFiles(cacheDir(context, true));
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
