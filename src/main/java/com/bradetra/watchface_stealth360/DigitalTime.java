/*
 * Draws one short text value, such as a pair of digits, centred in a width by heigth box on a
 * watch-face canvas using one shared Paint. Callers set the string with setArgument and the scale
 * with setBounds, where modX and modY are the bounds divided by a 320 pixel design. Colour, alpha
 * and dim flags arrive through the DrawableObject setters. drawBitmap then picks the main or
 * ambient colour and alpha, optionally converts the value through WatchFaceUtil, measures the text
 * and draws it. Text size is fontSize times modY at the moment setFontSize or changeFonts runs, so
 * bounds must be set before either one for the size to follow the screen.
 */
package com.bradetra.watchface_stealth360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class DigitalTime implements DrawableObject {
    private static final int AMBIENT_ALPHA = 180;
    private static final int MAIN_ALPHA = 255;
    /**
     * Size in the 320 pixel design. The paint gets fontSize times modY, and drawBitmap derives its
     * baseline lift and horizontal nudges from it too.
     */
    private int fontSize = 170; //Big Watch Numbers
    private Context mContext;
    private String argument = "00";
    private Bitmap mainBitmap, ambientBitmap;
    private int mHour, mMinute;
    private int xOffset, yOffset;
    /**
     * These are placeholder defaults; the constructor replaces both with AMBIENT_ALPHA and
     * MAIN_ALPHA.
     */
    private int mAmbientAplha = 60;
    private int mMainAlpha = 20;
    private float mRotation = 0;
    private int yBounds = 320, xBounds = 320;
    private float modX = 1, modY = 1;
    private int xCoord = 0, yCoord;
    private boolean isForceRedraw;
    private int width = 320, orgHeigth = 320, heigth = 320;
    private boolean isSuperSaver;
    /**
     * Main text colour. It is also the colour the lighting filter is built from, even in ambient
     * mode.
     */
    private int color = Color.parseColor("#C0C0C0");
    private boolean isColorFilter = false;
    private boolean isDimEnabled;
    private int ambientColor;
    private boolean isDim;
    private boolean isAmbientColorEnabled;
    private LightingColorFilter lf;
    private String mFonts;
    private Typeface tf;
    private String font = "fonts/helv.otf";
    private Paint mPaint;
    boolean isUnitUsed;
    boolean isAlternativeUnit;

    public DigitalTime(Context context, Bitmap main, Bitmap ambient)
    {
        // The context is stored before changeFonts, which reads assets through it. The Paint is
        // created before setMainAlpha, which writes to it.
        mContext = context;
        setMainBitmap(main);
        setAmbientBitmap(ambient);
        mPaint = new Paint();
        setAmbientAlpha(AMBIENT_ALPHA);
        setMainAlpha(MAIN_ALPHA);
        mPaint.setAlpha(mMainAlpha);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        changeFonts(font);
        mPaint.setTypeface(tf);

    }

    public void setUnitUsed (boolean isUnitUsed) { this.isUnitUsed = isUnitUsed; }
    public void setAlternativeUnit (boolean isAlternativeUnit) { this.isAlternativeUnit = isAlternativeUnit; }

    /**
     * Scales by the current modY, so a later setyBounds does not resize the text until this method
     * or changeFonts runs again. With bounds 480, modY is 1.5 and size 170 becomes 255.
     */
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
        mPaint.setTextSize(fontSize*modY);
    }

    @Override
    public void changeFonts(String font)
    {
        this.font = font;
        tf = Typeface.createFromAsset(mContext.getAssets(), font);
        mPaint.setTypeface(tf);
        mPaint.setTextSize(fontSize * modY);
    }


    public void setArgument (String number)
    {
        this.argument = number;
    }

    public void setmHour (int mHour) { this.mHour = mHour; }
    public void setmMinute (int mMinute) { this.mMinute = mMinute;}

    @Override
    public Bitmap getBitmap(int currentFrame, boolean adjustString) {
        return null;
    }


    @Override
    public void drawBitmap(Canvas canvas) {
        // Ambient styling applies only when dimming is enabled and the face is currently dim.
        // Without an ambient colour, the paint keeps whatever colour its last setPaintColor gave
        // it.
        if (isDimEnabled && isDim)
        {
            if (isAmbientColorEnabled)
            {
                setPaintColor(ambientColor);
            }
            // Alpha is set after the colour because Paint.setColor also replaces the alpha with
            // the colour's own.
            mPaint.setAlpha(mAmbientAplha);

        } else {
            setPaintColor(color);
            mPaint.setAlpha(mMainAlpha);
        }

        String tArgument = argument;

        if (isUnitUsed)
        {
            if (isAlternativeUnit)
            {
                // Here argument must parse as a float, or parseFloat throws NumberFormatException.
                // The cast truncates toward zero, so "21.7" becomes 21 before conversion and
                // normalize.
                tArgument = WatchFaceUtil.normalize(WatchFaceUtil.getCelsiusFromTemp((int) Float.parseFloat(argument)));
            } else {
                tArgument = WatchFaceUtil.normalize(WatchFaceUtil.getFahrFromTemp((int) Float.parseFloat(argument)));
            }
        }

        Rect bounds = new Rect();
        mPaint.getTextBounds(tArgument, 0, tArgument.length(), bounds);
        // Centres the measured glyph box: width 320 and text bounds 200 wide give x 60.
        int x = (width - bounds.width()) / 2;
        int y = (heigth - bounds.height()) / 2;

        int f = 0;
        // The baseline is the top of the centred box plus the text height, raised by c, which is
        // 12 percent of the scaled font size (20 at fontSize 170 and modY 1).
        int c = (int) (fontSize*0.12f*modY);

        // Horizontal correction for the narrow glyph "1"
        if (tArgument.equals("1"))
        {
            // Branch order matters: "121" contains "1" and "21" but not "11", so it falls to the 5
            // percent case, while "211" matches "11" first. At fontSize 170 and modX 1 the shifts
            // are 25, 17, 20, 8 and 6 pixels in branch order.
            f = (int) (fontSize*0.15f*modX);
        } else if (tArgument.contains("1") && (!tArgument.contains("11")) && (!tArgument.contains("21")))
        {
            f = (int) (fontSize*0.10f*modX);
        } else if (tArgument.contains("11"))
        {
            f = (int) (fontSize*0.12f*modX);
        } else if (tArgument.contains("21"))
        {
            f = (int) (fontSize*0.05f*modX);
        } else {
            f = (int) (fontSize*0.04f*modX);
        }

        // The text moves left by f and by the caller's offsets scaled to the screen; xOffset 10 at
        // modX 1.25 shifts it 12.5 pixels.
        canvas.drawText(tArgument, (x-f)+(xOffset*modX), y+(yOffset*modY)+(bounds.height()-c), mPaint);
    }

    @Override
    public void setBounds(int x, int y) {
        setxBounds(x);
        setyBounds(y);
    }

    public void setxBounds(int xBounds)
    {
        this.xBounds = xBounds;
        // Width factor against the 320 pixel design: bounds 400 give 1.25.
        modX = (xBounds/320f);
    }

    public void setyBounds(int yBounds)
    {
        this.yBounds = yBounds;
        modY = (yBounds/320f);
        // Uses heigth and yOffset as they stand at this call, so calling setDimensions or
        // setyOffset afterwards does not update yCoord. With bounds 320, heigth 320 and offset 0,
        // yCoord is -160.
        this.yCoord = yBounds/2 - heigth + yOffset;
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
        // With the filter on, the rebuild picks up the new colour at once, since createColorFilter
        // here reads the color field.
        if (isColorFilter) setColorForFilter();
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
        // The filter is rebuilt from the color field, not from the colour just given, so in
        // ambient mode the tint still follows the main colour.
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
        // The lighting filter multiplies the drawn channels by the main colour; it only affects
        // drawing once doTint installs it on the paint.
        lf = new LightingColorFilter(color, 1);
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
        this.mMainAlpha = mainAlpha;
        // Unlike setmMainAlpha, this also pushes the value to the paint at once.
        mPaint.setAlpha(mMainAlpha);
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
