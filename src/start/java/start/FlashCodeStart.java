package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the replacement server on the port of the server_base_url setting, then the
 * app as Android starts it, on its host Robolectric: the Application, then the launcher activity
 * the manifest declares. Prints what the first screen shows and saves its picture to
 * target/first-screen.png.
 */
public class FlashCodeStart {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/server.xml")), "UTF-8");
        Matcher baseUrl = Pattern.compile("name=\"server_base_url\">([^<]+)<").matcher(settings);
        baseUrl.find();
        ReplacementServer server = ReplacementServer.start(URI.create(baseUrl.group(1)).getPort());
        System.out.println("Replacement server: " + baseUrl.group(1));

        Result result = new JUnitCore().run(new RobolectricTestRunner(Device.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device, run by Robolectric in its Android sandbox.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {

        @Test
        public void start() throws Exception {
            Application application = RuntimeEnvironment.getApplication();
            Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
            // The work the screen started in background, then what it posted back.
            ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            for (int i = 0; i < 100 && (background.getActiveCount() > 0 || !background.getQueue().isEmpty()); i++) {
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Application: " + application.getClass().getName() + ", launcher activity: " + launcherClass.getName());
            System.out.println("First screen:");
            print(activity.getWindow().getDecorView(), "  ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("  Dialog on top:");
                    print(dialog.getWindow().getDecorView(), "    ");
                }
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/first-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + file.getPath());
        }

        /**
         * The visible texts and controls, in layout order.
         */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String line = indent + view.getClass().getSimpleName().replace("AppCompat", "") + ": ";
                if (view instanceof EditText && textView.getText().length() == 0) {
                    line += "[" + textView.getHint() + "]";
                } else {
                    line += "\"" + textView.getText() + "\"";
                }
                if (view instanceof CompoundButton) {
                    line += ((CompoundButton) view).isChecked() ? " (checked)" : " (not checked)";
                }
                System.out.println(line);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
