/*
 * A diagnostic screen that times requests to one of four fixed server addresses. Each address goes
 * through PigeonServerClient.serverUrl before it is requested. The "pingWeb" preference picks the
 * mode. In web mode runPing loads the URL in a WebView that uses RedirectLoggingWebViewClient. In
 * client mode it runs PingTask, which sends an HTTP POST on a background thread, then shows the
 * response as rendered HTML, as raw text and with its elapsed time. startTime is set by runPing
 * and read by showElapsedTime, so timing is measured from the moment of the last request. The
 * action bar item flips the mode and updateModeLabels shows it in the subtitle.
 */
package com.DaltaRo.BahrainPigeons;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import app.ui.RedirectLoggingWebViewClient;

/////////////////////////////////////////// Test Server //////////////////
public 
class CheckServer extends Activity
{
  public TextView urlView, serverSpeedView, errorsView, htmlView, serverTextView;
  public WebView webView;
  public LinearLayout webLayout, htmlAndTextLayout;
  public Button hostingerSiteButton, hostingerPhpButton, eu5SiteButton, eu5PhpButton;
  public long startTime = 0;
  /**
   * lastClickTime holds the elapsed-realtime value of the last accepted click, for the 300 ms
   * debounce below.
   */
  public long lastClickTime = 0;

  public 
  void onClickHandler (final View view)
  {
    // avoid click more than once at a time ************************************
    if(SystemClock.elapsedRealtime() - lastClickTime < 300) return;
    else lastClickTime = SystemClock.elapsedRealtime();

    if (AppUtils.isNetworkAvailable(this)) 
    {
      // Output from the previous test is cleared before the new request so that old results are
      // not mixed with new ones.
      urlView.setText("");
      serverSpeedView.setText("");
      errorsView.setText("");
      htmlView.setText("");
      serverTextView.setText("");
      
      webView.loadUrl("about:blank");
      hostingerSiteButton.setText("Hostinger\nSite");
      hostingerPhpButton.setText("Hostinger\nPHP");
      eu5SiteButton.setText("Eu5\nSite");
      eu5PhpButton.setText("Eu5\nPHP");
            
      String url = "";
      switch (view.getId()) 
      {
        case R.id.Test1_btn:
          url = "http://first-server.example";
          break;
        case R.id.Test2_btn:
          url = "http://first-server.example/action.php?checkServerSpeed";
          break;
        case R.id.Test3_btn:
          url = "http://second-server.example";
          break;
        case R.id.Test4_btn:
          url = "http://second-server.example/get_breeder.php?name=abcd";
          break;
        default:
          // An unknown view id returns after the screen has already been cleared, so nothing is
          // requested.
          return;
      }
      runPing(PigeonServerClient.serverUrl(url));
      
    }//if networkon
    
    else AppUtils.showMessage(this, getString(R.string.NetworkIsOff), true); 
    
  }//onClickHandler
  
  
  @Override public final 
  void onCreate(final Bundle savedInstanceState) 
  {
		super.onCreate(savedInstanceState);
		
    // enable indeterminate progress in title bar
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    AppUtils.initActivity(this, null, 0, false);

		setContentView(R.layout.check_server);
    
    hostingerSiteButton = findViewById(R.id.Test1_btn);
    hostingerPhpButton = findViewById(R.id.Test2_btn);
    eu5SiteButton = findViewById(R.id.Test3_btn);
    eu5PhpButton = findViewById(R.id.Test4_btn);
    urlView = findViewById(R.id.url_tv);
    serverSpeedView = findViewById(R.id.serverSpeed_tv);
    errorsView = findViewById(R.id.errors_tv);
    htmlView = findViewById(R.id.html_tv);
    serverTextView = findViewById(R.id.serverText_tv);
    webView = findViewById(R.id.webView_wv);
    htmlAndTextLayout = findViewById(R.id.htmlAndText_ll);
    webLayout = findViewById(R.id.web_ll);

    updateModeLabels();

    hostingerSiteButton.setText("Hostinger\nSite");
    hostingerPhpButton.setText("Hostinger\nPHP");
    eu5SiteButton.setText("Eu5\nSite");
    eu5PhpButton.setText("Eu5\nPHP");
    
    webView.loadUrl("about:blank");
    webView.setInitialScale(100);// 100 is default (non -zoomed) scale
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    // LOAD_NO_CACHE makes each web-mode test go to the server rather than return a cached page, so
    // the timing means something.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.setWebViewClient(new RedirectLoggingWebViewClient(this));
    
  }//onCreate
  

  public final void runPing (final String urlString) 
  {
    // "pingWeb" defaults to true, so web mode is used until the action bar item first switches it.
    final boolean webMode = AppUtils.getBooleanPref(this, "pingWeb", true);
    // switch from web to client (or the opposite) at action bar "pingMode" item
    
    // restore both layouts
    htmlAndTextLayout.setVisibility(View.VISIBLE);
    // Both layouts are made visible first, and then the branch hides the one the current mode does
    // not use. Without this a layout hidden by an earlier run in the other mode would stay hidden.
    webLayout.setVisibility(View.VISIBLE);
    urlView.setText(urlString);
    // Timing starts just before the request is issued in either mode. showElapsedTime subtracts
    // this value.
    startTime = SystemClock.elapsedRealtime();
    if (webMode) 
    { 
      htmlAndTextLayout.setVisibility(View.GONE);
      webView.loadUrl(urlString);
    }
    else 
    {
      webLayout.setVisibility(View.GONE);
      PingTask pt = new PingTask();
      pt.execute(urlString);
    }
  }//runPing
  
  
  ///////////////////////////////// showElapsed //////////////////////////
  public static void showElapsedTime (final CheckServer activity) 
  {
    final long endTime = SystemClock.elapsedRealtime();
    final long elapsedMilliSeconds = endTime - activity.startTime;
    final String txt = elapsedMilliSeconds + " ms ( "
                     + AppUtils.formatDuration(elapsedMilliSeconds)
                     + " )";
    // A startTime of 0 means no request has started yet, so no time is shown.
    if (activity.startTime != 0) 
    {
     activity.serverSpeedView.setText(txt);
    }
  }//showElapsedTime
  

  public final 
  class PingTask extends AsyncTask
  {
    /**
     * errorsBuffer collects error text from the background thread for onPostExecute to show. An
     * empty buffer means no error was caught.
     */
    public String errorsBuffer = "";
    @Override
    public final Object doInBackground(Object[] params)
    {
    	final CheckServer activity = CheckServer.this;
      final String urlStr = (String) params[0];
      
      try 
      {
        // Timeouts are in milliseconds: 5 seconds plus the preference value in seconds. A
        // "ConnectionTimeout" of 3 gives 1000 * (5 + 3) = 8000 ms.
        final int con_timeout = 1000*(5 + AppUtils.getIntPref(activity, "ConnectionTimeout", 0));
        final int res_timeout = 1000*(5 + AppUtils.getIntPref(activity, "ResponseTimeout", 0));
        
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, con_timeout);
        HttpConnectionParams.setSoTimeout(httpParams, res_timeout);

        HttpPost httppost = new HttpPost(urlStr);
        HttpResponse response = httpClient.execute(httppost);
        InputStream inputStream = response.getEntity().getContent();

        return readStream(inputStream).toString();
      } 
      catch (ClientProtocolException e) { errorsBuffer = "Client Protocol Error\n" + e.toString();  }
      catch (IOException e)             { errorsBuffer = "IO Error\n"             + e.toString();  }
      catch (Exception e)               { errorsBuffer =                            e.toString();  } 
      
      // Reached only after an exception. A null result tells onPostExecute that nothing came back.
      return null;
    } // doInBackground
    
    @Override
    public final void onPostExecute(Object result)
    {
    	final CheckServer activity = CheckServer.this;
      final String result_String = (String) result;
      
      // stop progress bar in title bar
      activity.setProgressBarIndeterminateVisibility(false);
      
      errorsView.setText(errorsBuffer);
      // The elapsed time is shown only when a response arrived. On failure only the error text is
      // shown, followed by "Nothing was returned".
      if (result_String == null) 
      {
        if(errorsBuffer.length()>0) { errorsView.append("\n\n-------------------------\n"); }
        errorsView.append("Nothing was returned");
      } 
      else 
      {
        showElapsedTime(activity);
       
        errorsView.setText(errorsBuffer);
        htmlView.setText( Html.fromHtml(result_String));
        serverTextView.setText(result_String);
      }

    }//onPostExecute
    
    @Override
    public final void onPreExecute()
    {
      super.onPreExecute();
      
      final CheckServer activity = CheckServer.this;
      // If the network is gone, the task is cancelled before doInBackground runs, and the spinner
      // is never started.
      if (!AppUtils.isNetworkAvailable(activity)) 
      {
        AppUtils.showMessage(activity, activity.getString(R.string.NetworkIsOff), true); 
        cancel(true);
        return;
      }
      // start progress bar in title bar
      activity.setProgressBarIndeterminateVisibility(true);
    }// onPreExecute

    
    public final StringBuilder readStream (final InputStream inStream) 
    {
      final StringBuilder stringBuilder = new StringBuilder();
      final BufferedReader bfReader = new BufferedReader(new InputStreamReader(inStream));
      String lineString;
      try 
      {
        while (true) 
        {
          lineString = bfReader.readLine();
          if (lineString == null) break;
          // Lines are appended without line breaks, so the raw server text shows all lines run
          // together.
          stringBuilder.append(lineString);
        }
      } 
      catch (IOException e) { errorsBuffer = "Input Stream Error\n" + e.toString(); }
      
      return stringBuilder;
    }//readStream 
  }// PingTask

  
  public final void updateModeLabels() 
  {
    // update action bar subtitle according to ping mode
    String mode = "Mode : ";
    mode += ( AppUtils.getBooleanPref(this, "pingWeb", true)) ? "WebView" : "Client";
  	AppUtils.setActionTitle(this, getString(R.string.Test_CheckServer));
    AppUtils.setSubtitle(this, mode);
  }
  
  @Override 
  public final 
  boolean onCreateOptionsMenu(final Menu menu) 
  {
    AppUtils.inflateMenu(this, menu, R.menu.action_bar_test_server);
    return true;
  }

  @Override 
  public final 
  boolean onOptionsItemSelected(final MenuItem item) 
  {
  	switch (item.getItemId()) 
    {
      // The pingWeb preference flips, and it uses the same true default as runPing, so the next
      // test uses the new mode.
      case R.id.pingMode :
        // switch from client to web (or the opposite)

        if ( AppUtils.getBooleanPref(this, "pingWeb", true) )
          {  AppUtils.setBooleanPref(this, "pingWeb", false); }
        else
          {  AppUtils.setBooleanPref(this, "pingWeb", true);  }

        updateModeLabels();

        return true;

    }//switch item
      
    // Returning false for other items lets the system handle them.
    return false;
  }
  
  
}//CheckServer
