/*
 * Sends form-encoded POST requests to the pigeon server on an AsyncTask and routes each parsed
 * reply back to whichever activity owns the client. Each public request method builds its own
 * parameters and starts a ServerRequestTask. That task's constructor appends the shared session
 * parameters, may show progress and sets the client-wide busy flag. The background step posts the
 * form and reads the body, and onPostExecute classifies errors, parses the JSON into an
 * ApiResponse and stores it in the response field. A queued message then makes ResponseDispatcher
 * read that field and update Main, List, Login, ShowInfo, ShowFamily or Pick_Msg, while showError
 * and showDebugInfo report problems through the banner and debug panel.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.FontSizeHelper;
import app.ui.HideErrorsTask;
import app.ui.NetworkBanner;

import com.DaltaRo.BahrainPigeons.AppUtils.ApiResponse;
import com.DaltaRo.BahrainPigeons.AppUtils.BirdChampEntry;
import com.DaltaRo.BahrainPigeons.AppUtils.BirdInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.BreederInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.ChampInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.DebugPanel;
import com.DaltaRo.BahrainPigeons.AppUtils.EggInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.HomeStats;
import com.DaltaRo.BahrainPigeons.AppUtils.ImageEntry;
import com.DaltaRo.BahrainPigeons.AppUtils.MessageInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.TagInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity context together with its banner, debug panel and dispatcher. A single busy
 * flag is shared by every task this client creates, so a new task created while another is in
 * flight cancels itself instead of sending.
 */
public final class PigeonServerClient {

  /**
   * Must be an Activity: the dispatcher constructor and the mode 1 progress calls cast it, so any
   * other Context fails with a ClassCastException.
   */
  public final Context context;
  public final DebugPanel debugPanel;
  public final NetworkBanner errorBanner;
  /**
   * Receives a message after every completed request and reads the response field below, so that
   * field has to be set before the message is sent.
   */
  public final ResponseDispatcher handler;
  /**
   * Last reply handed to the dispatcher and the debug panel; each completed task replaces it with
   * a new object rather than merging into the old one.
   */
  public ApiResponse response;
  /**
   * Set in prepareRequest and cleared at the end of onPostExecute; while it is true, a newly
   * created task cancels itself instead of sending.
   */
  public boolean busy = false;


  /**
   * All helpers share the same context. ResponseDispatcher is a Handler built here with the
   * default constructor, so it dispatches on the looper of the thread that constructs the client.
   */
  public PigeonServerClient(Context context) {
    this.context = context;
    this.debugPanel = new DebugPanel(context);
    this.errorBanner = new NetworkBanner(context);
    this.handler = new ResponseDispatcher(context);
  }


  /** The coded address, or the same path on the host that the system property "pigeon.server" names (a local stand-in). */
  public static String serverUrl(String url) {
    String host = System.getProperty("pigeon.server");
    // The regular expression matches the scheme and host up to, but not including, the first slash
    // after them. Only that prefix is swapped for the property value, so the path after it is kept
    // unchanged.
    return (host == null || host.isEmpty()) ? url : url.replaceFirst("^http://[^/]+", host);
  }

  /**
   * The owner has to call this for the banner to receive connectivity broadcasts; nothing in this
   * class calls it.
   */
  public final void registerErrorReceiver() {
    errorBanner.context.registerReceiver(errorBanner.connectivityReceiver, errorBanner.connectivityFilter);
  }

  /**
   * One POST round trip. The constructor prepares parameters and UI state on the creating thread,
   * doInBackground sends the form and reads the body, and onPostExecute parses, validates and
   * hands the result to the dispatcher. AsyncTask allows one execute per instance, so every
   * request builds a new task.
   */
  public final class ServerRequestTask extends AsyncTask<String, String, String> {
    public ProgressDialog progressDialog;
    public ArrayList<NameValuePair> params;
    /**
     * Any other value, including 0, shows no progress indicator, both in prepareRequest and in
     * onPostExecute.
     */
    public int mode = 1; // 1-> Foreground:ActionBar, 2-> Dialog, 0-> None

    /**
     * Empty means the transport succeeded. doInBackground and readStream fill it on failure, and
     * checkResponse treats any non-empty value as a communication error before it looks at the
     * body.
     */
    public String errorText = "";
    /**
     * Milliseconds added only to the socket read timeout, not to the connect timeout.
     */
    public int timeoutExtra = 0;

    /**
     * Elapsed-realtime stamp taken at the end of prepareRequest. readStream subtracts it to build
     * timing, which loadResponse then copies into measureSec.
     */
    public long startTime = 0;
    public String timing = "";

    /**
     * Default request: the fixed action chCageArrange with the stored credentials and 5000 ms of
     * extra read timeout. timeoutExtra is only read later in doInBackground, so setting it here is
     * enough.
     */
    public ServerRequestTask(ArrayList<NameValuePair> params) {
      this.timeoutExtra = 5000;
      prepareRequest(params, "chCageArrange", AppUtils.getUser(context), AppUtils.getPassword(context));
    }
    /**
     * Sends explicit credentials instead of the stored ones; mode stays at its default of 1.
     */
    public ServerRequestTask(ArrayList<NameValuePair> params, String action, String user, String password) {
      prepareRequest(params, action, user, password);
    }
    /**
     * Uses the stored user and password with the default mode 1.
     */
    public ServerRequestTask(ArrayList<NameValuePair> params, String action) {
      prepareRequest(params, action, AppUtils.getUser(context), AppUtils.getPassword(context));
    }
    /**
     * mode must be assigned before prepareRequest, because prepareRequest picks the progress
     * indicator from it; swapping the two lines would always show the action-bar spinner.
     */
    public ServerRequestTask(ArrayList<NameValuePair> params, String action, int mode) {
      this.mode = mode;
      prepareRequest(params, action, AppUtils.getUser(context), AppUtils.getPassword(context));
    }



    /**
     * Runs synchronously inside the constructor, so on the thread that creates the task. It checks
     * busy and network state, turns on the chosen progress indicator, then appends the session
     * parameters to the caller's list in place. Reusing that list for a second task would
     * therefore send every generic key twice.
     */
    public final void prepareRequest(ArrayList<NameValuePair> params, String action, String user, String password) {
      // A second task on the same client while one is in flight cancels itself here. It does not
      // touch busy, the progress UI or params, so params stays null for that task.
      if (busy) {
        cancel(true);
        return;
      }

      // Check Internet Connection
      if (!AppUtils.isNetworkAvailable(context)) {
        // With no network, a message is shown and the task cancels before busy is set, so no
        // spinner or dialog is left open.
        AppUtils.showMessage(context, context.getString(R.string.NetworkIsOff), true);
        cancel(true);
        return;
      }

      // Set only after both checks pass; onPostExecute is the only place that clears it.
      busy = true;
      // Only modes 1 and 2 show anything; onPostExecute has a matching switch that hides what was
      // shown here.
      switch (mode) {
        case 1: {
          ((Activity)context).setProgressBarIndeterminateVisibility(true);
          break;
        }
        // Dialog mode ignores touches outside the dialog. progressDialog stays null in every other
        // mode, which is why onPostExecute checks it before dismissing.
        case 2: {
          // Put up a progress dialog
          progressDialog = new ProgressDialog(context);
          progressDialog.setMessage(context.getString(R.string.Requesting));
          progressDialog.setCanceledOnTouchOutside(false);
          progressDialog.show();
          break;
        }
      }

      // Stored only after the checks, so a cancelled task keeps params null and doInBackground
      // posts without a body.
      this.params = params;

      // A persisted identifier for this install. Any stored value that is not 36 characters long,
      // the length of a canonical UUID string, is replaced by a fresh random UUID and saved; this
      // includes the empty default. Later requests then reuse the saved value.
      String remoteUuid = AppUtils.getPref(context, "uUid", "").trim();
      if (remoteUuid.trim().length() != 36) {
        remoteUuid = UUID.randomUUID().toString();
        AppUtils.savePref(context, "uUid", remoteUuid);
      }

      String remoteGAcId = AppUtils.getGaccId(true);

      // Read the "adp=" value from the external sign file, unless suppressed
      String remoteADP = "";
      // When SuppADP is true the value stays empty and buildAdpValue is skipped. Otherwise
      // buildAdpValue runs even when the file is absent, and then it works on an empty string.
      boolean pSuppADP = AppUtils.getBooleanPref(context, "SuppADP", false);
      if (!pSuppADP) {
        // The path is relative to external storage. A missing file or any read error leaves the
        // value empty; the request still goes ahead.
        File R_File = new File(Environment.getExternalStorageDirectory(), "AppData/BahrainPigeons-Sign/adp.txt");
        if (R_File.exists()) {
          String RecLine;
          try (BufferedReader textReader = new BufferedReader(new FileReader(R_File))) {
            while ((RecLine = textReader.readLine()) != null) {
              // Spaces are stripped first and then the first four characters are cut, so a line
              // such as adp = abc yields abc. When several lines match, the last one wins because
              // the loop keeps overwriting the value.
              if (RecLine.replace(" ", "").indexOf("adp=") >= 0) remoteADP = RecLine.replace(" ", "").substring(4);
            }
          } catch (Exception e) { /* Nothing */ }
        }
        remoteADP = AppUtils.buildAdpValue(remoteADP);
      }


      // Add Generic Parameters
      params.add(new BasicNameValuePair("action", action));
      // The generic keys are appended after the caller's own pairs. Every task that passes the
      // checks therefore sends action, user, pass, uuid, gacc, adp and appVer alongside its
      // specific fields.
      params.add(new BasicNameValuePair("user", user));
      params.add(new BasicNameValuePair("pass", password));
      params.add(new BasicNameValuePair("uuid", remoteUuid));
      params.add(new BasicNameValuePair("gacc", remoteGAcId));
      params.add(new BasicNameValuePair("adp", remoteADP));
      params.add(new BasicNameValuePair("appVer", String.valueOf(AppUtils.getAppVersion(context))));

      // Set Start Timer
      startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Runs off the UI thread and returns the raw body, or null with errorText set. It reads only
     * fields prepared in the constructor, and it writes errorText and, through readStream, timing.
     */
    @Override
    protected String doInBackground(String... Params) {
      try {
        // These are device-wide byte counters sampled around the call, so the logged difference
        // also includes any other traffic on the device during the request.
        long txBefore = TrafficStats.getTotalTxBytes();
        long rxBefore = TrafficStats.getTotalRxBytes();

        // Define Timeouts
        int connectionTimeout  = (AppUtils.getIntPref(context, "ConnectionTimeout", 0) + 5) * 1000;
        // Each stored preference is in seconds, with 5 added before converting: a stored 0 gives
        // 5000 ms and a stored 10 gives 15000 ms.
        int responseTimeout    = (AppUtils.getIntPref(context, "ResponseTimeout", 0) + 5) * 1000;
        // Worked example for the one-argument constructor with both preferences at 0: connect
        // timeout 5000 ms, read timeout 5000 + 5000 = 10000 ms.
        int responseTimeoutVal = responseTimeout + timeoutExtra;

        // Define HttpClient
        HttpClient httpClient = new DefaultHttpClient();
        // The connection timeout bounds setting up the connection. The socket timeout bounds each
        // wait for incoming data, not the whole transfer.
        HttpParams htParam = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(htParam, connectionTimeout);
        HttpConnectionParams.setSoTimeout(htParam, responseTimeoutVal);

        // Build POST Request
        HttpEntityEnclosingRequestBase httpPostReq = new HttpPost(serverUrl("http://pigeon-server.example/action.php"));
        // The form is encoded as UTF-8. With null or empty params the POST is sent without an
        // entity.
        if (params != null && params.size() != 0) {
          httpPostReq.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }

        // Execute HTTP Post Request
        HttpResponse response = httpClient.execute(httpPostReq);
        // readStream also records the elapsed time, taken once execute has returned and before the
        // body is read.
        String resultValue =  readStream(response.getEntity().getContent()).toString();
        // Traffic is logged only on success; the catch branches skip logging.
        long txUsed = TrafficStats.getTotalTxBytes() - txBefore;
        long rxUsed = TrafficStats.getTotalRxBytes() - rxBefore;
        AppUtils.logTraffic(context, txUsed, rxUsed);

        return resultValue;
      }
      catch (ClientProtocolException e) {
        // ClientProtocolException is a subclass of IOException, so it must be caught first to get
        // its own label. Any other exception falls to the last branch with only its toString text.
        errorText = "Client Protocol Error\n" + e.toString(); return null;
      }
      catch (IOException e) {
        errorText = "IO Error\n" + e.toString(); return null;
      }
      catch (Exception e) {
        errorText = e.toString(); return null;
      }
    }

    /**
     * Runs on the UI thread after doInBackground, but not for a cancelled task, which AsyncTask
     * routes to onCancelled instead. So busy is cleared only by tasks that were not cancelled.
     */
    @Override
    protected void onPostExecute(String result) {
      // Hides the indicator first, so it disappears even when checking or parsing fails below.
      switch (mode) {
        case 1: { // Foreground:ActionBar
          ((Activity)context).setProgressBarIndeterminateVisibility(false);
          break;
        }
        case 2: { // Dialog
          if (progressDialog != null) progressDialog.dismiss();
          break;
        }
      }

      // Prepare Response Object
      ApiResponse response = new ApiResponse();

      // Check Response
      if (checkResponse(result)) {
        // Load Response Parts, then parse response values
        if (!loadResponse(result, response) || !checkValidity(response)) {
          // Keep the raw response and show its translated error, if any
          response.raw = result;
          // Reached when the body was not a JSON object or checkValidity threw. raw is kept for
          // the debug panel's invalid view. The translation is shown only when translateError
          // changed the text, so an untranslated body is not put into the banner.
          String translated = AppUtils.translateError(context, result);
          if (!translated.equals(result)) PigeonServerClient.this.showError(translated, false);
        }
      }


      // Deliver Response
      PigeonServerClient.this.response = response;
      // The reply goes into the outer field before the message is queued, because the dispatcher
      // reads it from there through the activity's own reference to this client, not from the
      // message. When a check fails, the delivered object is the fresh ApiResponse with no fields
      // loaded.
      if (handler != null) handler.sendEmptyMessage(0);
      // The debug dump runs after the message is queued. sendEmptyMessage only enqueues, so if the
      // dispatcher uses this thread's looper it runs after this method returns and busy is already
      // false.
      PigeonServerClient.this.showDebugInfo();

      // Release Busy State
      busy = false;
    }

    /**
     * Shows a banner message for the first problem found and returns false. The order is: a
     * transport error, then an empty or [] body, then known error markers inside the body text.
     * The body is parsed only when this returns true.
     */
    private boolean checkResponse(String result) {
      if (errorText.length() > 0) {
        // Matching works on the lowercased exception text, so capitalization in the exception
        // message does not affect the checks.
        String lowerError = errorText.toLowerCase(Locale.getDefault());

        String msg = "";
        // The first matching substring wins. For example, text containing etimedout or timeout
        // maps to Timeout, and text matching none of them shows the generic communication-problem
        // string followed by the full error text.
        if      (lowerError.indexOf("connection reset by peer") > -1) { msg = "Peer Error";
        } else if (lowerError.indexOf("no address associated") > -1) { msg = "Address Error";
        } else if (lowerError.indexOf("refused") > -1)             { msg = "Connection Refused";
        } else if (lowerError.indexOf("timeout") > -1 || lowerError.indexOf("etimedout") > -1) {
                                                                     msg = "Timeout";
        } else {                                                     msg = context.getString(R.string.Error_ServerCommunicationProblem) + "\n\n" + errorText; }
        // The message is appended after the try-again string, with a blank line between them.
        PigeonServerClient.this.showError(context.getString(R.string.TryAgain) + ((msg.length() > 0) ? "\n\n" + msg : "Error-2"), false);
        return false;
      } else if (result == null || result.length() == 0 || result.trim().equals("[]")) {
        // [] is treated like an empty body because it carries no fields to load.
        String msg = context.getString(R.string.Error_NothingWasReceivedFromTheServer);
        PigeonServerClient.this.showError(context.getString(R.string.TryAgain) + ((msg.length() > 0) ? "\n\n" + msg : "Error-2"), false);
        return false;
      } else {
        // Any body containing one of these phrases is rejected here, JSON or not; for example, a
        // reply whose record text includes exceeded.
        String lowerResult = result.toLowerCase(Locale.getDefault());
        String msg = "";
        if      (lowerResult.indexOf("network error") > -1)        { msg = context.getString(R.string.NetworkError);
        } else if (lowerResult.indexOf("403 forbidden") > -1)      { msg = context.getString(R.string.AccessDenied);
        } else if (lowerResult.indexOf("entity too large") > -1)   { msg = "Request Entity is Large";
        } else if (lowerResult.indexOf("exceeded") > -1)           { msg = "Server Limit Exceeded";
        } else if (lowerResult.indexOf("<b>warning</b>") > -1)     { msg = "PHP Warning Received";
        } else {                                                     msg = ""; }
        // An empty msg means no marker matched, so the body goes on to parsing.
        if (msg.length() > 0) {
          PigeonServerClient.this.showError(context.getString(R.string.TryAgain) + ((msg.length() > 0) ? "\n\n" + msg : "Error-2"), false);
          return false;
        }
      }
      // True only when there was no transport error, the body is non-empty and not [], and no
      // marker phrase was found.
      return true;
    }

    /**
     * Copies every top-level key into the response as a string. isNull is true both for a missing
     * key and for an explicit null, so absent keys become empty strings instead of throwing.
     * Returns false only when the body is not a JSON object or a read fails, which can leave the
     * response partly filled.
     */
    private boolean loadResponse(String result, ApiResponse response) {
      try {
        JSONObject jsonObject = new JSONObject(result);
        // Load Simple Response
        response.auth         = jsonObject.isNull("auth")         ? "" : jsonObject.getString("auth");
        response.sup          = jsonObject.isNull("sup")          ? "" : jsonObject.getString("sup");
        response.adm          = jsonObject.isNull("adm")          ? "" : jsonObject.getString("adm");
        response.chAdm        = jsonObject.isNull("chAdm")        ? "" : jsonObject.getString("chAdm");
        response.chMem        = jsonObject.isNull("chMem")        ? "" : jsonObject.getString("chMem");
        response.rows         = jsonObject.isNull("rows")         ? "" : jsonObject.getString("rows");
        response.tableRows    = jsonObject.isNull("tableRows")    ? "" : jsonObject.getString("tableRows");
        response.errorNo      = jsonObject.isNull("errorNo")      ? "" : jsonObject.getString("errorNo");
        response.errorText    = jsonObject.isNull("errorText")    ? "" : jsonObject.getString("errorText");
        response.retAction    = jsonObject.isNull("retAction")    ? "" : jsonObject.getString("retAction");
        response.retReply     = jsonObject.isNull("retReply")     ? "" : jsonObject.getString("retReply");
        response.retInfo      = jsonObject.isNull("retInfo")      ? "" : jsonObject.getString("retInfo");
        // The record keys arrive capitalized (RecType, Records, RecMore, RecExtra) while the
        // others are camel-case. getString returns nested arrays as their JSON text, which the
        // dispatcher later parses again.
        response.recType      = jsonObject.isNull("RecType")      ? "" : jsonObject.getString("RecType");
        response.records      = jsonObject.isNull("Records")      ? "" : jsonObject.getString("Records");
        response.recMore      = jsonObject.isNull("RecMore")      ? "" : jsonObject.getString("RecMore");
        response.recExtra     = jsonObject.isNull("RecExtra")     ? "" : jsonObject.getString("RecExtra");
        // timing was filled by readStream during doInBackground, so it is already set here.
        response.measureSec   = timing;
        // raw, message and forceLogout are reset so that checkValidity and the dispatcher start
        // from a clean state.
        response.raw          = "";
        response.message      = "";
        response.forceLogout  = false;

        // valid is set before checkValidity runs, so a reply that carries an error reply or an
        // error number still counts as valid. The role values are saved only on this successful
        // path.
        response.valid = true;

        // Save State Info for later use
        AppUtils.saveCredentials(context, response.sup, response.adm, response.chAdm, response.chMem);
        return true;
      } catch (Exception e) {
        // Any parse failure makes onPostExecute skip checkValidity, because its condition is a
        // short-circuit or.
        return false;
      }
    }

    /**
     * Shows at most one message, chosen in this order: a non-empty retReply, a positive errorNo,
     * the speed-test action, then a zero-auth zero-row result. It can log the user out and set
     * forceLogout or message, which the dispatcher acts on. It returns false only if something
     * throws.
     */
    private boolean checkValidity(ApiResponse response) {
      try {
        // Check Returned Reply
        if (response.retReply.trim().length() > 0) {
          // These two replies are shown as a toast instead of the banner and also set forceLogout;
          // for example, Bird not found shows a toast and marks the response for logout handling.
          boolean ToastMode = response.retReply.equals("Bird not found") || response.retReply.equals("Cannot access bird");
          PigeonServerClient.this.showError(AppUtils.translateError(context, response.retReply), ToastMode);
          if (ToastMode) response.forceLogout = true;
          // Please sign in clears the stored login and flags forceLogout. Incorrect password below
          // clears the login but leaves forceLogout false, so the Login screen can keep the user
          // on the password field.
          if (response.retReply.equals("Please sign in")) {
            AppUtils.logout(context);
            response.forceLogout = true;

          } else if (response.retReply.equals("User not found")      ||
                     response.retReply.equals("Update app")          ||
                     response.retReply.equals("User suspended")      ||
                     response.retReply.equals("Not activated yet")) { // Force Logout
            // These replies keep the stored login, flag forceLogout and put the translated text in
            // message, which Main copies into serverMessage.
            response.message = AppUtils.translateError(context, response.retReply);
            response.forceLogout = true;

          } else if (response.retReply.equals("Incorrect password")) { // Back to Login Screen
            AppUtils.logout(context);
          }
        }
        // Check For Server Error Code
        else if (AppUtils.toInt(response.errorNo) > 0) PigeonServerClient.this.showError(context.getString(R.string.Error) + " : " + response.errorNo + "\n\n" + AppUtils.translateError(context, response.errorText), false);
          // Show Server Speed Measurement
        else if (response.retAction.equals("checkServerSpeed")) AppUtils.showMessage(context, timing, false);
          // Check For Response Rows
        else if (response.valid && response.auth.equals("0") && response.rows.equals("0")) PigeonServerClient.this.showError(context.getString(R.string.TryAgain) + "\n\n" + "Error-1", false);
        // Returning true does not mean no error was shown; it only means the checks ran without an
        // exception.
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    /**
     * Joins the body line by line with no separators, so line breaks in the reply are dropped. A
     * read failure keeps what was read so far and sets errorText, which makes checkResponse reject
     * the reply.
     */
    public final StringBuilder readStream(InputStream is) {
      // Get time required to receive the data
      long durationMs = SystemClock.elapsedRealtime() - startTime;
      // Measured when readStream starts, that is after the response headers arrived and before the
      // body is read. For a 1234 ms wait the text starts with 1234 ms, followed by the formatted
      // duration in parentheses.
      timing = durationMs + " ms ( " + AppUtils.formatDuration(durationMs) + " )";

      StringBuilder builder = new StringBuilder();
      String line;
      // InputStreamReader without a charset decodes with the platform default charset.
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      try {
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
      } catch (IOException e) {
        errorText = "Input Stream Error\n" + e.toString();
      }
      return builder;
    }
  }

  /**
   * Routes the delivered reply to the owning activity by its type. Each branch reads the response
   * through that activity's own field referring to the client, so the client that sent the request
   * must be the one stored in that field.
   */
  public static final class ResponseDispatcher extends Handler {
    /**
     * A weak reference, so a queued message does not keep a finished activity alive; if the
     * activity was collected, the message is dropped.
     */
    public final WeakReference<Activity> activityRef;

    public ResponseDispatcher(final Context owner) {
      // The owner is cast to Activity here, so building a client with a non-Activity context fails
      // at construction.
      activityRef = new WeakReference<Activity>((Activity)owner);
    }

    /**
     * The message code is ignored; only the activity class selects the branch. Only the Main
     * branch checks for a null response, while the other branches read its fields directly.
     */
    @Override
    public final void handleMessage(Message msg) {
      // Activity Can be (Main, List, Login, ShowInfo, ShowFamily, Pick_Msg)
      Activity activity = activityRef.get();
      if (activity != null) {
        // Main: the role flags are copied from every non-null reply, including invalid ones,
        // before the record type is looked at.
        if (activity instanceof Main) {
          final Main instance = (Main)activity;
          final ApiResponse response = instance.serverClient.response;
          // champList is reset on every message, so any reply other than mainStat leaves it empty.
          instance.champList = new ArrayList<ChampInfo>();
          if (response != null) {
            instance.sup = AppUtils.toInt(response.sup);
            instance.adm = AppUtils.toInt(response.adm);
            instance.chAdm = AppUtils.toInt(response.chAdm);
            instance.chMem = AppUtils.toInt(response.chMem);
            if (response.valid) {
              // Every field is cleared first, so a missing breeder record leaves blanks rather
              // than values from the previous load.
              if (response.recType.equals("mainStat")) {
                // Clear all fields
                Main.clearField(instance.userTitleTv);
                Main.clearField(instance.nestBadgeTv);
                Main.clearField(instance.ratingTotalTv);
                Main.clearField(instance.champCountTv);
                Main.clearField(instance.pendingOtherTv);
                Main.clearField(instance.pendingEggsTv);
                Main.clearField(instance.pendingBirdsTv);
                Main.clearField(instance.pendingChicksTv);
                Main.clearField(instance.pendingTotalTv);
                Main.clearField(instance.breederNameBadgeTv);
                Main.clearField(instance.suspendedBadgeTv);
                Main.clearField(instance.userNameTv);
                Main.clearField(instance.addressTv);
                Main.clearField(instance.phoneTv);
                Main.clearField(instance.emailTv);
                Main.clearField(instance.cityTv);
                Main.clearField(instance.nestCountTv);
                Main.clearField(instance.ratingCountTv);
                Main.clearField(instance.scoreBTv);
                Main.clearField(instance.firstNameTv);
                Main.clearField(instance.lastNameTv);
                Main.clearField(instance.codeTv);
                Main.clearField(instance.passwordTv);
                Main.clearField(instance.tagFromTv);
                Main.clearField(instance.tagToTv);
                Main.clearField(instance.totalTagsTv);
                Main.clearField(instance.suspendedCountTv);
                Main.clearField(instance.breederNameTv);
                // Get Championship Information
                instance.champList = AppUtils.parseChampionships(response.recMore);
                // The count covers all championships parsed from recMore, which carries them apart
                // from the breeder records.
                instance.champCountTv.setText("" + instance.champList.size());
                // Only the first championship with chOpen above 0 is examined, and the loop stops
                // there either way. The count is highlighted when that championship has pending
                // entries or when its totAccepted text differs from its totResCages text.
                for (ChampInfo ChRow : instance.champList) {
                  if (AppUtils.toInt(ChRow.chOpen) > 0) {
                    if (AppUtils.toInt(ChRow.totPending) > 0 || !ChRow.totAccepted.equals(ChRow.totResCages)) {
                      Main.setHighlighted(instance.champCountTv, true);
                    }
                    break;
                  }
                }
                // Get Breeder Data
                ArrayList<HomeStats> arrayList = new ArrayList<HomeStats>();
                // Each array element is parsed from its own JSON text. A malformed array leaves
                // the list empty, and only the first parsed record is used below.
                try {
                  JSONArray jsonArray = new JSONArray(response.records);
                  for (int i = 0; i < jsonArray.length(); i++) arrayList.add(AppUtils.parseHomeStats(jsonArray.getString(i)));
                } catch (JSONException e) { /* Nothing */ }
                if (arrayList.size() > 0) {
                  HomeStats homeStats = arrayList.get(0);
                  instance.currentUser = homeStats.userName;
                  instance.firstNameTv.setText(homeStats.firstName);
                  instance.lastNameTv.setText(homeStats.lastName);
                  instance.userNameTv.setText(homeStats.userName);
                  instance.addressTv.setText(homeStats.address);
                  instance.phoneTv.setText(homeStats.phone);
                  instance.emailTv.setText(homeStats.email);
                  instance.cityTv.setText(homeStats.city);
                  instance.ratingCountTv.setText(homeStats.ratingCount);
                  instance.scoreBTv.setText(homeStats.scoreB);
                  instance.passwordTv.setText(homeStats.password);
                  instance.codeTv.setText(homeStats.code);
                  instance.tagFromTv.setText(homeStats.tagFrom);
                  instance.tagToTv.setText(homeStats.tagTo);
                  instance.totalTagsTv.setText(homeStats.totalTags);
                  instance.suspendedCountTv.setText(homeStats.suspendedCount);
                  instance.breederNameTv.setText(homeStats.breederName);
                  instance.hasEmail = AppUtils.toInt(homeStats.email) > 0;
                  instance.userTitleTv.setText(homeStats.userName);
                  // The total is an integer sum; for example, scoreB 12 and ratingCount 3 display
                  // 15.
                  instance.ratingTotalTv.setText("" + (AppUtils.toInt(homeStats.scoreB) + AppUtils.toInt(homeStats.ratingCount)));
                  // The nest count is written to both the badge and the detail field, each with
                  // the same icon and highlight, only when it is above 0; otherwise both stay
                  // cleared.
                  if (AppUtils.toInt(homeStats.nestCount) > 0) {
                    AppUtils.setTitleIcon(instance.nestBadgeTv, R.drawable.ic_pigeon_nest, 2.0f, 1);
                    instance.nestBadgeTv.setText(homeStats.nestCount);
                    Main.setHighlighted(instance.nestBadgeTv, true);
                    AppUtils.highlightView(instance.nestBadgeTv);
                    AppUtils.setTitleIcon(instance.nestCountTv, R.drawable.ic_pigeon_nest, 2.0f, 1);
                    instance.nestCountTv.setText(homeStats.nestCount);
                    Main.setHighlighted(instance.nestCountTv, true);
                    AppUtils.highlightView(instance.nestCountTv);
                  }
                  int PendingBirds  = AppUtils.toInt(homeStats.pendingBirds );
                  int PendingEggs   = AppUtils.toInt(homeStats.pendingEggs  );
                  int PendingChicks = AppUtils.toInt(homeStats.pendingChicks);
                  int PendingOther  = AppUtils.toInt(homeStats.pendingOther );
                  // Sum of the four pending counts. For example, 2 birds, 1 egg, 0 chicks and 0
                  // other show 3 on the total, and only the birds and eggs fields are filled
                  // because zero counts are skipped.
                  int PendingRequests = PendingBirds + PendingEggs + PendingChicks + PendingOther;
                  // Set Pending Requests
                  if (PendingRequests > 0) {
                    instance.pendingTotalTv.setText("" + PendingRequests);
                    Main.setHighlighted(instance.pendingTotalTv, true);
                    AppUtils.highlightView(instance.pendingTotalTv);
                  }
                  // Set Birds Pending Requests
                  if (PendingBirds > 0) {
                    instance.pendingBirdsTv.setText(homeStats.pendingBirds);
                    Main.setHighlighted(instance.pendingBirdsTv, true);
                    AppUtils.highlightView(instance.pendingBirdsTv);
                  }
                  // Set Eggs Pending Requests
                  if (PendingEggs > 0) {
                    instance.pendingEggsTv.setText(homeStats.pendingEggs);
                    Main.setHighlighted(instance.pendingEggsTv, true);
                    AppUtils.highlightView(instance.pendingEggsTv);
                  }
                  // Set Chicks Pending Requests
                  if (PendingChicks > 0) {
                    instance.pendingChicksTv.setText(homeStats.pendingChicks);
                    Main.setHighlighted(instance.pendingChicksTv, true);
                    AppUtils.highlightView(instance.pendingChicksTv);
                  }
                  // Set Other Pending Requests
                  if (PendingOther > 0) {
                    instance.pendingOtherTv.setText(homeStats.pendingOther);
                    Main.setHighlighted(instance.pendingOtherTv, true);
                    AppUtils.highlightView(instance.pendingOtherTv);
                  }
                  // Set Pending Transfer Requests
                  if (AppUtils.toInt(homeStats.breederName) > 0) {
                    instance.breederNameBadgeTv.setText(homeStats.breederName);
                    AppUtils.setTitleIcon(instance.breederNameBadgeTv, R.drawable.ic_person_new, 2.0f, 1);
                    Main.setHighlighted(instance.breederNameBadgeTv, true);
                    AppUtils.highlightView(instance.breederNameBadgeTv);
                    Main.setHighlighted(instance.breederNameTv, true);
                    AppUtils.highlightView(instance.breederNameTv);
                  }
                  // Set Suspended Requests
                  if (AppUtils.toInt(homeStats.suspendedCount) > 0) {
                    instance.suspendedBadgeTv.setText(homeStats.suspendedCount);
                    AppUtils.setTitleIcon(instance.suspendedBadgeTv, R.drawable.ic_person_suspended, 2.0f, 1);
                    Main.setHighlighted(instance.suspendedBadgeTv, true);
                  }
                  //Requests (Tab)
                  int TabRequestsCount = AppUtils.toInt(homeStats.suspendedCount);
                  // Passing the comparison result means a zero count explicitly turns the
                  // highlight off, instead of leaving the field as it was.
                  Main.setHighlighted(instance.suspendedCountTv, TabRequestsCount > 0);
                  // Set Champion Setup Info
                  if ((instance.sup + instance.adm) > 0 && AppUtils.toInt(homeStats.remainDays) < 14) {
                    instance.expiryLayout.setVisibility(View.VISIBLE);
                    instance.expiryTv.setText(instance.getString(R.string.serverExpiryDate) + " : \u202a" + homeStats.expiryDate + "\n" + instance.getString(R.string.RemainDays) + " : " + homeStats.remainDays);
                  } else {
                    instance.expiryLayout.setVisibility(View.GONE);
                  }
                }
                // Set even when no breeder record was parsed, so it means the reply arrived, not
                // that the fields were filled.
                instance.dataLoaded = true; // Marks the data load as COMPLETE

              } else if (AppUtils.toInt(response.rows) > 0 && response.retAction.equals("addNewBird")) { // Add new bird
                // Open Bird-Info Page
                String BirdTag = response.retInfo;
                // After a successful addNewBird, ShowInfo opens for the tag returned in retInfo,
                // with 201 as both the info mode and the request code.
                Intent mainIntent = new Intent(instance.getBaseContext(), ShowInfo.class);
                mainIntent.putExtra("INFO_MODE", 201);
                mainIntent.putExtra("BIRD_TAG", BirdTag);
                instance.startActivityForResult(mainIntent, 201);
                // Returning here skips the screen-mode handling below, so Main keeps its current
                // mode while ShowInfo is open.
                return;
              }
            }
            // Copied before the screen-mode decision, even for invalid replies; the User not found
            // and User suspended path clears it again.
            instance.serverMessage = response.message;
            // Update app switches to mode 1 without logging out; the next valid non-update reply
            // then moves mode 1 to mode 2 below.
            if (response.retReply.equals("Update app")) {
              instance.setScreenMode(1);
            } else {
              int NewScreenMode = 0;
              if (response.retReply.equals("User not found") || response.retReply.equals("User suspended")) {
                AppUtils.logout(instance);
                instance.serverMessage = "";
                NewScreenMode = 2;
              } else {
                // An invalid reply stops here and leaves the mode unchanged. A valid one moves to
                // mode 2 when Main is in mode 1 or the reply forces logout; otherwise it
                // re-applies the current mode.
                if (!response.valid) {return;}
                if (instance.screenMode == 1 || response.forceLogout) { instance.screenMode = 2; }
                NewScreenMode = instance.screenMode;
              }
              instance.setScreenMode(NewScreenMode);
            }
          }
        }

        else if (activity instanceof List) {
          // List: replies are ignored while the list reports itself busy. Otherwise the record
          // type picks one renderer, and the font pass runs after it.
          final List instance = (List) activity;
          if (!instance.isBusy()) {
            final ApiResponse response = instance.requester.response;
            if (response.valid) {
              // Prepare User Status
              instance.sup            = AppUtils.toInt(response.sup  );
              instance.adm            = AppUtils.toInt(response.adm  );
              instance.chAdm          = AppUtils.toInt(response.chAdm);
              instance.chMem          = AppUtils.toInt(response.chMem);

              // Update Menu Items
              instance.updateMenu(instance.optionsMenu);

              // Set Table Title and Rows Count
              if (!response.recType.equals("image")) {
                String TitleText = null;
                int ListRows = AppUtils.toInt(response.rows);
                int RowsTotal = AppUtils.toInt(response.tableRows);
                // Example: rows 20 and tableRows 150 give Total = 20/150. When tableRows is not
                // larger, only the count shows, and with no rows the subtitle is set to null.
                // Image replies skip this block, so loading images keeps the list's subtitle.
                if (ListRows > 0) TitleText = instance.getString(R.string.Total) + " = " + response.rows + ((RowsTotal > ListRows) ? ("/" + RowsTotal) : "");
                AppUtils.setSubtitle(instance, TitleText);
              }

              // Check Returned Record Type
              if      (response.recType.equals("breeders")) {
                // Breeder list: rows are rebuilt from scratch, and each profile image view is
                // queued in userImages for later image replies.
                int viewsCount = 0;
                // Remove old views
                instance.itemsTable.removeAllViews();

                // Build list table
                if (AppUtils.toInt(response.rows) > 0) {
                  instance.noItemsView.setVisibility(View.GONE);
                  ArrayList<BreederInfo> arrayList = AppUtils.parseBreeders(response.records);
                  LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  instance.userImages = new ArrayList<ImageEntry>();
                  for (BreederInfo breederInfo : arrayList) {
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_breeder, instance.itemsTable, false);
                    ImageView pImage = ltRow.findViewById(R.id.ProfileImage_iv);
                    ltRow.setTag(breederInfo.user);
                    // Image view ids run 1, 2, 3 and so on in row order, and the same id goes into
                    // the queue entry so an image reply can find its view. Ids restart at 1 on
                    // every rebuild because userImages is replaced.
                    int ImageId = instance.userImages.size() + 1;
                    pImage.setId(ImageId);
                    pImage.setTag("IMG");
                    instance.userImages.add(new ImageEntry(breederInfo.user, ImageId, breederInfo.imgFile));

                    ltRow.setOnClickListener(new BreederCodeClickListener(instance));
                    instance.itemsTable.addView(ltRow);
                    instance.bindBreederRow(breederInfo, ltRow);
                  }
                  viewsCount = arrayList.size();
                } else { instance.noItemsView.setVisibility(View.VISIBLE); }
                // showProgress receives the number of rows built, which is 0 for an empty list.
                instance.showProgress(viewsCount);

              }  else if (response.recType.equals("breeder" )) {
                // Clear users layout
                AppUtils.clearLayout(instance.selectedRow);
                // Parse record information
                BreederInfo breederInfo = null;
                // Single breeder: only the first array element is used. A JSON error binds an
                // empty BreederInfo, so the selected row is cleared rather than left stale.
                try {
                  JSONArray ja = new JSONArray(response.records);
                  breederInfo = AppUtils.parseBreeder(ja.getString(0));
                } catch (JSONException e) { breederInfo = new BreederInfo(); }
                // Update Layout
                instance.bindBreederRow(breederInfo, instance.selectedRow);

              } else if (response.recType.equals("birds")) {
                // Bird lists and exports are rendered by background tasks of the List activity;
                // the whole reply is handed over and finished is set before the task starts.
                instance.finished = true;
                instance.listTask =  instance.new BirdsTask(response);
                instance.listTask.execute();

              } else if (response.recType.equals("birdsExport")) {
                instance.finished = true;
                instance.exportTask = instance.new ExportTask(response);
                instance.exportTask.execute();
                
              } else if (response.recType.equals("admMsg") || response.recType.equals("msgToUser") || response.recType.equals("request") || response.recType.equals("news")) { // Set Messages List
                // Set Last Message ID Value
                String LastMessageCode = "";
                     // Each message type stores retInfo under its own preference key; for example,
                     // a news reply saves it as lastNews. No other type reaches this branch, so
                     // the key is never empty.
                     if (response.recType.equals("admMsg"   )) LastMessageCode = "lastAdmMsg";
                else if (response.recType.equals("msgToUser")) LastMessageCode = "lastMyMsg";
                else if (response.recType.equals("request"  )) LastMessageCode = "lastRequest";
                else if (response.recType.equals("news"     )) LastMessageCode = "lastNews";
                AppUtils.savePref(instance, LastMessageCode, response.retInfo);

                // Remove old views
                instance.itemsTable.removeAllViews();
                int viewsCount = 0;

                // Build list table
                if (AppUtils.toInt(response.rows) > 0) {
                  instance.noItemsView.setVisibility(View.GONE);
                  // Parsed one message at a time; a failure keeps whatever was parsed before it.
                  ArrayList<MessageInfo> arrayList = new ArrayList<MessageInfo>();
                  try {
                    JSONArray jsonArray = new JSONArray(response.records);
                    for (int i = 0; i < jsonArray.length(); i++) arrayList.add(AppUtils.parseMessage(jsonArray.getString(i)));
                  } catch (JSONException e) { /* Nothing */ }
                  LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  instance.userImages = new ArrayList<ImageEntry>();
                  // The background toggles on each row, starting with the second row, which shades
                  // every other row.
                  boolean rowOdd = false;
                  for (MessageInfo messageInfo : arrayList) {
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_msg, instance.itemsTable, false);
                    TextView userFrom  = List.findTextView(ltRow, R.id.userFrom_name_tv);
                    TextView userTo    = List.findTextView(ltRow, R.id.userTo_name_tv);
                    TextView msgText   = List.findTextView(ltRow, R.id.message_text_tv);
                    TextView dateCr    = List.findTextView(ltRow, R.id.date_Cr_tv);
                    TextView dateMod   = List.findTextView(ltRow, R.id.date_Mod_tv);
                    TextView modifiedBy= List.findTextView(ltRow, R.id.modifiedBy_tv);
                    TextView iconState = List.findTextView(ltRow, R.id.icon_state_iv);
                    ImageView pImage = ltRow.findViewById(R.id.ProfileImage_iv);

                    // Table grid
                    if (rowOdd) ltRow.setBackgroundColor(0x44000000);
                    rowOdd = !rowOdd;
                    // Sorted field in italic
                         if (instance.sortField.equals("name") || instance.sortField.equals("user")) userFrom  .setTypeface(userFrom  .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("dateCr"                   ))                dateCr    .setTypeface(dateCr    .getTypeface(), Typeface.ITALIC);
                    // Set Profile Image
                    pImage.setImageResource(R.drawable.ic_person_outline);
                    ltRow.setTag(messageInfo.recId);
                    // Same 1-based id scheme as the breeder list, here keyed by the sender code.
                    int ImageId = instance.userImages.size() + 1;
                    pImage.setId(ImageId);
                    instance.userImages.add(new ImageEntry(messageInfo.fromCode, ImageId, messageInfo.imgFile));

                    // Set On-Click Listener
                    if ((instance.sup + instance.adm + instance.chAdm + instance.chMem) > 0) {
                      int RequestMode;
                      // Click handling is attached only when the user has any role flag. Each of
                      // the four known list types maps to its own request mode for the listeners,
                      // and any other list type passes -1.
                      switch (instance.listType) {
                        case 327: RequestMode = 206; break;
                        case 328: RequestMode = 207; break;
                        case 329: RequestMode = 208; break;
                        case 330: RequestMode = 209; break;
                        default:  RequestMode = -1;  break;
                      }

                      ltRow.setOnClickListener(new RecIdIndexClickListener(instance, RequestMode));
                      // Both the whole row and the message text are clickable; the text listener
                      // also receives the row.
                      msgText.setOnClickListener(new RecIdRowClickListener(instance, ltRow, RequestMode));
                    }
                    // Text Color According To State
                    switch (AppUtils.toInt(messageInfo.state)) {
                      // States 1 to 4 each set a text color; any other state keeps the layout's
                      // color.
                      case 1: msgText.setTextColor(Color.YELLOW); break;
                      case 2: msgText.setTextColor(0xFFFFCC88); break;
                      case 3: msgText.setTextColor(0xFFAAFFAA); break;
                      case 4: msgText.setTextColor(Color.WHITE); break;
                    }
                    // Fill in data
                    userFrom.setText(Html.fromHtml(messageInfo.fromName + "<FONT COLOR='#707070'><SMALL>" + "  .. " + messageInfo.fromCode + "</SMALL></FONT>"));
                    // The sender name and code are rendered as HTML, with the code in a smaller,
                    // dimmer style after two dots.
                    dateCr .setText(messageInfo.crDate);
                    // The recipient line is hidden when there is no recipient code. The modifier
                    // line and modified date are hidden the same way when no modifier code is
                    // present.
                    if (messageInfo.toCode.length() > 0) {
                      userTo   .setText(Html.fromHtml(messageInfo.toName + "<FONT COLOR='#707070'><SMALL>" + "  .. " + messageInfo.toCode + "</SMALL></FONT>"));
                    } else {
                      userTo   .setVisibility(View.GONE);
                    }
                    msgText.setText(messageInfo.text);
                    if (messageInfo.modifiedByCode.length() > 0) {
                      modifiedBy.setText(Html.fromHtml(messageInfo.modifiedByName + "<FONT COLOR='#707070'><SMALL>" + "  .. " + messageInfo.modifiedByCode + "</SMALL></FONT>"));
                      dateMod   .setText(messageInfo.modDate);
                    } else {
                      dateMod   .setVisibility(View.GONE);
                      modifiedBy.setVisibility(View.GONE);
                    }
                    // Hidden message
                    if (messageInfo.hideBy.length() > 0 && AppUtils.toInt(messageInfo.hidden) == 1) {
                      // The hidden icon needs both a non-empty hideBy and hidden equal to 1.
                      AppUtils.setTitleIcon(iconState, R.drawable.ic_invisible, 1.5f, 0);
                    }

                    // Add Row To Table
                    instance.itemsTable.addView(ltRow);
                  }
                  viewsCount = arrayList.size();
                } else { instance.noItemsView.setVisibility(View.VISIBLE); }
                instance.showProgress(viewsCount);

              } else if (response.recType.equals("champs")) {
                // Championship list: each row keeps the championship name as its tag for the click
                // listener, and no progress bar or image queue is used.
                instance.finished = true;
                // Remove all views
                instance.itemsTable.removeAllViews();

                // Build list table
                if (AppUtils.toInt(response.rows) > 0) {
                  instance.noItemsView.setVisibility(View.GONE);
                  ArrayList<ChampInfo> arrayList = AppUtils.parseChampionships(response.records);
                  LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  for (ChampInfo champInfo : arrayList) {
                    // Prepare view info
                    String chUser = champInfo.user;
                    String chLocText = champInfo.chLoc;
                    String chCodeText = champInfo.name;
                    String chOpen = champInfo.chOpen;
                    String chDate = champInfo.chDate;
                    String chDateMod = champInfo.dateMod;
                    String chDateCr = champInfo.dateCr;
                    String text = champInfo.text;
                    // Create row view
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_champ, instance.itemsTable, false);
                    // Setup row fields
                    TextView chName  = List.findTextView(ltRow, R.id.chName_tv);
                    TextView chLoc   = List.findTextView(ltRow, R.id.chLoc_tv);
                    TextView chDate1 = List.findTextView(ltRow, R.id.chDate_tv);
                    TextView chCode  = List.findTextView(ltRow, R.id.chCode_tv);
                    TextView rem     = List.findTextView(ltRow, R.id.rem_tv);
                    TextView dateMod = List.findTextView(ltRow, R.id.dateMod_tv);
                    TextView dateCr  = List.findTextView(ltRow, R.id.dateCr_tv);
                    TextView chOpen1 = List.findTextView(ltRow, R.id.chOpen_tv);
                    // Set Tag Value
                    ltRow.setTag(chCodeText);
                    // Set OnClick Listener
                    ltRow.setOnClickListener(new ChampCodeClickListener(instance));
                    // Data fields
                    chName .setText(chUser);
                    chLoc  .setText(chLocText);
                    chDate1.setText(chDate);
                    chCode .setText(chCodeText);
                    rem    .setText(text);
                    dateCr .setText(chDateCr);
                    // The modified date is shown only when its text differs from the creation
                    // date.
                    if (!chDateCr.equals(chDateMod)) dateMod.setText(chDateMod);
                    // Exactly 1 counts as open here, while Main's championship check treats any
                    // value above 0 as open.
                    if (AppUtils.toInt(chOpen) == 1) {
                      AppUtils.setTitleIcon(chOpen1, R.drawable.ic_cup_green, 1.5f, 0);
                      chName.setTextColor(0xFF00EE00);
                    } else {
                      AppUtils.setTitleIcon(chOpen1, R.drawable.ic_cup_dark, 1.5f, 0);
                      chName.setTextColor(Color.WHITE);
                    }
                    // Add row view to list table
                    instance.itemsTable.addView(ltRow);
                  }
                } else { instance.noItemsView.setVisibility(View.VISIBLE); }

              } else if (response.recType.equals("image")) {
                // An image reply is applied only when it belongs to the head of the queue. Then
                // the head is removed, progress advances by one and loadData is called again. A
                // reply for any other user is ignored, and the queue does not advance.
                if (instance.userImages != null && instance.userImages.size() > 0 && instance.userImages.get(0).user.equals(response.retInfo)) {
                  AppUtils.loadImage(instance.userImages.get(0).viewId, instance, response.records, instance.userImages.get(0).imgFile, true);
                  instance.userImages.remove(0);
                  instance.progressBar.setProgress(instance.progressBar.getProgress() + 1);
                  instance.loadData();
                }

              } else if (response.recType.equals("tags")) {
                // Tag list: an optional title cell with the total from retInfo, then a header row,
                // then one row per tag.
                instance.finished = true;
                // Remove all views
                instance.itemsTable.removeAllViews();
                if (AppUtils.toInt(response.rows) > 0) {
                  instance.noItemsView.setVisibility(View.GONE);
                  // Parse tag records
                  ArrayList<TagInfo> arrayList = AppUtils.parseTags(response.records);
                  // The title and header are added only when at least one tag parsed, even if rows
                  // was positive.
                  if (arrayList.size()>0) {
                    // Get Total Tags For Breeder
                    if (response.retInfo.length() > 0) {
                      String TitleText = (instance.getString(R.string.TotalTags) + " = " + response.retInfo);
                      TextView titleCell = new TextView(instance);
                      titleCell.setBackgroundColor(0x44111111);
                      titleCell.setTypeface(Typeface.DEFAULT_BOLD);
                      titleCell.setShadowLayer(1.0f, 3.0f, 3.0f, Color.GRAY);
                      titleCell.setTextColor(Color.WHITE);
                      instance.itemsTable.addView(titleCell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                      titleCell.setPadding(5, 10, 5, 10);
                      titleCell.setGravity(Gravity.CENTER);
                      titleCell.setText(TitleText);
                    }
                    // Add Constant Header Row
                    LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The header reuses the data row layout, so header and data columns line up;
                    // itemsTable is a TableLayout, since setShrinkAllColumns is called on it.
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_tags, instance.itemsTable, false);
                    instance.itemsTable.addView(ltRow);
                    instance.itemsTable.setShrinkAllColumns(true);
                    // Table Header
                    TextView userName_tv = List.findTextView(ltRow, R.id.userName_tv);
                    TextView tagFrom_tv  = List.findTextView(ltRow, R.id.tagFrom_tv);
                    TextView tagTo_tv    = List.findTextView(ltRow, R.id.tagTo_tv);
                    TextView totTags_tv  = List.findTextView(ltRow, R.id.totTags_tv);
                    TextView tagCountry_tv = List.findTextView(ltRow, R.id.tagCountry_tv);
                    TextView tagBreed_tv = List.findTextView(ltRow, R.id.tagBreed_tv);
                    TextView tagYear_tv  = List.findTextView(ltRow, R.id.tagYear_tv);
                    // Set Header Cells
                    instance.setHeaderCell(userName_tv, instance.getString(R.string.Breeder), 12);
                    instance.setHeaderCell(tagFrom_tv, instance.getString(R.string.From), 12);
                    instance.setHeaderCell(tagTo_tv, instance.getString(R.string.To), 12);
                    instance.setHeaderCell(totTags_tv, instance.getString(R.string.Total), 12);
                    instance.setHeaderCell(tagCountry_tv, instance.getString(R.string.Country), 7);
                    instance.setHeaderCell(tagBreed_tv, instance.getString(R.string.Breed), 7);
                    instance.setHeaderCell(tagYear_tv, instance.getString(R.string.Year), 7);
                  }
                  // Build list table
                  boolean rowOdd = false;
                  LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  for (TagInfo tagInfo : arrayList) {
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_tags, instance.itemsTable, false);

                    // Table alternative line
                    if (rowOdd) ltRow.setBackgroundColor(0x1500FFFF);
                    // Same alternating shading as the message list, starting with the second data
                    // row.
                    rowOdd = !rowOdd;
                    // Prepare view info
                    String tidCode = tagInfo.code;
                    String tidUser = tagInfo.userName;
                    String TagFrom = tagInfo.tagFrom;
                    String TagTo = tagInfo.tagTo;
                    String TagCountry = tagInfo.tagCountry;
                    String TagBreed = tagInfo.tagBreed;
                    String TagYear = tagInfo.tagYear;
                    String tidTotTags = tagInfo.totTags;
                    // Setup row fields
                    TextView userName = List.findTextView(ltRow, R.id.userName_tv);
                    TextView tagFrom  = List.findTextView(ltRow, R.id.tagFrom_tv);
                    TextView tagTo    = List.findTextView(ltRow, R.id.tagTo_tv);
                    TextView tagCountry = List.findTextView(ltRow, R.id.tagCountry_tv);
                    TextView tagBreed = List.findTextView(ltRow, R.id.tagBreed_tv);
                    TextView tagYear  = List.findTextView(ltRow, R.id.tagYear_tv);
                    TextView totTags  = List.findTextView(ltRow, R.id.totTags_tv);
                    // User Can Sort By This Field => Make It Italic
                         if (instance.sortField.equals("name"       )) userName .setTypeface(userName .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("tagFrom"    )) tagFrom  .setTypeface(tagFrom  .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("tagTo"      )) tagTo    .setTypeface(tagTo    .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("tagCountry" )) tagCountry.setTypeface(tagCountry.getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("tagBreed"   )) tagBreed .setTypeface(tagBreed .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("tagYear"    )) tagYear  .setTypeface(tagYear  .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("totTags"    )) totTags  .setTypeface(totTags  .getTypeface(), Typeface.ITALIC);
                    // Color current user
                    if (tidCode.equals(instance.currentUserCode)) userName.setTextColor(Color.YELLOW);
                    // Fill row fields
                    userName.setText(tidUser);
                    // Rows whose code equals currentUserCode got a distinct name color just above;
                    // the name column shows userName, not the code.
                    tagFrom .setText(TagFrom);
                    tagTo   .setText(TagTo);
                    tagCountry.setText(TagCountry);
                    tagBreed.setText(TagBreed);
                    tagYear .setText(TagYear);
                    totTags .setText(tidTotTags);
                    // Add row to table
                    instance.itemsTable.addView(ltRow);
                  }
                } else { instance.noItemsView.setVisibility(View.VISIBLE); }

              } else if (response.recType.equals("eggs")) {
                // Egg list: the same header-plus-rows layout as tags, with each row tagged and
                // made clickable by its record id.
                instance.finished = true;
                // Remove views
                instance.itemsTable.removeAllViews();

                // Build list table
                if (AppUtils.toInt(response.rows) > 0) {
                  instance.noItemsView.setVisibility(View.GONE);
                  // Parse egg records
                  ArrayList<EggInfo> arrayList = new ArrayList<EggInfo>();
                  try {
                    JSONArray jsonArray = new JSONArray(response.records);
                    for (int i = 0; i < jsonArray.length(); i++) arrayList.add(AppUtils.parseEgg(jsonArray.getString(i)));
                  } catch (JSONException e) { /* Nothing */ }
                  if (arrayList.size()>0) {
                    // Add Constant Header Row
                    LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_eggs, instance.itemsTable, false);
                    instance.itemsTable.addView(ltRow);
                    instance.itemsTable.setShrinkAllColumns(true);
                    // Table Header
                    TextView Cage       = List.findTextView(ltRow, R.id.Cage_tv);
                    TextView SireTag    = List.findTextView(ltRow, R.id.SireTag_tv);
                    TextView DamTag     = List.findTextView(ltRow, R.id.DamTag_tv);
                    TextView IncubCage  = List.findTextView(ltRow, R.id.IncubCage_tv);
                    TextView EggsDate   = List.findTextView(ltRow, R.id.EggsDate_tv);
                    TextView HatchDays  = List.findTextView(ltRow, R.id.HatchDays_tv);
                    // Set Header Cells
                    instance.setHeaderCell(Cage, instance.getString(R.string.Cage), 9);
                    instance.setHeaderCell(SireTag, instance.getString(R.string.Sire), 9);
                    instance.setHeaderCell(DamTag, instance.getString(R.string.Dam), 9);
                    instance.setHeaderCell(IncubCage, instance.getString(R.string.IncubCage), 8);
                    instance.setHeaderCell(EggsDate, instance.getString(R.string.EggsLaying), 9);
                    instance.setHeaderCell(HatchDays, instance.getString(R.string.Hatch), 9);
                  }
                  // Build list table
                  boolean rowOdd = false;
                  LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  for (EggInfo eggInfo : arrayList) {
                    LinearLayout ltRow = (LinearLayout)inflater.inflate(R.layout.inflate_list_row_eggs, instance.itemsTable, false);

                    // Table alternative line
                    if (rowOdd) ltRow.setBackgroundColor(0x1500FFFF);
                    rowOdd = !rowOdd;
                    // Prepare view info
                    String RecId = eggInfo.recId;
                    String sireTag = eggInfo.sireTag;
                    String damTag = eggInfo.damTag;
                    String cage = eggInfo.cage;
                    String incubCage = eggInfo.incubCage;
                    String eggsDate = eggInfo.eggsDate;
                    String hatchDays = eggInfo.hatchDays;
                    String hatched = eggInfo.hatched;
                    // Setup row fields
                    TextView tvCage        = List.findTextView(ltRow, R.id.Cage_tv);
                    TextView tvSireTag     = List.findTextView(ltRow, R.id.SireTag_tv);
                    TextView tvDamTag      = List.findTextView(ltRow, R.id.DamTag_tv);
                    TextView tvIncubCage   = List.findTextView(ltRow, R.id.IncubCage_tv);
                    TextView tvEggsDate    = List.findTextView(ltRow, R.id.EggsDate_tv);
                    TextView tvHatchDays   = List.findTextView(ltRow, R.id.HatchDays_tv);
                    // Set Tag Value
                    ltRow.setTag(RecId);
                    // Set OnClick Listener
                    ltRow.setOnClickListener(new RecIdClickListener(instance));
                    // User Can Sort By This Field => Make It Italic
                         if (instance.sortField.equals("sireTag"   )) tvSireTag .setTypeface(tvSireTag .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("damTag"   )) tvDamTag .setTypeface(tvDamTag .getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("cage"     )) tvCage       .setTypeface(tvCage.getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("incubCage")) tvIncubCage  .setTypeface(tvIncubCage.getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("eggsDate" )) tvEggsDate   .setTypeface(tvEggsDate.getTypeface(), Typeface.ITALIC);
                    else if (instance.sortField.equals("hatchDays")) tvHatchDays  .setTypeface(tvHatchDays.getTypeface(), Typeface.ITALIC);
                    // Fill row fields
                    tvSireTag.setText(sireTag);
                    tvDamTag .setText(damTag );
                    tvCage       .setText(cage);
                    tvIncubCage  .setText(incubCage);
                    tvEggsDate   .setText(eggsDate);
                    // Unhatched eggs show the remaining days in a color chosen by hatchDays. At 0
                    // or less the cell is colored and highlighted, 1 uses the same color without
                    // the highlight, 2 to 4 use a second color and 5 or more a third. For example,
                    // hatchDays 3 takes the second color.
                    if (AppUtils.toInt(hatched) == 0) {
                        tvHatchDays.setText(hatchDays);
                        if     (AppUtils.toInt(hatchDays) < 1 ) { tvHatchDays.setTextColor(0xFFFF2222); AppUtils.highlightView(tvHatchDays);
                        } else if (AppUtils.toInt(hatchDays) < 2 ) { tvHatchDays.setTextColor(0xFFFF2222);
                        } else if (AppUtils.toInt(hatchDays) < 5 ) { tvHatchDays.setTextColor(0xFFFF8022);
                        } else                                     { tvHatchDays.setTextColor(0xFF55CC55);}
                    } else {
                        // Hatched eggs show a dash and dim every other column.
                        tvHatchDays.setText("-");
                        tvSireTag.setTextColor(0xFFAAAAAA);
                        tvDamTag .setTextColor(0xFFAAAAAA);
                        tvCage         .setTextColor(0xFFAAAAAA);
                        tvIncubCage    .setTextColor(0xFFAAAAAA);
                        tvEggsDate     .setTextColor(0xFFAAAAAA);
                    }
                    // Add row to table
                    instance.itemsTable.addView(ltRow);
                  }
                } else { instance.noItemsView.setVisibility(View.VISIBLE); }

              } else if (response.forceLogout) {
                // Reached only for a valid reply whose recType matched none of the renderers
                // above.
                AppUtils.forceLogout(instance);

              } else if (AppUtils.toInt(response.rows) > 0) { // Any related system generated request
                // Any other reply with rows above 0 counts as a completed action. Adding a breeder
                // or a bird shows a success message, the list reloads, and adding a bird or an egg
                // record opens ShowInfo for the new item taken from retInfo.
                if (Arrays.asList(
                  "addNewBreeder", "addNewBird"
                ).indexOf(response.retAction) > -1) AppUtils.showMessage(instance, instance.getString(R.string.Successful), false);
                // Reload table of data
                instance.reload();
                if       (response.retAction.equals("addNewBird" )) { // Open Bird-Info Page
                  String BirdTag = response.retInfo;
                  Intent mainIntent = new Intent(instance.getBaseContext(), ShowInfo.class);
                  mainIntent.putExtra("INFO_MODE", 201);
                  mainIntent.putExtra("BIRD_TAG", BirdTag);
                  instance.startActivityForResult(mainIntent, 201);
                } else if (response.retAction.equals("addEggsRec" )) { // Open Egg-Info Page
                  String EggRecId = response.retInfo;
                  Intent mainIntent = new Intent(instance.getBaseContext(), ShowInfo.class);
                  mainIntent.putExtra("INFO_MODE", 205);
                  mainIntent.putExtra("REC-ID", EggRecId);
                  instance.startActivityForResult(mainIntent, 205);
                }
              }

              // Adjust the table fonts for list record types
              boolean adjustFonts = false;
              // Font resizing runs only for the record types rebuilt above, so image replies and
              // action results do not resize the table.
              if (response.recType.equals("breeders") ||
                      response.recType.equals("breeder"  ) ||
                      response.recType.equals("birds"    ) ||
                      response.recType.equals("birdsExport") ||
                      response.recType.equals("admMsg"   ) ||
                      response.recType.equals("msgToUser") ||
                      response.recType.equals("request"  ) ||
                      response.recType.equals("news"     ) ||
                      response.recType.equals("champs"   ) ||
                      response.recType.equals("tags"     ) ||
                      response.recType.equals("eggs"     )) {
                adjustFonts = true;
              }

              if (adjustFonts) {FontSizeHelper.adjustFontSize(instance, instance.itemsTable, "", -1000); AppUtils.refreshLayout(instance);}
            }
          }
        }

        else if (activity instanceof Login) {
          // Login: the page mode decides how a valid reply is handled, and invalid replies are
          // ignored.
          final Login instance = (Login) activity;
          final ApiResponse response = instance.client.response;
          if (response.valid) {
            // A wrong password keeps the screen open with the password selected for retyping.
            if (response.retReply.equals("Incorrect password")) {
              Login.focusAtEnd(instance.passwordField);
              instance.passwordField.selectAll();

            } else {
              // Among forced logouts only User not found is handled here; any other forced logout
              // goes straight to finishUnlessStay.
              if (response.forceLogout) {
                if (response.retReply.equals("User not found")) {
                  AppUtils.showMessage(instance, instance.getString(R.string.UserNotFound), true);
                  AppUtils.logout(instance);
                  return;
                }
              } else {
                // Rows
                int DataRows = AppUtils.toInt(response.rows);
                // Handle returned records
                switch (instance.pageMode) {
                  // Sign-in: a reply with no rows clears the stored login and stays on the screen,
                  // and Too many attempts also switches the page to mode 3. With rows, the
                  // activity goes on to finishUnlessStay.
                  case 0:
                    if (DataRows <= 0) {
                      AppUtils.logout(instance);
                      if (response.retReply.equals("Too many attempts")) instance.setMode(3);
                      return;
                    }
                    break;
                  // Modes 1 to 3 need rows above 0, and mode 2 also needs auth equal to 1. Each
                  // then logs out and shows its own success message before finishing.
                  case 1:
                    if (DataRows <= 0) return;
                    AppUtils.showMessage(instance, instance.getString(R.string.AddedSuccessfully), false);
                    AppUtils.logout(instance);
                    break;
                  case 2:
                    if (!response.auth.equals("1") || DataRows <= 0) return;
                    AppUtils.logout(instance);
                    AppUtils.showMessage(instance, instance.getString(R.string.PasswordChanged), false);
                    break;
                  case 3:
                    if (DataRows <= 0) return;
                    AppUtils.logout(instance);
                    AppUtils.showMessage(instance, instance.getString(R.string.PasswordSentToEmail), false);
                    break;
                  // Any other page mode leaves the screen as it is.
                  default:
                    return;
                }
              }
              // Go Back To Main If Still On Screen
              instance.finishUnlessStay();
            }
          }
        }

        else if (activity instanceof ShowInfo) {
          // ShowInfo and ShowFamily do their own parsing; the dispatcher only tells them that a
          // reply has arrived.
          final ShowInfo instance = (ShowInfo) activity;
          instance.loadInfo();
        }

        else if (activity instanceof ShowFamily) {
          final ShowFamily instance = (ShowFamily) activity;
          instance.showFamily();
        }

        else if (activity instanceof Pick_Msg) {
          // Pick_Msg: a reply with rows sets RESULT_OK on an intent that also gets retInfo as
          // SEL_TEXT, then closes. A forced logout with no rows logs out instead.
          final Pick_Msg instance = (Pick_Msg) activity;
          final ApiResponse response = instance.server.response;
          if (response.valid) {
            // Rows
            int DataRows = AppUtils.toInt(response.rows);
            // Handle returned records
            if (DataRows > 0) {
              Intent intent = new Intent();
              instance.setResult(Activity.RESULT_OK, intent);
              intent.putExtra("SEL_TEXT", response.retInfo);
              // Show Message
              String message = instance.getString(R.string.Successful);
              AppUtils.showMessage(instance, message, false);
              // Go Back To Main If Still On Screen
              instance.finish();
            } else if (response.forceLogout) {
              AppUtils.forceLogout(instance);
            }
          }
        }
      }
    }
  }


  /**
   * Uploads one bird image as an ordinary form field alongside the tag and image number, using the
   * default mode 1 spinner.
   */
  public final void uploadBirdImage(int imgNum, String tag, String img) {
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("tag", tag));
    nameValuePairs.add(new BasicNameValuePair("imgNum", String.valueOf(imgNum)));
    nameValuePairs.add(new BasicNameValuePair("img", img));
    new ServerRequestTask(nameValuePairs, "addBirdImage").execute();
  }

  /**
   * Menu ids 105 and 106 select eggMode 0 or 1, and any other id returns without sending. Dialog
   * mode 2 makes the user wait on a modal progress dialog.
   */
  public final void addEggOrChick(int regMenuId, String recId, String tag) {
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    String eggMode = "";
    if      (regMenuId == 105) eggMode = "0";
    else if (regMenuId == 106) eggMode = "1";
    else return;
    nameValuePairs.add(new BasicNameValuePair("value", eggMode));
    nameValuePairs.add(new BasicNameValuePair("rec_id", recId));
    nameValuePairs.add(new BasicNameValuePair("tag", tag));
    new ServerRequestTask(nameValuePairs, "addEggsChickToBirds", 2).execute();
  }

  public final void exportBirds(String tagYear) {
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("tagYear", tagYear));
    new ServerRequestTask(nameValuePairs, "getBirdsExport").execute();
  }


  /**
   * Offset and limit are always 0 here. orderRev is sent as 1 when reversed and as an empty string
   * otherwise.
   */
  public final void fetchTagsList(String orderBy, String tag, boolean orderRev) {
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    int RowOffset = 0;
    int RowLimit  = 0;
    nameValuePairs.add(new BasicNameValuePair("tag", tag));
    nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
    nameValuePairs.add(new BasicNameValuePair("orderRev", orderRev ? ("1") : ("")));
    nameValuePairs.add(new BasicNameValuePair("rowOffset", String.valueOf(RowOffset)));
    nameValuePairs.add(new BasicNameValuePair("rowLimit", String.valueOf(RowLimit)));
    new ServerRequestTask(nameValuePairs, "getTagsList").execute();
  }


  /**
   * Sends a numeric value for one tag under an action chosen by the caller.
   */
  public final void postTagValue(int tagValue, String tag, String Action) {
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("tag", tag));
    nameValuePairs.add(new BasicNameValuePair("value", String.valueOf(tagValue)));
    new ServerRequestTask(nameValuePairs, Action).execute();
  }


  /**
   * Normalizes a displayed tag range into five comma-separated parts and sends them; any other
   * part count shows Failed instead.
   */
  public final void fetchBreederTags(String breederCode, String tagRange, String action) {
    // Trace: 100 .. 200   BH-A-2020 becomes 100,200   BH-A-2020, then the three-space gap becomes
    // a comma, then the dashes give 100,200,BH,A,2020, in the order from, to, country, breed,
    // year. The dot separator must be replaced before spaces are removed, or its spaces would
    // vanish first.
    tagRange = tagRange.replace(" .. ", ",").replace("   ", ",").replace("-", ",").replace(" ", "");
    String[] ParamParts = tagRange.split(",");
    if (ParamParts.length == 5) {
      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("breeder", breederCode));
      nameValuePairs.add(new BasicNameValuePair("tagFrom", ParamParts[0]));
      nameValuePairs.add(new BasicNameValuePair("tagTo", ParamParts[1]));
      nameValuePairs.add(new BasicNameValuePair("tagCountry", ParamParts[2]));
      nameValuePairs.add(new BasicNameValuePair("tagBreed", ParamParts[3]));
      nameValuePairs.add(new BasicNameValuePair("tagYear", ParamParts[4]));
      new ServerRequestTask(nameValuePairs, action).execute();
    } else {
      AppUtils.showMessage(context, context.getString(R.string.Failed), true);
    }
  }


  /**
   * Writes the current reply to the debug panel's view when the panel is enabled. Valid replies
   * get a field listing, the record strings or their lengths, and optionally a per-record
   * breakdown. Invalid ones get the raw body rendered as HTML. Output is appended, so it builds up
   * until clearDebugOutput runs.
   */
  void showDebugInfo() {
    DebugPanel panel = debugPanel;
    if (! panel.enabled) return;
    ApiResponse response = PigeonServerClient.this.response;
    TextView outView = panel.outputView;
    boolean showRecords = panel.showRecords;
    boolean showDetails = panel.showDetails;

    // Response was validated
    if (response.valid) {
      // Simple Response
      String OutText = "";
      OutText += "auth\t\t" + ": " + response.auth      + "\n";
      OutText += "sup\t\t\t" + ": " + response.sup       + "\n";
      OutText += "adm\t\t\t" + ": " + response.adm       + "\n";
      OutText += "chAdm\t\t" + ": " + response.chAdm     + "\n";
      OutText += "chMem\t\t" + ": " + response.chMem     + "\n";
      OutText += "rows\t\t" + ": " + response.rows      + "\n";
      OutText += "tableRows\t" + ": " + response.tableRows + "\n";
      // Comma-separated error numbers and texts are split onto separate lines.
      OutText += "errorNo\t\t" + ": " + response.errorNo.replace(",", "\n")    + "\n";
      OutText += "errorText\t" + ": " + response.errorText.replace(",", "\n")  + "\n";
      OutText += "retAction\t" + ": " + response.retAction + "\n";
      OutText += "retReply\t" + ": " + response.retReply + "\n";
      OutText += "retInfo\t\t" + ": " + response.retInfo  + "\n";
      OutText += "RecType\t\t" + ": " + response.recType  + "\n";
      OutText += "forceLogout\t"+ ": " + response.forceLogout + "\n";
      OutText += "Measure Sec.: " + response.measureSec   + "\n";
      OutText += "isValid\t\t" + ": " + response.valid   + "\n";
      OutText += "---------------------------------------------------\n";
      // With showRecords the three record strings are printed in full; otherwise only their
      // lengths are printed, which keeps large replies out of the view.
      outView.append(OutText);
    // Show the record parts in full or just their length
    if (showRecords) {
      // Probe response data
      outView.append("Records\t: " + response.records + "\n");
      outView.append("---------------------------------------------------\n");
      outView.append("RecMore\t: " + response.recMore + "\n");
      outView.append("---------------------------------------------------\n");
      outView.append("RecExtra\t: " + response.recExtra + "\n");
    }
    else {
      // Just show the length of returned data
      outView.append("Records\t: Hidden (Len=" + response.records.length() + ")\n");
      outView.append("RecMore\t: Hidden (Len=" + response.recMore.length() + ")\n");
      outView.append("RecExtra\t: Hidden (Len=" + response.recExtra.length() + ")\n");
    }
    outView.append("---------------------------------------------------\n");
    // Show log for parsed response data
    if (showDetails) {
      // With showDetails the records are parsed again by record type. Only breeders, birds and
      // champs have a breakdown; any other type prints an unknown marker.
      if (response.recType.equals("breeders")) {
        for (BreederInfo breeder : AppUtils.parseBreeders(response.records)) {
          outView.append("\n" +
            "--------------------------" + "\n" +
            "user : " + breeder.user + "\n" +
            "passHint : " + breeder.passHint + "\n" +
            "name : " + breeder.name + "\n" +
            "email : " + breeder.email + "\n" +
            "phone : " + breeder.phone + "\n" +
            "rem : " + breeder.rem + "\n" +
            "totBirds : " + breeder.totBirds + "\n" +
            "totChBirds : " + breeder.totChBirds + "\n" +
            "totBestMale : " + breeder.totBestMale + "\n" +
            "totBestFemale : " + breeder.totBestFemale + "\n" +
            "totBestBird : " + breeder.totBestBird + "\n" +
            "totBestHen : " + breeder.totBestHen + "\n" +
            "sumBestMale : " + breeder.sumBestMale + "\n" +
            "sumBestFemale : " + breeder.sumBestFemale + "\n" +
            "sumBestBird : " + breeder.sumBestBird + "\n" +
            "sumBestHen : " + breeder.sumBestHen + "\n" +
            "sumPoints : " + breeder.sumPoints + "\n" +
            "state : " + breeder.state + "\n" +
            "pubUser : " + breeder.pubUser + "\n" +
            "adm : " + breeder.adm + "\n" +
            "chAdm : " + breeder.chAdm + "\n" +
            "chMem : " + breeder.chMem + "\n" +
            "dateMod : " + breeder.dateMod + "\n" +
            "dateCr : " + breeder.dateCr + "\n" +
            "img : " + breeder.img + "\n" +
            "imgFile : " + breeder.imgFile + "\n" +
            "..........................................\n");
        }
      } else if (response.recType.equals("birds")) {
        for (BirdInfo bird : AppUtils.parseBirds(response.records, null)) {
          outView.append("\n" +
            "--------------------------" + "\n" +
            "user : " + bird.user + "\n" +
            "OrigBreederName : " + bird.origBreederName + "\n" +
            "tag : " + bird.tag + "\n" +
            "sireTag : " + bird.sireTag + "\n" +
            "damTag : " + bird.damTag + "\n" +
            "sSire : " + bird.sSire + "\n" +
            "sDam : " + bird.sDam + "\n" +
            "dSire : " + bird.dSire + "\n" +
            "dDam : " + bird.dDam + "\n" +
            "cage : " + bird.cage + "\n" +
            "rem : " + bird.rem + "\n" +
            "breed : " + bird.breed + "\n" +
            "genre : " + bird.genre + "\n" +
            "color : " + bird.color + "\n" +
            "pubBird : " + bird.pubBird + "\n" +
            "oldBird : " + bird.oldBird + "\n" +
            "pubParent : " + bird.pubParent + "\n" +
            "sale : " + bird.sale + "\n" +
            "chAccepted : " + bird.chAccepted + "\n" +
            "bestMale : " + bird.bestMale + "\n" +
            "bestFemale : " + bird.bestFemale + "\n" +
            "bestBird : " + bird.bestBird + "\n" +
            "bestHen : " + bird.bestHen + "\n" +
            "totalChWins : " + bird.totalChWins + "\n" +
            "sumPoints : " + bird.sumPoints + "\n" +
            "dateMod : " + bird.dateMod + "\n" +
            "dateCr : " + bird.dateCr + "\n" +
            "name : " + bird.name + "\n" +
            "chName : " + bird.chName + "\n" +
            "chCage : " + bird.chCage + "\n" +
            "totImages : " + bird.totImages + "\n" +
            "..........................................\n");
          // These championship entries come from retInfo, not from the bird record, and are listed
          // after each bird.
          for (BirdChampEntry entry : AppUtils.parseChampEntries(response.retInfo)) {
            outView.append("\n" +
              "--------------------------" + "\n" +
              "user : " + entry.user + "\n" +
              "tag : " + entry.tag + "\n" +
              "chCode : " + entry.chCode + "\n" +
              "chName : " + entry.chName + "\n" +
              "chOpen : " + entry.chOpen + "\n" +
              "chDate : " + entry.chDate + "\n" +
              "chCage : " + entry.chCage + "\n" +
              "chAccepted : " + entry.chAccepted + "\n" +
              "bestMale : " + entry.bestMale + "\n" +
              "bestFemale : " + entry.bestFemale + "\n" +
              "bestBird : " + entry.bestBird + "\n" +
              "bestHen : " + entry.bestHen + "\n" +
              "sumPoints : " + entry.sumPoints + "\n" +
              "dateCr : " + entry.dateCr + "\n" +
              "dateMod : " + entry.dateMod + "\n" +
              "..........................................\n");
          }
        }
      } else if (response.recType.equals("champs")) {
        for (ChampInfo champ : AppUtils.parseChampionships(response.records)) {
          outView.append("\n" +
            "--------------------------" + "\n" +
            "user : " + champ.user + "\n" +
            "name : " + champ.name + "\n" +
            "chLoc : " + champ.chLoc + "\n" +
            "chOpen : " + champ.chOpen + "\n" +
            "chReqOpen : " + champ.chReqOpen + "\n" +
            "chEditOpen : " + champ.chEditOpen + "\n" +
            "totMembers : " + champ.totMembers + "\n" +
            "totBirds : " + champ.totBirds + "\n" +
            "totPending : " + champ.totPending + "\n" +
            "totAccepted : " + champ.totAccepted + "\n" +
            "totWinnerBirds : " + champ.totWinnerBirds + "\n" +
            "totResCages : " + champ.totResCages + "\n" +
            "totBestMale : " + champ.totBestMale + "\n" +
            "totBestFemale : " + champ.totBestFemale + "\n" +
            "totBestBird : " + champ.totBestBird + "\n" +
            "totBestHen : " + champ.totBestHen + "\n" +
            "text : " + champ.text + "\n" +
            "chDate : " + champ.chDate + "\n" +
            "dateMod : " + champ.dateMod + "\n" +
            "dateCr : " + champ.dateCr + "\n" +
            "..........................................\n");
        }
      } else {
        outView.append("RecType: unknown" + "\n\n");
      }
    }
      // invalid response with return from the server
    } else {
      // Highlight the line number of a server error
      if (response.raw.indexOf("on line") > -1) response.raw = response.raw.replace("on line", "on line<big><FONT COLOR=\"#ff8000\">");
      // Display Raw Response
      outView.append("Fields : Invalid" + "\n" +
                           "Text   : " + response.raw + "\n\n\n");
      // The marker makes the server's line-number text stand out. Then the whole view text,
      // including earlier dumps, is re-rendered as HTML with newlines turned into br tags.
      outView.setText(Html.fromHtml(outView.getText().toString().replace("\n", "<br>")));
    }
    // When logToLog is set, the entire view text, including earlier dumps, goes to logcat with tag
    // Me, between two lines of 55 equals signs.
    if (panel.logToLog) {
      Log.d("Me", AppUtils.repeatString(55, "="));
      Log.d("Me", outView.getText().toString());
      Log.d("Me", AppUtils.repeatString(55, "="));
    }
  }

  /**
   * Clears only when the panel is enabled; otherwise its output view is left untouched.
   */
  public final void clearDebugOutput() {
    if (debugPanel.enabled) {
      debugPanel.outputView.setText("");
    }
  }

  /**
   * Shows a message either as a toast or on the sliding error banner. The banner path needs the
   * banner layout to exist and the ShowServerErrors preference, which defaults to true; otherwise
   * the message is dropped.
   */
  public final void showError(String Message, boolean ShowToast) {
    if (ShowToast) {
      AppUtils.showMessage(context, Message, true);
    } else if (errorBanner.serverErrorsLayout != null) {
      Context bannerContext = errorBanner.context;
      if (AppUtils.getBooleanPref(bannerContext, "ShowServerErrors", true)) {
        Animation slideInFromBottom = AnimationUtils.loadAnimation(bannerContext, R.anim.slide_in_from_bottom);
        errorBanner.serverErrorsLayout.startAnimation(slideInFromBottom);
        errorBanner.serverErrorsLayout.setVisibility(View.VISIBLE);
        // Show Text Label
        TextView label = errorBanner.serverErrorsLayout.findViewById(R.id.Notify_serverErrors_tv);
        label.setText(Message);
        // HideErrorsTask runs 3000 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new HideErrorsTask(errorBanner), 3000L);
      }
    }
  }

}
