package com.brineria.kaouyu.application;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The app under the tests (robolectric.properties): LocalApplication whose external storage is one
 * folder for the whole run, emptied before each test. The app keeps folders under it in static
 * fields made when a class first loads, whichever test that is, while Robolectric's own folder
 * changes from test to test. Its media player plays any source for 1.5 s, as a device plays the
 * placeholder audio; that also covers audio an earlier test's screen asked for late.
 */
public class TestLocalApplication extends LocalApplication implements TestLifecycleApplication {
    private static final File EXTERNAL = new File("target/robolectric-external").getAbsoluteFile();

    @Override
    public void beforeTest(Method method) {
        delete(EXTERNAL);
        EXTERNAL.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
