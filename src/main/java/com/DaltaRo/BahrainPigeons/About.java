/*
 * Shows the about screen without a title bar, in the app theme. It fills in the app version and
 * builds the change log at run time from a string array resource: each entry becomes its own
 * TextView in the change log layout, with a thick line view between neighbouring entries. The
 * change log entries and the function text are aligned to the right or the left by
 * AppUtils.isRtl().
 */
package com.DaltaRo.BahrainPigeons;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

///////////////////////////////////////////////////////// About /////////////////////////////////////////////
public 
class About extends Activity 
{
  @Override public final
  void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws, so this call has
    // to stay above the layout inflation.
    requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar

    // apply theme before setting content view
    AppUtils.applyTheme(this);
    // The theme is applied just above because a theme set after inflation would not restyle views
    // that already exist.
    setContentView(R.layout.about);
    
    final LinearLayout changeLogLayout = findViewById(R.id.ChangeLog_ll);
    final TextView functionText = findViewById(R.id.Function_Text_tv);

    ( (TextView)findViewById(R.id.AppVersion_tv) ).setText(AppUtils.getAppVersion(this));
    
    final String[] arrList = getResources().getStringArray(R.array.About_ChangeLog_List);
    // One LayoutParams object is shared by every change log TextView, so a margin change here
    // affects all entries at once.
    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                                   ViewGroup.LayoutParams.MATCH_PARENT, 
                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
    lParams.setMargins(30, 15, 15, 15);// left,top,right,down
    final int arrLength = arrList.length;
    for(int i = 0; i<arrLength; i++)
    {
    	// A list of n entries gets n-1 separators: with 3 entries the layout receives text, line,
    	// text, line, text, which is 5 views.
    	if(i>0)// separate list items using line, except for first item
    	{ 
    		final TextView lineView = new TextView(this);
    		lineView.setBackgroundResource(R.drawable.line_thick);
    		changeLogLayout.addView(lineView); 
    	}
    	final TextView tv = new TextView(this);
      tv.setLayoutParams(lParams);
      tv.setLineSpacing(0, 1.2f);// lineAdd, lineMult
      // ARGB colour: white with alpha 0xCC, so the text is slightly see-through over the
      // background.
      tv.setTextColor(0xCCFFFFFF);
      tv.setText(arrList[i]);
      if(AppUtils.isRtl())
      {
        tv.setGravity(Gravity.RIGHT);
      }
      else
      {
        tv.setGravity(Gravity.LEFT);
      }
      changeLogLayout.addView(tv);
    }
    
    if(AppUtils.isRtl())
    { functionText.setGravity(Gravity.RIGHT); }
    else
    { functionText.setGravity(Gravity.LEFT); }
    
  }//onCreate
  
}//About
