/*
 * Stand-in for the wearable support library's WatchFaceStyle (the face host's style), which is
 * not served here. Only what WatchFaceService sets, and getters for what the host checks.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    private final int mCardPeekMode;
    private final int mHotwordIndicatorGravity;

    private WatchFaceStyle(Builder builder) {
        mCardPeekMode = builder.mCardPeekMode;
        mHotwordIndicatorGravity = builder.mHotwordIndicatorGravity;
    }

    public int getCardPeekMode() {
        return mCardPeekMode;
    }

    public int getHotwordIndicatorGravity() {
        return mHotwordIndicatorGravity;
    }

    public static class Builder {
        private int mCardPeekMode = PEEK_MODE_VARIABLE;
        private int mHotwordIndicatorGravity;

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            mCardPeekMode = peekMode;
            return this;
        }

        /**
         * This setter and the status bar, system UI time and peek opacity setters below drop their
         * value, unlike the library's builder, which keeps each in the built style.
         */
        public Builder setBackgroundVisibility(int backgroundVisibility) {
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            mHotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            return this;
        }

        public Builder setPeekOpacityMode(int peekOpacityMode) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
