/*
 * Common contract for watch-face items that a caller sizes, positions, colours and dims through
 * setters and then renders with drawBitmap. Several setters overlap, such as setRotation and
 * setmRotation or setIsDimEnabled and setDimEnabled. DigitalTime and Element implement each such
 * pair to write the same field.
 */
package com.bradetra.watchface_stealth360;

import android.graphics.Bitmap;
import android.graphics.Canvas;

interface DrawableObject {

    /**
     * DigitalTime and Element return null here and draw only through drawBitmap.
     */
    public Bitmap getBitmap(int rotationCount, boolean direction);
    public void drawBitmap(Canvas canvas);
    public void setBounds(int x, int y);
    public void setyOffset(int y);
    public void setxOffset(int x);
    public void setxCoord(int x);
    public void setyCoord(int y);
    public void setDimensions(int x, int y);
    public void setWidth(int x);
    public void setHeigth(int y);
    public void setRotation(float rotation);
    public void setColor(int color);
    public void doTint();
    public void setIsColorFilter(boolean isColorFilter);
    public void createColorFilter();
    public void setColorForFilter();
    public void setAmbientAlpha(int ambient);
    public void setMainAlpha(int mainAlpha);
    public void setForceRedraw(boolean isForceRedraw);
    public void setMainBitmap(Bitmap main);
    public void setAmbientBitmap(Bitmap ambient);
    public void setIsDimEnabled(boolean isDimEnabled);
    public void setIsSaverEnabled(boolean isSaverEnabled);
    public void setmRotation(float mRotation);
    public void setmAmbientAplha(int mAmbientAplha);
    public void setmMainAlpha(int mMainAlpha);
    public void setSuperSaver(boolean superSaver);
    public void setDimEnabled(boolean isDimEnabled);
    public void setDim(boolean dim);
    public void setAmbientColor(int color);
    public void setAmbientColorEnabled(boolean ambientColorEnabled);
    public void changeFonts(String fontName);
}
