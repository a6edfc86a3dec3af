/*
 * Finds app-specific and root directories on external storage. On API 19 and later,
 * getExternalDirs asks the Context for the files directory of a type on each volume. Earlier
 * versions pair the primary app directory with a path built on the second root from
 * listStorageRoots. listStorageRoots puts the primary storage path first, then a volume from
 * SECONDARY_STORAGE, or, when that variable is unset, writable sibling directories under the
 * primary path's first segment.
 */
package com.solrifen.urgencycall.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public final class StorageUtils {
    private Context context;

    public StorageUtils(Context context) {
        this.context = context;
    }

    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("NewApi")
    public String[] getExternalDirs(String type) {
        // Stays null when storage is not mounted, so callers must handle a null result.
        String[] dirs = null;

        if (isExternalStorageMounted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File[] flist = context.getExternalFilesDirs(type);
                // The array is sized for all entries but filled from the front, skipping null
                // Files, so trailing slots can be null.
                dirs = new String[flist.length];
                int idx = 0;
                for (File f : flist) {
                    if (f != null) {
                        dirs[idx++] = f.getAbsolutePath();
                    }
                }
            } else {
                File external = context.getExternalFilesDir(type);
                String externalPath = external.getAbsolutePath();
                String[] roots = listStorageRoots();

                // Requires at least two roots. With roots "/storage/emulated/0" and
                // "/storage/sdcard1" and type "Pictures", the path becomes
                // "/storage/sdcard1/Android/data/<package>/files/Pictures".
                if (roots != null && roots.length > 1) {
                    try {
                        String extsSdPath = roots[1] + "/Android/data/" +
                                context.getPackageName() + "/files";

                        if (!TextUtils.isEmpty(type)) {
                            extsSdPath += ("/" + type);
                        }

                        File extsDir = new File(extsSdPath);
                        if (!extsDir.exists()) {
                            extsDir.mkdirs();
                        }

                        dirs = new String[2];
                        dirs[1] = extsSdPath;
                    } catch (Exception e) {
                    }
                }

                // Without a usable second volume, the result holds only the primary app directory.
                if (dirs == null) {
                    dirs = new String[1];
                }

                // In this branch index 0 is always the primary app directory.
                dirs[0] = externalPath;
            }
        }

        return dirs;
    }

    public String[] listStorageRoots() {
        String[] roots = null;

        if (isExternalStorageMounted()) {
            ArrayList<String> availables = new ArrayList<String>();
            File ext = Environment.getExternalStorageDirectory();
            String extPath = ext.getAbsolutePath();
            availables.add(extPath);

            String secondSD = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(secondSD)) {
                // The variable may list several paths separated by colons; only the first is used,
                // and only if it is an existing, visible, writable directory.
                if (secondSD.contains(":")) {
                    secondSD = secondSD.split(":")[0].trim();
                } else {
                    secondSD = secondSD.trim();
                }

                File f = new File(secondSD);
                if (f.exists() && f.isDirectory() && !f.isHidden() && f.canWrite()) {
                    availables.add(secondSD);
                }
            } else {
                int end;
                String prefix;

                // end of the first path segment, e.g. "/storage" of "/storage/emulated/0"
                if (extPath.startsWith("/")) {
                    end = extPath.indexOf("/", 1);
                } else {
                    end = extPath.indexOf("/");
                }

                // For "/storage/emulated/0" the prefix is "/storage", and its readable, writable
                // subdirectories other than the primary path itself are added.
                if (end > 0) {
                    prefix = extPath.substring(0, end);
                    File f = new File(prefix);
                    if (f.exists() && f.isDirectory() && !f.isHidden()) {
                        File[] files = f.listFiles();
                        if (files != null && files.length > 0) {
                            for (File entry : files) {
                                if (entry.isDirectory() && entry.canWrite() && entry.canRead() &&
                                        !extPath.equals(entry.getAbsolutePath())) {
                                    availables.add(entry.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }

            // The primary path comes first, which getExternalDirs relies on when it takes index 1
            // as the second volume.
            roots = availables.toArray(new String[availables.size()]);
        }

        return roots;
    }

    /**
     * The folder named after the package on the external storage, where updates are downloaded;
     * null when the storage is not mounted.
     */
    public static File getDownloadDir(String packageName) {
        if (TextUtils.isEmpty(packageName) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), packageName);
    }
}
