package com.DaltaRo.BahrainPigeons;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers of every screen: preferences, credentials, messages, window and action bar,
 * formats, images and files, and the server's records with their parsers. A record arrives as a
 * JSON object whose keys are the record's field names; a missing key leaves its field "".
 */
public final class AppUtils {

  private AppUtils() {}

  // ----- Preferences (default shared preferences)

  static SharedPreferences prefs(Context c) { return PreferenceManager.getDefaultSharedPreferences(c); }

  public static boolean getBooleanPref(Context c, String key, boolean def) { return prefs(c).getBoolean(key, def); }
  public static void setBooleanPref(Context c, String key, boolean value) { prefs(c).edit().putBoolean(key, value).apply(); }
  public static String getPref(Context c, String key, String def) { return prefs(c).getString(key, def); }
  public static void savePref(Context c, String key, String value) { prefs(c).edit().putString(key, value).apply(); }
  public static int getIntPref(Context c, String key, int def) { return prefs(c).getInt(key, def); }
  public static void setIntPref(Context c, String key, int value) { prefs(c).edit().putInt(key, value).apply(); }

  /** Bird tag last looked at, offered again by Pick_Tag. */
  public static void saveTag(Context c, String tag) { savePref(c, "LastTag", tag); }

  /** "Language" holds en, ar or sy (the system's own language), in the order of Language_List. */
  static final String[] LANGUAGES = {"en", "ar", "sy"};

  public static int getLanguageIndex(Context c) {
    return Math.max(0, Arrays.asList(LANGUAGES).indexOf(getPref(c, "Language", "sy")));
  }

  public static void applyLanguage(Context c) {
    String lang = LANGUAGES[getLanguageIndex(c)];
    Locale locale = lang.equals("sy") ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(lang);
    Locale.setDefault(locale);
    Configuration config = c.getResources().getConfiguration();
    config.setLocale(locale);
    c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
  }

  // ----- Credentials: the code and password are kept and sent as encodeValue gives them

  static final String[] LEVELS = {"sup", "adm", "chAdm", "chMem"};

  public static String encodeValue(String value) {
    return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }

  /** The signed-in user's plain code, "" when none is stored. */
  public static String getUser(Context c) {
    try {
      return new String(Base64.decode(getPref(c, "uCode", ""), Base64.NO_WRAP), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return "";
    }
  }

  public static String getPassword(Context c) { return getPref(c, "uPass", ""); }

  /** Stores the user code, or forgets it when code is null. */
  public static void saveAccount(Context c, String code) {
    if (code == null) prefs(c).edit().remove("uCode").apply();
    else savePref(c, "uCode", encodeValue(code));
  }

  public static void saveCredentials(Context c, String sup, String adm, String chAdm, String chMem) {
    prefs(c).edit().putString("sup", sup).putString("adm", adm).putString("chAdm", chAdm).putString("chMem", chMem).apply();
  }

  /** Forgets the password and the control levels; the user code stays for the next sign in. */
  public static void logout(Context c) {
    SharedPreferences.Editor editor = prefs(c).edit().remove("uPass");
    for (String level : LEVELS) editor.remove(level);
    editor.apply();
  }

  /** Leaves the screen, as the server asked; where a reply means signing out, its caller calls logout. */
  public static void forceLogout(Activity a) {
    a.finish();
  }

  // ----- Network and messages

  public static boolean isNetworkAvailable(Context c) {
    NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** A toast; errors pass longer = true to stay up longer. */
  public static void showMessage(Context c, String text, boolean longer) {
    Toast.makeText(c, text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }

  static final String[] REPLIES = {"Please sign in", "User not found", "Update app", "User suspended", "Not activated yet",
    "Incorrect password", "Too many attempts", "Bird not found", "Cannot access bird"};
  static final int[] REPLY_TEXTS = {R.string.Error_PleaseSignIn, R.string.UserNotFound, R.string.Error_UpdateApp,
    R.string.Error_UserSuspended, R.string.Error_NotActivated, R.string.Error_IncorrectPassword,
    R.string.Error_TooManyAttempts, R.string.Error_BirdNotFound, R.string.Error_CannotAccessBird};

  /** The screen's words for a known server reply; any other text comes back unchanged. */
  public static String translateError(Context c, String text) {
    int i = Arrays.asList(REPLIES).indexOf(text == null ? "" : text.trim());
    return i < 0 ? text : c.getString(REPLY_TEXTS[i]);
  }

  // ----- Window and action bar

  public static boolean isRtl() {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }

  /** Before setContentView: language and the FullScreen preference. */
  public static void applyTheme(Activity a) {
    applyLanguage(a);
    if (getBooleanPref(a, "FullScreen", false)) a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /** applyTheme, then full screen, title and icon when given (null and 0 keep the defaults). */
  public static void initActivity(Activity a, String title, int icon, boolean fullScreen) {
    applyTheme(a);
    if (fullScreen) a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (title != null) setActionTitle(a, title);
    if (icon != 0) setIcon(a, icon);
  }

  /** Typefaces in the order of FontTypeList; the first keeps the layout's own. */
  static final Typeface[] FONTS = {null, Typeface.SERIF, Typeface.MONOSPACE};

  /** After setContentView: the FontType preference on every text of the screen. */
  public static void initLayout(Activity a) {
    int font = getIntPref(a, "FontType", 0);
    if (font <= 0 || font >= FONTS.length) return;
    for (TextView t : texts(a.findViewById(android.R.id.content), new ArrayList<TextView>())) {
      t.setTypeface(Typeface.create(FONTS[font], t.getTypeface() == null ? Typeface.NORMAL : t.getTypeface().getStyle()));
    }
  }

  public static void setActionTitle(Activity a, String title) { ActionBar bar = a.getActionBar(); if (bar != null) bar.setTitle(title); }
  public static void setSubtitle(Activity a, String subtitle) { ActionBar bar = a.getActionBar(); if (bar != null) bar.setSubtitle(subtitle); }
  public static void setIcon(Activity a, int icon) { ActionBar bar = a.getActionBar(); if (bar != null) bar.setIcon(icon); }

  /** Shared titles name the screen: its subtitle (a tag or code), else its title. */
  public static String getTitleSuffix(Activity a) {
    ActionBar bar = a.getActionBar();
    CharSequence s = bar == null ? null : bar.getSubtitle() != null ? bar.getSubtitle() : bar.getTitle();
    return s == null ? "" : s.toString();
  }

  public static void inflateMenu(Activity a, Menu menu, int menuRes) { a.getMenuInflater().inflate(menuRes, menu); }

  public static void showMenuIcons(PopupMenu popup) { if (Build.VERSION.SDK_INT >= 29) popup.setForceShowIcon(true); }

  /** The activity's content frame, or with child its first view. */
  public static ViewGroup getRootLayout(Context c, boolean child) {
    ViewGroup content = ((Activity) c).findViewById(android.R.id.content);
    return child ? (ViewGroup) content.getChildAt(0) : content;
  }

  public static void refreshLayout(Activity a) {
    View decor = a.getWindow().getDecorView();
    decor.requestLayout();
    decor.invalidate();
  }

  // ----- Views

  /** Every TextView (buttons and edit fields too) in the tree under v, in layout order. */
  static ArrayList<TextView> texts(View v, ArrayList<TextView> out) {
    if (v instanceof TextView) out.add((TextView) v);
    else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  public static void clearField(TextView field) { field.setText(""); }

  public static void clearLayout(View layout) { for (TextView t : texts(layout, new ArrayList<TextView>())) t.setText(""); }

  /**
   * Puts the drawable at position 0 left, 1 top, 2 right or 3 bottom of the text, sized to scale
   * times the text size, and removes the other compound drawables.
   */
  public static void setTitleIcon(TextView view, int drawableRes, float scale, int position) {
    Drawable d = view.getContext().getDrawable(drawableRes);
    int size = Math.round(view.getTextSize() * scale);
    d.setBounds(0, 0, size, size);
    Drawable[] ds = new Drawable[4];
    ds[position] = d;
    view.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
  }

  /** Blinks the view a few times to draw the eye. */
  public static void highlightView(View v) {
    Animation blink = new AlphaAnimation(1f, 0.2f);
    blink.setDuration(300);
    blink.setRepeatMode(Animation.REVERSE);
    blink.setRepeatCount(5);
    v.startAnimation(blink);
  }

  public static void clickFeedback(View v) { v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); }

  public static void hideKeyboard(View v) {
    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public static void setupEditText(EditText field, String text, String hint, int maxLength, boolean numeric, boolean selectAll) {
    field.setText(text);
    field.setHint(hint);
    field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    if (numeric) field.setInputType(InputType.TYPE_CLASS_PHONE);
    field.setSelection(field.getText().length());
    if (selectAll) field.selectAll();
  }

  /**
   * Counts the texts under root that contain text, ignoring case, into point[0], and puts the
   * first one's top, measured in root's parent, into point[1].
   */
  public static void findTextPosition(View root, String text, int[] point) {
    point[0] = 0;
    point[1] = 0;
    String wanted = text.toLowerCase(Locale.getDefault());
    for (TextView t : texts(root, new ArrayList<TextView>())) {
      if (!t.getText().toString().toLowerCase(Locale.getDefault()).contains(wanted) || point[0]++ > 0) continue;
      for (View v = t; ; v = (View) v.getParent()) {
        point[1] += v.getTop();
        if (v == root) break;
      }
    }
  }

  // ----- Validation

  /** Per field type: 0 user code, 1 password, 2 new password, 3 password hint, 4 name, 5 phone, 6 email, 7 championship name. */
  static final int[] MIN_LENGTHS = {8, 6, 6, 3, 6, 8, 1, 3};
  static final int[] FIELD_NAMES = {R.string.UserCode, R.string.Password, R.string.NewPassword, R.string.PassHint,
    R.string.Name, R.string.PhoneNo, R.string.Email, R.string.Name};

  /** The trimmed value when it suits the field type, else "" with the error shown on the field (or as a toast when field is null). */
  public static String validateField(Context c, String value, EditText field, int type) {
    String s = value == null ? "" : value.trim();
    boolean ok = s.length() >= MIN_LENGTHS[type] && (type != 5 || s.matches("[0-9+ -]+")) && (type != 6 || isValidEmail(s));
    String error = ok ? null : c.getString(R.string.Error) + " : " + c.getString(FIELD_NAMES[type]);
    if (field != null) {
      field.setError(error);
      if (!ok) field.requestFocus();
    } else if (!ok) {
      showMessage(c, error, true);
    }
    return ok ? s : "";
  }

  public static void resetFieldError(EditText field) { field.setError(null); }

  public static boolean isValidEmail(String email) { return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches(); }

  // ----- Numbers, text and dates

  static double number(String s) {
    try {
      double d = Double.parseDouble(s.trim());
      return Double.isNaN(d) ? 0 : d;
    } catch (Exception e) {
      return 0;
    }
  }

  /** Server numbers: "12", " 12 " and "12.7" give 12; empty, null or other text gives 0. */
  public static int toInt(String s) { return (int) number(s); }

  /** Typed whole numbers: anything but digits (with an optional sign) gives 0. */
  public static int parseIntOrZero(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  public static String repeatString(int count, String s) { return new String(new char[Math.max(0, count)]).replace("\0", s); }

  /** Left-pads with zeros to width characters; longer text stays as it is. */
  public static String padTo(int width, String s) { return repeatString(width - s.length(), "0") + s; }

  /** A server date and time, cut to its date part "yyyy-MM-dd" unless withTime. */
  public static String formatDate(String date, boolean withTime) {
    return withTime || date.length() <= 10 ? date : date.substring(0, 10);
  }

  public static String formatDate(String date) { return formatDate(date, false); }

  /** "hh:mm:ss.mmm", e.g. 1250 gives "00:00:01.250". */
  public static String formatDuration(long ms) {
    return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
  }

  public static String formatSize(Context c, String bytes) { return Formatter.formatFileSize(c, (long) number(bytes)); }

  public static String formatVersionCode(String code) { return String.valueOf(toInt(code)); }

  static PackageInfo packageInfo(Context c) {
    try {
      return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
    } catch (Exception e) {
      return new PackageInfo();
    }
  }

  public static int appVersionCode(Context c) { return packageInfo(c).versionCode; }

  public static String getAppVersion(Context c) {
    String name = packageInfo(c).versionName;
    return name == null ? "" : name;
  }

  public static String defaultYear() { return String.valueOf(Calendar.getInstance().get(Calendar.YEAR)); }

  /** A fresh 8-character user code. */
  public static String generateCode(boolean digitsOnly) {
    String chars = digitsOnly ? "0123456789" : "abcdefghijklmnopqrstuvwxyz0123456789";
    Random random = new Random();
    StringBuilder code = new StringBuilder();
    for (int i = 0; i < 8; i++) code.append(chars.charAt(random.nextInt(chars.length())));
    return code.toString();
  }

  // ----- Coded values: lists 0 breed and 1 colour hold names by code; a colour's code is its index

  static final String[] BREEDS = {"Unknown", "Homer", "Racing Homer", "Tumbler", "Roller", "Highflyer", "Fantail",
    "Pouter", "Jacobin", "Owl", "Frillback", "Modena", "King", "Trumpeter", "Lahore", "Mookee"};
  static final String[] COLORS = {"Unknown", "Blue Bar", "Blue Check", "Red Bar", "Red Check", "Black", "White",
    "Grizzle", "Mealy", "Silver", "Dun", "Yellow", "Pied", "Ash Red", "Brown", "Splash"};
  /** Colour codes no longer offered for new birds; old records still name them. */
  static final int[] REMOVED_COLORS = {8, 12};

  public static final String[] countryCodes = {"BHN", "KSA", "UAE", "KWT", "QAT", "OMN", "IRQ", "IRN", "JOR", "SYR",
    "LBN", "EGY", "TUR", "PAK", "IND", "BEL", "NED", "GER", "GBR", "USA"};

  public static ArrayList<ColorCode> colorCodes(boolean withRemoved) {
    ArrayList<ColorCode> codes = new ArrayList<ColorCode>();
    for (int i = 0; i < COLORS.length; i++) {
      boolean active = Arrays.binarySearch(REMOVED_COLORS, i) < 0;
      if (withRemoved || active) codes.add(new ColorCode(COLORS[i], i, active));
    }
    return codes;
  }

  public static String[] colorNames(boolean withRemoved) {
    ArrayList<String> names = new ArrayList<String>();
    for (ColorCode code : colorCodes(withRemoved)) names.add(code.name);
    return names.toArray(new String[0]);
  }

  /** The name for a code of list 0 (breed) or 1 (colour); "" for no code, the code itself when unknown. */
  public static String listItemName(int list, String code) {
    String[] names = list == 0 ? BREEDS : COLORS;
    int i = toInt(code);
    return code == null || code.trim().isEmpty() ? "" : i >= 0 && i < names.length ? names[i] : code;
  }

  public static int listItemIndex(int list, String name) { return Math.max(0, Arrays.asList(list == 0 ? BREEDS : COLORS).indexOf(name)); }

  /** listItemName for table cells, with "-" for no code. */
  public static String formatField(int list, String code) { return code == null || code.trim().isEmpty() ? "-" : listItemName(list, code); }

  /** Genre 0 is male, any other female; "" for none. */
  public static String genreName(Context c, String genre) {
    return genre == null || genre.trim().isEmpty() ? "" : c.getString(toInt(genre) == 0 ? R.string.Male : R.string.Female);
  }

  /** genreName for table cells, with "-" for none. */
  public static String formatGenre(Context c, String genre) {
    String name = genreName(c, genre);
    return name.isEmpty() ? "-" : name;
  }

  /** The string for a code counted from 0; "" for no code or one out of range (or mapped to 0). */
  static String codeName(Context c, String code, int... names) {
    int i = toInt(code);
    return code == null || code.trim().isEmpty() || i < 0 || i >= names.length || names[i] == 0 ? "" : c.getString(names[i]);
  }

  public static String visibilityName(Context c, String value) { return codeName(c, value, R.string.Private, R.string.Public); }

  /** 0 allows, any higher value stops it. */
  public static String allowedName(Context c, String value) { return c.getString(toInt(value) > 0 ? R.string.NotAllowed : R.string.Allowed); }

  public static String champStatusName(Context c, String value) { return codeName(c, value, R.string.Closed_M, R.string.Opened_M); }

  /** Message categories 1 admin message, 2 message to a user, 3 request, 4 news. */
  public static String msgCategoryName(Context c, String category) {
    return codeName(c, category, 0, R.string.AdminMessages, R.string.Messages, R.string.Requests, R.string.News);
  }

  /** Title of the new message screen for a category. */
  public static String getCategoryTitle(Context c, String category) {
    String name = msgCategoryName(c, category);
    return name.isEmpty() ? c.getString(R.string.AddMessage) : name;
  }

  // ----- Tag ranges: "NNNN .. NNNN   CCC-T-YY", 23 characters, the form fetchBreederTags splits

  public static String buildTagRange(String from, String to, String country, String type, String year) {
    return padTo(4, from.trim()) + " .. " + padTo(4, to.trim()) + "   " + country.trim() + "-" + type.trim() + "-" + padTo(2, year.trim());
  }

  public static String formatTagRange(String prefix, String year, String start, String end, String suffix) {
    return buildTagRange(start, end, prefix, suffix, year);
  }

  // ----- Request values

  /** The sign file's adp value goes out in the same form as a password; none stays "". */
  public static String buildAdpValue(String value) { return value == null || value.isEmpty() ? "" : encodeValue(value); }

  /** Google account id: this build has no Google sign-in service, so there is none to send. */
  public static String getGaccId(boolean required) { return ""; }

  public static void logTraffic(Context c, long sent, long received) {
    SharedPreferences p = prefs(c);
    p.edit().putLong("dataUsageTx", p.getLong("dataUsageTx", 0) + Math.max(0, sent))
      .putLong("dataUsageRx", p.getLong("dataUsageRx", 0) + Math.max(0, received)).apply();
  }

  /** Maintenance and test options show on a device that holds the app's sign folder. */
  public static boolean isMtModeEnabled() {
    return new File(Environment.getExternalStorageDirectory(), "AppData/BahrainPigeons-Sign").isDirectory();
  }

  // ----- Images and files

  static Bitmap scaled(Bitmap b, int maxSide) {
    float f = (float) maxSide / Math.max(b.getWidth(), b.getHeight());
    return f >= 1 ? b : Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * f)), Math.max(1, Math.round(b.getHeight() * f)), true);
  }

  /** A mutable copy of what the view shows: an image view's own bitmap, or the view drawn. */
  public static Bitmap viewToBitmap(View v) {
    if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
      return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }
    Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b;
  }

  /** Shows the bitmap (null clears the view), cut down to a thumbnail if asked; true when there is one. */
  public static boolean showBitmap(Bitmap bitmap, ImageView view, boolean thumb) {
    view.setImageBitmap(bitmap != null && thumb ? scaled(bitmap, 128) : bitmap);
    return bitmap != null;
  }

  /** Decodes base64 image data into the ImageView with that id; true when it shows an image. */
  public static boolean loadImage(int viewId, Activity a, String data, String imgFile, boolean thumb) {
    ImageView view = a.findViewById(viewId);
    Bitmap bitmap = null;
    try {
      byte[] bytes = Base64.decode(data, Base64.DEFAULT);
      if (bytes.length > 0) bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    } catch (Exception e) { /* no image */ }
    if (view == null || bitmap == null) return false;
    view.setContentDescription(imgFile);
    return showBitmap(bitmap, view, thumb);
  }

  /** JPEG, at most maxSide pixels on its longer side, in base64. */
  public static String encodeBitmap(Bitmap bitmap, int maxSide) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    scaled(bitmap, maxSide).compress(Bitmap.CompressFormat.JPEG, 85, out);
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
  }

  /** The image a picker returned (its content uri, or a camera's thumbnail), null when none. */
  public static Bitmap bitmapFromResult(Activity a, Intent data) {
    if (data == null) return null;
    try (InputStream in = a.getContentResolver().openInputStream(data.getData())) {
      return BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      return data.getParcelableExtra("data");
    }
  }

  /** Lets the user pick an image; it comes back to onActivityResult with requestCode. */
  public static void launchPicker(Activity a, int requestCode) {
    a.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null), requestCode);
  }

  /** Pick_Item over the items: THEME and request code 113 for colour names, 112 (breed) otherwise. */
  public static void pickFromList(Activity a, String[] items) {
    int theme = Arrays.equals(items, colorNames(false)) ? 113 : 112;
    a.startActivityForResult(new Intent(a, Pick_Item.class).putExtra("ARRAY", items).putExtra("THEME", theme), theme);
  }

  public static String getResultTag(Intent data) {
    String text = data == null ? null : data.getStringExtra("SEL_TEXT");
    return text == null ? "" : text;
  }

  /**
   * Writes the screen's shown texts as an HTML table (one row per TableRow) to Export/fileName.html
   * under the app's external folder, with the images that show a picture saved beside it in
   * Export/folderName; open shows the file in Browser, else its path is shown.
   */
  public static void saveToFile(Activity a, String fileName, String folderName, boolean open, ImageView[] images) {
    File dir = new File(Environment.getExternalStorageDirectory(), "BahrainPigeons/Export");
    File imageDir = new File(dir, folderName);
    StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(TextUtils.htmlEncode(fileName))
      .append("</title></head><body><table border=\"1\">");
    Object row = null;
    for (TextView t : texts(a.findViewById(android.R.id.content), new ArrayList<TextView>())) {
      if (!t.isShown() || t.length() == 0 || t instanceof Button) continue;
      if (!(t.getParent() instanceof TableRow) || t.getParent() != row) html.append(row == null ? "<tr>" : "</tr><tr>");
      row = t.getParent() instanceof TableRow ? t.getParent() : t;
      html.append("<td>").append(TextUtils.htmlEncode(t.getText().toString())).append("</td>");
    }
    html.append(row == null ? "" : "</tr>").append("</table>");
    try {
      for (int i = 0; images != null && i < images.length; i++) {
        if (!Boolean.TRUE.equals(images[i].getTag())) continue;
        String name = fileName + "_" + (i + 1) + ".jpg";
        imageDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(imageDir, name))) {
          viewToBitmap(images[i]).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        html.append("<p><img src=\"").append(folderName.isEmpty() ? "" : folderName + "/").append(name).append("\"></p>");
      }
      dir.mkdirs();
      try (OutputStream out = new FileOutputStream(new File(dir, fileName + ".html"))) {
        out.write(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
      }
      if (open) a.startActivity(new Intent(a, Browser.class).putExtra("TITLE", fileName).putExtra("FILE-NAME", fileName + ".html"));
      else showMessage(a, "/BahrainPigeons/Export/" + fileName + ".html", false);
    } catch (Exception e) {
      showMessage(a, a.getString(R.string.Error_CannotExportToFile), true);
    }
  }

  // ----- Records and their parsers

  /** Sets each String field of rec from the JSON object key of the same name. */
  static <T> T fill(T rec, String json) {
    try {
      JSONObject o = new JSONObject(json);
      for (Field f : rec.getClass().getFields()) {
        if (f.getType() == String.class && !o.isNull(f.getName())) f.set(rec, o.getString(f.getName()));
      }
    } catch (Exception e) { /* a malformed record keeps its blanks */ }
    return rec;
  }

  /** One record per element of a JSON array; stops early when task is cancelled. */
  static <T> ArrayList<T> fillAll(String json, Class<T> type, AsyncTask<?, ?, ?> task) {
    ArrayList<T> records = new ArrayList<T>();
    try {
      JSONArray a = new JSONArray(json);
      for (int i = 0; i < a.length() && (task == null || !task.isCancelled()); i++) {
        records.add(fill(type.getDeclaredConstructor().newInstance(), a.getString(i)));
      }
    } catch (Exception e) { /* nothing more to read */ }
    return records;
  }

  public static ArrayList<BreederInfo> parseBreeders(String json) { return fillAll(json, BreederInfo.class, null); }
  public static BreederInfo parseBreeder(String json) { return fill(new BreederInfo(), json); }
  public static ArrayList<BirdInfo> parseBirds(String json, AsyncTask<?, ?, ?> task) { return fillAll(json, BirdInfo.class, task); }
  public static BirdInfo parseBird(String json) { return fill(new BirdInfo(), json); }
  public static ArrayList<BirdChampEntry> parseChampEntries(String json) { return fillAll(json, BirdChampEntry.class, null); }
  public static ArrayList<ChampInfo> parseChampionships(String json) { return fillAll(json, ChampInfo.class, null); }
  public static ChampInfo parseChamp(String json) { return fill(new ChampInfo(), json); }
  public static MessageInfo parseMessage(String json) { return fill(new MessageInfo(), json); }
  public static EggInfo parseEgg(String json) { return fill(new EggInfo(), json); }
  public static ArrayList<TagInfo> parseTags(String json) { return fillAll(json, TagInfo.class, null); }
  public static ArrayList<TagRange> parseTagRanges(String json) { return fillAll(json, TagRange.class, null); }
  public static HomeStats parseHomeStats(String json) { return fill(new HomeStats(), json); }
  public static FamilyInfo parseFamily(String json) { return fill(new FamilyInfo(), json); }
  public static BirdImage parseBirdImage(String json) { return fill(new BirdImage(), json); }
  public static ArrayList<ColorCount> parseColorCounts(String json) { return fillAll(json, ColorCount.class, null); }
  public static DatabaseInfo parseDatabaseInfo(String json) { return fill(new DatabaseInfo(), json); }
  public static Summary parseSummary(String json) { return fill(new Summary(), json); }
  public static TableInfo parseTableInfo(String json) { return fill(new TableInfo(), json); }

  /** Plain ring numbers: a JSON array of tag strings. */
  public static ArrayList<String> parseRingNumbers(String json) {
    ArrayList<String> tags = new ArrayList<String>();
    try {
      JSONArray a = new JSONArray(json);
      for (int i = 0; i < a.length(); i++) tags.add(a.getString(i));
    } catch (Exception e) { /* no tags */ }
    return tags;
  }

  public static final class ApiResponse {
    public String auth = "", sup = "", adm = "", chAdm = "", chMem = "", rows = "", tableRows = "", errorNo = "", errorText = "",
      retAction = "", retReply = "", retInfo = "", recType = "", records = "", recMore = "", recExtra = "", measureSec = "", raw = "", message = "";
    public boolean forceLogout, valid;
  }

  public static final class BreederInfo {
    public String user = "", passHint = "", name = "", email = "", phone = "", rem = "", totBirds = "", totChBirds = "",
      totBestMale = "", totBestFemale = "", totBestBird = "", totBestHen = "", sumBestMale = "", sumBestFemale = "",
      sumBestBird = "", sumBestHen = "", sumPoints = "", state = "", pubUser = "", adm = "", chAdm = "", chMem = "",
      dateMod = "", dateCr = "", img = "", imgFile = "";
  }

  public static final class BirdInfo {
    public String user = "", origBreederName = "", tag = "", sireTag = "", damTag = "", sSire = "", sDam = "", dSire = "", dDam = "",
      cage = "", rem = "", breed = "", genre = "", color = "", pubBird = "", oldBird = "", pubParent = "", sale = "",
      chAccepted = "", bestMale = "", bestFemale = "", bestBird = "", bestHen = "", totalChWins = "", sumPoints = "",
      dateMod = "", dateCr = "", name = "", chName = "", chCage = "", totImages = "";
  }

  public static final class BirdChampEntry {
    public String user = "", tag = "", chCode = "", chName = "", chOpen = "", chDate = "", chCage = "", chAccepted = "",
      bestMale = "", bestFemale = "", bestBird = "", bestHen = "", sumPoints = "", dateCr = "", dateMod = "";
  }

  public static final class ChampInfo {
    public String user = "", name = "", chLoc = "", chOpen = "", chReqOpen = "", chEditOpen = "", totMembers = "", totBirds = "",
      totPending = "", totAccepted = "", totWinnerBirds = "", totResCages = "", totBestMale = "", totBestFemale = "",
      totBestBird = "", totBestHen = "", text = "", chDate = "", dateMod = "", dateCr = "";
  }

  /** modified is non-empty once the text was changed, at modDate. */
  public static final class MessageInfo {
    public String recId = "", fromCode = "", fromName = "", toCode = "", toName = "", text = "", category = "", state = "",
      stateBy = "", crDate = "", modified = "", modDate = "", modifiedByCode = "", modifiedByName = "", hideBy = "", hidden = "",
      img = "", imgFile = "";
  }

  /** record is the closed flag (setEggsClosed); hatched marks a record that is done, closed or with chicks. */
  public static final class EggInfo {
    public String recId = "", user = "", sireTag = "", damTag = "", cage = "", incubCage = "", eggsDate = "", hatchDays = "",
      hatched = "", record = "", chick1 = "", chick2 = "", chick1Added = "", chick2Added = "", rem = "", dateCr = "", dateMod = "";
  }

  public static final class TagInfo {
    public String code = "", userName = "", tagFrom = "", tagTo = "", tagCountry = "", tagBreed = "", tagYear = "", totTags = "";
  }

  /** A reserved range: prefix is the country code, suffix the type letter. */
  public static final class TagRange {
    public String prefix = "", year = "", start = "", end = "", suffix = "";
  }

  public static final class HomeStats {
    public String userName = "", firstName = "", lastName = "", address = "", phone = "", email = "", city = "", ratingCount = "",
      scoreB = "", password = "", code = "", tagFrom = "", tagTo = "", totalTags = "", suspendedCount = "", breederName = "",
      nestCount = "", pendingBirds = "", pendingEggs = "", pendingChicks = "", pendingOther = "", remainDays = "", expiryDate = "";
  }

  /** The bird, its sire and dam, and their parents (sSire is the sire's sire, dDam the dam's dam). */
  public static final class FamilyInfo {
    public String birdActive = "", birdDetail = "", birdTag = "", birdGender = "", birdColor = "",
      sireActive = "", sireDetail = "", sireTag = "", sireGender = "", sireColor = "",
      damActive = "", damDetail = "", damTag = "", damGender = "", damColor = "",
      sSireActive = "", sSireDetail = "", sSireTag = "", sSireGender = "", sSireColor = "",
      sDamActive = "", sDamDetail = "", sDamTag = "", sDamGender = "", sDamColor = "",
      dSireActive = "", dSireDetail = "", dSireTag = "", dSireGender = "", dSireColor = "",
      dDamActive = "", dDamDetail = "", dDamTag = "", dDamGender = "", dDamColor = "";
  }

  public static final class BirdImage {
    public String number = "", data = "";
  }

  public static final class ColorCount {
    public String color = "", male = "", female = "";
  }

  public static final class DatabaseInfo {
    public String serverState = "", autoActivate = "", minAppVerCode = "", addBreeders = "", addBirds = "", addBreederToChamp = "",
      addUserImage = "", addBirdImage = "", addMessage = "", modified = "", created = "", expiryDate = "", remainDays = "",
      size = "", freeSize = "", breeders = "", birds = "", champs = "", champBirds = "", messages = "", eggs = "", userImages = "",
      birdImages = "", tags = "", settings = "", colors = "", activityLog = "", adminMessages = "", messagesToBreeders = "",
      requests = "", news = "", modifiedMessages = "", oldList = "", birdColors = "", males = "", females = "", sires = "",
      dams = "", champBirdsNotInBirds = "", ownerNotBreeder = "", champBirdNoWins = "", openChampBirdNoWins = "",
      usersNoPhone = "", usersNoPhoneList = "", birdsNoColor = "", birdsNoColorList = "";
  }

  public static final class Summary {
    public String total = "", normalList = "", oldList = "", publicBirds = "", publicParents = "", forSale = "", sires = "", dams = "";
  }

  public static final class TableInfo {
    public String name = "", engine = "", version = "", rowFormat = "", rows = "", avgRowLength = "", dataLength = "",
      maxDataLength = "", indexLength = "", dataFree = "", autoIncrement = "", createTime = "", updateTime = "", checkTime = "",
      collation = "", checksum = "", createOptions = "", comment = "";
  }

  /** A list row's image view waiting for its user's picture. */
  public static final class ImageEntry {
    public final String user, imgFile;
    public final int viewId;

    public ImageEntry(String user, int viewId, String imgFile) {
      this.user = user;
      this.viewId = viewId;
      this.imgFile = imgFile;
    }
  }

  public static final class ColorCode {
    public final String name;
    public final int code;
    public final boolean active;

    ColorCode(String name, int code, boolean active) {
      this.name = name;
      this.code = code;
      this.active = active;
    }
  }

  /** Where and how much of each server response to log, from the ShowLog, ShowRecText, ShowRecDetails and ShowInLogCat options. */
  public static final class DebugPanel {
    public final TextView outputView;
    public final boolean enabled, showRecords, showDetails, logToLog;

    public DebugPanel(Context c) {
      outputView = c instanceof Activity ? ((Activity) c).findViewById(R.id.DebugLog_tv) : null;
      enabled = outputView != null && getBooleanPref(c, "ShowLog", false);
      showRecords = getBooleanPref(c, "ShowRecText", false);
      showDetails = getBooleanPref(c, "ShowRecDetails", false);
      logToLog = getBooleanPref(c, "ShowInLogCat", false);
      if (enabled) ((View) outputView.getParent()).setVisibility(View.VISIBLE);
    }
  }
}
