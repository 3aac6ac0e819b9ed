package com.garvofen.flashcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

import com.lorveria.LorveriaTestBase;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs as a fresh app process talking to the replacement server: the app's singletons
 * start empty, the server listens on the port of the server_base_url setting, and background
 * tasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlashCodeTestBase {

    protected FlashCodeApp app;
    protected ReplacementServer server;

    @Before
    public void startProcess() throws Exception {
        ClassLoader loader = FlashCodeApp.class.getClassLoader();
        clear(loader, "com.garvofen.flashcode.db.DatabaseManager", "instance");
        clear(loader, "com.garvofen.flashcode.utils.WsClientUtils", "mInstance");
        clear(loader, "com.squareup.picasso.Picasso", "singleton");
        clear(loader, "com.ralvenia.sdk.premium.management.CustomSdkDataHolder", "customSdkDataHolderInstance");
        ReflectionHelpers.callStaticMethod(LorveriaTestBase.class, "newProcess");
        for (String file : new File(loader.getResource("com/garvofen/flashcode/ws/WsLogin.class").toURI()).getParentFile().list()) {
            if (file.matches("Ws\\w+\\.class")) {
                clear(loader, "com.garvofen.flashcode.ws." + file.replace(".class", ""), "instance");
            }
        }
        MainActivity.birthdateValue = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (FlashCodeApp) RuntimeEnvironment.getApplication();
        server = ReplacementServer.start(Uri.parse(app.getString(R.string.server_base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the launcher activity the way Android does, from the manifest's launcher intent.
     */
    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the home screen on a tab, as the app's screens do with the current_fragment extra.
     */
    protected ActivityController<HomeActivity> home(int tab) {
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.CURRENT_FRAGMENT, tab);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return home;
    }

    /**
     * The bitmap an image view shows once its picture, loaded by Picasso on its own threads, came.
     */
    protected static Bitmap picture(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(ClassLoader loader, String className, String fieldName) throws Exception {
        Field field = loader.loadClass(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
