/*
 * Draws a weather icon onto a caller's canvas. The icon is chosen from WatchFaceUtil's day or
 * night icon map, keyed by the short weather code and depending on whether the current time falls
 * between sunrise and sunset. It is tinted, given an alpha, and can be preceded by the temperature
 * converted from Kelvin. The setters only store state; drawIcon reads all of it on each call and
 * recomputes the layout from the given bounds. Layout positions are in units of a 320-pixel
 * reference screen, multiplied by modX and modY from setBounds, so setBounds should run before
 * drawIcon.
 */
package com.bradetra.watchface_stealth360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DrawableObject that draws a tinted weather icon (day or night variant), optionally
 * preceded by the temperature, onto a canvas.
 */
public class IconObject implements DrawableObject {

    public static final String TAG = "MinimalWatchFaceService";

    private static final String DEGREE  = "";
    private static final String CELS  = "℃";
    private static final String FAHR  = "℉";

    private Canvas canvas;

    private int color = Color.WHITE;
    private int bgColor = Color.BLACK;
    private int width = 200;
    /**
     * Base height at the 320 reference size; setWidth scales it by modY, while drawIcon replaces
     * heigth with the bounds height.
     */
    private int orgHeigth = 100;
    private int heigth = 100;
    private int xOffset;
    private int yOffset;
    /**
     * Base vertical offset kept from setyOffset, so that drawIcon can rebuild yOffset on every
     * frame instead of adding to it repeatedly.
     */
    private int yOffsetOrg;

    private int colorLowBit = Color.WHITE;

    private String font = "fonts/Lato-Regular.ttf";
    private int fontSize = 14;

    private int steps = 10;

    private boolean isAmbientMode;
    private int ambientAlpha = 130;
    private int standardAlpha = 160;

    private int xCoord = 0;
    private int yCoord;

    private int xBounds = 320;
    private int yBounds = 320;
    /**
     * Ratio of the real bounds to the 320 reference: 1.0 means a 320-pixel screen, and 0.875 would
     * mean 280 pixels.
     */
    private float modX = 1.0f;
    private float modY = 1.0f;

    private boolean isBWDim;
    private boolean isForceReraw;
    private boolean isStatic;

    private Bitmap output;
    private Bitmap tmpBitmap;
    private boolean is12h;
    private boolean showAMPM;

    private Context context;
    private Paint paint;

    private boolean isChangedPrefsText;

    private ArrayList<String> dateTagsArray;

    private Typeface tf;



    private int currentHour;


    private boolean isSuperSaveMode;

    private int currentMinute;
    private int currentFrame;

    /**
     * The context must be set here because changeFonts reads the font from the context's assets
     * before the method returns.
     */
    public IconObject(Context context) {
        this.context = context;
        // The Paint exists before changeFonts, which sets its typeface.
        paint = new Paint();
        changeFonts(font);
        paint.setTypeface(tf);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
    public Canvas getCanvas() {
        return canvas;
    }

    public boolean isCanvasNull() {
        return canvas == null;
    }

    /**
     * One call sets both the bottom-text flag and the top-text flag to the same value.
     */
    public void setChangeFun(boolean isChangeFun) {
        this.isChangeFun = isChangeFun;
        this.isChangeFunTop = isChangeFun;
    }

    public void setCurrentHour(int currentHour) {
        this.currentHour = currentHour;
    }

    private boolean isTemp = false;
    private boolean isCelsius = false;

    public void setIsTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    public void setIsCelsius(boolean isCelsius) {
        this.isCelsius = isCelsius;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }
    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setEnglish(boolean isEnglish) {
        this.isEnglish = isEnglish;
    }

    private long sunset;
    private long sunrise;

    public void setmLoc(String mLoc) {
        this.mLoc = mLoc;
    }

    public void setmWeatherShort(String mWeatherShort) {
        this.mWeatherShort = mWeatherShort;
    }

    public void setmWeather(String mWeather) {
        this.mWeather = mWeather;
    }

    public void setmTemp(float mTemp) {
        this.mTemp = mTemp;
    }

    String mLoc = "";
    String mWeather = "";
    String mWeatherShort = "";
    float mTemp = 0;

    public void setWatchBattery(int watchBattery) {
        this.watchBattery = watchBattery;
    }

    public void setUppercase(boolean isUppercase) {
        this.isUppercase = isUppercase;
    }
    public void setUppercaseTop(boolean isUppercaseTop) {
        this.isUppercaseTop = isUppercaseTop;
    }

    public void setPhoneBattery(int phoneBattery) {
        this.phoneBattery = phoneBattery;
    }
    public void setShowDay(boolean isShowDay) {
        this.isShowDay = isShowDay;
    }
    public void setmTextTop(String mText) {
        mTextTop = mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    @Override
    public Bitmap getBitmap(int i, boolean isAmbient) {
        return null;
    }

    @Override
    public void drawBitmap(Canvas canvas) {

    }

    @Override
    public void changeFonts(String fontPath) {
        // Each call loads the typeface from the app assets again and applies it to the shared
        // paint, which drawIcon also uses for the temperature text.
        font = fontPath;
        tf = Typeface.createFromAsset(context.getAssets(), font);
        paint.setTypeface(tf);
    }

    @Override
    public void setyOffset(int yOffset) {
        // Both fields are updated so that drawIcon's reset to yOffsetOrg starts from this value.
        this.yOffset = yOffset;
        yOffsetOrg = yOffset;
    }

    @Override
    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    /**
     * Any adjustment made here is replaced at the start of the next drawIcon, which rebuilds
     * yOffset from yOffsetOrg.
     */
    public void modifyyOffset(int y) {
        this.yOffset += y;
    }

    public void setBWDim(boolean dimModBw) {
        isBWDim = dimModBw;
    }

    @Override
    public void setBounds(int x, int y) {
        setxBounds(x);
        setyBounds(y);
    }

    public void setxBounds(int x) {
        xBounds = x;
        // For example, 360-pixel bounds give modX = 1.125 and 280-pixel bounds give 0.875, which
        // is below 1 and triggers the small-screen offsets in drawIcon.
        modX = xBounds / 320.f;
    }

    public void setyBounds(int y) {
        yBounds = y;
        modY = yBounds / 320.f;
        // This uses the yOffset current at the time of the call, so setyOffset has to come first
        // for it to take effect.
        yCoord = yBounds/2 + yOffset;
    }

    @Override
    public void setxCoord(int xCoord) {
        this.xCoord = xCoord;
    }

    @Override
    public void setyCoord(int yCorod) {
        this.yCoord = yCorod;
    }

    public int getxCoord() {
        return xCoord;
    }

    public int getyCoord() {
        return yCoord;
    }

    public void setCurrentMinute(int currentMinute) {
        this.currentMinute = currentMinute;
    }

    @Override
    public void setDimensions(int width, int height) {
        this.width = width;
        this.heigth = height;
    }

    public void setIsAmbientMode(boolean isAmbientMode) {
        this.isAmbientMode = isAmbientMode;
    }

    public void setColorLowBit(int colorLowBit) {
        this.colorLowBit = colorLowBit;
    }

    public void setSuperSaveMode(boolean isSuperSaveMode) {
        this.isSuperSaveMode = isSuperSaveMode;
    }

    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }



    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public void setAmbientAlpha(int ambientAlpha) {
        this.ambientAlpha = ambientAlpha;
    }

    @Override
    public void setMainAlpha(int standardAlpha) {
        this.standardAlpha = standardAlpha;
    }

    public void setIs12h(boolean is12h) {
        this.is12h = is12h;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void doTint() {

    }

    @Override
    public void createColorFilter() {

    }

    @Override
    public void setColorForFilter() {

    }

    @Override
    public void setWidth(int width) {
        this.width = width;
        // The height comes from orgHeigth and the current modY, not from the width argument, so
        // setBounds must already have run.
        this.heigth = (int) (orgHeigth * modY);
    }

    @Override
    public void setForceRedraw(boolean forceReraw) {
        isForceReraw = forceReraw;
    }

    @Override
    public void setHeigth(int heigth) {
        this.heigth = heigth;
    }

    @Override
    public void setSuperSaver(boolean isSuperSaver) {

    }

    @Override
    public void setDimEnabled(boolean isDimEnabled) {

    }

    @Override
    public void setDim(boolean dimMode) {

    }

    @Override
    public void setAmbientColor(int ambientColor) {

    }

    @Override
    public void setAmbientColorEnabled(boolean ambientColorEnabled) {

    }

    @Override
    public void setmRotation(float rotation){

    }

    /**
     * This only records the path; the typeface used for drawing changes only through changeFonts.
     */
    public void setFont(String font) {

        this.font = font;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // A new font size also raises the force-redraw flag.
        isForceReraw = true;
    }

    public void setShowAMPM(boolean showAMPM) {
        this.showAMPM = showAMPM;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private boolean isShowDay = true;
    private boolean isUppercase = true;
    private boolean isUppercaseTop = true;
    private boolean isEnglish = false;
    private int watchBattery = 50;
    private int phoneBattery = 49;
    private boolean isChangeFun = true;
    private boolean isChangeFunTop = true;

    private String mText = "minimal&elegant W:<BAT>% P:<BATP>%";
    private String mTextTop = "<MMM dd ccc>";

    private String mTextShow = "";
    private String mTextTopShow = "";

    private String prefsText = "minimal&elegant";




    @Override
    public void setIsColorFilter(boolean isColorFilter) {

    }

    @Override
    public void setIsDimEnabled(boolean isDimEnabled) {

    }

    @Override
    public void setIsSaverEnabled(boolean isSaverEnabled) {

    }

    @Override
    public void setmAmbientAplha(int mAmbientAplha) {
    }

    @Override
    public void setmMainAlpha(int mMainAlpha) {

    }

    @Override
    public void setMainBitmap(Bitmap b) {

    }

    @Override
    public void setAmbientBitmap(Bitmap b) {

    }

    public void drawIcon(Canvas cnv, Rect bounds) {


        // The size fields follow the bounds passed in on each call, so earlier setDimensions or
        // setWidth values are replaced here.
        this.width = bounds.width();
        this.heigth = bounds.height();

        // With a 12-hour clock and no AM/PM label, the icon moves up 10 reference units; otherwise
        // it returns to the stored base offset.
        if (is12h && !showAMPM) {
            yOffset = yOffsetOrg - 10;
        } else {
            yOffset = yOffsetOrg;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // getTimeZoneOffset returns the local offset minus the UTC offset, which is simply the
        // local offset in milliseconds.
        long longDiff = getTimeZoneOffset(cal.getTimeInMillis(), TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        int hh = cal.get(Calendar.HOUR);
        int mm = cal.get(Calendar.MINUTE);
        // For an offset of +5:30, longDiff is 19800000, which gives diffHour 5 and diffMin 30; a
        // negative offset gives negative values for both.
        int diffHour = (int) (longDiff / (1000 * 60 * 60));
        int diffMin = (int) (longDiff/(1000*60)) % 60;
        // The lenient calendar rolls the subtracted hours and minutes into the time, so cal moves
        // back by the local offset.
        cal.set(Calendar.HOUR, hh - diffHour);
        cal.set(Calendar.MINUTE, mm - diffMin);
        Calendar calSunrise = Calendar.getInstance();
        // Sunrise, taken as epoch milliseconds, moves back by the same amount, so the comparison
        // below is unaffected by the shift.
        calSunrise.setTimeInMillis(sunrise - ((diffHour * 60 * 60 * 1000) + diffMin* 60 *1000 ));
        calSunrise.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar calSunset = Calendar.getInstance();

        // day icons are kept for half an hour after sunset
        float extendDay = 0.5f;

        calSunset.setTimeInMillis(sunset - ((diffHour * 60 * 60 * 1000) + diffMin* 60 *1000 )+ (long) (extendDay * 60 * 60 * 1000));
        calSunset.setTimeZone(TimeZone.getTimeZone("UTC"));


        boolean isDay = false;
            // Calendar.compareTo compares instants, so the test amounts to sunrise <= now <=
            // sunset plus half an hour; both ends count as day.
            if(cal.compareTo(calSunrise) >= 0 && cal.compareTo(calSunset) <= 0){
                isDay = true;
            } else {
                isDay = false;
            }

        int resId = R.drawable.w00;

        // The icon maps are filled lazily when either one is missing or empty, before the first
        // lookup.
        if (WatchFaceUtil.mNightIcons == null || WatchFaceUtil.mDayIcons == null
                || WatchFaceUtil.mNightIcons.size() == 0 || WatchFaceUtil.mDayIcons.size() == 0) {
            WatchFaceUtil.initIcons();
        }



        // If the lowercased code has no entry, get returns null and intValue throws; the catch
        // logs the error and resId stays w00.
        if (mWeatherShort != null) {
            try {
                if (isDay) {
                    resId = WatchFaceUtil.mDayIcons.get(mWeatherShort.toLowerCase(Locale.ENGLISH)).intValue();
                } else {
                    resId = WatchFaceUtil.mNightIcons.get(mWeatherShort.toLowerCase(Locale.ENGLISH)).intValue();

                }
            } catch (Exception e) {
                Log.e(TAG, "getIcons: "+e.getMessage()+"WatchFaceUtil.mDayIcons="+WatchFaceUtil.mDayIcons.size());
            }
        }

        // In ambient mode with black-and-white dimming the colour is white; otherwise it is the
        // normal colour, or the low-bit colour in super-save mode.
        if (!isSuperSaveMode) {
            paint.setColor(isAmbientMode && isBWDim ? Color.WHITE : color);
        } else {
            paint.setColor(isAmbientMode && isBWDim ? Color.WHITE : colorLowBit);
        }

        // Anti-aliasing is turned off in super-save mode and on otherwise.
        if (!isSuperSaveMode) {
            paint.setAntiAlias(true);
        } else {
            paint.setAntiAlias(false);
        }

        int sx;
        int sy;

        int locXoffset = 0;

            // The temperature text is drawn 25% larger than fontSize, so a size of 14 gives 17
            // after the int cast.
            paint.setTextSize((int) (fontSize * 1.25f));


            paint.setColorFilter(null);
            // LightingColorFilter multiplies each pixel's RGB by the chosen colour, which tints
            // the icon; it is applied only after the text, which has the filter cleared.
            ColorFilter cf = new LightingColorFilter(isAmbientMode && isBWDim ? Color.WHITE : color, 1);


        // The resource is decoded again on every call, and its size sets the aspect ratio of the
        // drawn icon.
        Bitmap weatherIcon = BitmapFactory.decodeResource(context.getResources(),resId);

        Rect rectIconWSrc = new Rect();
        rectIconWSrc.set(0, 0, weatherIcon.getWidth(), weatherIcon.getHeight());

        RectF rectIconWDst = new RectF();

        // The icon is 70 units wide at the 320 reference size; the rectangle below scales it with
        // the screen.
        int iconWidth = 70;


        // On screens smaller than 320, the icon moves 18 reference units to the right.
        if (modX < 1.f) {
            locXoffset = 18;
        }

        int offsetY = 20;

        // This centres the icon. With width 320, iconWidth 70 and no offsets, sx = 160 - 35 =
        // 125.
        sx = width/2 + xOffset - iconWidth/2 + locXoffset;
        // The top of the icon is 20 reference units below the vertical offset.
        sy = yOffset + offsetY;

        int txOffset = 0;

        // The temperature is drawn only when enabled and above zero, so a 0 Kelvin value hides the
        // text and leaves txOffset at 0.
        if (isTemp && mTemp > 0) {
            String temp = "";

            if (isCelsius) {
                // For 293.15 K this gives "20" followed by the Celsius sign; the Fahrenheit branch
                // gives 68 for the same value.
                temp = "" + getCelsiusFromTemp(mTemp) + CELS;
            } else {
                temp = "" + getFahrFromTemp(mTemp) + FAHR;
            }

            Rect dBounds = new Rect();
            paint.getTextBounds(temp, 0, temp.length(), dBounds);
            // The icon is moved left by 60% of the text width, so that the text and icon together
            // stay roughly centred.
            txOffset = (int) (dBounds.width() * 0.6f);
            // With width 320, text 40 wide (txOffset 24) and iconWidth 70, the text starts at 160
            // - 24 + 35 - 10 = 161, before scaling by modX.
            int xdOffset = width / 2 - txOffset + (iconWidth / 2) - 10;

                // This reduction is made after xdOffset is computed, so on small screens it moves
                // only the icon, not the text.
                if (modX < 1.f) {
                    txOffset = txOffset - 10;
                }

                // This is the icon's drawn height at iconWidth, keeping its aspect ratio. The text
                // baseline sits half of (txDim + 14) below sy, scaled by modY.
                int txDim = (iconWidth * weatherIcon.getHeight()) / weatherIcon.getWidth();

                        cnv.drawText(temp, xdOffset*modX,  sy + (txDim + 14)*modY/2.f, paint);
        }

        // The destination box is 75 reference units wide, starting 5 units left of sx and shifted
        // by txOffset. Its height keeps the bitmap's aspect ratio, and every edge is scaled by
        // modX or modY.
        rectIconWDst.set((sx - txOffset - 5)*modX, (sy) * modY, (sx + iconWidth - txOffset)*modX, (sy + (iconWidth * weatherIcon.getHeight()) / weatherIcon.getWidth())*modY);


            paint.setColorFilter(cf);

            // The alpha is set after setColor, so it replaces the alpha taken from the tint
            // colour.
            if (isAmbientMode) {
                paint.setAlpha(ambientAlpha);
            } else {
                paint.setAlpha(standardAlpha);
            }


            cnv.drawBitmap(weatherIcon, rectIconWSrc, rectIconWDst, paint);

    }

    // Offset in milliseconds between the two time zones at the given time.
    private static long getTimeZoneOffset (long time, TimeZone from, TimeZone to) {
        // Whatever the signs, the branches below return toOffset - fromOffset. For UTC to +2h,
        // that is 7200000 - 0 = 7200000, and for +1h to -2h it is -10800000.
        int fromOffset = from.getOffset(time);
        int toOffset = to.getOffset(time);

        if (fromOffset >= 0) {
            if (toOffset > 0) {
                toOffset =  toOffset * (-1);
            } else {
                toOffset = Math.abs(toOffset);
            }
            fromOffset = fromOffset + toOffset;
            fromOffset = fromOffset * (-1);

        } else {
            if (toOffset > 0) {

            } else {
                toOffset = Math.abs(toOffset) * (-1);

            }
            fromOffset = Math.abs(fromOffset);
            fromOffset = toOffset + fromOffset;
        }

        return fromOffset;
    }

    /**
     * The input is treated as Kelvin: 293.15 rounds to 20. Zero or negative input gives an empty
     * string.
     */
    private String getCelsiusFromTemp(float temp) {
        String s = "";
        if (temp > 0) {
            int t = Math.round(temp - 273.15f);
            s = "" + t;
        }
        return s;
    }

    private String getFahrFromTemp(float temp) {
        String s = "";
        // The Celsius value is rounded before conversion, so 294.0 K becomes 21 °C and then 69.8,
        // which rounds to 70.
        int tCel = Math.round(temp - 273.15f);

        if (temp > 0) {
            int t = Math.round((tCel * 9/5f) + 32);
            s = "" + t;
        }

        return s;
    }

    @Override
    public void setRotation(float rotation) {

    }
}
