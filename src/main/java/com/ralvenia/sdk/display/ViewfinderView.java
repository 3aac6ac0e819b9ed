/*
 * Draws a scan overlay made of a translucent mask around a viewfinder rectangle, L-shaped corner
 * marks just outside it and a small cross. All rectangles are computed once in the constructor
 * from the given width and height and kept in box, so onDraw only fills them. Boxes 0 to 3 are
 * filled with the mask color and boxes 4 to 13 with the frame color.
 */
package com.ralvenia.sdk.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ralvenia.sdk.utils.SdkUtils;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder corners and a cross,
 * and partial transparency outside the viewfinder rectangle.
 */
public final class ViewfinderView extends View  {

    /**
     * Shared by both drawing passes, so onDraw resets its color before each group.
     */
    private final Paint paint = new Paint();
    /**
     * Fixed layout: indices 0-3 are the mask, 4-11 the four corner pairs, and 12-13 the cross
     * bars.
     */
    private final Rect box[] = new Rect[14];
    private final int maskColor = 0x60000000;
    private Rect frame;
    private float algoTempo;

    private int lengthCorner;
    private int lengthCross;
    private int thickness;
    private int frameColor;

    public ViewfinderView(Context context, int width, int height) {
        super(context);

        if (frame == null) {
            // The frame is computed against half the view height, so the viewfinder sits in the
            // upper half.
            frame = SdkUtils.getViewFinder(width, height/2);
        }

        // The scale factor is 1 up to 640 pixels wide and smaller beyond that. For example, width
        // 1280 gives 0.5, so lengthCorner = (1280/12) * 0.5 = 106 * 0.5 = 53.
        algoTempo = 640.f / (float) Math.max(640, width);

        lengthCorner = (int)((float)((width/12) * algoTempo));
        lengthCross = 7; // small cross
        thickness = 3;

        // Thickness is 4 only when both dimensions exceed 480x320 and 2 only when both are below;
        // otherwise it stays 3, as for 480x800.
        if (width > 480 && height > 320) {
            thickness = 4;
        } else if (width < 480 && height < 320) {
            thickness = 2;
        }
        
        // The left and right strips end at frame.bottom + 1, and the right strip starts at
        // frame.right + 1. This leaves the frame, including its right and bottom edge lines,
        // unmasked.
        box[0] = new Rect(0, 0, width, frame.top);
        box[1] = new Rect(0, frame.top, frame.left, frame.bottom + 1);
        box[2] = new Rect(frame.right + 1, frame.top, width, frame.bottom + 1);
        box[3] = new Rect(0, frame.bottom + 1, width, height);        
        
        // Corner Top-Left  
        int x = frame.left-thickness, y = frame.top-thickness;
        // Each corner is two bars of length lengthCorner + thickness, offset by thickness so they
        // sit just outside the frame.
        box[4] = new Rect(x, y, x+thickness+lengthCorner, y+thickness);
        box[5] = new Rect(x, y+thickness, x+thickness, y+thickness+lengthCorner);

        // Corner Bottom-Left 
        x = frame.left-thickness; y = frame.bottom-lengthCorner;
        box[6] = new Rect(x, y, x+thickness, y+lengthCorner+thickness);
        box[7] = new Rect(x+thickness, y+lengthCorner, x+thickness+lengthCorner, y+lengthCorner+thickness);

        // Corner Top-Right 
        x = frame.right-lengthCorner; y = frame.top-thickness;
        box[8] = new Rect(x, y, x+lengthCorner+thickness, y+thickness);
        box[9] = new Rect(x+lengthCorner, y+thickness, x+lengthCorner+thickness, y+thickness+lengthCorner);

        // Corner Bottom-Right 
        x = frame.right; y = frame.bottom-lengthCorner;
        box[10] = new Rect(x, y, x+thickness, y+lengthCorner+thickness);
        box[11] = new Rect(x-lengthCorner, y+lengthCorner, x+thickness, y+lengthCorner+thickness);

        // Cross
        x = (width/2 - lengthCross); y = ((height/2)/2);
        // The cross is centred horizontally and placed at a quarter of the view height. Its bars
        // are 2 pixels thick and 2 * lengthCross long.
        box[12] = new Rect(x, y - 1, x + (lengthCross * 2), y + 1);
        box[13] = new Rect(x + lengthCross - 1, y - lengthCross, x + lengthCross + 1, y + lengthCross);
        frameColor = Color.WHITE;
        
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The mask is drawn first and then the frame color. Because the paint is shared, its color
        // must be set before each group.
        paint.setColor(maskColor);
        canvas.drawRect(box[0], paint);
        canvas.drawRect(box[1], paint);
        canvas.drawRect(box[2], paint);
        canvas.drawRect(box[3], paint);

        paint.setColor(frameColor);
        canvas.drawRect(box[4], paint);
        canvas.drawRect(box[5], paint);
        canvas.drawRect(box[6], paint);
        canvas.drawRect(box[7], paint);
        canvas.drawRect(box[8], paint);
        canvas.drawRect(box[9], paint);
        canvas.drawRect(box[10], paint);
        canvas.drawRect(box[11], paint);
        canvas.drawRect(box[12], paint);
        canvas.drawRect(box[13], paint);
    }
    
    /**
     * The new color is only used on the next onDraw, since this method does not request a redraw.
     */
    public void setViewFinderColor(int color)
    {
    	this.frameColor = color;
        paint.setColor(maskColor);
    }
}
