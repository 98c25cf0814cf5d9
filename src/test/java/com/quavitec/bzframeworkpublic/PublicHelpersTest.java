/*
 * Robolectric tests of two public helpers: ToastUtils creating its first toast from a worker
 * thread, and IntentUtils starting an installer from an application context and reading absent
 * meta-data as an empty string.
 */
package com.quavitec.bzframeworkpublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavitec.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PublicHelpersTest {

    @Test
    public void theFirstToastMayComeFromAWorkerThread() throws Exception {
        // The shared static toast field is cleared by reflection, so the call below must create
        // it, and it does so from a non-main thread.
        java.lang.reflect.Field shared = ToastUtils.class.getDeclaredField("toast");
        shared.setAccessible(true);
        shared.set(null, null);
        Thread worker = new Thread(() -> ToastUtils.showShortToast("保存图片成功"));
        worker.start();
        worker.join();
        // The toast is expected only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInstallerStartsFromTheApplicationAndMissingMetaDataReadsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "update.apk");
        apk.createNewFile();
        IntentUtils.installApk(app, apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        // A start from an application context needs FLAG_ACTIVITY_NEW_TASK, and the read grant
        // lets the installer open the file's URI.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With metaData set to null the lookup finds no bundle at all, and the result is expected
        // to be the empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", IntentUtils.getMetaData(app, "base_url"));
    }
}
