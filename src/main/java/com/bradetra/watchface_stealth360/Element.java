/*
 * Draws an arc gauge: a fixed 60 degree track, a progress arc whose sweep is the share of that
 * track given by the percentage in argument, and then an outer-glow copy of the progress arc.
 * Geometry is laid out for a 320 pixel face and scaled by modX and modY from setBounds. Colour,
 * alpha and dim flags arrive through the DrawableObject setters and are applied to one shared
 * stroke Paint at the start of each drawBitmap. The font and bitmap setters only store values.
 */
package com.bradetra.watchface_stealth360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

public class Element implements DrawableObject {
    private static final int AMBIENT_ALPHA = 180;
    private static final int MAIN_ALPHA = 255;
    private Context mContext;
    /**
     * Percentage of the track to fill; 100 fills it exactly.
     */
    private float argument;
    private Bitmap mainBitmap, ambientBitmap;
    private int mAmbientAplha;
    private int mMainAlpha;
    private int xOffset, yOffset;
    private float mRotation = 0;
    private int yBounds = 320, xBounds = 320;
    private float modX = 1, modY = 1;
    private int xCoord = 0, yCoord;
    private boolean isForceRedraw;
    private int width = 320, orgHeigth = 320, heigth = 320;
    private boolean isSuperSaver;
    /**
     * Main colour, copied into the paint on each non-dim draw.
     */
    private int color = WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS;
    private boolean isColorFilter = false;
    private boolean isDimEnabled;
    private int ambientColor;
    private boolean isDim;
    private boolean isAmbientColorEnabled;
    private LightingColorFilter lf;
    private String mFonts;
    private Typeface mTypeface;
    private Paint mPaint;

    public Element(Context context, Bitmap main, Bitmap ambient)
    {
        mContext = context;
        setMainBitmap(main);
        setAmbientBitmap(ambient);
        // The Paint exists before setMainAlpha is called, but here setMainAlpha only stores the
        // value, so the line after it applies the alpha to the paint.
        mPaint = new Paint();
        setAmbientAlpha(AMBIENT_ALPHA);
        setMainAlpha(MAIN_ALPHA);
        mPaint.setAlpha(mMainAlpha);
        mPaint.setFilterBitmap(true);
        // Stroke style makes the arcs draw as lines; a fill style would paint the region closed by
        // each arc's chord.
        mPaint.setStyle(Paint.Style.STROKE);

    }

    public void setArgument (float number)
    {
        this.argument = number;
    }

    @Override
    public Bitmap getBitmap(int currentFrame, boolean adjustString) {
        return null;
    }


    @Override
    public void drawBitmap(Canvas canvas) {
        // Ambient styling needs both dimming enabled and the dim state. Without an ambient colour
        // the paint keeps its previous colour. Alpha comes last because Paint.setColor resets it.
        if (isDimEnabled && isDim)
        {
            if (isAmbientColorEnabled)
            {
                setPaintColor(ambientColor);
            }
            mPaint.setAlpha(mAmbientAplha);

        } else {
            setPaintColor(color);
            mPaint.setAlpha(mMainAlpha);
        }

        Path background = new Path();
        Path progress = new Path();

        RectF rectF = new RectF();

        // A 170 by 170 box centred on (160, 160) of the design, scaled per axis; bounds of 400 by
        // 400 give 93.75 to 306.25 on each axis.
        rectF.set(75*modX, 75*modY, 245*modX, 245*modY);
        // Canvas angles grow clockwise from the positive x axis, so the track starts at -240
        // degrees and the negative sweep runs 60 degrees counterclockwise.
        background.addArc(rectF, -240, -60);
        canvas.drawPath(background, mPaint);

        // Progress arc, proportional to the argument percentage
        // argument 50 sweeps -30 degrees; 0 gives an empty arc, above 100 runs past the track, and
        // a negative value sweeps the other way.
        progress.addArc(rectF, -240, -60*(argument/100));
        canvas.drawPath(progress, mPaint);

        // The plain arc is drawn first, then redrawn with an outer glow. The blur radius is in
        // pixels and not scaled, and it is cleared again for the next draw's plain arcs.
        mPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(progress, mPaint);
        mPaint.setMaskFilter(null);


    }

    @Override
    public void changeFonts(String fontName) {
        // Only records the name; nothing here builds a typeface, and the arcs draw no text.
        mFonts = fontName;
    }

    @Override
    public void setBounds(int x, int y) {
        setxBounds(x);
        setyBounds(y);
    }

    public void setxBounds(int xBounds)
    {
        this.xBounds = xBounds;
        // Bounds 480 give modX 1.5, widening the arc box to 112.5 through 367.5.
        modX = (xBounds/320f);
    }

    public void setyBounds(int yBounds)
    {
        this.yBounds = yBounds;
        modY = (yBounds/320f);
        // Takes heigth and yOffset as they are at this call; a later setDimensions or setyOffset
        // does not update yCoord.
        this.yCoord = yBounds/2 - heigth + yOffset;
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
        // The filter is rebuilt from the paint colour just set, so in ambient mode the tint
        // follows the ambient colour.
        if (isColorFilter) setColorForFilter();
    }

    @Override
    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    @Override
    public void setxCoord(int xCoord) {
        this.xCoord = xCoord;
    }

    @Override
    public void setyCoord(int yCoord) {
        this.yCoord = yCoord;
    }

    @Override
    public void setDimensions(int width, int heigth) {
        setWidth(width);
        setHeigth(heigth);
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeigth(int heigth) {
        this.heigth = heigth;
    }

    @Override
    public void setRotation(float rotation) {
        this.mRotation = rotation;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // The filter is built from the paint's current colour, which still holds the previous
        // colour until the next drawBitmap passes the new one through setPaintColor.
        if (isColorFilter) setColorForFilter();
    }

    @Override
    public void doTint() {
        mPaint.setColorFilter(lf);
    }

    @Override
    public void setIsColorFilter(boolean isColorFilter) {
        this.isColorFilter = isColorFilter;
    }

    @Override
    public void createColorFilter() {
        lf = new LightingColorFilter(mPaint.getColor(), 1);
    }

    @Override
    public void setColorForFilter() {
        createColorFilter();
        doTint();
    }

    @Override
    public void setAmbientAlpha(int ambientAlpha) {
        this.mAmbientAplha = ambientAlpha;
    }

    @Override
    public void setMainAlpha(int mainAlpha) {
        // Stores only; the paint takes this alpha on the next non-dim drawBitmap.
        this.mMainAlpha = mainAlpha;
    }

    @Override
    public void setForceRedraw(boolean isForceRedraw) {
        this.isForceRedraw = isForceRedraw;
    }

    @Override
    public void setMainBitmap(Bitmap bitmap) {
        this.mainBitmap = bitmap;
    }

    @Override
    public void setAmbientBitmap(Bitmap bitmap) {
        this.ambientBitmap = bitmap;
    }

    @Override
    public void setIsDimEnabled(boolean isDimEnabled) {
        this.isDimEnabled = isDimEnabled;
    }

    @Override
    public void setIsSaverEnabled(boolean isSuperSaverEnabled) {
        this.isSuperSaver = isSuperSaverEnabled;
    }

    @Override
    public void setmRotation(float mRotation) {
        this.mRotation = mRotation;
    }

    @Override
    public void setmAmbientAplha(int mAmbientAplha) {
        this.mAmbientAplha = mAmbientAplha;
    }

    @Override
    public void setmMainAlpha(int mMainAlpha) {
        this.mMainAlpha = mMainAlpha;
    }

    @Override
    public void setSuperSaver(boolean isSuperSaver) {
        this.isSuperSaver = isSuperSaver;
    }

    @Override
    public void setDimEnabled(boolean isDimEnabled) {
        this.isDimEnabled = isDimEnabled;
    }

    @Override
    public void setDim(boolean isDim) {
        this.isDim = isDim;
    }

    @Override
    public void setAmbientColor(int ambientColor) {
        this.ambientColor = ambientColor;
    }

    @Override
    public void setAmbientColorEnabled(boolean ambientColorEnabled) {
        this.isAmbientColorEnabled = ambientColorEnabled;
    }
}
