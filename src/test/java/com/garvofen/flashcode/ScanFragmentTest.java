/*
 * Drives the scan page end to end under Robolectric. frame builds an NV21 preview buffer holding a
 * ZXing-encoded code, and showPreview gives the page's surface a 640 × 480 size so the camera
 * preview can start. show then feeds that buffer to the shadow camera's preview callback while
 * advancing the main looper, until a condition holds. scan combines these on the home screen and
 * returns the intent the read code started. The decoding status and the beep player are static
 * fields of FCScanBaseFragment shared across pages and tests, so quiet clears the player before
 * each test and show waits for decoding to unlock before returning.
 */
package com.garvofen.flashcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvofen.flashcode.adapter.ViewPagerAdapter;
import com.garvofen.flashcode.camera.CustomCameraManager;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.ws.FCScanBaseFragment;
import com.ralvenia.sdk.activity.StreamInterface;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan tab: codes shown to the camera are read, saved, looked up on the server and open their result.
 */
public class ScanFragmentTest extends FlashCodeTestBase {

    /**
     * Size of both the fake preview frame and the surface frame that showPreview reports. The
     * drawing in frame needs the code to fit: width in modules × 5 + 20 must stay within 640, and
     * a 2D code's height × 5 + 20 within 480.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** A preview frame (NV21: luma, then neutral chroma) holding the code, 5 pixels a module, black on white. */
    private static byte[] frame(BarcodeFormat format, String text) throws Exception {
        // Data Matrix symbols square, as the decoder reads them
        BitMatrix code = new MultiFormatWriter().encode(text, format, 0, 0, Map.of(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE));
        // A one-row matrix is treated as a 1D code, so its bars are stretched down the frame
        // instead of being drawn module row by module row.
        boolean bars = code.getHeight() == 1;
        // NV21 takes 1.5 bytes a pixel: 640 × 480 = 307200 luma bytes, then 153600 interleaved
        // chroma bytes, 460800 in all.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Every luma byte starts white (255, held as -1 in a Java byte), and the next line
        // overwrites the chroma part.
        Arrays.fill(frame, (byte) 255);
        // Chroma at 128 carries no colour, so only the luma plane holds the code.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        // Bars run 440 rows (480 - 40), leaving a 20-row margin above and below; a 2D code takes 5
        // pixel rows per module row.
        for (int y = 0; y < (bars ? HEIGHT - 40 : code.getHeight() * 5); y++) {
            for (int x = 0; x < code.getWidth() * 5; x++) {
                // Each module covers a 5 × 5 pixel block: pixel column 12 reads module 2, and bars
                // always read matrix row 0.
                if (code.get(x / 5, bars ? 0 : y / 5)) {
                    // The 20-pixel offset leaves a white quiet border; module (0,0) lands at luma
                    // index 20 × 640 + 20 = 12820.
                    frame[(y + 20) * WIDTH + x + 20] = 0;
                }
            }
        }
        return frame;
    }

    /** The display gives the scan page's preview surface its size, as a device's does (Robolectric's has none). */
    private static void showPreview(Fragment scanPage) {
        // The camera view is the view of the child fragment in fragment_container, and its first
        // child is taken as the preview SurfaceView.
        ViewGroup camera = (ViewGroup) scanPage.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ShadowSurfaceView surface = shadowOf((SurfaceView) camera.getChildAt(0));
        // The page's registered callbacks are read before the holder is swapped, because the
        // replacement starts with none.
        Set<SurfaceHolder.Callback> callbacks = surface.getFakeSurfaceHolder().getCallbacks();
        // Robolectric's fake holder reports an empty surface frame; this one reports 640 × 480, so
        // the camera code has a size to fit its preview to.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, WIDTH, HEIGHT);
            }
        };
        // Replaced through reflection so that later lookups of the shadow's holder return the
        // sized one.
        ReflectionHelpers.setField(surface, "fakeSurfaceHolder", holder);
        for (SurfaceHolder.Callback callback : callbacks) {
            holder.addCallback(callback);
            // Each callback is re-added and told the surface exists before the size change below,
            // in the order a real surface reports them.
            callback.surfaceCreated(holder);
        }
        // A single surfaceChanged with the 640 × 480 size reaches every callback just re-added.
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, WIDTH, HEIGHT);
    }

    private static void showPreview(HomeActivity home) {
        // The scan page is the ViewPager adapter's item at SCAN_POSITION; the fragment overload
        // then sizes its surface.
        showPreview(((ViewPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter()).getItem(HomeActivity.SCAN_POSITION));
    }

    /**
     * Holds the code (if any) before the camera until the page has handled it. The app's clock runs
     * while a code is shown: a frame handed in before the decoder's thread is ready is refused, and
     * the page's one-second retry asks the camera for another.
     */
    private static void show(byte[] frame, Callable<Boolean> handled) throws Exception {
        // Up to 400 rounds of 50 ms real sleep, about 20 seconds. handled is checked before each
        // frame, so nothing more is fed once it is true.
        for (int i = 0; i < 400 && !handled.call(); i++) {
            Camera camera = CustomCameraManager.Instance().getCamera();
            // The camera can be absent between pages, and a null frame means only waiting, so no
            // callback is invoked in either case.
            if (camera != null && frame != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            // The real sleep lets the decoder's background thread run; the looper step then runs
            // the page's main-thread work and timers, including its retry.
            Thread.sleep(50);
            // With no frame the clock stays put: idleFor(0) only runs tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame == null ? 0 : 50));
        }
        assertTrue(handled.call());
        // The page is done with the code it read once its decoding is unlocked (and left off).
        for (int i = 0; frame != null && i < 100 && ReflectionHelpers.getStaticField(FCScanBaseFragment.class, "decodingStatus")
                != StreamInterface.Decoding_Status.UNLOCKED; i++) {
            // At most 100 waits of 10 ms (one second), and the loop is skipped for a null frame.
            Thread.sleep(10);
        }
    }

    /** Scans the code from the scan tab (a new home screen when the last result closed it) and gives what it opened. */
    private Intent scan(ActivityController<HomeActivity> home, BarcodeFormat format, String text) throws Exception {
        // A result that finishes the home screen leaves it unusable, so a fresh one is built at
        // the scan tab and its preview sized. The caller's controller stays the finished one, so
        // every later call also builds a new screen.
        if (home.get().isFinishing()) {
            home = home(HomeActivity.SCAN_POSITION);
            showPreview(home.get());
        } else {
            // Back from the last result: the page is shown again.
            home.pause().resume();
        }
        HomeActivity activity = home.get();
        // peek waits for any started activity without taking it; the next line takes it, so each
        // scan sees only its own launch.
        show(frame(format, text), () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The scan page's beep player is playing. */
    private static boolean beeped() {
        // Static in FCScanBaseFragment and null until some page first beeps, which beeped reports
        // as false.
        MediaPlayer beep = ReflectionHelpers.getStaticField(FCScanBaseFragment.class, "mMediaPlayer");
        return beep != null && shadowOf(beep).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** No beep was played yet in this process. */
    @Before
    public void quiet() {
        // Static fields outlive each test in the same process, so a player left STARTED by an
        // earlier test would make beeped true at once.
        ReflectionHelpers.setStaticField(FCScanBaseFragment.class, "mMediaPlayer", null);
    }

    @Test
    public void codesReadByTheCameraAreSavedLookedUpAndOpenTheirResult() throws Exception {
        FlashCodeApi.regie.putArray("adv");
        // Camera and both location permissions are granted up front, so no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Gives every media source a 200 ms clip with no preparation delay, so the beep player can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        TutoScanActivity tutorial = Robolectric.buildActivity(TutoScanActivity.class, withoutAccount()).setup().get();
        tutorial.findViewById(R.id.buttonTutoScan).performClick();
        // The tutorial's started intent is reused, so the home screen gets whatever the tutorial
        // passes on.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(tutorial).getNextStartedActivity()).setup();
        idle();
        // The location service the home screen started keeps the location the scans are sent with.
        Intent locator = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the location service is built from the
        // recorded intent and started by hand.
        Robolectric.buildService(com.garvofen.flashcode.service.LocationService.class, locator).create().startCommand(0, 1);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.75);
        here.setLongitude(4.85);
        // A network fix at 45.75, 4.85 gives the service a position to attach to the scans.
        shadowOf(locations).simulateLocation(here);
        idle();
        showPreview(home.get());

        Intent browser = scan(home, BarcodeFormat.QR_CODE, "https://shop.example/spring");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/spring", browser.getDataString());
        // The history holds exactly one code of type 1 after this first read.
        assertEquals(1, DatabaseManager.getInstance().getCodesByType(1).size());
        // Jackson's asInt truncates 45.75 to 45, so this checks the sent latitude without a
        // decimal comparison.
        assertEquals(45, FlashCodeApi.scans.values().iterator().next().get("latitude_scan").asInt());
        // With sound and vibration on in the settings, the read is felt and heard.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A null frame reads nothing new and keeps the clock still; the loop only waits for the
        // feedback from the scan above.
        show(null, () -> shadowOf(vibrator).isVibrating() && beeped());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        Intent text = scan(home, BarcodeFormat.DATA_MATRIX, "Meet at the north gate");
        assertEquals(TextDetailActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("Meet at the north gate", text.getStringExtra("text"));

        Intent food = scan(home, BarcodeFormat.EAN_13, "3761234567895");
        assertEquals(ProductDetailFoodActivity.class.getName(), food.getComponent().getClassName());
        assertEquals("Rondo chocolate biscuits", ((CodeWs) food.getSerializableExtra("product")).getCodeService().getTitle());
        // Opening a product finishes the home screen, so from here on scan builds a new home
        // screen for each code.
        assertTrue(home.get().isFinishing());

        Intent product = scan(home, BarcodeFormat.EAN_13, "3769876543215");
        // A different EAN-13 leads to the general product screen instead of the food one.
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());

        Intent contact = scan(home, BarcodeFormat.QR_CODE, "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nTEL:+33123456789\nEND:VCARD");
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Ann Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        Intent event = scan(home, BarcodeFormat.QR_CODE, "BEGIN:VEVENT\nSUMMARY:Spring fair\nDTSTART:20250321T100000Z\nEND:VEVENT");
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Spring fair", event.getStringExtra(CalendarContract.Events.TITLE));

        Intent mail = scan(home, BarcodeFormat.QR_CODE, "MAILTO:shop@mail.example");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("shop@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent map = scan(home, BarcodeFormat.QR_CODE, "GEO:45.75,4.85");
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The uppercase GEO prefix comes back as a lowercase geo URI with the same coordinates.
        assertEquals("geo:45.75,4.85", map.getDataString());
    }

    @Test
    public void unknownProductsOfflineScansAndFeedbackFollowTheSettings() throws Exception {
        // The flash feature is declared so that the page offers its torch control.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomeActivity> home = home(HomeActivity.SCAN_POSITION);
        showPreview(home.get());
        // The torch of the scan page.
        TextView flash = home.get().findViewById(R.id.textViewFlashStatus);
        assertEquals(app.getString(R.string.flash_off), flash.getText().toString());
        home.get().findViewById(R.id.imageViewFlashStatus).performClick();
        // Tapping the icon sets the live camera's flash mode to torch and relabels the status
        // text.
        assertEquals("torch", CustomCameraManager.Instance().getCamera().getParameters().getFlashMode());
        assertEquals(app.getString(R.string.flash_on), flash.getText().toString());

        // Sound and vibration switched off in the settings tab.
        AHBottomNavigation bar = home.get().findViewById(R.id.bottom_navigation);
        // Sound and vibration are on by default, as the first test relies on; one tap each turns
        // them off before returning to the scan tab.
        bar.setCurrentItem(HomeActivity.SETTINGS_POSITION);
        home.get().findViewById(R.id.switchCompatSound).performClick();
        home.get().findViewById(R.id.switchCompatVibrate).performClick();
        bar.setCurrentItem(HomeActivity.SCAN_POSITION);
        idle();

        // This code ends in a dialog instead of a started activity, so the wait needs both the
        // dialog and its content view.
        show(frame(BarcodeFormat.EAN_13, "3760000000000"), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewContent) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textViewContent);
        assertEquals(app.getString(R.string.unknown_product), message.getText().toString());
        // 200 ms of real time gives any feedback a chance to start before the two checks below.
        Thread.sleep(200);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(beeped());

        // Offline: a web address waits for the network, a contact opens from the code itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The page is hidden and shown again, as after a result, before the offline scans.
        home.pause().resume();
        // Offline, a web address starts nothing and only shows the no-internet toast, so the wait
        // is on that text.
        show(frame(BarcodeFormat.QR_CODE, "https://shop.example/later"),
                () -> app.getString(R.string.no_internet_msg_history).equals(ShadowToast.getTextOfLatestToast()));
        // The home screen is not finishing here, so scan only pauses and resumes it.
        Intent contact = scan(home, BarcodeFormat.QR_CODE, "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nEND:VCARD");
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        // The contact is kept locally as an unsynced code of type 8, and stored only once.
        assertTrue(DatabaseManager.getInstance().getNonSyncedCodes().stream().anyMatch(code -> code.getType() == 8));
        assertEquals(1, DatabaseManager.getInstance().getCodesByType(8).size());
    }

    @Test
    public void loyaltyCardModeGivesTheNumberReadAndItsFormatToTheCardForm() throws Exception {
        CreateFidelityCardActivity form = Robolectric.buildActivity(CreateFidelityCardActivity.class).setup().get();
        ListView choice = form.findViewById(R.id.listViewChoice);
        // Item 0 is picked twice with idle between, so the list has reacted to the first pick
        // before the second.
        choice.performItemClick(null, 0, 0);
        idle();
        choice.performItemClick(null, 0, 0);
        form.findViewById(R.id.buttonScanCard).performClick();
        // The scanner is started for a result. Its intent builds the scan activity and is used
        // again to deliver the result back.
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        FidelityCardScanActivity scanner = Robolectric.buildActivity(FidelityCardScanActivity.class, scan).setup().get();
        idle();
        // Here the scan fragment sits in frameLayoutScan instead of a home screen pager.
        showPreview(scanner.getSupportFragmentManager().findFragmentById(R.id.frameLayoutScan));

        // The scanner finishes itself once it has a number, so finishing is the condition to wait
        // for.
        show(frame(BarcodeFormat.EAN_13, "4006381333931"), scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not pass results between activities on its own, so the form receives
        // the scanner's result intent by hand.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("4006381333931", ((EditText) form.findViewById(R.id.editTextCardNumber)).getText().toString());
        // The format is reported as BARCODE_1D, not as the ZXing format name.
        assertEquals("BARCODE_1D", shadowOf(scanner).getResultIntent().getStringExtra("FORMAT_CODE"));
        // The card's number is not a scan of the history.
        assertTrue(DatabaseManager.getInstance().getCodesByType(0).isEmpty());
    }
}
