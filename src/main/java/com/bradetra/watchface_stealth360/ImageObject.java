/*
 * Draws one image resource as a tinted icon onto a watch-face canvas, scaled from a 320-unit
 * reference layout to the real screen. Callers push state in through setters: setBounds fixes the
 * scale factors modX and modY, setxOffset and setyOffset place the icon, and setColor, setBWDim,
 * setIsAmbientMode and the two alpha setters choose its tint and opacity. drawBitmap reads that
 * shared state on each frame, decodes the resource chosen by setImage and maps it into a scaled
 * destination rectangle. getBitmap returns null, so drawing happens only through drawBitmap.
 */
package com.bradetra.watchface_stealth360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;

public class ImageObject implements DrawableObject {
	public static final String TAG = "MinimalWatchFaceService";
	private int color = Color.WHITE;
	private int bgColor = Color.BLACK;
	private int width=200;
	/**
	 * Base height in reference units; setWidth multiplies it by modY to get heigth.
	 */
	private int orgHeigth=100;
	private int heigth=100;
	private int colorLowBit = Color.WHITE;
	private Canvas canvas;
	private int xOffset;
	private int yOffset;
	private String font = "fonts/Lato-Regular.ttf";
	private int fontSize = 14;
	private Typeface tf;
	private int steps = 10;
	/**
	 * Keeps the last value passed to setyOffset, while modifyyOffset moves only yOffset.
	 */
	private int yOffsetOrg;
	
	private boolean is12h; 
	private int ambientAlpha = 130;
	private int standardAlpha = 160;
	private int xCoord = 0;
	private int yCoord;
	// 320x320 default but if it is less than 320 it is changed
	private int yBounds = 320;
	private int xBounds = 320;
	/**
	 * Screen bound divided by 320, so a 280 bound gives 0.875; drawBitmap multiplies every
	 * reference coordinate by these factors.
	 */
	private float modX = 1.0f;
	private float modY = 1.0f;
	
	private int resId;
	private boolean isBWDim;
	
	private String mText = "minimal&elegant W:<BAT>% P:<BATP>%";
	private String mTextTop = "<MMM dd ccc>";
	private String mTextShow = "";
	private String mTextTopShow = "";
	private String prefsText = "minimal&elegant";
	private boolean isShowDay  = true;
	private boolean isUppercase = true;
	private boolean isUppercaseTop = true;
	private boolean isEnglish = false;
	private int watchBattery = 50;
	private int phoneBattery = 49;
	private boolean showAMPM;
	private boolean isAmbientMode;
	private boolean isSuperSaveMode;
	private boolean isStatic;
	private int currentFrame;
	private int currentHour;
	private int currentMinute;
	private boolean isForceReraw;
	private boolean isChangedPrefsText;
	
	private Context context;
	private Paint paint;
	private boolean isChangeFun = true;
	private boolean isChangeFunTop = true;
	private ArrayList<String> dateTagsArray;

	private boolean isTemp = false;
	private boolean isCelsius = false;
	private long sunset;
	private long sunrise;
	private Bitmap tmpBitmap;
	private Bitmap output;

	
	/**
	 * changeFonts reads assets through the context, so the context must be stored first; the paint
	 * gets the typeface loaded here, and later changeFonts calls replace tf but not the paint's
	 * typeface.
	 */
	public ImageObject(Context c) {
		this.context = c;
		
		changeFonts(font);
		paint = new Paint();
		paint.setTypeface(tf);
	}
	
	public void setCanvas(Canvas c){
		this.canvas=c;
	}
	
	public void setImage(int i){
		this.resId = i;
	}

	public Canvas getCanvas(){
		return this.canvas;
	}
	public boolean isCanvasNull(){
		return canvas==null;
	}
	/**
	 * One call sets the flags for both the bottom and the top text.
	 */
	public void setChangeFun(boolean isChangeFun) {
		this.isChangeFun = isChangeFun;
		this.isChangeFunTop = isChangeFun;
	}
	public void setCurrentHour(int currentHour) {
		this.currentHour = currentHour;
		
	}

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

	String mLoc = "";
	String mWeather = "";
	String mWeatherShort = "";
	float mTemp = 0.0f;
	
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

	public void setWatchBattery(int b){
		this.watchBattery = b;
	}
	public void setUppercase(boolean isUppercase) {
		this.isUppercase = isUppercase;
	}
	public void setUppercaseTop(boolean isUppercase) {
		this.isUppercaseTop = isUppercase;
	}
	public void setPhoneBattery(int pb) {
		this.phoneBattery = pb;
	}
	
	public void setShowDay(boolean isShowDay) {
		this.isShowDay = isShowDay;
	}

	public void setmTextTop(String mText) {
		this.mTextTop = mText;
	}
	public void setmText(String mText) {
		this.mText = mText;
	}
	
	@Override
	public Bitmap getBitmap(int currentFrame, boolean isStatic) {
		return null;
	}

	@Override
	public void changeFonts(String name) {
		font = name;
		tf = Typeface.createFromAsset(context.getAssets(),font);
	}

	@Override
	public void setyOffset(int y) {
		this.yOffset = y;
		// Both fields are reset here, which discards any shift added earlier by modifyyOffset.
		this.yOffsetOrg = y;
	}

	@Override
	public void setxOffset(int x){
		this.xOffset = x;

	}
	
	public void modifyyOffset(int y) {
		// Shifts add up: setyOffset(10) followed by modifyyOffset(5) twice leaves yOffset at 20.
		this.yOffset += y;
	}

	public void setBWDim(boolean b) {
		isBWDim = b;
	}


	@Override
	public void setBounds(int x, int y) {
		setxBounds(x);
		setyBounds(y);
	}
	public void setxBounds(int x) {
		xBounds = x;
		modX = xBounds/320f;
	}
	
	public void setyBounds(int y) {
		this.yBounds = y;
		modY = y/320f;
		// yCoord uses the current yOffset, so setyOffset must come first: y 320 with yOffset 10
		// gives 170.
		this.yCoord = y/2+yOffset;
		
	}

	@Override
	public void setxCoord(int x) {
		this.xCoord = x;
	}

	@Override
	public void setyCoord(int y) {
		this.yCoord=y;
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
	public void setDimensions(int x, int y) {
		this.width = x;		
		this.heigth=y;
	}


	public void setIsAmbientMode(boolean b) {
		this.isAmbientMode = b;
	}
	public void setColorLowBit(int i){
		this.colorLowBit  = i;
	}

	public void setSuperSaveMode(boolean b) {
		this.isSuperSaveMode = b;
	}

	public void setIsStatic(boolean isStatic2) {
		this.isStatic = isStatic2;
	}

	public void setSteps(int s) {
		this.steps  =s;
	}

	@Override
	public void setAmbientAlpha(int i) {
		this.ambientAlpha = i;
	}

	@Override
	public void setMainAlpha(int i) {
		this.standardAlpha = i;
	}

	public void setIs12h(boolean b) {
		this.is12h = b;
	}
	public void setBgColor(int color) {
		this.bgColor = color;

	}

	@Override
	public void setColor(int c) {
		this.color = c;
	}

	@Override
	public void doTint() {
	}

	@Override
	public void setIsColorFilter(boolean b) {
		
	}

	@Override
	public void createColorFilter() {
		
	}

	@Override
	public void setColorForFilter() {
		
	}

	@Override
	public void setWidth(int i) {
		this.width=i;
		// The height is derived from the last setyBounds call and truncated: orgHeigth 100 with
		// modY 0.875 gives 87.
		this.heigth = (int) (orgHeigth*modY);
	}

	@Override
	public void setForceRedraw(boolean b) {
		this.isForceReraw  = b;
	}

	@Override
	public void setMainBitmap(Bitmap b) { }
	
	@Override
	public void setAmbientBitmap(Bitmap b) {
	}

	@Override
	public void setIsDimEnabled(boolean b) {
	}

	@Override
	public void setIsSaverEnabled(boolean b) {
	}

	@Override
	public void setmRotation(float mRotation) {
	}

	@Override
	public void setmAmbientAplha(int mAmbientAplha) {
	}

	@Override
	public void setmMainAlpha(int mMainAlpha) {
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
	public void setHeigth(int i) {
		this.heigth=i;
	}

	@Override
	public void setRotation(float mRotation) {
	}

	/**
	 * Only the name is stored; unlike changeFonts, the typeface is not reloaded.
	 */
	public void setFont(String s) {
		font = s;
	}
	
	private static final String DEGREE  = "";


	private static final String FAHR = "\u2109";
	private static final String CELS = "\u2103";

	public void setFontSize(int i) {
		this.fontSize = i;
		// A new size marks the element for a forced redraw.
		this.isForceReraw=true;		
	}

	public void setShowAMPM(boolean b) {
		this.showAMPM = b;
	}
	private void setContext(Context applicationContext) {
		this.context = applicationContext;
		
	}

	@Override
	public void drawBitmap(Canvas cnv) {
		// The image is not cached, so every frame decodes it again; if the resource cannot be
		// decoded, image is null and the next line throws.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),resId);
		Rect srcRectIconW = new Rect();
    	srcRectIconW.set(0,0,image.getWidth(),image.getHeight());
    	RectF destRectIconW = new RectF();
    	// The icon is 55 units wide on the 320 reference; the rectangle below scales it with the
    	// screen.
    	int iconWidth = 55;
    	
    	// The icon is centred on the element's width plus xOffset: width 200, xOffset 0 and half
    	// of 55 (27 in integer math) give iconX 73.
    	int iconX = width/2 + xOffset - iconWidth/2;
    	int offsetY = 20;
    	int iconY = yOffset + offsetY;
    	int txOffst = 0;
    	// On screens narrower than the 320 reference, the icon is moved 20 reference units right
    	// before scaling.
    	if (modX < 1.0f) {
    		txOffst = -20;
    	}
    	// With modX and modY at 1 and iconX 73, the left edge is 68 and the right edge is 128, so
    	// the rectangle is 60 units wide. The height keeps the image's aspect against the 55-unit
    	// width in integer math, so a 110x110 image is 55 high, starting 20 units below yOffset.
    	destRectIconW.set(((iconX-txOffst-5)*modX), iconY*modY, 
    	(iconX+iconWidth-txOffst)*modX, ((image.getHeight()*iconWidth/image.getWidth()) + iconY)*modY);
    	
		paint.setColorFilter(null);
		// The bitmap's colour channels are multiplied by the chosen colour, so white pixels take
		// that colour. In ambient mode with black-and-white dimming, multiplying by white keeps
		// the image's own colours.
		LightingColorFilter lf = new LightingColorFilter(isAmbientMode&&isBWDim?Color.WHITE:color,1);
		paint.setColorFilter(lf);
		// Defaults are 130 in ambient mode and 160 otherwise, and they are re-applied on every
		// draw.
		if(isAmbientMode){
					paint.setAlpha(ambientAlpha);
				}else{
					paint.setAlpha(standardAlpha);
				}
    	cnv.drawBitmap(image, srcRectIconW, destRectIconW, paint);

	}
	
	
	
}
