/*
 * Draws a bitmap rotated by mRotation about the centre of its width-by-heigth area, switching to a
 * second bitmap and alpha while dimming is both enabled and active. Callers supply the two bitmaps
 * through the constructor or setters, then update rotation, colour and dim flags before each
 * drawBitmap call, which reads them from shared fields. Colour reaches the paint in two ways: as
 * the paint colour, and, when isColorFilter is on, as a LightingColorFilter rebuilt from the color
 * field by setColorForFilter.
 */
package com.bradetra.watchface_stealth360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;

public class RotatingElement implements DrawableObject {
	private static final int MAIN_ALPHA = 255;
	private static final int AMBIENT_ALPHA = 180;
	private float mRotation = 0.0f;
	private int yBounds = 320;
	private int xBounds = 320;
	private float modX = 1.0f;
	private float modY = 1.0f;
	private int xCoord = 0;
	private int yCoord;
	private String mFonts;
	private int width=320;
	private int orgHeigth=320;
	private int heigth=320;
	private int xOffset;
	private int yOffset;
	private Context mContext;
	private Bitmap mainBitmap;
	private Bitmap ambientBitmap;

	private int mMainAlpha;

	private Paint mPaint;

	private Typeface mTypeface;

	  private int color = WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS;
	  private LightingColorFilter lf;
	  private boolean isColorFilter = false;
	  private boolean isSuperSaver;
	  private boolean isForceRedraw;
	  private boolean isDimEnabled;
	  private boolean isDim;
	  private int ambientColor;
	  private boolean isAmbientColorEnabled;
	private int mAmbientAplha;
	  
	  
	/**
	 * The main alpha starts at 255 and the ambient alpha at 180; bitmap filtering smooths the
	 * image when the canvas rotation resamples it.
	 */
	public RotatingElement(Context c, Bitmap mainBit, Bitmap ambientBit){
		mContext = c;
		setMainBitmap(mainBit);
		setAmbientBitmap(ambientBit);
		
		mPaint = new Paint();
		setAmbientAlpha(AMBIENT_ALPHA);
		setMainAlpha(MAIN_ALPHA);
		mPaint.setAlpha(mMainAlpha);
		
		mPaint.setFilterBitmap(true);
		
	}
	
	@Override
	public void changeFonts(String name) {
		this.mFonts = name;
		
	}

	@Override
	public Bitmap getBitmap(int currentFrame, boolean isStatic) {
		return null;
	}

	public void setxBounds(int x) {
		xBounds = x;
		modX = xBounds/320f;
	}

	@Override
	public void drawBitmap(Canvas canvas) {
	  // The dim branch needs both flags; a dim request while dimming is disabled draws the normal
	  // bitmap.
	  if(isDimEnabled && isDim) {
		  // bitmap dim
		  if(isAmbientColorEnabled) {
			  setPaintColor(ambientColor);
		  }
		  
		  mPaint.setAlpha(mAmbientAplha);
	  } else {
		  setPaintColor(color);
		  mPaint.setAlpha(mMainAlpha);
	  }

	  // This centres the bitmap in the area: a width of 320 and a 40-pixel bitmap give x = 140.
	  int x = (width - mainBitmap.getWidth())/2;
	  int y = (heigth - mainBitmap.getHeight())/2;
	    
	  // Save and restore keep the rotation from affecting later drawing on the same canvas.
	  canvas.save();
	  canvas.rotate(mRotation, width/2, heigth/2);
	  if(isDimEnabled && isDim) {
		  // Both offsets were taken from the main bitmap, so the ambient bitmap is drawn from the
		  // same top-left corner.
		  canvas.drawBitmap(ambientBitmap, x, y, mPaint);
	  } else { 
		  canvas.drawBitmap(mainBitmap, x, y, mPaint);
	  }
	    
	  canvas.restore();
	}

	  @Override
	  public void setBounds(int x, int y) {
	    setxBounds(x);
	    setyBounds(y);
	  }

	  public void setyBounds(int y) {
	    this.yBounds = y;
	    modY = y/320f;
	    // With y 320, heigth 320 and yOffset 0, yCoord becomes -160.
	    this.yCoord = y/2 - heigth + yOffset;
	    
	  }

	  @Override
	  public void setyOffset(int y) {
	    this.yOffset = y;
	    
	  }

	  @Override
	  public void setxOffset(int x) {
	    this.xOffset = x;
	    
	  }

	  @Override
	  public void setxCoord(int x) {
	    this.xCoord= x;
	    
	  }

	  @Override
	  public void setyCoord(int y) {
	    this.yCoord = y;
	    
	  }

	  @Override
	  public void setDimensions(int x, int y) {
	    setWidth(x);
	    setHeigth(y);
	    
	  }

	  @Override
	  public void setWidth(int i) {
	    this.width = i;    
	  }

	  @Override
	  public void setHeigth(int i) {
	    this.heigth = i;    
	  }

	  @Override
	  public void setRotation(float f) {
	    this.mRotation = f;
	    
	  }

	  @Override
	  public void setColor(int c) {
	    this.color = c;
	    mPaint.setColor(color);
	    // With filtering on, the filter is rebuilt so the tint follows the new colour.
	    if(isColorFilter) {
	      setColorForFilter();
	    }
	    
	  }
	  
	  public void setPaintColor(int c) {
		    mPaint.setColor(c);
		    // setColorForFilter builds the filter from the color field, not from c, so c changes
		    // only the plain paint colour.
		    if(isColorFilter) {
		      setColorForFilter();
		    }
		    
		  }

	  @Override
	  public void doTint() {
	    // This applies lf as it stands; before createColorFilter has run, lf is null and this
	    // clears the paint's filter.
	    mPaint.setColorFilter(lf);
	    
	  }

	  @Override
	  public void setIsColorFilter(boolean b) {
	    this.isColorFilter = b;
	    
	  }

	  @Override
	  public void createColorFilter() {
	    lf = new LightingColorFilter(color, 1);    
	  }

	  @Override
	  public void setColorForFilter() {
	    createColorFilter();
	    doTint();
	    
	  }

	  @Override
	  public void setAmbientAlpha(int i) {
	    mAmbientAplha = i;    
	  }

	  @Override
	  public void setMainAlpha(int i) {
	    mMainAlpha = i;    
	  }

	  @Override
	  public void setForceRedraw(boolean b) {
	    this.isForceRedraw = b;    
	  }

	  @Override
	  public void setMainBitmap(Bitmap b) {
	    this.mainBitmap = b;    
	  }

	  @Override
	  public void setAmbientBitmap(Bitmap b) {
	    this.ambientBitmap = b;    
	  }

	  @Override
	  public void setIsDimEnabled(boolean b) {
	    this.isDimEnabled = b;    
	  }

	  @Override
	  public void setIsSaverEnabled(boolean b) {
	    this.isSuperSaver = b;
	  }

	  @Override
	  public void setmRotation(float mRotation) {
	    this.mRotation = mRotation;
	    
	  }

	  /**
	   * Writes the same field as setAmbientAlpha; setmMainAlpha does the same for setMainAlpha.
	   */
	  @Override
	  public void setmAmbientAplha(int mAmbientAplha2) {
	    this.mAmbientAplha = mAmbientAplha2;
	    
	  }

	  @Override
	  public void setmMainAlpha(int mMainAlpha2) {
	    this.mMainAlpha = mMainAlpha2;
	    
	  }

	  /**
	   * Shares its field with setIsSaverEnabled, as setDimEnabled does with setIsDimEnabled.
	   */
	  @Override
	  public void setSuperSaver(boolean isSuperSaver) {
	    this.isSuperSaver = isSuperSaver;
	    
	  }

	  @Override
	  public void setDimEnabled(boolean isDimEnabled) {
	    this.isDimEnabled = isDimEnabled;
	    
	  }

	  @Override
	  public void setDim(boolean dimMode) {
	    this.isDim = dimMode;
	    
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
