package com.DaltaRo.BahrainPigeons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.BrowserWebViewClient;

//////////////////////////////////////////////////////////Browser /////////////////////////////////////////
public 
class Browser extends Activity
{
	public WebView webView;
	public TextView fileNameView;
	public LinearLayout fileNameLayout;
	/**
	 * title and fileUrl start empty and stay empty if onCreate takes the calibration branch or
	 * fails, so sharing then sends an empty subject and stream.
	 */
	public String title = "";
	public String fileUrl = "";

  ////////////////////////////////// onClickHandler ////////////////////////////////////////////////////////
  public 
  void onClickHandler (final View view)
  {

  	switch (view.getId())
    {
      case R.id.ShareFile_iv://--------------- SEND FILE
        try
        {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_SEND);
          intent.setType("text/html");
          // The subject carries the title followed by two line breaks, while the body text carries
          // the bare title.
          intent.putExtra(Intent.EXTRA_SUBJECT, title + "\n\n");
          intent.putExtra(Intent.EXTRA_TEXT, title);
          intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUrl));
          // A chooser lets the user pick the target app. If building or starting the Intent
          // throws, an error message is shown instead.
          startActivity(Intent.createChooser(intent, getString(R.string.Share)));
        }
        catch (Exception e) { AppUtils.showMessage(this, getString(R.string.Error_WhileSending), true); }
        break;

    }//switchEnd
  }//onClickHandler
	///////////////////////////////////////////////////////////////////////////////////////////////////////
  
  @Override public final 
  void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser);
    
    webView = findViewById(R.id.Browser_wv);
    fileNameView = findViewById(R.id.fileName_tv);
    fileNameLayout = findViewById(R.id.FileName_ll);

    // 95 starts the page zoomed slightly out, so a little more of the exported page fits on
    // screen.
    webView.setInitialScale(95);// 100 is default (non -zoomed) scale
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    
  	//Assign listener to handle page events
  	webView.setWebViewClient(new BrowserWebViewClient(this));

    try
    {
      Bundle extras = getIntent().getExtras();
      title = extras.getString("TITLE");

      // If the Intent has no extras, or no "TITLE", this line or the one above throws a
      // NullPointerException. The catch below then closes the screen with finish().
      if(title.equals("COMPASS_CALIBRATIN"))
      {
        fileNameLayout.setVisibility(View.GONE);
      }
      else
      {
        String fileName = extras.getString("FILE-NAME");
        fileUrl = "file://" + Environment.getExternalStorageDirectory() + "/BahrainPigeons/Export/" + fileName;
        webView.loadUrl(fileUrl);
        fileNameView.setText("/BahrainPigeons/Export/" + fileName);
      }
    }
    catch (Exception e) { finish(); }
  }//onCreate
  
}//Browser
