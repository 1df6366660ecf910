/*
 * Shows one server-backed list picked by the LIST_TYPE extra, with sorting, searching, font sizing
 * and add actions in the options menu that depend on the list type. onCreate reads the type and
 * filter, sets the title and calls reload, which builds the request parameters and starts a server
 * request task. BirdsTask turns a reply into table rows on the UI thread while advancing
 * progressBar, and ExportTask writes an HTML file on a background thread. showProgress and
 * loadData handle the userImages queue and set finished once it is empty. sortField and orderRev
 * carry over between reloads, so every later request keeps the chosen order.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.ClearInputDialogListener;
import app.ui.FontSizeDecreaseListener;
import app.ui.FontSizeHelper;
import app.ui.FontSizeIncreaseListener;
import app.ui.FontSizeResetListener;
import app.ui.NameContainsFilter;
import app.ui.RequestHelper;

import com.DaltaRo.BahrainPigeons.AppUtils.ApiResponse;
import com.DaltaRo.BahrainPigeons.AppUtils.BirdInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.BreederInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.ImageEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * List screen. LIST_TYPE picks the list and FILTER its filter: 301 breeders, 305 birds of a tag
 * year (two digits), 307 tags (FILTER a tag or empty), 310 championships, 311 a championship's
 * birds and 312 its winners (FILTER the championship code), 313 birds whose sire or dam is the
 * FILTER tag, 314 birds by name, 315 eggs records, 327 to 330 messages (category = list type - 326).
 */
public class List extends Activity {

  public PigeonServerClient requester;
  public Menu optionsMenu;
  public TableLayout itemsTable;
  public ScrollView scrollView;
  public View noItemsView;
  public ProgressBar progressBar;
  /**
   * Row last opened through openInfo; onActivityResult reads its tag for request code 200 to
   * refetch that breeder.
   */
  public LinearLayout selectedRow;
  /**
   * Pending profile-image requests; reload sets it to null, so loadData marks the list finished
   * unless the queue has been filled again.
   */
  public ArrayList<ImageEntry> userImages;
  public BirdsTask listTask;
  public ExportTask exportTask;
  /**
   * userColumn is 0 only for tag-year birds (305); the four role levels are added together in
   * updateMenu to decide which add items are visible.
   */
  public int listType, userColumn, sup, adm, chAdm, chMem;
  /**
   * filter stays empty without a FILTER extra; an empty sortField is still sent, as an empty
   * orderBy.
   */
  public String filter = "", sortField = "", currentUserCode = "", champName = "";
  /**
   * orderRev is true only after the current sort field is picked again; finished is false from
   * reload until loadData finds no image left to fetch.
   */
  public boolean orderRev, finished;

  public static TextView findTextView(View row, int id) {
    return row.findViewById(id);
  }

  /** Opens ShowInfo in mode code with the view's tag under extraKey; the view is the row to refresh. */
  public static void openInfo(List list, View view, int code, String extraKey) {
    // Stored before launching so the result handler knows which breeder row to refresh; the view
    // must carry a tag, since toString is called on it.
    list.selectedRow = (LinearLayout) view;
    Intent intent = new Intent(list, ShowInfo.class);
    intent.putExtra("INFO_MODE", code);
    intent.putExtra(extraKey, view.getTag().toString());
    // The request code equals the mode, so onActivityResult treats 200 as a breeder refresh, 100
    // as a new bird and any other code as a reload.
    list.startActivityForResult(intent, code);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    AppUtils.initActivity(this, null, 0, false);
    setContentView(R.layout.list);
    requester = new PigeonServerClient(this);
    AppUtils.initLayout(this);
    itemsTable = findViewById(R.id.items_tl);
    scrollView = findViewById(R.id.items_sv);
    noItemsView = findViewById(R.id.noItems_tv);
    progressBar = findViewById(R.id.list_pb);

    // A missing type gives 0, which takes the default paths: the Birds title and a plain
    // getBirdsList request.
    listType = getIntent().getIntExtra("LIST_TYPE", 0);
    if (getIntent().hasExtra("FILTER")) filter = getIntent().getStringExtra("FILTER");
    currentUserCode = AppUtils.getUser(this);
    userColumn = listType == 305 ? 0 : 1;
    int title = switch (listType) {
      case 301 -> R.string.Breeders;
      case 307 -> R.string.Tags;
      case 310 -> R.string.Championships;
      case 311 -> R.string.ChampionshipBirds;
      case 312 -> R.string.WinnerBirds;
      case 313 -> R.string.SireOrDam;
      case 315 -> R.string.EggsIncubation;
      case 327 -> R.string.AdminMessages;
      case 328 -> R.string.Messages;
      case 329 -> R.string.Requests;
      case 330 -> R.string.News;
      default -> R.string.Birds;
    };
    // For example type 305 with FILTER "23" gives the title "Birds : 23"; an empty filter adds
    // nothing.
    AppUtils.setActionTitle(this, getString(title) + (filter.length() > 0 ? " : " + filter : ""));
    // Only onCreate and the result and menu handlers reload; onResume does not.
    reload();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the unregister call in onPause, so keep both when either changes.
    requester.registerErrorReceiver();
  }

  @Override
  public void onPause() {
    super.onPause();
    requester.context.unregisterReceiver(requester.errorBanner.connectivityReceiver);
  }

  /** Sends the request of this list type; orderBy is the sort field. */
  public final void reload() {
    finished = false;
    userImages = null;
    // The tags list has its own client call that takes sort and filter directly instead of a
    // parameter list.
    if (listType == 307) {
      requester.fetchTagsList(sortField, filter, orderRev);
      return;
    }
    ArrayList params = RequestHelper.newParamList(requester);
    // Types 305, 311 to 314 and any unlisted type keep this action and differ only in their
    // parameters.
    String action = "getBirdsList";
    switch (listType) {
      case 301 -> action = "getBreedersList";
      case 305 -> params.add(new BasicNameValuePair("tagYear", filter));
      case 310 -> action = "getChampsList";
      case 311, 312 -> {
        params.add(new BasicNameValuePair("champ", filter));
        // chMode 0 lists all the championship's birds, 2 its winners.
        params.add(new BasicNameValuePair("chMode", listType == 311 ? "0" : "2"));
      }
      case 313 -> {
        // The same tag goes out as both sire and dam, matching the class note that 313 lists birds
        // with this tag as either parent.
        params.add(new BasicNameValuePair("sire", filter));
        params.add(new BasicNameValuePair("dam", filter));
      }
      case 314 -> params.add(new BasicNameValuePair("name", filter));
      case 315 -> action = "getEggsList";
      case 327, 328, 329, 330 -> {
        action = "getMsgList";
        // For example 328 sends category "2".
        params.add(new BasicNameValuePair("category", String.valueOf(listType - 326)));
      }
    }
    // Appended after the type-specific parameters, so every request except the tags list carries
    // the current order; orderRev is "1" or empty.
    params.add(new BasicNameValuePair("orderBy", sortField));
    params.add(new BasicNameValuePair("orderRev", orderRev ? "1" : ""));
    requester.new ServerRequestTask(params, action).execute();
  }

  /** Fetches the next profile image of userImages; when none is left the list is finished. */
  public final void loadData() {
    // Each call asks only for the image of the breeder in entry 0.
    if (userImages != null && userImages.size() > 0) {
      ArrayList params = RequestHelper.newParamList(requester);
      params.add(new BasicNameValuePair("breeder", userImages.get(0).user));
      requester.new ServerRequestTask(params, "getUserImage", 0).execute();
    } else {
      // A null or empty queue ends loading: the flag is set and the bar is hidden.
      finished = true;
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * The bar is reset and shown before the first loadData, which hides it again at once if there
   * are no images.
   */
  public final void showProgress(int count) {
    progressBar.setMax(count);
    progressBar.setProgress(0);
    progressBar.setVisibility(View.VISIBLE);
    loadData();
  }

  public final boolean isBusy() {
    // Because && binds tighter than ||, this is true while either task is RUNNING; null, PENDING
    // or FINISHED tasks count as idle.
    return listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING
      || exportTask != null && exportTask.getStatus() == AsyncTask.Status.RUNNING;
  }

  public final void setHeaderCell(TextView cell, String text, int size) {
    cell.setText(text);
    cell.setTextSize(size);
    cell.setTypeface(Typeface.DEFAULT_BOLD);
  }

  /** Fills a breeder row: name (yellow for the current user, with a role icon) and code. */
  public final void bindBreederRow(BreederInfo breeder, LinearLayout row) {
    TextView name = findTextView(row, R.id.userName_tv);
    name.setText(breeder.name);
    findTextView(row, R.id.user_tv).setText(breeder.user);
    // Highlights the signed-in breeder, by comparing the code read from preferences in onCreate.
    if (breeder.user.equals(currentUserCode)) name.setTextColor(Color.YELLOW);
    // Only one icon is set: admin comes before championship admin, which comes before championship
    // member.
    if (AppUtils.toInt(breeder.adm) > 0) AppUtils.setTitleIcon(name, R.drawable.ic_person_admin, 1.5f, 0);
    else if (AppUtils.toInt(breeder.chAdm) > 0) AppUtils.setTitleIcon(name, R.drawable.ic_champ_admin, 1.5f, 0);
    else if (AppUtils.toInt(breeder.chMem) > 0) AppUtils.setTitleIcon(name, R.drawable.ic_champ_member, 1.5f, 0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled child screens change nothing, and do not reload either.
    if (resultCode != RESULT_OK) return;
    if (requestCode == 200) {
      ArrayList params = RequestHelper.newParamList(requester);
      params.add(new BasicNameValuePair("breeder", selectedRow.getTag().toString()));
      requester.new ServerRequestTask(params, "getBreederInfo").execute();
    } else if (requestCode == 100) {
      ArrayList params = RequestHelper.newParamList(requester);
      params.add(new BasicNameValuePair("tag", AppUtils.getResultTag(data)));
      requester.new ServerRequestTask(params, "addNewBird", 2).execute();
    } else reload();
  }

  public void onClickHandler(View view) {
    if (view.getId() == R.id.ClearLog_btn) requester.clearDebugOutput();
  }

  /** The sort fields of this list type: each orderBy value followed by the string that names it. */
  public final Object[] sortFields() {
    // Flat pairs, read two at a time by showSortDialog; for example 310 yields four entries, so
    // two names.
    return switch (listType) {
      case 301 -> new Object[]{"name", R.string.Name, "user", R.string.UserCode};
      case 307 -> new Object[]{"name", R.string.Breeder, "tagFrom", R.string.From, "tagTo", R.string.To, "totTags", R.string.Total,
        "tagCountry", R.string.Country, "tagBreed", R.string.Breed, "tagYear", R.string.Year};
      case 310 -> new Object[]{"name", R.string.ChampName, "chDate", R.string.ChampDate};
      case 311, 312 -> new Object[]{"tag", R.string.Tag, "chCage", R.string.ChampCage, "color", R.string.Color, "genre", R.string.Genre,
        "sumPoints", R.string.Points, "name", R.string.Breeder, "bestMale", R.string.BestMale, "bestFemale", R.string.BestFemale,
        "bestBird", R.string.BestBird, "bestHen", R.string.BestHen};
      case 315 -> new Object[]{"cage", R.string.Cage, "sireTag", R.string.Sire, "damTag", R.string.Dam, "incubCage", R.string.IncubCage,
        "eggsDate", R.string.EggsLaying, "hatchDays", R.string.Hatch};
      case 327, 328, 329, 330 -> new Object[]{"user", R.string.Breeder, "dateCr", R.string.Date};
      default -> new Object[]{"tag", R.string.Tag, "user", R.string.Breeder, "sireTag", R.string.Sire, "damTag", R.string.Dam,
        "breed", R.string.Breed, "genre", R.string.Genre, "color", R.string.Color, "cage", R.string.Cage,
        "chName", R.string.Championship, "sumPoints", R.string.Points, "chCage", R.string.ChampCage};
    };
  }

  /** Picking the current sort field again reverses the order. */
  public final void showSortDialog(CharSequence title) {
    final Object[] fields = sortFields();
    String[] names = new String[fields.length / 2];
    int checked = -1;
    for (int i = 0; i < names.length; i++) {
      names[i] = getString((Integer) fields[2 * i + 1]);
      // checked stays -1 when sortField is empty or not in this type's fields, so no item starts
      // selected.
      if (fields[2 * i].equals(sortField)) checked = i;
    }
    new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(names, checked, (dialog, which) -> {
      dialog.dismiss();
      String field = (String) fields[2 * which];
      // Example: with sortField "tag" and orderRev false, picking "tag" sets it true, picking
      // "tag" again sets it false, and picking "cage" gives false.
      orderRev = field.equals(sortField) && !orderRev;
      sortField = field;
      reload();
    }).setNegativeButton(R.string.Cancel, new DialogDismissListener()).show();
  }

  /** Mode 0 searches the list, 1 adds a championship, 2 an eggs record (InputDialogConfirmListener). */
  public final void showInputDialog(int mode, CharSequence title) {
    EditText input = new EditText(this);
    input.setSingleLine();
    // Only search prefills the saved searchText; the add modes start with an empty field.
    if (mode == 0) input.setText(AppUtils.getPref(this, "searchText", ""));
    new AlertDialog.Builder(this).setTitle(title).setView(input)
      .setPositiveButton(R.string.OK, new InputDialogConfirmListener(mode, input, this))
      .setNegativeButton(R.string.Cancel, new ClearInputDialogListener(input)).show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    AppUtils.inflateMenu(this, menu, R.menu.action_bar_list);
    // Kept so that updateMenu can be run again outside onCreateOptionsMenu.
    optionsMenu = menu;
    updateMenu(menu);
    return true;
  }

  /**
   * Championships may be added by the sup, adm and chAdm levels; export and add bird are for a tag
   * year's birds. Anyone may write a request, only sup and adm an administrators' message or news.
   */
  public final void updateMenu(Menu menu) {
    // Null until onCreateOptionsMenu has run.
    if (menu == null) return;
    // For example sup 0, adm 0 and chAdm 1 sum to 1, so the item shows on the championships list.
    menu.findItem(R.id.AddChamp).setVisible(listType == 310 && sup + adm + chAdm > 0);
    menu.findItem(R.id.AddEggs).setVisible(listType == 315);
    menu.findItem(R.id.Export).setVisible(listType == 305);
    menu.findItem(R.id.AddNewBird).setVisible(listType == 305);
    // Requests (329) always allow a new message, 327 and 330 only for sup or adm, and 328 never.
    menu.findItem(R.id.NewMsg).setVisible(listType == 329 || (listType == 327 || listType == 330) && sup + adm > 0);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.Sort -> showSortDialog(item.getTitle());
      case R.id.Search -> showInputDialog(0, item.getTitle());
      case R.id.AddChamp -> showInputDialog(1, item.getTitle());
      case R.id.AddEggs -> showInputDialog(2, item.getTitle());
      // The font listeners are called directly, as if their button had been clicked, with
      // itemsTable as the target.
      case R.id.FontIncrease -> new FontSizeIncreaseListener(this, itemsTable).onClick(itemsTable);
      case R.id.FontDecrease -> new FontSizeDecreaseListener(this, itemsTable).onClick(itemsTable);
      case R.id.FontReset -> new FontSizeResetListener(this, itemsTable).onClick(itemsTable);
      case R.id.Export -> requester.exportBirds(filter);
      // Request code 100 sends the result to the addNewBird branch of onActivityResult.
      case R.id.AddNewBird -> startActivityForResult(new Intent(this, Pick_Tag.class).putExtra("TAG-MODE", 100).putExtra("TAG", ""), 100);
      // The request code is the list type, so a successful send falls through to reload.
      case R.id.NewMsg -> startActivityForResult(new Intent(this, Pick_Msg.class).putExtra("MSG-CAT", listType - 326)
        .putExtra("MSG-ID", "").putExtra("USER-TO", "").putExtra("MSG-TEXT", ""), listType);
      case R.id.Refresh -> reload();
      // Items not handled here return false and are left to the framework.
      default -> { return false; }
    }
    return true;
  }

  /** Builds the bird rows of a "birds" reply through TableRowPopulator, advancing progressBar. */
  public final class BirdsTask extends AsyncTask<Void, Integer, Void> {
    /**
     * The reply's rows value sizes the bar and its records are parsed into birds.
     */
    public final ApiResponse response;
    public ArrayList<BirdInfo> birds;

    public BirdsTask(ApiResponse response) {
      this.response = response;
    }

    @Override
    protected void onPreExecute() {
      // Rows from the previous load are removed before parsing, so old and new rows never mix.
      itemsTable.removeAllViews();
      itemsTable.setShrinkAllColumns(true);
      progressBar.setMax(AppUtils.toInt(response.rows));
      progressBar.setProgress(0);
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... none) {
      // Parsing runs off the UI thread; the task itself is passed to the parser.
      birds = AppUtils.parseBirds(response.records, this);
      // Only indexes are published; views may only be touched on the UI thread, so each row is
      // built in onProgressUpdate.
      for (int i = 0; i < birds.size(); i++) publishProgress(i);
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... index) {
      BirdInfo info = birds.get(index[0]);
      int layout = listType == 311 || listType == 312 ? R.layout.inflate_list_row_champ_bird : R.layout.inflate_list_row_bird;
      LinearLayout row = (LinearLayout) getLayoutInflater().inflate(layout, itemsTable, false);
      // The row tag holds the bird tag that the click listener later reads.
      row.setTag(info.tag);
      row.setOnClickListener(new BirdTagClickListener(List.this));
      new TableRowPopulator(row, info, List.this).run();
      // index + 1 so the last row fills the bar, as long as rows matched the number of birds
      // parsed.
      progressBar.setProgress(index[0] + 1);
    }

    @Override
    protected void onPostExecute(Void none) {
      // An empty result shows the no-items view instead of the table.
      noItemsView.setVisibility(birds.size() > 0 ? View.GONE : View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      FontSizeHelper.adjustFontSize(List.this, itemsTable, "", -1000);
      if (listType == 311 || listType == 312) {
        // Replaces the onCreate title, which showed the championship code from FILTER, with
        // champName, which starts empty.
        AppUtils.setActionTitle(List.this, getString(listType == 311 ? R.string.ChampionshipBirds : R.string.WinnerBirds) + " : " + champName);
      }
    }
  }

  /**
   * Writes the "birdsExport" records as an HTML table to Export/Birds_YY_date.html, after deleting
   * the earlier exports of that year, and opens it in Browser.
   */
  public final class ExportTask extends AsyncTask<Void, Void, String> {
    public final ApiResponse response;

    public ExportTask(ApiResponse response) {
      this.response = response;
    }

    @Override
    protected String doInBackground(Void... none) {
      // Folder on external storage, created by mkdirs if it is missing.
      File folder = new File(Environment.getExternalStorageDirectory(), "BahrainPigeons/Export");
      // For example filter "23" gives the prefix "Birds_23_", followed by a timestamp and ".html".
      String prefix = "Birds_" + filter + "_";
      // Locale.ENGLISH keeps the timestamp in ASCII digits whatever the device language.
      String fileName = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".html";
      folder.mkdirs();
      // Every file whose name contains the prefix is deleted before the new one is written;
      // listFiles returns null if the folder cannot be read.
      File[] earlier = folder.listFiles(new NameContainsFilter(prefix));
      if (earlier != null) for (File file : earlier) file.delete();
      StringBuilder html = new StringBuilder("<html><body><table border=\"1\">");
      for (BirdInfo bird : AppUtils.parseBirds(response.records, this)) {
        html.append("<tr><td>").append(bird.tag).append("<td>").append(bird.sireTag).append("<td>").append(bird.damTag)
          .append("<td>").append(AppUtils.formatField(0, bird.breed)).append("<td>").append(AppUtils.formatGenre(List.this, bird.genre))
          .append("<td>").append(AppUtils.formatField(1, bird.color)).append("<td>").append(bird.cage).append("</tr>");
      }
      // try-with-resources closes the writer; on IOException the result is null, and the older
      // exports are already gone by then.
      try (FileWriter writer = new FileWriter(new File(folder, fileName))) {
        writer.write(html.append("</table></body></html>").toString());
        return fileName;
      } catch (IOException e) {
        return null;
      }
    }

    @Override
    protected void onPostExecute(String fileName) {
      // A null name means writing failed, so an error dialog is shown and Browser is not opened.
      if (fileName == null) {
        new AlertDialog.Builder(List.this).setMessage(R.string.Error_CannotExportToFile)
          .setPositiveButton(R.string.OK, new NoOpDialogClickListener()).show();
        return;
      }
      Intent intent = new Intent(List.this, Browser.class);
      intent.putExtra("TITLE", getString(R.string.Birds));
      // Only the file name is passed; Browser finds the file from the name.
      intent.putExtra("FILE-NAME", fileName);
      startActivity(intent);
    }
  }
}
