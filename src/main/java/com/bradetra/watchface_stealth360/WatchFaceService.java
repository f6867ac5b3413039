/*
 * Draws an analog watch face on a canvas: a background bitmap, two pairs of battery arcs, weather
 * and date elements, and rotating hand bitmaps, redrawn by a handler loop whose period depends on
 * the sweeping-seconds setting. On the first onDraw, the Engine builds every drawable element once
 * from resources scaled to the surface. Settings, weather and phone battery arrive as DataMap keys
 * through the Wearable data layer and are routed key by key to the element setters. On connection,
 * the Engine messages every connected node to ask for data, including a weather refresh when the
 * last weather update is more than seven hours away. Broadcast receivers keep the shared Time
 * object and the watch battery level current. Methods that touch the elements rely on createModel
 * having already run from the first onDraw.
 */
package com.bradetra.watchface_stealth360;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The service itself only hands the framework a new Engine. Its instance fields hold the
 * configuration and battery state that the Engine reads while drawing and writes while applying
 * DataMap keys.
 */
public class WatchFaceService extends CanvasWatchFaceService {

    private static final String TAG = "WatchFaceService";
    /**
     * Boolean keys put into the DataMap payload that is messaged to every connected node: the ping
     * key on each connect ping, the weather key to request a weather refresh, and the unregister
     * key when the engine is destroyed.
     */
    private static final String KEY_PING = "ping_to_companion";
    private static final String KEY_WEATHER = "ping_to_companion_weather";
    private static final String KEY_UNREGISTER = "ping_to_companion_unregister";
    /**
     * Accent colour set by setMColor and read by drawArcs on every frame. Its initial value is 0,
     * and drawArcs then forces the alpha to 255 or 200, so the arcs are painted black until
     * LEAD_COLOR is applied.
     */
    private static int mColor = 0;
    /**
     * Text colour, stored by setMTextColor when TEXT_COLOR is applied.
     */
    private static int mColorTxt = 0;
    private static final int FONT_SIZE = 100;

    /**
     * Period used while the interruption filter is set to none.
     */
    private static final long MINUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Default interactive period; onDraw also chooses it when sweeping seconds are off, so the
     * second hand steps once per second.
     */
    private static final long SECOND_UPDATE_RATE_MS = 1000L;
    private static final long FAST_UPDATE_RATE_MS = 33; // about 30 frames per second
    /**
     * onDraw sets this again whenever the hour changes, and onConnected clears it after pinging,
     * so at most one ping per hour is sent on reconnects.
     */
    boolean firstTimeConnected = true;
    /**
     * Starts true so the first ping always asks for weather. It is cleared on the first connect;
     * later pings request weather only when the hour gap check in sendPingToCompanion passes.
     */
    boolean firstTimeConnectedWeather = true;

    int mMinutes;
    int mPrevMinutes;
    int mHour;
    /**
     * Rebuilt from scratch on every setWatchFaceConfig call, so each style reflects only the
     * current mOkGoogle, mCards and isTranslucent values.
     */
    WatchFaceStyle.Builder wb;
    /**
     * Style inputs read by setWatchFaceConfig. Their defaults match the values that
     * setDefaultValuesForMissingConfigKeys writes for TRANSLUCENT_CARDS, OKG_POS and CARD_FORM.
     */
    boolean isTranslucent = true;
    String mOkGoogle = "top";
    String mCards = "short";

    /**
     * True only when DIM_MODE is "black and white". In that case onDraw uses the dimmed
     * backgrounds in ambient mode.
     */
    boolean isDimEnabled;
    /**
     * Mirrors watch_weather_iscels. The weather icon and tempObj receive the same flag directly.
     */
    boolean isCelsius = false;

    /**
     * When true, onDraw rotates the second hand by fractional seconds and keeps the fast frame
     * rate; when false, it steps whole seconds at the one-second rate.
     */
    boolean isSweepingSecond;

    /**
     * Guards createModel so the elements are built once, on the first onDraw.
     * changeAlphaOfElements does nothing until this is true.
     */
    boolean isModelCreated;

    /**
     * Battery percentages that drawArcs divides by 100. The watch value comes from the battery
     * broadcast, and the phone value comes from the watch_key_level DataMap key.
     */
    int watchBattery;
    int phoneBattery;

    /**
     * Arc sources, matched ignoring case. Only "watch battery" on the left or "phone battery" on
     * the right changes what an arc shows; any other string keeps the default pairing.
     */
    String leftArc = "phone battery";
    String rightArc = "watch battery";

    /**
     * Key into the WatchFaceUtil alpha maps, used by changeAlphaOfElements.
     */
    String alphaLevel = "standard";
    int dimAlphaText = 160;
    int dimAlphaClock = 120;

    /**
     * Makes the first onDraw force the fast update rate before normal rate selection takes over.
     */
    boolean isFirstTime = true;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Receives surface, time, ambient and visibility callbacks from the watch face framework. It
     * also listens for Wearable data changes and for connection results of its own
     * GoogleApiClient.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements
            DataApi.DataListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        /**
         * The only message the update handler processes.
         */
        static final int MSG_UPDATE_TIME = 0;

        // Alpha values for muted and normal drawing
        static final int MUTE_ALPHA = 100;
        static final int NORMAL_ALPHA = 255;

        /**
         * Drawable elements, all created in createModel. Until then they are null, so any callback
         * that dereferences them must come after the first onDraw.
         */
        RotatingElement mMinuteCObject, mHourCObject, mGlowObject, mMicBkgObject;
        RotatingElement mSecondsObject, mHourObject, mMinuteObject;
        IconObject mWeatherIcon;
        ImageObject mImageCal;
        DigitalTime calObj;
        DigitalTime digTime;
        DigitalTime digMin;
        DigitalTime tempObj;
        Paint bitmapPaint;


        /**
         * Background bitmaps, decoded lazily in onDraw and scaled to the surface height. The round
         * or square variant is chosen by mIsRound, and the normal or dimmed variant by ambient
         * mode and isDimEnabled.
         */
        Bitmap mMainBackground, mMainBackgroundSquare;
        Bitmap mAmbientBackground, mAmbientBackgroundSquare;
        Bitmap bat_icon, bat_icon_sc;
        /**
         * Period of the handler redraw loop. Change it only through setInteractiveUpdateRateMs,
         * which restarts the loop so the new period applies at once.
         */
        long mInteractiveUpdateRateMs = SECOND_UPDATE_RATE_MS;

        /**
         * Created on demand by checkWakelockObjects. releaseWakelock drops wl after releasing it,
         * so a later checkWakelockObjects builds a fresh lock.
         */
        PowerManager pm;
        PowerManager.WakeLock wl;

        /**
         * Scale factors from the 320-unit design square to real pixels, recomputed on every frame.
         */
        float modX = 1f;
        float modY = 1f;
        float mXOffset;

        /**
         * Each MSG_UPDATE_TIME triggers a redraw and, while the timer should run, schedules the
         * next message aligned to the next multiple of the period.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Log.v(TAG, "updating time");
                        }
                        invalidate();
                        // Once the face is hidden, the loop stops rescheduling itself; updateTimer
                        // restarts it when visibility or ambient state changes.
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns to the period boundary rather than adding a full period. For
                            // example, with a 1000 ms rate and a current time ending in 345 ms,
                            // the delay is 1000 - 345 = 655 ms, so the next tick lands on the
                            // whole second.
                            long delayMs = mInteractiveUpdateRateMs
                                    - (timeMs % mInteractiveUpdateRateMs);

                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        boolean isAnimStopped() {
            return false;
        }

        /**
         * Built with this Engine as both connection listener and failure listener. It is connected
         * when the face becomes visible and disconnected when it is hidden.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(WatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        /**
         * One flag guards all three receivers together, so registerReceiver and unregisterReceiver
         * each act only once per state change.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        /**
         * Never changed in this class, so shouldTimerBeRunning keeps the redraw loop running in
         * ambient mode too while the face is visible.
         */
        boolean isDimAnimEnabled = true;

        /**
         * Registered for both time zone and time changes. It resets mTime to the zone in the
         * "time-zone" extra, swallowing any exception from that step, then refreshes the time and
         * requests an immediate redraw.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    mTime.clear(intent.getStringExtra("time-zone"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTime.setToNow();
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        };

        /**
         * Also receives ACTION_TIME_CHANGED. It refreshes the time and switches to the fast rate;
         * the next visible onDraw picks the rate again from isSweepingSecond.
         */
        final BroadcastReceiver mTimeChangedCustReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    mTime.setToNow();
                    setInteractiveUpdateRateMs(FAST_UPDATE_RATE_MS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        final BroadcastReceiver gotBatteryChange = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras default to -1, so an intent without a level stores -1 in
                // watchBattery.
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);

                // A level above 100 is treated as a raw count and scaled by the scale extra; for
                // example, 4000 of 5000 gives 0.8 × 100 = 80. Otherwise the level is used as a
                // percentage as it is.
                if (level > 100) {
                    watchBattery = (int) ((float) level / scale * 100);
                } else {
                    watchBattery = level;
                }

                invalidate();
                Log.v(TAG, "BAT = " + watchBattery + " " + level + " " + scale);

            }

        };
        /**
         * Shared clock state. onDraw calls setToNow on every frame, and the receivers, DataMap
         * handling and pings all read its hour and minute.
         */
        Time mTime;

        int prevWidth;
        int prevHeight;
        /**
         * Starts at -1 so the first frame counts as an hour change and re-arms the connect ping.
         */
        int prevMinute = -1;
        int prevHour = -1;
        /**
         * Hour of the last weather update from the data layer. Starting at -10 makes the first gap
         * at least 10 for any hour from 0 to 23, which exceeds the renewal threshold of 7.
         */
        int weatherCheckHour = -10;
        /**
         * Drawing size after onDraw squares the surface to its longer side; createModel sizes
         * every element from these values.
         */
        int width;
        int height;
        /**
         * Set from the window insets; until insets arrive it stays false and the square
         * backgrounds are drawn.
         */
        boolean mIsRound;
        float centerX;
        float centerY;
        int mChinSize;
        int orgHeight;
        Typeface type;

        /**
         * Redraws when the peek card moves. If no wake lock is held, it creates and holds a
         * partial wake lock around the invalidate call; any exception is ignored.
         */
        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
            super.onPeekCardPositionUpdate(rect);
            try {
                if (wl != null && wl.isHeld()) {
                    invalidate();
                } else {
                    checkWakelockObjects();
                    acquireWakelock();
                    invalidate();
                    releaseWakelock();
                }
            } catch (Exception e) {
            }

        }

        /**
         * Initialisation order: create the time object, prepare the bitmap paint, fill the alpha
         * maps, apply the window style, then start the timer. The timer only runs if the face is
         * already visible.
         */
        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);
            mTime = new Time();

            type = Typeface.createFromAsset(getAssets(), "fonts/DIN-Alternate-Bold.ttf");
            bitmapPaint = new Paint();
            // Filtering smooths the backgrounds, which are drawn from bitmaps scaled to the
            // surface height.
            bitmapPaint.setFilterBitmap(true);

            // Fills the WatchFaceUtil alpha maps before changeAlphaOfElements looks up levels in
            // them.
            WatchFaceUtil.initAlphaMap();
            setWatchFaceConfig();

            // The period starts at the one-second rate, so this differs and takes effect;
            // updateTimer below then starts the loop if the face is visible.
            setInteractiveUpdateRateMs(FAST_UPDATE_RATE_MS);
            updateTimer();
        }

        /**
         * Stops the redraw loop before tearing down, then asks the connected nodes, through the
         * client, to unregister, and releases any held wake lock.
         */
        @Override
        public void onDestroy() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();

            sendPingUnregisterToCompanion();

            releaseWakelock();
        }

        /**
         * Visible: connect the client, register the receivers and reload the default time zone.
         * Hidden: unregister the receivers, remove the data listener, disconnect and release the
         * wake lock. The timer is re-evaluated last because shouldTimerBeRunning depends on
         * visibility.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onVisibilityChanged: " + visible);
            }

            super.onVisibilityChanged(visible);

            if (visible) {
                mGoogleApiClient.connect();
                registerReceiver();

                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();

                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
                releaseWakelock();
            }
            updateTimer();
        }

        /**
         * A repeated call is a no-op because of the shared flag. ACTION_TIME_CHANGED reaches both
         * time receivers.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            WatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);

            IntentFilter filtertc = new IntentFilter(Intent.ACTION_TIME_CHANGED);
            WatchFaceService.this.registerReceiver(mTimeChangedCustReceiver, filtertc);

            // Battery change is a sticky broadcast, so the current level is delivered to
            // gotBatteryChange right after registering, not only on the next change.
            IntentFilter filterBat = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            WatchFaceService.this.registerReceiver(gotBatteryChange, filterBat);
        }

        /**
         * Mirrors registerReceiver; the battery receiver's unregistration is wrapped so that an
         * exception from it is ignored.
         */
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            WatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
            WatchFaceService.this.unregisterReceiver(mTimeChangedCustReceiver);

            try {
                WatchFaceService.this.unregisterReceiver(gotBatteryChange);
            } catch (Exception e) {
            }

        }

        @Override
        @TargetApi(21)
        public void onApplyWindowInsets(WindowInsets insets) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onApplyWindowInsets: " + (insets.isRound() ? "round" : "square"));
            }
            super.onApplyWindowInsets(insets);

            // Chooses between the round and square background bitmaps in onDraw.
            mIsRound = insets.isRound();
        }

        /**
         * Only the low-bit ambient flag is kept; burn-in protection is read just for logging.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            boolean burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: burn-in protection = " + burnInProtection
                        + ", low-bit ambient = " + mLowBitAmbient);
            }
        }

        /**
         * In ambient mode this arrives once a minute and triggers the redraw that moves the hands.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            invalidate();
        }

        /**
         * Dim state is pushed to the elements only when the ambient state really changes. The
         * second hand, glow, microphone background and coloured overlays are not dimmed; onDraw
         * simply skips them in ambient mode. A redraw and a timer re-evaluation always follow.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;
                if (mLowBitAmbient && !inAmbientMode) {
                }

                if (mAmbient) {
                    mHourObject.setDim(true);
                    mMinuteObject.setDim(true);
                    mWeatherIcon.setDim(true);
                    digTime.setDim(true);
                    digMin.setDim(true);
                    tempObj.setDim(true);
                    calObj.setDim(true);
                    mImageCal.setDim(true);
                } else {
                    mHourObject.setDim(false);
                    mMinuteObject.setDim(false);
                    mWeatherIcon.setDim(false);
                    digTime.setDim(false);
                    digMin.setDim(false);
                    tempObj.setDim(false);
                    calObj.setDim(false);
                    mImageCal.setDim(false);
                }
            }
            resetColors();

            invalidate();
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onInterruptionFilterChanged: " + interruptionFilter);
            }
            // INTERRUPTION_FILTER_NONE counts as mute mode.
            super.onInterruptionFilterChanged(interruptionFilter);

            boolean inMuteMode = (interruptionFilter == INTERRUPTION_FILTER_NONE);

            // We only need to update once a minute in mute mode.
            setInteractiveUpdateRateMs(inMuteMode ? MINUTE_UPDATE_RATE_MS : SECOND_UPDATE_RATE_MS);

            // Redraws only when the mute state flips.
            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                invalidate();
            }
        }

        /**
         * Builds a fresh style with defaults and then overrides the hotword position and card peek
         * mode from the stored strings. isTranslucent only adds the translucent peek opacity; when
         * it is false, the builder's default opacity is used.
         */
        private void setWatchFaceConfig() {
            wb = new WatchFaceStyle.Builder(WatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER)
                    .setShowSystemUiTime(false);

            if (isTranslucent) {
                wb.setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT);

            }

            // Mapping: "top" gives top centre, "middle" gives centre, "center" gives bottom
            // centre, and any other value falls back to top centre.
            if ("top".equals(mOkGoogle)) {
                wb.setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER);
            } else {
                if ("middle".equals(mOkGoogle)) {
                    wb.setHotwordIndicatorGravity(Gravity.CENTER);
                } else {
                    if ("center".equals(mOkGoogle)) {
                        wb.setHotwordIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER);
                    } else {
                        wb.setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER);
                    }
                }
            }

            // Only "standard" selects variable peek cards; "short" and every other value give
            // short cards.
            if ("short".equals(mCards)) {
                wb.setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT);
            } else {
                if ("standard".equals(mCards)) {
                    wb.setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE);
                } else {
                    wb.setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT);
                }
            }

            setWatchFaceStyle(wb.build());

        }

        /**
         * Sets the interactive update rate of the timer.
         *
         * @param updateRateMs rate in milliseconds when the watch should update in interactive
         *                     modes.
         */
        public void setInteractiveUpdateRateMs(long updateRateMs) {
            // onDraw calls this on every frame, so an unchanged rate must return here; otherwise
            // the pending timer message would be dropped and resent on each frame.
            if (updateRateMs != mInteractiveUpdateRateMs) {
                mInteractiveUpdateRateMs = updateRateMs;

                // Stop and restart the timer so the new update rate takes effect immediately.
                if (shouldTimerBeRunning()) {
                    updateTimer();
                }
            }
        }

        private boolean is12h() {
            return !DateFormat.is24HourFormat(getApplicationContext());
        }

        private int toDisplayHour(int time) {
            if (is12h()) {
                if (time == 12 || time == 0) {
                    return 12;
                }
                return time % 12;
            }
            return time;
        }

        @Override
        public void onDraw(Canvas canvas,  Rect bounds) {
            // A new hour re-arms the ping that the next onConnected sends.
            if (prevHour != mTime.hour) {
                firstTimeConnected = true;
            }

            width = bounds.width();
            height = bounds.height();
            orgHeight = canvas.getHeight();

            // A non-square surface is drawn as a square of its longer side. For example, 320×290
            // becomes 320×320 with the centre at (160, 160).
            if (width != height) {
                width = Math.max(width, height);
                height = width;

            }
            centerX = width / 2f;
            centerY = height / 2f;

            // Scale factors relative to the 320px design size
            modX = width / 320f;
            // For a 400-pixel face, both factors are 400 / 320 = 1.25, so a 12-unit inset becomes
            // 15 pixels.
            modY = height / 320f;

            // createModel depends on the squared width and height computed just above.
            if (!isModelCreated) {
                createModel(bounds);
            }

            canvas.drawColor(Color.BLACK);
            mTime.setToNow();
            long now = System.currentTimeMillis();
            milliseconds = (int) (now % 1000);
            mMinutes = mTime.minute;
            mHour = mTime.hour;

            // All four backgrounds are decoded again if any is missing. Each is scaled to the
            // drawing height with its aspect ratio kept; for example, a 400×400 image at a height
            // of 320 becomes 320×320.
            if (mMainBackground == null || mAmbientBackground == null || mMainBackgroundSquare == null || mAmbientBackgroundSquare == null) {
                Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_normal);
                mMainBackground = Bitmap.createScaledBitmap(image, height * image.getWidth() / image.getHeight(), height, true);
                image = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_dimmed);
                mAmbientBackground = Bitmap.createScaledBitmap(image, height * image.getWidth() / image.getHeight(), height, true);

                image = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_square_normal);
                mMainBackgroundSquare = Bitmap.createScaledBitmap(image, height * image.getWidth() / image.getHeight(), height, true);
                image = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_square_dimmed);
                mAmbientBackgroundSquare = Bitmap.createScaledBitmap(image, height * image.getWidth() / image.getHeight(), height, true);

            }

            // The dimmed background requires both ambient mode and DIM_MODE "black and white";
            // otherwise the normal background is drawn even in ambient mode.
            if (isDimEnabled && isInAmbientMode()) {
                if (mIsRound) {
                    canvas.drawBitmap(mAmbientBackground, 0, 0, bitmapPaint);
                } else {
                    canvas.drawBitmap(mAmbientBackgroundSquare, 0, 0, bitmapPaint);

                }
            } else {
                if (mIsRound) {
                    canvas.drawBitmap(mMainBackground, 0, 0, bitmapPaint);
                } else {
                    canvas.drawBitmap(mMainBackgroundSquare, 0, 0, bitmapPaint);
                }
            }

            // Drawing is back to front: background, battery arcs, temperature, weather, calendar,
            // glow, mic background, then the hands, with the seconds hand last on top.
            drawArcs(canvas);
            tempObj.drawBitmap(canvas);
            mWeatherIcon.drawIcon(canvas, bounds);
            mImageCal.drawBitmap(canvas);
            // The date element shows the day of the month, passed through WatchFaceUtil.normalize
            // before drawing.
            calObj.setArgument(WatchFaceUtil.normalize(getToday()));
            calObj.drawBitmap(canvas);


            // The glow and microphone background layers are drawn only in interactive mode.
            if (!isInAmbientMode()) {
                mGlowObject.drawBitmap(canvas);
            }

            if (!isInAmbientMode()) {
                mMicBkgObject.drawBitmap(canvas);
            }

            // 30 degrees per hour plus the minute fraction; at 14:30 the angle is (2 + 30/60) × 30
            // = 75 degrees.
            mHourObject.setRotation(((mTime.hour % 12) + mTime.minute / 60f) * 30f);
            mHourObject.drawBitmap(canvas);
            mHourCObject.setRotation(((mTime.hour % 12) + mTime.minute / 60f) * 30f);

            // 6 degrees per minute; 45 minutes gives 270 degrees. The coloured overlay receives
            // the same angle so it stays aligned with the plain hand.
            mMinuteObject.setRotation(mTime.minute * 6);
            mMinuteObject.drawBitmap(canvas);

            mMinuteCObject.setRotation(mTime.minute * 6);

            if (!isInAmbientMode()) {
                mMinuteCObject.drawBitmap(canvas);
            }

            if (!isInAmbientMode()) {
                mHourCObject.drawBitmap(canvas);
            }

            // 6 degrees per second
            if (!isInAmbientMode()) {
                // With sweeping on, second 15 and 500 ms give (15 + 0.5) × 6 = 93 degrees; with
                // sweeping off, the same moment gives 90 degrees.
                if (isSweepingSecond) {
                    milliseconds = (int) (now % 1000);
                    float seconds = mTime.second + milliseconds / 1000f;
                    mSecondsObject.setRotation(seconds * 6);
                } else {
                    mSecondsObject.setRotation(mTime.second * 6);
                }
            }

            if (!isInAmbientMode()) {
                mSecondsObject.drawBitmap(canvas);
            }

            // Picks the timer period for the next frames: fast on the very first draw, then fast
            // only when sweeping seconds are on. When the face is hidden, any wake lock is
            // released instead.
            if (isVisible() || isFirstTime) {
                if (isFirstTime) {
                    setInteractiveUpdateRateMs(FAST_UPDATE_RATE_MS);
                    isFirstTime = false;
                } else {
                    setInteractiveUpdateRateMs(isSweepingSecond ? FAST_UPDATE_RATE_MS : SECOND_UPDATE_RATE_MS);
                }
            } else {
                releaseWakelock();
            }

            if (wl != null && isAnimStopped()) {
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isAnimStopped()) {
                            releaseWakelock();
                            invalidate();
                        }
                    }
                };
                Handler mHandler = new Handler();
                mHandler.postDelayed(mRunnable, 650);
                mUpdateTimeHandler.sendEmptyMessageAtTime(MSG_UPDATE_TIME, 675);
            }

            prevWidth = width;
            prevHeight = height;
            prevMinute = mTime.minute;
            prevHour = mTime.hour;
        }

        /**
         * Must run before acquireWakelock, which only acts on a non-null lock. It reuses the
         * PowerManager and creates a new partial wake lock whenever the previous one was dropped.
         */
        private void checkWakelockObjects() {
            if (pm == null) {
                pm = (PowerManager) getSystemService(POWER_SERVICE);
            }

            if (wl == null) {
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.stmp.wten.dimanim");
            }
        }

        /**
         * Releases the lock only if held and then forgets it. Any exception is logged rather than
         * thrown.
         */
        private void releaseWakelock() {
            try {
                if (wl != null && wl.isHeld()) {
                    wl.release();
                    wl = null;
                }
            } catch (Exception e) {
                Log.v("STM", e.getMessage());
            }
        }

        /**
         * Acquires only when the lock is not held. Wake locks are reference-counted by default, so
         * a second acquire would need a second release.
         */
        private void acquireWakelock() {
            try {
                if (wl != null && !wl.isHeld()) {
                    wl.acquire();
                }
            } catch (Exception e) {
                Log.v("STM", e.getMessage());
            }
        }

        /**
         * Millisecond part of the current second, 0 to 999, refreshed in onDraw.
         */
        int milliseconds;

        private void resetColors() {
        }

        boolean mMute;
        boolean mLowBitAmbient;
        /**
         * Last ambient state applied to the elements, so setDim runs only on real transitions.
         */
        boolean mAmbient;

        private void drawBattery(Canvas canvas, int width, int height, String type) {
            if (bat_icon_sc == null) {
                bat_icon_sc = Bitmap.createScaledBitmap(bat_icon, (int) (12f * modX), (int) (18f * modY), true);
            }

            String btl = "" + watchBattery;
            btl = "00" + btl;
            btl = btl.substring(btl.length() - 2, btl.length());
            if (watchBattery == 100) {
            }

            if (type.equals("lower") && (mChinSize > 0 || orgHeight == 290)) {
                int yOffsetVal = (int) (8f * modY);
            }
        }

        private void drawDate(Canvas canvas, int width, String type) {
            String date = getDateString();

            Rect dBounds = new Rect();

            int x = (this.width / 2) - (dBounds.width() / 2);

            if (type.equals("lower") && (mChinSize > 0 || orgHeight == 290)) {
                int y = (int) (8f * modY);
            }
        }

        /**
         * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
         */
        private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            // Removing first guarantees that only one redraw loop is scheduled. The immediate
            // message then draws a frame and schedules its own successor.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            return isVisible() && (!isInAmbientMode() || isDimAnimEnabled); // stop updates while the face is not in view to save battery
        }

        /**
         * Asynchronously fetches the current config {@link DataMap} and updates any listeners with
         * values.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            // Once the stored config map arrives, missing keys are filled with defaults, the
            // merged map is written back through putConfigDataItem, and then it is applied to the
            // face.
            WatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new WatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            // If the DataItem hasn't been created yet or some keys are missing,
                            // use the default values.
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            WatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);
                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * Only settings keys get defaults. The weather keys other than watch_weather_iscels, and
         * watch_key_level, get none, so their fields keep their current values until the data
         * layer sends them.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addIntKeyIfMissing(config, "LEAD_COLOR",
                    WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS);

            addIntKeyIfMissing(config, "TEXT_COLOR",
                    WatchFaceUtil.VAL_TEXT_COLOR);
            addStringKeyIfMissing(config, "OKG_POS", "top");
            addStringKeyIfMissing(config, "CARD_FORM", "short");
            addStringKeyIfMissing(config, "DIM_MODE", "color");

            addBooleanKeyIfMissing(config, "SWEEPING_SECS", false);
            addBooleanKeyIfMissing(config, "TRANSLUCENT_CARDS", true);

            addStringKeyIfMissing(config, "LEFT_ARC", "phone battery");
            addStringKeyIfMissing(config, "RIGHT_ARC", "watch battery");
            addStringKeyIfMissing(config, "ALPHA_TEXT", "standard");

            addBooleanKeyIfMissing(config, "watch_weather_iscels", false);

        }

        /**
         * Each helper writes a key only when it is absent, so a value already present in the
         * stored map is never overwritten.
         */
        private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
            if (!config.containsKey(key)) {
                config.putBoolean(key, value);
            }
        }

        private void addIntKeyIfMissing(DataMap config, String key, int color) {
            if (!config.containsKey(key)) {
                config.putInt(key, color);
            }
        }

        private void addStringKeyIfMissing(DataMap config, String key, String arg) {
            if (!config.containsKey(key)) {
                config.putString(key, arg);
            }
        }

        /**
         * Only changed items whose path equals WatchFaceUtil.PATH_WITH_FEATURE are applied. The
         * buffer is closed in finally, even when an update throws.
         */
        @Override // DataApi.DataListener
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                for (DataEvent dataEvent : dataEvents) {
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals(
                            WatchFaceUtil.PATH_WITH_FEATURE)) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Config DataItem updated:" + config);
                    }
                    updateUiForConfigDataMap(config);
                }
            } finally {
                dataEvents.close();
            }
        }

        /**
         * Dispatches every key in the map to its handler, ignoring unrecognised keys, and redraws
         * once at the end if any key was applied. Handlers call element setters, so this needs
         * createModel to have run. Keys are applied in the map's keySet order.
         */
        private void updateUiForConfigDataMap(DataMap config) {
            boolean uiUpdated = false;
            for (String configKey : config.keySet()) {
                if (!config.containsKey(configKey)) {
                    continue;
                }

                if (configKey.equals("LEAD_COLOR")) {
                    int color = config.getInt(configKey);
                    Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                            + Integer.toHexString(color));
                    if (updateUiForKey(configKey, color)) {
                        uiUpdated = true;
                    }

                } else {
                    if (configKey.equals("TEXT_COLOR")) {
                        int color = config.getInt(configKey);
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                                    + Integer.toHexString(color));
                        }
                        if (updateUiForKey(configKey, color)) {
                            uiUpdated = true;
                        }

                    } else {
                        if (configKey.equals("OKG_POS")) {
                            String value = config.getString(configKey);
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                                        + value);
                            }
                            if (updateUiForKey(configKey, value)) {
                                uiUpdated = true;
                            }

                        } else {
                            if (configKey.equals("CARD_FORM")) {
                                String value = config.getString(configKey);
                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                    Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                                            + value);
                                }
                                if (updateUiForKey(configKey, value)) {
                                    uiUpdated = true;
                                }

                            } else {
                                if (configKey.equals("DIM_MODE")) {
                                    String value = config.getString(configKey);
                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                        Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                                                + value);
                                    }
                                    if (updateUiForKey(configKey, value)) {
                                        uiUpdated = true;
                                    }

                                } else {
                                    if (configKey.equals("SWEEPING_SECS")) {
                                        boolean flag = config.getBoolean(configKey);
                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                            Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                                                    + flag);
                                        }
                                        if (updateUiForKey(configKey, flag)) {
                                            uiUpdated = true;
                                        }

                                    } else {
                                        if (configKey.equals("TRANSLUCENT_CARDS")) {
                                            boolean flag = config.getBoolean(configKey);
                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                                                        + flag);
                                            }
                                            if (updateUiForKey(configKey, flag)) {
                                                uiUpdated = true;
                                            }

                                        } else {
                                            if (configKey.equals("watch_weather_desc")) {
                                                String desc = config.getString(configKey);
                                                // The long description goes to the weather icon; the
                                                // short description and the location follow the same
                                                // path below.
                                                mWeatherIcon.setmWeather(desc);
                                                uiUpdated = true;

                                            } else {
                                                if (configKey.equals("watch_weather_temp")) {
                                                    float temp = config.getFloat(configKey);
                                                    // The temperature is rounded to a whole number
                                                    // before display; 21.6 shows as "22" and -3.5 as
                                                    // "-3". Receiving it marks the current hour as the
                                                    // latest weather update.
                                                    tempObj.setArgument("" + Math.round(temp));
                                                    uiUpdated = true;
                                                    weatherCheckHour = mTime.hour;

                                                } else {
                                                    if (configKey.equals("watch_weather_short_desc")) {
                                                        String shortDesc = config.getString(configKey);
                                                        mWeatherIcon.setmWeatherShort(shortDesc);
                                                        uiUpdated = true;
                                                        weatherCheckHour = mTime.hour;

                                                    } else if (configKey.equals("watch_weather_loc")) {
                                                        String loc = config.getString(configKey);
                                                        mWeatherIcon.setmLoc(loc);
                                                        uiUpdated = true;
                                                        weatherCheckHour = mTime.hour;

                                                    } else {
                                                        if (configKey.equals("watch_weather_sunset")) {
                                                            // A missing value reads as 0.
                                                            long sunsetTime = config.getLong(configKey, 0L);
                                                            mWeatherIcon.setSunset(sunsetTime);
                                                            uiUpdated = true;
                                                        } else {
                                                            if (configKey.equals("watch_weather_sunrise")) {
                                                                long sunriseTime = config.getLong(configKey, 0L);
                                                                mWeatherIcon.setSunrise(sunriseTime);
                                                                uiUpdated = true;
                                                            } else {
                                                                // One flag drives the weather icon, the unit of the
                                                                // temperature element and the isCelsius field
                                                                // together.
                                                                if (configKey.equals("watch_weather_iscels")) {
                                                                    boolean flag = config.getBoolean(configKey);
                                                                    mWeatherIcon.setIsCelsius(flag);
                                                                    tempObj.setAlternativeUnit(flag);
                                                                    isCelsius = flag;
                                                                    uiUpdated = true;
                                                                } else {
                                                                    if (configKey.equals("watch_key_level")) {
                                                                        // Read as a percentage by drawArcs.
                                                                        phoneBattery = config.getInt(configKey);
                                                                        uiUpdated = true;
                                                                    } else {
                                                                        if (configKey.equals("LEFT_ARC")) {
                                                                            leftArc = config.getString(configKey);
                                                                            uiUpdated = true;
                                                                        } else {
                                                                            if (configKey.equals("RIGHT_ARC")) {
                                                                                rightArc = config.getString(configKey);
                                                                                uiUpdated = true;
                                                                            } else {
                                                                                // Alpha changes are applied to the elements
                                                                                // immediately rather than on the next frame.
                                                                                if (configKey.equals("ALPHA_TEXT")) {
                                                                                    alphaLevel = config.getString(configKey);
                                                                                    changeAlphaOfElements();
                                                                                    uiUpdated = true;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (uiUpdated) {
                invalidate();
            }
        }

        /**
         * LEAD_COLOR recolours the accent elements and TEXT_COLOR recolours the text elements. Any
         * other key is logged and reported as not applied.
         */
        private boolean updateUiForKey(String configKey, int color) {
            if (configKey.equals("LEAD_COLOR")) {
                setMColor(color);
            } else if (configKey.equals("TEXT_COLOR")) {
                setMTextColor(color);
            } else {
                Log.w(TAG, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * These flags are only stored. onDraw reads isSweepingSecond on the next frame, and
         * isTranslucent takes effect the next time setWatchFaceConfig rebuilds the style.
         */
        private boolean updateUiForKey(String configKey, boolean value) {

            if (configKey.equals("SWEEPING_SECS")) {
                isSweepingSecond = value;
            } else if (configKey.equals("TRANSLUCENT_CARDS")) {
                isTranslucent = value;
            } else {
                Log.w(TAG, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * OKG_POS and CARD_FORM store the value and rebuild the window style at once. DIM_MODE
         * sets isDimEnabled and passes it to the hour and minute hands, the weather icon and
         * digTime.
         */
        private boolean updateUiForKey(String configKey, String arg) {
            if (configKey.equals("OKG_POS")) {
                mOkGoogle = arg;
                setWatchFaceConfig();
            } else if (configKey.equals("CARD_FORM")) {
                mCards = arg;
                setWatchFaceConfig();
            } else if (configKey.equals("DIM_MODE")) {
                // DIM_MODE is matched ignoring case. Only "black and white" enables the dimmed
                // background and elements; "color" and any other value disable them.
                if (arg.equalsIgnoreCase("color")) {
                    isDimEnabled = false;
                } else {
                    if (arg.equalsIgnoreCase("black and white")) {
                        isDimEnabled = true;
                    } else {
                        isDimEnabled = false;
                    }
                }
                mHourObject.setIsDimEnabled(isDimEnabled);
                mMinuteObject.setIsDimEnabled(isDimEnabled);
                mWeatherIcon.setIsDimEnabled(isDimEnabled);
                digTime.setIsDimEnabled(isDimEnabled);
                resetColors();
            } else {
                Log.w(TAG, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * The first connection in each hour sends the ping before the data listener is added. The
         * stored config is then fetched and applied.
         */
        @Override // GoogleApiClient.ConnectionCallbacks
        public void onConnected(Bundle connectionHint) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnected: " + connectionHint);
            }

            if (firstTimeConnected) {
                sendPingToCompanion();
                firstTimeConnected = false;
                firstTimeConnectedWeather = false;
            }
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            updateConfigDataItemAndUiOnStartup();
        }

        /**
         * Suspension and failure are only logged; the next visibility change is what reconnects
         * the client.
         */
        @Override // GoogleApiClient.ConnectionCallbacks
        public void onConnectionSuspended(int cause) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + cause);
            }
        }

        @Override // GoogleApiClient.OnConnectionFailedListener
        public void onConnectionFailed(ConnectionResult result) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionFailed: " + result);
            }
        }

        private String getCurrHour(int offset) {
            String h = "00" + toDisplayHour(mTime.hour);
            return h.substring(h.length() - 2 + (offset - 1), h.length() - 1 + (offset - 1));
        }

        private String getCurrMinute(int offset) {
            String h = "00" + mTime.minute;
            return h.substring(h.length() - 2 + (offset - 1), h.length() - 1 + (offset - 1));
        }

        private String getPrevMinute(int offset) {
            int minutePrev = (mTime.minute - 1);
            if (minutePrev < 0) {
                minutePrev = 60 + minutePrev;
            }
            String h = "00" + minutePrev;
            return h.substring(h.length() - 2 + (offset - 1), h.length() - 1 + (offset - 1));
        }

        private String getPrevHour(int offset) {
            int hrVal = (mTime.hour - 1);
            if (hrVal < 0) {
                hrVal = 24 + hrVal;
            }
            hrVal = toDisplayHour(hrVal);

            String h = "00" + hrVal;
            return h.substring(h.length() - 2 + (offset - 1), h.length() - 1 + (offset - 1));
        }

        private String getNextHour(int offset) {
            int hourCarry = 0;
            if (mTime.minute + 1 == 60) {
                hourCarry = 1;
            }
            String h = "00" + (mTime.hour + hourCarry) % 24;
            return h.substring(h.length() - 2 + (offset - 1), h.length() - 1 + (offset - 1));
        }

        private String getNextMinute(int offset) {
            String h = "00" + (mTime.minute + 1) % 60;
            return h.substring(h.length() - 2 + (offset - 1), h.length() - 1 + (offset - 1));
        }

        private String getDateString() {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            String month_name = month_date.format(cal.getTime());
            SimpleDateFormat day_date = new SimpleDateFormat("dd");
            String day_string = day_date.format(cal.getTime());

            SimpleDateFormat day_week = new SimpleDateFormat("ccc");
            String wd_string = day_week.format(cal.getTime());
            String day_suffix = "th";

            if (day_string.substring(1, 2).equals("11") || day_string.equals("11")) {
                day_suffix = "th";
            } else if (day_string.substring(1, 2).equals("12") || day_string.equals("12")) {
                day_suffix = "th";
            } else if (day_string.substring(1, 2).equals("13") || day_string.equals("13")) {
                day_suffix = "th";
            } else if (day_string.substring(1, 2).equals("1")) {
                day_suffix = "st";
            } else if (day_string.substring(1, 2).equals("2")) {
                day_suffix = "nd";
            } else if (day_string.substring(1, 2).equals("3")) {
                day_suffix = "rd";
            }

            String locale = Locale.getDefault().getLanguage();
            if (!locale.equals("en")) {
                day_suffix = "";
            }

            String date = month_name + " " + day_string + day_suffix + " " + wd_string;

            if (locale.equals("de")) {
                date = wd_string + ", " + day_string + ". " + month_name;
            }

            return date;
        }

        /**
         * Stores the accent colour for drawArcs and tints the second hand, the coloured hand
         * overlays, the glow and the microphone background. setMTextColor also tints those
         * overlays and layers, so for them the last applied of LEAD_COLOR and TEXT_COLOR wins.
         */
        private void setMColor(int color) {
            mColor = color;
            mSecondsObject.setColor(mColor);
            mMinuteCObject.setColor(mColor);
            mHourCObject.setColor(mColor);
            mGlowObject.setColor(mColor);
            mMicBkgObject.setColor(mColor);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "COLOR: setMColor = " + color);
            }
        }

        /**
         * Applies the text colour to almost every element, including the coloured overlays and the
         * glow and microphone layers that setMColor also tints.
         */
        private void setMTextColor(int color) {
            mColorTxt = color;
            mHourObject.setColor(mColorTxt);
            mHourCObject.setColor(mColorTxt);
            mMinuteObject.setColor(mColorTxt);
            mMinuteCObject.setColor(mColorTxt);
            mGlowObject.setColor(mColorTxt);
            mMicBkgObject.setColor(mColorTxt);
            tempObj.setColor(mColorTxt);
            calObj.setColor(mColorTxt);
            mImageCal.setColor(mColorTxt);
            mWeatherIcon.setColor(mColorTxt);
            digTime.setColor(mColorTxt);
            digMin.setColor(mColorTxt);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "COLOR: setMTextColor = " + color);
            }
        }

        /**
         * Builds every element once from drawable resources, using the squared width and height
         * already computed by onDraw. Each hand and layer bitmap is scaled to the drawing height
         * with its aspect ratio kept, and each element gets the drawing size and the raw surface
         * bounds.
         */
        private void createModel(Rect bounds) {

            // The second hand uses the same normal image for both variants.
            Bitmap normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_second_normal);
            mSecondsObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true));
            // Colour-filter elements start with the default accent colour until LEAD_COLOR or
            // TEXT_COLOR arrives.
            mSecondsObject.setIsColorFilter(true);
            mSecondsObject.setColor(WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS);
            mSecondsObject.setWidth(width);
            mSecondsObject.setHeigth(height);
            mSecondsObject.setBounds(bounds.width(), bounds.height());

            normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_minute_normal);
            Bitmap dimmedImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_minute_dimmed);
            mMinuteObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(dimmedImage, height * dimmedImage.getWidth() / dimmedImage.getHeight(), height, true)
            );
            mMinuteObject.setWidth(width);
            mMinuteObject.setHeigth(height);
            mMinuteObject.setBounds(bounds.width(), bounds.height());

            normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_minute_normalcolor);
            dimmedImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_minute_normalcolor);
            mMinuteCObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(dimmedImage, height * dimmedImage.getWidth() / dimmedImage.getHeight(), height, true)
            );
            mMinuteCObject.setIsColorFilter(true);
            mMinuteCObject.setColor(WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS);
            mMinuteCObject.setWidth(width);
            mMinuteCObject.setHeigth(height);
            mMinuteCObject.setBounds(bounds.width(), bounds.height());

            normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_hour_normal_color);
            dimmedImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_hour_normal_color);
            mHourCObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(dimmedImage, height * dimmedImage.getWidth() / dimmedImage.getHeight(), height, true)
            );
            mHourCObject.setIsColorFilter(true);
            mHourCObject.setColor(WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS);
            mHourCObject.setWidth(width);
            mHourCObject.setHeigth(height);
            mHourCObject.setBounds(bounds.width(), bounds.height());

            normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.graphic_glow);
            dimmedImage = BitmapFactory.decodeResource(getResources(), R.drawable.graphic_glow);
            mGlowObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(dimmedImage, height * dimmedImage.getWidth() / dimmedImage.getHeight(), height, true)
            );
            mGlowObject.setIsColorFilter(true);
            mGlowObject.setColor(WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS);

            mGlowObject.setWidth(width);
            mGlowObject.setHeigth(height);
            mGlowObject.setBounds(bounds.width(), bounds.height());

            normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.graphic_bkg_mic);
            dimmedImage = BitmapFactory.decodeResource(getResources(), R.drawable.graphic_bkg_mic);
            mMicBkgObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(dimmedImage, height * dimmedImage.getWidth() / dimmedImage.getHeight(), height, true)
            );
            mMicBkgObject.setWidth(width);
            mMicBkgObject.setHeigth(height);
            mMicBkgObject.setBounds(bounds.width(), bounds.height());

            normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_hour_normal);
            dimmedImage = BitmapFactory.decodeResource(getResources(), R.drawable.hand_hour_dimmed);

            mHourObject = new RotatingElement(getApplicationContext(),
                    Bitmap.createScaledBitmap(normalImage, height * normalImage.getWidth() / normalImage.getHeight(), height, true),
                    Bitmap.createScaledBitmap(dimmedImage, height * dimmedImage.getWidth() / dimmedImage.getHeight(), height, true)
            );
            mHourObject.setWidth(width);
            mHourObject.setHeigth(height);
            mHourObject.setBounds(bounds.width(), bounds.height());

            mWeatherIcon = new IconObject(getApplicationContext());
            mWeatherIcon.setBounds(bounds.width(), bounds.height());
            mWeatherIcon.setColor(Color.WHITE);
            // These initial alphas, and those set below, are replaced by the map values when
            // changeAlphaOfElements runs at the end of createModel.
            mWeatherIcon.setMainAlpha(45);
            mWeatherIcon.setAmbientAlpha(55);

            mWeatherIcon.setWidth(width);
            mWeatherIcon.setHeigth(height);
            mWeatherIcon.setBounds(bounds.width(), bounds.height());
            mWeatherIcon.setxOffset(0);
            mWeatherIcon.setyOffset(160);

            mImageCal = new ImageObject(getApplicationContext());
            mImageCal.setImage(R.drawable.img_cal);
            mImageCal.setBounds(bounds.width(), bounds.height());
            mImageCal.setColor(Color.WHITE);
            mImageCal.setMainAlpha(0);
            mImageCal.setAmbientAlpha(0);

            mImageCal.setWidth(width);
            mImageCal.setHeigth(height);
            mImageCal.setBounds(bounds.width(), bounds.height());
            mImageCal.setxOffset(0);
            mImageCal.setyOffset(-80);

            digTime = new DigitalTime(getApplicationContext(), null, null);
            digTime.setIsColorFilter(false);
            digTime.setWidth(width);
            digTime.setHeigth(height);
            digTime.setBounds(bounds.width(), bounds.height());
            digTime.setColor(Color.WHITE);
            digTime.setMainAlpha(15);
            digTime.setAmbientAlpha(25);
            digTime.setFontSize(170);

            digMin = new DigitalTime(getApplicationContext(), null, null);
            digMin.setIsColorFilter(false);
            digMin.setWidth(width);
            digMin.setHeigth(height);
            digMin.setBounds(bounds.width(), bounds.height());
            digMin.setColor(Color.WHITE);
            digMin.setMainAlpha(15);
            digMin.setAmbientAlpha(25);

            digMin.setyOffset(95);

            digMin.setFontSize(60);

            tempObj = new DigitalTime(getApplicationContext(), null, null);
            tempObj.setIsColorFilter(false);
            tempObj.setWidth(width);
            tempObj.setHeigth(height);
            tempObj.setFontSize(40);
            tempObj.setBounds(bounds.width(), bounds.height());
            tempObj.setColor(Color.WHITE);
            tempObj.setMainAlpha(45);
            tempObj.setAmbientAlpha(55);

            tempObj.setxOffset(0);
            tempObj.setyOffset(93);
            // The temperature element shows a unit and starts with the alternative unit until
            // watch_weather_iscels arrives.
            tempObj.setUnitUsed(true);
            tempObj.setAlternativeUnit(true);

            calObj = new DigitalTime(getApplicationContext(), null, null);
            calObj.setIsColorFilter(false);
            calObj.setWidth(width);
            calObj.setHeigth(height);
            calObj.setFontSize(40);
            calObj.setBounds(bounds.width(), bounds.height());
            calObj.setColor(Color.WHITE);
            calObj.setMainAlpha(45);
            calObj.setAmbientAlpha(55);

            calObj.setxOffset(0);
            calObj.setyOffset(-85);

            // The flag must be set before changeAlphaOfElements, which does nothing while it is
            // false.
            isModelCreated = true;
            changeAlphaOfElements();
        }

        /**
         * Sets the main and ambient alpha for alphaLevel: the image maps apply to the weather icon
         * and calendar image, and the text maps to the digital elements. Any exception is logged,
         * and the elements after the failing lookup keep their previous alpha.
         */
        private void changeAlphaOfElements() {
            if (WatchFaceUtil.mAlphaMain == null) {
                WatchFaceUtil.initAlphaMap();
            }

            if (isModelCreated) {
                try {

                    mWeatherIcon.setMainAlpha(WatchFaceUtil.mAlphaImgMain.get(alphaLevel));
                    mWeatherIcon.setAmbientAlpha(WatchFaceUtil.mAlphaImgAmb.get(alphaLevel));

                    mImageCal.setMainAlpha(WatchFaceUtil.mAlphaImgMain.get(alphaLevel));
                    mImageCal.setAmbientAlpha(WatchFaceUtil.mAlphaImgAmb.get(alphaLevel));

                    digTime.setMainAlpha(WatchFaceUtil.mAlphaMain.get(alphaLevel));
                    digTime.setAmbientAlpha(WatchFaceUtil.mAlphaAmb.get(alphaLevel));

                    digMin.setMainAlpha(WatchFaceUtil.mAlphaMain.get(alphaLevel));
                    digMin.setAmbientAlpha(WatchFaceUtil.mAlphaAmb.get(alphaLevel));

                    tempObj.setMainAlpha(WatchFaceUtil.mAlphaMain.get(alphaLevel));
                    tempObj.setAmbientAlpha(WatchFaceUtil.mAlphaAmb.get(alphaLevel));

                    calObj.setMainAlpha(WatchFaceUtil.mAlphaMain.get(alphaLevel));
                    calObj.setAmbientAlpha(WatchFaceUtil.mAlphaAmb.get(alphaLevel));

                } catch (Exception e) {
                    Log.e(TAG, "changeAlpha: " + e.getMessage());
                }
            }
        }

        /**
         * Day of the month, 1 to 31, from the default calendar.
         */
        private int getToday() {
            Calendar c = Calendar.getInstance();

            return c.get(Calendar.DATE);
        }

        /**
         * Draws four short arcs on an oval inset 12 design units inside the 320-unit square. The
         * right pair starts 4 degrees above and below 3 o'clock and the left pair 4 degrees either
         * side of 9 o'clock; each arc grows away from the horizontal by up to 20 degrees. For
         * example, 75% gives a 15-degree sweep per arc.
         */
        private void drawArcs(Canvas canvas) {

            // By default the left arcs show the phone battery and the right arcs the watch
            // battery; each side switches only on its one recognised alternative string.
            float valLeft = phoneBattery / 100f;
            if (leftArc.equalsIgnoreCase("watch battery")) {
                valLeft = watchBattery / 100f;
            }
            float valRight = watchBattery / 100f;
            if (rightArc.equalsIgnoreCase("phone battery")) {
                valRight = phoneBattery / 100f;
            }

            Paint arcPaint = new Paint();
            arcPaint.setColor(mColor);
            int alphaV = NORMAL_ALPHA;
            // Ambient mode lowers the arc alpha from 255 to 200.
            if (isInAmbientMode()) {
                alphaV = 200;
            }
            arcPaint.setAlpha(alphaV);

            // The stroke is 4 design units, scaled by modY.
            arcPaint.setStrokeWidth(4f * modY);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setAntiAlias(true);


            Path pathRightUpper = new Path();
            Path pathRightLower = new Path();
            RectF oval = new RectF();

            oval.set(12f * modX, 12f * modY, 308f * modX, 308f * modY);
            // A negative sweep draws counter-clockwise, so this arc rises from -4 degrees while
            // the lower one descends from 4 degrees.
            pathRightUpper.addArc(oval, -4, -20f * valRight);
            canvas.drawPath(pathRightUpper, arcPaint);
            pathRightLower.addArc(oval, 4, 20f * valRight);
            canvas.drawPath(pathRightLower, arcPaint);

            Path pathLeftUpper = new Path();
            Path pathLeftLower = new Path();
            pathLeftUpper.addArc(oval, 184f, 20f * valLeft);
            canvas.drawPath(pathLeftUpper, arcPaint);

            pathLeftLower.addArc(oval, 176f, -20f * valLeft);
            canvas.drawPath(pathLeftLower, arcPaint);
        }



        /**
         * Asynchronously lists the connected nodes and sends each the same ping payload on
         * PATH_WITH_FEATURE. Weather is requested on the first connection or when the hour differs
         * by more than 7 from the last weather update in either direction. For example, 8 and 16
         * renew, 8 and 15 do not, and 22 and 3 give -19 and renew.
         */
        private void sendPingToCompanion() {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.v(TAG, "MSG sending pingToCompanion");
                            }
                            List<Node> nodes = getConnectedNodesResult.getNodes();
                            DataMap config = new DataMap();
                            config.putBoolean(KEY_PING, true);
                            boolean renew = ((mTime.hour - weatherCheckHour) > 7 || (mTime.hour - weatherCheckHour) < -7);
                            config.putBoolean(KEY_WEATHER, firstTimeConnectedWeather || renew);
                            byte[] rawData = config.toByteArray();
                            for (Node node : nodes) {
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                                        WatchFaceUtil.PATH_WITH_FEATURE, rawData);
                            }

                        }
                    });
        }

        /**
         * Sends only the unregister flag to every connected node on the same path.
         */
        private void sendPingUnregisterToCompanion() {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.v(TAG, "MSG sending pingToCompanion");
                            }
                            List<Node> nodes = getConnectedNodesResult.getNodes();
                            DataMap config = new DataMap();
                            config.putBoolean(KEY_UNREGISTER, true);
                            byte[] rawData = config.toByteArray();
                            for (Node node : nodes) {
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                                        WatchFaceUtil.PATH_WITH_FEATURE, rawData);
                            }
                        }
                    });
        }


    }
}
