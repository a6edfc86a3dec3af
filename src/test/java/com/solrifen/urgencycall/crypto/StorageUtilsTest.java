/*
 * Checks StorageUtils against the external storage state that ShadowEnvironment sets. While
 * storage is removed every lookup gives null. Once it is mounted, the app's external files folder
 * and the primary storage root come first, and the download folder is a folder named after the
 * package on that root.
 */
package com.solrifen.urgencycall.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StorageUtilsTest {

    @Test
    public void dirsOnMountedStorageOnlyWithThePrimaryFirst() {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtils storage = new StorageUtils(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // All three lookups, instance and static alike, give null while storage is removed, so
        // callers must handle null.
        assertNull(storage.getExternalDirs(Environment.DIRECTORY_MOVIES));
        assertNull(storage.listStorageRoots());
        assertNull(StorageUtils.getDownloadDir(context.getPackageName()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
                storage.getExternalDirs(Environment.DIRECTORY_MOVIES)[0]);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), storage.listStorageRoots()[0]);
        assertEquals(new File(Environment.getExternalStorageDirectory(), context.getPackageName()),
                StorageUtils.getDownloadDir(context.getPackageName()));
    }
}
