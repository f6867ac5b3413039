/*
 * Stand-in for the wearable support library's face host (CanvasWatchFaceService), which is not
 * served here. Only what WatchFaceService uses: the engine keeps the visibility and ambient state
 * the host reports, keeps the face's style, and turns invalidate() into one onDraw on the watch's
 * screen, a 320 x 320 bitmap the host can read with getScreen().
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final int INTERRUPTION_FILTER_NONE = 3;

    private static final int SCREEN_SIZE = 320;

    public class Engine extends WallpaperService.Engine {

        private final Bitmap mScreen = Bitmap.createBitmap(SCREEN_SIZE, SCREEN_SIZE,
                Bitmap.Config.ARGB_8888);
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDraw = new Runnable() {
            @Override
            public void run() {
                onDraw(new Canvas(mScreen), new Rect(0, 0, SCREEN_SIZE, SCREEN_SIZE));
            }
        };
        private boolean mVisible;
        private boolean mAmbient;
        private WatchFaceStyle mStyle;

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDraw);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            super.onVisibilityChanged(visible);
        }

        /** What the host last reported through onVisibilityChanged. */
        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mAmbient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
            mStyle = style;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return mStyle;
        }

        /** Posts one draw on the main looper; calls made before it runs share it. */
        public void invalidate() {
            if (!mHandler.hasCallbacks(mDraw)) {
                mHandler.post(mDraw);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** The watch's screen: what the last onDraw left on it. */
        public Bitmap getScreen() {
            return mScreen;
        }
    }
}
