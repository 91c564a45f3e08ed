/*
 * Draws a speedometer: an inner city or highway image, an outer ring coloured by threat type, and
 * a needle rotated to the current speed. Setters only store values; each onDraw posts an
 * invalidate 500 ms later, so the view redraws itself about twice a second and picks them up.
 * Speed becomes an angle by interpolating a lookup table, and the needle is placed on a
 * half-ellipse fitted to the outer background.
 */
package com.ralroren.iradar.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class SpeedometerView extends ImageView
{
	// Debugging
	public static final String TAG = "DashboardView" ;

	public float x = -1, y = -1 ;

	Paint paint;	
	Paint bitmapPaint;
	int screenWidth;
	int screenHeight;
	
	// needle angle for every 10 units of speed
	private float lookUpTableSpeedToAngle[] = {17F,26F,34F,43F,51F,60F,67F,76F,87F,96F,106.5F,115F,125F,134F,143.5F,152F,162F,172F,
												176F,177F,178F,179F,180F,
												181F,182F,183F,184F,185F,
												186F,187F,188F,189F,190F};
	
	private Runnable r = new Runnable()
	{
		public void run()
		{
			invalidate();
		}
	}
	;

	private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext() ;
	private float currentSpeed = 0;
	private int currentThreatType = 0;
	AtomicBoolean isInCityMode = new AtomicBoolean( true ) ;
	/**
	 * Created with the constructing thread's looper, so the invalidate runnable runs on that
	 * thread.
	 */
	private Handler h = new Handler() ;
	Bitmap needle,flatNeedle;
	int needleSize;
	Resources res = this.getResources() ;
	/**
	 * Starts as the green ring, which is the bitmap for threat type 0; drawOutterBackground
	 * reassigns it on each draw.
	 */
	private Bitmap outterBackground = BitmapFactory.decodeResource( res, R.drawable.speedometer_green ) ;
	private Bitmap greenSpeedometer = BitmapFactory.decodeResource( res, R.drawable.speedometer_green ) ;
	private Bitmap redSpeedometer = BitmapFactory.decodeResource( res, R.drawable.speedometer_red ) ;
	private Bitmap amberSpeedometer = BitmapFactory.decodeResource( res, R.drawable.speedometer_amber ) ;
	private Bitmap blueSpeedometer = BitmapFactory.decodeResource( res, R.drawable.speedometer_blue ) ;
	int backgroundWidth = outterBackground.getWidth() ;
	int backgroundHeight = outterBackground.getHeight() ;
	private Bitmap innerBackground = BitmapFactory.decodeResource( res, R.drawable.city_img ) ;
	private Bitmap cityBackground = BitmapFactory.decodeResource( res, R.drawable.city_img ) ;
	private Bitmap highwayButton = BitmapFactory.decodeResource( res, R.drawable.hwy_img ) ;
	int innerBackgroundWidth = innerBackground.getWidth() ;
	int innerBackgroundHeight;
	float x1 = backgroundWidth ;
	float y1 = backgroundHeight;

	public SpeedometerView( Context ctx, AttributeSet attrs )
	{
		super( ctx, attrs );
		Logger.i( TAG, "Initial size: " + Float.toString( x1 )+" : " + Float.toString( y1 )) ;
		innerBackgroundHeight = innerBackground.getHeight() ;
		needle = BitmapFactory.decodeResource( res, R.drawable.triangle_speed ) ;
		needleSize = needle.getHeight();
		// This unrotated copy lets each draw rotate from the original, while needle is overwritten
		// with the rotated result.
		flatNeedle = BitmapFactory.decodeResource( res, R.drawable.triangle_speed ) ;
		initializePaints();
	}
	
	private void drawInnerBackground(Canvas canvas)
	{
		if( isInCityMode.get() )
		{
			innerBackground = cityBackground;
		}
		else
		{
			innerBackground = highwayButton;
		}
		
		
		// The inner image is centred horizontally and aligned to the bottom edge of the outer
		// background.
		canvas.drawBitmap( innerBackground, (backgroundWidth-innerBackgroundWidth)/2, (backgroundHeight-innerBackgroundHeight), paint ) ;
	}
	
	private void drawOutterBackground(Canvas canvas)
	{
		// Threat codes 0, 66, 67 and 68 pick green, amber, blue and red; any other value keeps the
		// last ring.
		switch(currentThreatType)
		{
			case 0:
				outterBackground = greenSpeedometer;
				break;
			case 66:
				outterBackground = amberSpeedometer;
				break;
			case 67:
				outterBackground = blueSpeedometer;
				break;
			case 68:
				outterBackground = redSpeedometer;
				break;
		}
		canvas.drawBitmap( outterBackground, 0, 0, paint ) ; 
	}
	
	private void drawNeedle(Canvas canvas)
	{
		double angle = lookUpTable( currentSpeed );
		Logger.i( TAG, "Speed:" +Float.toString( currentSpeed )+". Angle:"+ Double.toString( angle )) ;
		double angleInRadians = angle/57.2957795;
		
		double xCurr,yCurr;
		
		// Past 175 degrees the needle is pinned at the bottom-right corner and its rotation is
		// capped at 175, while angleInRadians keeps the uncapped value.
		if (angle >175 )
		{
			xCurr = x1-1;
			yCurr = y1-1;
			angle = 175;
		}
		else if (angle >90 )
		{
			// Finds where a ray from the bottom centre at this angle (0 points left, 90 straight
			// up) meets a half-ellipse of half-width x1/2 and height y1; past 90 degrees the
			// tangent is negative, so the point lies right of centre.
			xCurr = x1/2  + x1*y1/(2*Math.sqrt( Math.pow( y1 , 2 ) + (Math.pow( x1 , 2 )/4)*Math.pow( Math.tan( angleInRadians ) , 2) ));
			yCurr = y1 - (x1/2-xCurr)*Math.tan( angleInRadians );
		}
		else
		{
			// This is the left half; for example, a 200x200 box at 45 degrees gives an offset of
			// 40000/447.2 = 89.4, so x = 10.6 and y = 110.6.
			xCurr = x1/2  - x1*y1/(2*Math.sqrt( Math.pow( y1 , 2 ) + (Math.pow( x1 , 2 )/4)*Math.pow( Math.tan( angleInRadians ) , 2) ));
			yCurr = y1 - (x1/2-xCurr)*Math.tan( angleInRadians );
		}
		
	Logger.i( TAG, "drawNeedle. x=" + Double.toString( xCurr ) + ". y=" + Double.toString( yCurr ) + ". Angle=" + Double.toString( angle ) ) ;
	
		Matrix matrix = new Matrix();
		
		Float rotationAngle = (float) angle;
		Logger.i( TAG, "rotationAngle "+ Float.toString( rotationAngle ) );
		try
		{	// rotate the needle to the current angle
			// No rotation is applied at 90 degrees, while 0 and 180 turn the image by -90 and +90
			// degrees.
			matrix.postRotate( rotationAngle -90 );
			// re-create the rotated needle
			needle = Bitmap.createBitmap( flatNeedle, 0, 0, flatNeedle.getWidth(), flatNeedle.getHeight(), matrix, true );

			if ( angleInRadians > (Math.PI / 2))
			{
				// Right-hand angles shift the bitmap left by needleSize times sin(angle - 90
				// degrees); for example, 120 degrees with a 40 px needle moves it 20 px.
				float xOffset = needleSize * (float)Math.sin( angleInRadians - (Math.PI / 2));
				Logger.i( TAG, "Offset is: " + Float.toString( xOffset ) );
				canvas.drawBitmap( needle, (float)(xCurr - xOffset) , (float)yCurr , bitmapPaint ) ;
			}
			else
			{
				canvas.drawBitmap( needle, (float)xCurr , (float)yCurr , bitmapPaint ) ;
			}
		}
		catch( Exception e )
		{
			Logger.e( TAG, e.toString() ) ;
		}
		
	}
	
	@Override
	protected void onDraw( Canvas c )
	{
		Logger.i( TAG, "onDraw" ) ;

		// The outer ring is painted over the inner image, and the needle over both.
		drawInnerBackground(c);
		drawOutterBackground(c);
		drawNeedle(c);
		// Every draw schedules another invalidate 500 ms later, so setter changes appear within
		// about half a second while the view keeps being drawn.
		h.postDelayed( r, 500 ) ;
		
	}

	private void initializePaints()
	{
		DisplayMetrics metrics = this.getResources().getDisplayMetrics() ;

		this.screenWidth = metrics.widthPixels ;
		this.screenHeight = metrics.heightPixels ;
		
		paint = new Paint();

		paint.setColor( (getResources().getColor( R.color.Brown )) );
		paint.setStyle( Paint.Style.STROKE );
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias( true );
		bitmapPaint.setFilterBitmap( true );
		bitmapPaint.setDither( true );	
	}

	@Override
	protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
	{
		Logger.i( TAG, "onMeasure" ) ;
		// Incoming measure specs are ignored; the size is that of the current outer background
		// bitmap.
		super.onMeasure( outterBackground.getWidth(), outterBackground.getHeight() ) ;
		final int height = outterBackground.getHeight() ;
		final int width = outterBackground.getWidth() ;
		setMeasuredDimension( width, height ) ;
	}

	public void setNeedleSpeed( float newSpeed )
	{

		if( newSpeed != currentSpeed)
		{

			Logger.i( TAG, "setNeedleSpeed:"+Float.toString( newSpeed )) ;
			currentSpeed = newSpeed;
		}
	}
	
	public void setThreatType( int newThreatType )
	{
		if( newThreatType != currentThreatType)
		{
			Logger.i( TAG, "setThreat:"+Integer.toString( newThreatType ));
			currentThreatType = newThreatType;
		}		
	}
	
	public int getThreatType()
	{
		return currentThreatType;
	}
	
	public void setCityMode( Boolean newCityMode )
	{
		isInCityMode.set( newCityMode );
	}
	

	/**
	 * Interpolates linearly between table entries at multiples of 10; speeds above 160 are
	 * clamped, so at most entries 16 and 17 are read.
	 */
	private double lookUpTable(float speedRequested)
	{
		
		if (speedRequested > 160)
		{
			speedRequested = (float)160.0;
		}
		
		int firstIndexForLookup = (int)(speedRequested/10);
		// The fractional part of the speed is dropped; for example, 55.7 gives index 5 and
		// remainder 5.
		int remainder = (int) (speedRequested % 10);
		
		// For example, speed 55 gives (60*5 + 67*5)/10 = 63.5 degrees, and speed 160 gives
		// 162*10/10 = 162.
		return (double)(lookUpTableSpeedToAngle[firstIndexForLookup]*(10-remainder) + lookUpTableSpeedToAngle[firstIndexForLookup+1]*remainder)/10;
	}
}
