package com.garvofen.flashcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.lorveria.LorveriaTestBase;

import server.FlashCodeApi;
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
        clear(loader, "com.garvofen.flashcode.camera.CustomCameraManager", "mCameraManagerInstance");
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
     * Goes on from the launcher without an account: the screen it starts next.
     */
    protected Intent withoutAccount() {
        MainActivity main = launch();
        main.findViewById(R.id.textViewDisconnectedMode).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Signs a new member in from the login screen, which also fetches the member's data.
     */
    protected void signIn(String email) {
        FlashCodeApi.member(email, "secret1").put("firstname", "Ann").put("lastname", "Lee");
        MainActivity main = launch();
        login(main, email, "secret1");
    }

    /**
     * Fills the launcher's login form and sends it.
     */
    protected static void login(MainActivity main, String email, String password) {
        main.findViewById(R.id.buttonSignin).performClick();
        ((EditText) main.findViewById(R.id.editTextLoginEmail)).setText(email);
        ((EditText) main.findViewById(R.id.editTextLoginPassword)).setText(password);
        main.findViewById(R.id.buttonLogin).performClick();
        idle();
    }

    /**
     * Puts the device online as the SDKs check it (the install-time grants, a connected Wi-Fi network), and from
     * here runs background tasks on their own threads, as on a device.
     */
    protected void online() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        await(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The next activity started by this one, once a background task or download started it.
     */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits up to 5 s for work on other threads, letting the app's clock run (Picasso, for one,
     * hands its results over after a delay).
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The analytics events sent so far, as FAAnalytics logs each one it gives Firebase and
     * GAAnalytics each hit it gives the tracker.
     */
    protected static String analytics() {
        return ShadowLog.getLogs().stream().filter(log -> log.tag.equals("FAAnalytics") || log.tag.equals("GAAnalytics"))
                .map(log -> log.msg).collect(Collectors.joining("\n"));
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
