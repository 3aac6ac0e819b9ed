/*
 * Draws a camera viewfinder overlay: a translucent dark band along the view's edges and eight
 * white bars forming L-shaped corners around an inset frame. onMeasure asks for a height equal to
 * the resolved width, so the view leans toward a square. onDraw rebuilds all geometry from the
 * current width and height on every pass, fills the box array, then paints the four mask strips
 * first and the corner bars on top.
 */
package com.garvofen.flashcode.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CenterView extends View {

    private final Paint paint;
    private int frameColor;
    int width;
    int height;
    int top;
    int right;
    int bottom;
    int left;
    /**
     * Holds 14 slots; onDraw fills indices 0 to 11, with 4 to 11 being the corner bars it paints.
     */
    private final Rect[] box;
    /**
     * Translucent black used for the edge band.
     */
    private final int maskColor;
    private Rect frame;
    private int lengthCorner;
    private int thickness;
    private Context context;
    private int lengthCross;
    private float algoTempo;

    public CenterView(Context context, AttributeSet set) {
        super(context, set);
        this.paint = new Paint();
        this.maskColor = 0x60000000;
        this.box = new Rect[14];
        this.context = context;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        MeasureSpec.getSize(this.width);
        // MeasureSpec.getSize strips the state bits from the resolved width, so the height request
        // equals the measured width.
        this.height = resolveSizeAndState(MeasureSpec.getSize(this.width), heightMeasureSpec, 0);
        setMeasuredDimension(this.width, this.height);
    }

    @SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
    	
        top = 0;
        right = getWidth();
        bottom = getHeight();
        left = 0;
        // The inner frame is inset 30 px from the view's own bounds, in the canvas's
        // local coordinates.
        frame = new Rect(left + 30, top + 30, right - 30, bottom - 30);
        
        int algoRes = 640;
        // Scales corners down on views wider than 640 px and leaves narrower ones at full size:
        // right = 1080 gives 640/1080 ≈ 0.593, and right / 12 = 90 (integer division), so
        // lengthCorner = 53; right = 480 gives a factor of 1 and lengthCorner = 40.
        algoTempo = algoRes / (float) (Math.max(algoRes, right));
        lengthCorner = (int) (algoTempo * (right / 12));
        thickness = 10;
        // The mask band is 20 px wide, ending exactly where the corner bars start (frame inset 30
        // minus bar thickness 10), so the bars sit on the unmasked ring.
        int removeMask = 30 - thickness;
        box[0] = new Rect(0, 0, right, frame.top);
        box[1] = new Rect(0, frame.top, frame.left, frame.bottom+1);
        box[2] = new Rect(frame.right+1, frame.top, right, frame.bottom+1);
        box[3] = new Rect(0, frame.bottom+1, right, top);
        
        //Make the draw's :
        //horiz top
        box[4] = new Rect(frame.left-thickness, frame.top-thickness, frame.left+lengthCorner, frame.top);
        //vert top
        box[5] = new Rect(frame.left-thickness, frame.top, frame.left, frame.top+lengthCorner);
        //vert bot
        box[6] = new Rect(frame.left-thickness, frame.bottom-lengthCorner, frame.left, frame.bottom+thickness);
        //horiz bot
        box[7] = new Rect(frame.left, frame.bottom, frame.left+lengthCorner, frame.bottom+thickness);
        //horiz top
        box[8] = new Rect(frame.right-lengthCorner, frame.top-thickness, frame.right+thickness, frame.top);
        //vert top
        box[9] = new Rect(frame.right, frame.top, frame.right+thickness, frame.top+lengthCorner);
        //vert bot
        box[10] = new Rect(frame.right, frame.bottom-lengthCorner, frame.right+thickness, frame.bottom+thickness);
        //horiz bot
        box[11] = new Rect(frame.right-lengthCorner, frame.bottom, frame.right+thickness, frame.bottom+thickness);
        
        paint.setColor(maskColor);
        // The top and bottom strips span only between the side strips, so each corner is painted
        // once and the translucent mask keeps a uniform darkness.
        canvas.drawRect(new Rect(left, top, left + removeMask, bottom), paint);
        canvas.drawRect(new Rect(left + removeMask, top, right - removeMask, top + removeMask), paint);
        canvas.drawRect(new Rect(right - removeMask, top, right, bottom), paint);
        canvas.drawRect(new Rect(left + removeMask, bottom - removeMask, right - removeMask, bottom), paint);
        
        // The corner bars are opaque white and are drawn after the mask so they stay on top.
        paint.setColor(Color.WHITE);
        //horiz top
        canvas.drawRect(box[4], paint);
        //vert top
        canvas.drawRect(box[5], paint);
        //vert bot
        canvas.drawRect(box[6], paint);
        //horiz bot
        canvas.drawRect(box[7], paint);
        //horiz top
        canvas.drawRect(box[8], paint);
        //vert top
        canvas.drawRect(box[9], paint);
        //vert bot
        canvas.drawRect(box[10], paint);
        //horiz bot
        canvas.drawRect(box[11], paint);
    }

}
