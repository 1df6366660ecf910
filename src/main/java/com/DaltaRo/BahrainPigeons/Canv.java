/*
 * Draws up to six straight coloured lines that link pairs of buttons on top of the screen layout.
 * Each slot index 0–5 holds one line across parallel arrays: start, stop, colour, width and an
 * active flag. connectButtons fills a slot from the two buttons' screen positions and asks for a
 * redraw. onDraw then paints every active slot. The view's context must be an Activity, because
 * connectButtons casts it to read the window frame and the action bar height.
 */
package com.DaltaRo.BahrainPigeons;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/////////////////////////////////////////////////////////////  Canv  ///////////////////////////////////////////////////
public 
class Canv extends View
{
  public Paint paint;
  public Context context;
  /**
   * Slot i of startX, startY, stopX, stopY, lineColors, lineWidths and lineActive together
   * describe line i. All seven arrays must keep length 6 to match the loops.
   */
  public final int[] startX = new int[6];
  public final int[] startY = new int[6];
  public final int[] stopX = new int[6];
  public final int[] stopY = new int[6];
  public final int[] lineColors  = new int[6];
  public final int[] lineWidths  = new int[6];
  public final boolean[] lineActive  = new boolean[6];
  
    
  /**
   * The line runs from the bottom centre of btn1 to the top centre of btn2, so btn1 is expected
   * above btn2. A lineNo outside 0–5 changes no slot and only triggers a redraw.
   */
  public final void connectButtons (final Button btn1, final Button btn2, final int lineNo, final int lineColor) 
  {
    // prepare coordinates
    final int[] button1location = new int[2];
    btn1.getLocationOnScreen(button1location);

    final int[] button2location = new int[2];
    btn2.getLocationOnScreen(button2location);
    
    final Rect rectangle = new Rect();
    final Activity activity = (Activity) context;
    final Window window = activity.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
    final int statusBarHeight = rectangle.top;
    
    final ActionBar ab = activity.getActionBar();
    final int actionBarHeight = ab.getHeight(); 
    // getLocationOnScreen gives screen coordinates, while this view draws below the status bar and
    // the action bar. Subtracting both heights turns the points into view coordinates, on the
    // assumption that the view starts right under the action bar.
    final int headerHeight = statusBarHeight + actionBarHeight; 
    
    final int x1 = button1location[0] + btn1.getWidth()/2;
    // Example: btn1 at screen (100, 400), 60 wide and 40 high, with a status bar of 50 and an
    // action bar of 56 (header 106). The start point is x = 100 + 30 = 130 and y = 440 - 106 =
    // 334.
    final int y1 = (button1location[1] + btn1.getHeight() ) - headerHeight;
    
    final int x2 = button2location[0] + btn2.getWidth()/2;
    final int y2 = button2location[1] - headerHeight;

    if(lineNo >= 0 && lineNo <6)
    {
      lineActive[lineNo]  = true;
      startX[lineNo] = x1;
      startY[lineNo] = y1;
      stopX[lineNo]  = x2;
      stopY[lineNo]  = y2;
      lineColors[lineNo] = lineColor;
      // Connected lines are drawn 3 pixels wide. init's default of 2 applies only to slots that
      // were never connected, and onDraw skips those anyway.
      lineWidths[lineNo] = 3;
      invalidate();
    }
    
    invalidate();
    
  }//connectButtons
  
  
  // *********** Inflation ** from XML file *** Constructor ************************
  public Canv (Context c, AttributeSet attrs)
  {
    super(c, attrs);
    init(c);
  }

  // ----- Constructor
  public Canv (Context c, AttributeSet attrs, int defStyle)
  {
    super(c, attrs, defStyle);
    init(c);
  }
  /////////////////////////////////////////  init  ///////////////////////////
  public final void init (Context c)
  {
    context = c;
    paint = new Paint();
    paint.setAntiAlias(true);
    
    for (int i=0; i<6; i++)
    {
      lineColors[i] = 0xFFFFFFFF;
      lineWidths[i] = 2;
    }
  }
  
  //////////////////////////////////////   DRAW    ////////////////////////////
  @Override public final
  void onDraw(Canvas canvas)
  { 
    super.onDraw(canvas);
    
    for (int i=0; i<6; i++)
    {
      // Inactive slots are skipped, so any slot that was never connected draws nothing.
      if(lineActive[i])
      {
        paint.setColor(lineColors[i]);
        paint.setStrokeWidth(lineWidths[i]);

        canvas.drawLine(startX[i], startY[i], stopX[i], stopY[i], paint);
      }
      
    }
    
  }
  
  //----------------------------------------------------------------------  
  @Override
  public final void onSizeChanged(int newW, int newH, int oldW, int oldH) 
  {
    super.onSizeChanged(newW, newH, oldW, oldH);
  }

}
