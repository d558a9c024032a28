/*
 * Draws a one-line title bar: a fill color, an optional bitmap tiled across the top, an optional
 * image placed horizontally by an anchor value, an optional icon with the title text to its right,
 * and a 3-pixel bar along the bottom edge. The setters only store values and never call invalidate
 * or requestLayout, so a caller that changes content after layout must trigger the redraw or
 * re-measure itself. onMeasure asks for 200 pixels of width and a height built from the same
 * pieces that onDraw stacks, so the two have to be changed together.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dorvovik.ui.AnchorHelper;
import com.dorvovik.ui.TextProperties;

public class TitleView extends View
{
    Bitmap titleIcon = null;
    Bitmap titleImage = null ;
    Bitmap titleBackgroundImage = null ;
    int titleTextColor =0xffffff ;
    int titleBackgroundColor = 0xffffffff ;
    int bottomBarColor 		= 0xffffffff ;           
    int titleImageAnchor 	= 0x14;    
    CharSequence titleText = null ;
    /**
     * Shared by measuring and drawing: its ascent and descent give the text row height in
     * measureHeight and place the baseline in onDraw.
     */
    Paint textPaint;


	public TitleView(Context context)
    {
    	super(context) ;
		textPaint = new Paint() ;
		textPaint.setColor(titleTextColor) ;
    	textPaint.setAntiAlias(true) ;
        
    }
    public void setText(CharSequence text)
    {
        this.titleText = text ;
    }
    
    public CharSequence getText()
    {
        return this.titleText ;
    }
    
    public void setTitleBackgroundColor(int color)
    {
        this.titleBackgroundColor = color ;
    }
    
    /**
     * Writes straight into the paint, so the change shows on the next measure and draw;
     * setTextSize takes pixels, so the point size value is used as a pixel size unchanged.
     */
    public void setTextProperty(TextProperties textProperties)
    {
        this.titleTextColor = textProperties.getTextColor() ;
        this.textPaint.setColor(textProperties.getTextColor());
        this.textPaint.setTypeface(textProperties.getFontFace());
        this.textPaint.setTextSize( textProperties.getPointSize() ) ;
    }
    
    public void setBottomBarColor(int color)
    {
        this.bottomBarColor = color ;
    }
    
    public void setTitleImage(Bitmap titleImage)
    {
        this.titleImage = titleImage ;
    }
    
    public void setTitleIcon(Bitmap icon)
    {
    	this.titleIcon = icon ;
    }
    
    public void setBackgroundTile(Bitmap backgroundTile)
    {
        this.titleBackgroundImage = backgroundTile ;
    }
    
    public void setBackgroundImageAnchor(int anchor)
    {
        this.titleImageAnchor = anchor ;
    }    
     
    public int getBackgroundImageAnchor()
    {
    	return this.titleImageAnchor ;
    }
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    	
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec) );
        
    }

    private int measureWidth( int measureSpec ) {
    	int preferred = 200;
        return getMeasurement( measureSpec, preferred );
    }

    /**
     * Stacks the layers: text and icon share one row that takes the taller of the two, the image
     * sits above them, padding is added, and a taller background tile wins outright. For example,
     * text 20 and icon 32 give 32, an image of 40 gives 72, padding 4+4 gives 80, and a 60-pixel
     * tile leaves 80.
     */
    private int measureHeight( int measureSpec ) {
    	int preferred = 0 ;    	
    	if(titleText != null && titleText.length()>0) {
            preferred += (textPaint.descent()-textPaint.ascent());
        }
    	if(titleIcon != null && titleIcon.getHeight() > preferred) {
    		preferred = titleIcon.getHeight();
    	}
    	if(titleImage != null) {
    		preferred += titleImage.getHeight();    		
    	}
    	preferred += getPaddingTop() + getPaddingBottom();
    	if(titleBackgroundImage != null && titleBackgroundImage.getHeight() > preferred) {
    		preferred = titleBackgroundImage.getHeight();
    	}
        return getMeasurement( measureSpec, preferred );
    }

    /**
     * Applies the parent's constraint: EXACTLY uses the given size, AT_MOST caps the preferred
     * size (preferred 150 with a limit of 100 gives 100), and UNSPECIFIED returns the preferred
     * size.
     */
    private int getMeasurement( int measureSpec, int preferred ) {
        int specSize = MeasureSpec.getSize( measureSpec );
        int measurement = 0;
        switch( MeasureSpec.getMode( measureSpec ) ) {
        case MeasureSpec.EXACTLY:
            // This means the width of this view has been given.
            measurement = specSize;
            break;
        case MeasureSpec.AT_MOST:
            // Take the minimum of the preferred size and what
            // we were told to be.
            measurement = Math.min( preferred, specSize );
            break;
        default:
            measurement = preferred;
            break;
        }
        return measurement;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(titleBackgroundColor) ;

        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        int endX   = getWidth() - getPaddingRight();
        // draw tiled 
        if(titleBackgroundImage != null) {
        	// Tiles from x 0 across the full width, ignoring padding, one copy per bitmap width at
        	// y 0; the last tile may be clipped at the right edge.
        	for(int x=0;x<getWidth();x+=titleBackgroundImage.getWidth()){
        		canvas.drawBitmap(titleBackgroundImage, x, 0, null);
        	}
        }
        if(titleImage != null) {
        	
        	// The left offset comes from AnchorHelper for the anchor, the right content edge and
        	// the image width, and left padding is then added; the image is drawn at y 0 and
        	// pushes the icon and text down by its height.
        	int positionLeft = getPaddingLeft() + AnchorHelper.getPositionLeft(titleImageAnchor, endX, titleImage.getWidth());
        	canvas.drawBitmap(titleImage, positionLeft, 0, null);        
        	startY += titleImage.getHeight();
        }

        if(titleIcon != null) {
        	canvas.drawBitmap(titleIcon, startX, startY, null);
        	startX+=titleIcon.getWidth();
        }
        // -1 is the same int as the default 0xffffffff, so with the default color no bar is drawn;
        // any other color fills the last 3 pixel rows.
        if(bottomBarColor !=-1) {    		
    		Paint bottomLinePaint = new Paint();
    		bottomLinePaint.setColor(bottomBarColor) ;
    		canvas.drawRect(0, getHeight()-3,getWidth() , getHeight(), bottomLinePaint);
    	}
        if(titleText != null && titleText.length()>0) {
        	// ascent is negative, so startY minus ascent moves the baseline down far enough that
        	// the top of the text lines up with startY, level with the icon's top edge.
        	canvas.drawText(titleText.toString(), startX, startY - textPaint.ascent(), textPaint);
        }
        
        
    }

}
