package com.garvofen.flashcode.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.garvofen.flashcode.R;

/**
 * Draws a semi-transparent mask around a scanning frame with corner brackets
 * over the device camera's live feed
 *
 */
public final class CameraOverlay extends View {

    private static final String TAG = "MT_CAMERA_OVERLAY";
    private Context context;
    private Paint paint;                                        // View\Canvas-level drawing tool, set in init()
    private int maskColor;                                      // Masking colour
    private int frameCornerColor;                               // Camera framing bracket color
    private int laserColor;                                     // Scanning laser color
    private int scannerAlpha;
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 100L;
    private Rect frameRect;                                     // Area of active-scan frame within View
    private Rect canvasRect;                                    // Entire canvas (View)
    private int viewHeight;                                     // Dimensions of View in px
    private int viewWidth;
    private Activity activity;
    private DisplayMetrics displayMetrics;

    public CameraOverlay(Context context) {

        super(context);
        init(context);
    }


    public CameraOverlay(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public CameraOverlay(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {

        // Get resources
        final Resources resources = getResources();

        // Instance fields
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = resources.getColor(R.color.cameraOverlay_mask);
        frameCornerColor = resources.getColor(R.color.cameraOverlay_frame_corners);
        laserColor = resources.getColor(R.color.cameraOverlay_laser);
        scannerAlpha = 0;
        frameRect = new Rect();
        canvasRect = new Rect();
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

    }

    /**
     * Returns the live Rect; it holds zeros until the first onSizeChanged and is overwritten on
     * each resize.
     */
    public Rect getFrameRect() { return frameRect; }
    public Rect getCanvasRect() { return canvasRect; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        viewWidth = w;
        viewHeight = h;

        // Set active-scan frame area
        final int hMarginDp = 30; // 30dp horizontal margin around the frame
        final int insetPerc = 10; // Extra horizontal inset as % of the width within the margins

        final int hMargin = dpToPx(hMarginDp);
        final int innerWidth = w - hMargin * 2;
        // Example: w=1080, h=1920 at density 3 gives hMargin 90, innerWidth 900 and inset 90, so
        // the frame spans 180..900 across and 600..1320 down.
        final int inset = innerWidth * insetPerc / 100;

        // Vertically centre a frame as tall as it is wide
        frameRect.top = (h - (innerWidth - inset * 2)) / 2;
        frameRect.left = hMargin + inset;
        frameRect.right = w - hMargin - inset;
        // Mirrors top, so the frame is square when h minus the frame width is even and one pixel
        // taller when it is odd.
        frameRect.bottom = h - frameRect.top;

        // Set entire canvas bounds
        canvasRect.top = 0;
        canvasRect.left = 0;
        canvasRect.right = w;
        canvasRect.bottom = h;

    }

    /**
     * The mask rectangles start one pixel past frameRect.right and frameRect.bottom, so those edge
     * rows and columns stay inside the clear frame.
     */
    @Override
    public void onDraw(final Canvas canvas) {

        // Draw default view
        super.onDraw(canvas);

        // Draw 4 mask rectangles at each side, of frameRect
        paint.setColor(maskColor);
        // setColor also replaces the alpha with the colour's own, so the alpha must be set after
        // it; 150 of 255 leaves the live feed partly visible.
        paint.setAlpha(150);

        // Top
        canvas.drawRect(0, 0, viewWidth, frameRect.top, paint);
        // Left:
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, paint);
        // Right:
        canvas.drawRect(frameRect.right + 1, frameRect.top, viewWidth, frameRect.bottom + 1, paint);
        // Bottom:
        canvas.drawRect(0, frameRect.bottom + 1, viewWidth, viewHeight, paint);

        // Draw corner brackets for framing rectangle
        paint.setColor(frameCornerColor);
        paint.setAlpha(255); // 0% transparent
        // The vertical bracket lines start 2 px beyond the corner so that, with this 5 px stroke,
        // they cover the end of the horizontal line and close the corner.
        paint.setStrokeWidth(5);
        // Set length of bracket lines to 15% of frame width
        final int lineLength = frameRect.width() * 15 / 100;

        // Top-left:
        canvas.drawLine(frameRect.left, frameRect.top - 2, frameRect.left, frameRect.top + lineLength, paint);
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left + lineLength, frameRect.top, paint);
        // Top-right:
        canvas.drawLine(frameRect.right, frameRect.top - 2, frameRect.right, frameRect.top + lineLength, paint);
        canvas.drawLine(frameRect.right, frameRect.top, frameRect.right - lineLength, frameRect.top, paint);
        // Bottom-left:
        canvas.drawLine(frameRect.left, frameRect.bottom + 2, frameRect.left, frameRect.bottom - lineLength, paint);
        canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.left + lineLength, frameRect.bottom, paint);
        // Bottom-right:
        canvas.drawLine(frameRect.right, frameRect.bottom + 2, frameRect.right, frameRect.bottom - lineLength, paint);
        canvas.drawLine(frameRect.right, frameRect.bottom, frameRect.right - lineLength, frameRect.bottom, paint);

        // Prepare scanning laser paint
        paint.setColor(laserColor);
        // Cycle alpha
        paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
        // Advances one step per draw and wraps after the eighth entry, so the laser alpha pulses
        // from 0 up to 255 and back over eight redraws.
        scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
        final int middleOfFrame = frameRect.height() / 2;
        final int topOfFrame = frameRect.top;

    }

    private int dpToPx(int dp) {

        displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 rounds positive values to the nearest pixel: 30dp at density 2.625 is 78.75,
        // stored as 79.
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /**
     * The new colour appears only on the next onDraw, since neither method invalidates the view.
     */
    public void changeBorderToGreen() { frameCornerColor = getResources().getColor(R.color.cameraOverlay_frame_corners_green);}

    public void changeBorderToWhite() {frameCornerColor = getResources().getColor((R.color.cameraOverlay_frame_corners));}

}
