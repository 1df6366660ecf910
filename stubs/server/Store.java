package server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server stand-in (not the real server): the records and the actions of action.php, kept in
 * memory for one PigeonServer and loaded fresh from stubs/server/data.json.
 *
 * Every reply carries auth, sup, adm, chAdm, chMem, rows, tableRows, errorNo, errorText,
 * retAction, retReply, retInfo, RecType, Records, RecMore, RecExtra. Record keys by RecType:
 *  breeders, breeder  BreederInfo: user passHint name email phone rem totBirds totChBirds
 *                     totBestMale totBestFemale totBestBird totBestHen sumBestMale sumBestFemale
 *                     sumBestBird sumBestHen sumPoints state pubUser adm chAdm chMem dateMod dateCr
 *                     img imgFile; "breeder": retInfo = reserved tags total, RecMore = TagRange:
 *                     prefix (country) year start end suffix (breed)
 *  birds, birdsExport, bird  BirdInfo: user origBreederName tag sireTag damTag sSire sDam dSire
 *                     dDam cage rem breed genre color pubBird oldBird pubParent sale chAccepted
 *                     bestMale bestFemale bestBird bestHen totalChWins sumPoints dateMod dateCr name
 *                     chName chCage totImages; "birds": retInfo = BirdChampEntry array; "bird":
 *                     RecMore = BirdChampEntry (user tag chCode chName chOpen chDate chCage chAccepted
 *                     bestMale bestFemale bestBird bestHen sumPoints dateCr dateMod), RecExtra =
 *                     BirdImage (number data), retInfo = "2,name,date" of the open championship
 *  birdFamily         FamilyInfo: {bird,sire,dam,sSire,sDam,dSire,dDam} x {Tag,Active,Detail,Gender,Color}
 *  champs, champ      ChampInfo: user (the name) name (the code) chLoc chOpen chReqOpen chEditOpen
 *                     totMembers totBirds totPending totAccepted totWinnerBirds totResCages
 *                     totBestMale totBestFemale totBestBird totBestHen text chDate dateMod dateCr;
 *                     "champ": RecMore = ColorCount (color male female)
 *  mainStat           HomeStats: userName firstName lastName code password address city phone
 *                     email ratingCount scoreB nestCount tagFrom tagTo totalTags suspendedCount
 *                     breederName pendingBirds pendingEggs pendingChicks pendingOther remainDays
 *                     expiryDate; RecMore = ChampInfo array
 *  admMsg msgToUser request news, message  MessageInfo: recId category fromCode fromName toCode
 *                     toName text state stateBy crDate modDate modified modifiedByCode
 *                     modifiedByName hidden hideBy img imgFile; lists: retInfo = newest id
 *  eggs, egg          EggInfo: recId user cage sireTag damTag eggsDate incubCage hatchDays hatched
 *                     rem chick1 chick2 chick1Added chick2Added record dateCr dateMod; "egg":
 *                     RecMore/RecExtra = tags of the owner's birds in the parents'/incubation cage
 *  tags               TagInfo: code userName tagFrom tagTo tagCountry tagBreed tagYear totTags
 *  image              Records = the breeder's Base64 image, retInfo = the breeder's code
 *  summary            Summary: total normalList oldList publicBirds publicParents forSale sires
 *                     dams; RecMore = ColorCount
 *  database           DatabaseInfo (see databaseInfo); tablesInfo TableInfo (see tablesInfo);
 *  serverConfig       Records = {DOCUMENT_ROOT, SERVER_NAME, SERVER_ADDR, REMOTE_ADDR}
 */
final class Store {

  static final String[] TABLES = {"breeders", "birds", "champs", "champBirds", "messages", "eggs", "tags"};
  static final String[] CATEGORIES = {"admMsg", "msgToUser", "request", "news"}; // categories 1 to 4
  static final String[] AWARDS = {"bestMale", "bestFemale", "bestBird", "bestHen"};
  static final int MAX_FAILS = 5, HATCH_DAYS = 18;

  /** Simple field setters: action, target, field, parameter. */
  static final Map<String, String[]> SETTERS = new HashMap<>();
  static {
    for (String s : new String[] {
        "setUserName self name name", "setEmail self email email", "setPhoneNumber self phone phone",
        "setBreederRem self rem rem", "setPassHint self passHint passHint", "setBreederPublic self pubUser pubUser",
        "setEmailByAdm chAdm email email", "changePassByAdm chAdm pass newPass", "setUserAdm adm adm userLevel",
        "setUserChAdm chAdm chAdm userLevel", "setUserChMem ctrl chMem userLevel", "setBreederState chAdm state state",
        "setBirdCage bird cage cage", "setBirdRem bird rem rem", "setBirdSireTag bird sireTag sireTag",
        "setBirdDamTag bird damTag damTag", "setBirdBreed bird breed breed", "setBirdColor bird color color",
        "setBirdGenre bird genre genre", "setBirdPublic bird pubBird pubBird", "setBirdOld bird oldBird oldBird",
        "setBirdParentPublic bird pubParent pubParent", "setBirdSale bird sale sale",
        "setEggsCage egg cage cage", "setEggsRem egg rem rem", "setEggsIncubCage egg incubCage incubCage",
        "setEggsSireTag egg sireTag sireTag", "setEggsDamTag egg damTag damTag",
        "setEggsLayingDate egg eggsDate eggsDate", "setEggsClosed egg record value",
        "setChampDate champ chDate chDate", "setChampName champ chName chName", "setChampLoc champ chLoc chLoc",
        "setChampRem champ text rem", "setChampChOpen champ chOpen value", "setChampChReqOpen champ chReqOpen value",
        "setChampChEditOpen champAdm chEditOpen value", "setChCage entry chCage chCage",
        "setChBestMale entry bestMale value", "setChBestFemale entry bestFemale value",
        "setChBestBird entry bestBird value", "setChBestHen entry bestHen value",
        "setMinAppVerCode settings minAppVerCode minAppVerCode", "setServerExpiry settings expiryDate serverExpiry"}) {
      String[] f = s.split(" ");
      SETTERS.put(f[0], f);
    }
  }

  static final class Rec extends LinkedHashMap<String, String> {
    String g(String k) { String v = get(k); return v == null ? "" : v; }
    int i(String k) { return num(g(k)); }
    Rec s(String k, Object v) { put(k, String.valueOf(v)); return this; }
  }

  final Map<String, List<Rec>> tables = new LinkedHashMap<>();
  final Map<String, String> updated = new HashMap<>();
  final Map<String, Integer> fails = new HashMap<>();
  final Rec settings;
  final String created = now();
  int nextId = 1;
  long requests;

  // The request being answered (handle is synchronized)
  Map<String, String> p;
  Rec me;
  boolean isAdm, isChAdm, ctrl;
  String host, local, remote;
  String rows, tableRows, errorNo, errorText, retInfo, recType, retReply;
  Object records, recMore, recExtra;

  Store() {
    try {
      InputStream in = Store.class.getResourceAsStream("data.json");
      if (in == null) in = new FileInputStream("stubs/server/data.json");
      JSONObject data;
      try (InputStream s = in) {
        data = new JSONObject(new String(s.readAllBytes(), StandardCharsets.UTF_8));
      }
      settings = rec(data.optJSONObject("settings"));
      for (String name : TABLES) {
        List<Rec> list = new ArrayList<>();
        JSONArray a = data.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) list.add(rec(a.optJSONObject(i)));
        for (Rec r : list) nextId = Math.max(nextId, Math.max(r.i("recId"), r.i("chCode")) + 1);
        tables.put(name, list);
        updated.put(name, created);
      }
      updated.put("settings", settings.g("modified"));
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read the server stand-in's data file", e);
    }
  }

  static Rec rec(JSONObject o) {
    Rec r = new Rec();
    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
      String k = it.next();
      r.put(k, o.optString(k));
    }
    return r;
  }

  // ---------------------------------------------------------------- helpers

  static int num(String s) {
    try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
  }
  static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
  /** A date as year-month-day, or day-month-year, with "-" or "/"; null when it is none of these. */
  static LocalDate date(String s) {
    String d = (s.length() > 10 ? s.substring(0, 10) : s).replace('/', '-');
    for (String form : new String[] {"yyyy-MM-dd", "dd-MM-yyyy"}) {
      try { return LocalDate.parse(d, DateTimeFormatter.ofPattern(form)); } catch (Exception e) { /* next form */ }
    }
    return null;
  }
  static String g(Rec r, String k) { return r == null ? "" : r.g(k); }
  static String cap(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }
  static boolean like(String text, String filter) {
    return text.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
  }
  static int count(List<Rec> l, Predicate<Rec> test) {
    int n = 0;
    for (Rec r : l) if (test.test(r)) n++;
    return n;
  }
  static int pts(String rank) { int r = num(rank); return r >= 1 && r <= 3 ? 4 - r : 0; }
  static int points(Rec e) { int s = 0; for (String a : AWARDS) s += pts(e.g(a)); return s; }
  static boolean won(Rec e) { return points(e) > 0; }
  static String decoded(String pass) {
    try { return new String(Base64.getDecoder().decode(pass), StandardCharsets.UTF_8); } catch (Exception e) { return ""; }
  }
  /** A map of keys and values, values as strings except JSON arrays and objects. */
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) {
      Object v = kv[i + 1];
      m.put((String) kv[i], v instanceof JSONArray || v instanceof JSONObject ? v : String.valueOf(v));
    }
    return m;
  }
  static Map<String, Object> pick(Rec r, String... keys) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (String k : keys) m.put(k, r.g(k));
    return m;
  }
  static JSONArray arr(Object... items) { return new JSONArray(Arrays.asList(items)); }

  String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
  List<Rec> t(String name) { return tables.get(name); }
  List<Rec> where(String table, Predicate<Rec> test) {
    List<Rec> l = new ArrayList<>();
    for (Rec r : t(table)) if (test.test(r)) l.add(r);
    return l;
  }
  Rec find(String table, String key, String value) {
    for (Rec r : t(table)) if (!value.isEmpty() && r.g(key).equalsIgnoreCase(value)) return r;
    return null;
  }
  Rec breeder(String code) { return find("breeders", "user", code); }
  Rec bird(String tag) { return find("birds", "tag", tag); }
  String name(String code) { Rec b = breeder(code); return b == null ? code : b.g("name"); }
  String mine() { return me.g("user"); }
  boolean owns(Rec r) { return isAdm || r.g("user").equals(mine()); }
  boolean canSee(Rec bird) { return owns(bird) || ctrl || bird.i("pubBird") == 1; }
  boolean parentsVisible(Rec bird) { return owns(bird) || ctrl || bird.i("pubParent") == 1; }
  boolean allowed(String setting) { return isAdm || settings.i(setting) == 0; }
  Rec add(String table, Rec r) { t(table).add(r); touch(table); return r; }
  void remove(String table, Rec r) { t(table).remove(r); touch(table); }
  void touch(String table) { updated.put(table, now()); }
  String id() { return String.valueOf(nextId++); }
  Rec openChamp() {
    for (int i = t("champs").size() - 1; i >= 0; i--) if (t("champs").get(i).i("chOpen") == 1) return t("champs").get(i);
    return null;
  }
  Rec entry(String chCode, String tag) {
    for (Rec e : t("champBirds")) if (e.g("chCode").equals(chCode) && e.g("tag").equalsIgnoreCase(tag)) return e;
    return null;
  }
  Rec openEntry(String tag) { Rec c = openChamp(); return c == null ? null : entry(c.g("chCode"), tag); }
  List<Rec> entries(String tag) { return where("champBirds", e -> e.g("tag").equalsIgnoreCase(tag)); }
  List<Rec> ranges(String user) { return where("tags", r -> r.g("user").equals(user)); }
  static int size(Rec range) { return num(range.g("tagTo")) - num(range.g("tagFrom")) + 1; }
  static boolean holds(Rec range, String tag) {
    if (tag.length() != 10 || !tag.substring(0, 4).matches("\\d+")) return false;
    int n = num(tag.substring(0, 4));
    return range.g("tagCountry").equalsIgnoreCase(tag.substring(4, 7)) && range.g("tagBreed").equalsIgnoreCase(tag.substring(7, 8))
        && range.g("tagYear").equalsIgnoreCase(tag.substring(8)) && n >= num(range.g("tagFrom")) && n <= num(range.g("tagTo"));
  }
  Integer hatchDays(Rec egg) {
    LocalDate laid = date(egg.g("eggsDate"));
    return laid == null ? null : (int) (HATCH_DAYS - ChronoUnit.DAYS.between(laid, LocalDate.now()));
  }
  String remainDays() {
    LocalDate end = date(settings.g("expiryDate"));
    return end == null ? "" : String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end));
  }

  void fail(int no, String text) { errorNo = String.valueOf(no); errorText = text; rows = "0"; }
  void notAllowed() { fail(2, "Not allowed"); }
  void missing(String what) { fail(1, "Missing or invalid " + what); }
  void notFound(String what) { fail(4, what + " not found"); }

  /** The lists' sort names for the columns that the replies carry under another key. */
  static final Map<String, String> SORT_NAMES = Map.of("name", "userName,fromName", "user", "fromCode", "dateCr", "crDate");

  /** Sorts by orderBy (reversed by orderRev=1), pages by rowOffset/rowLimit, sets rows and tableRows. */
  JSONArray page(List<Map<String, Object>> list) {
    String orderBy = p("orderBy");
    if (!list.isEmpty() && !list.get(0).containsKey(orderBy)) {
      for (String k : SORT_NAMES.getOrDefault(orderBy, "").split(",")) if (list.get(0).containsKey(k)) orderBy = k;
    }
    String by = orderBy;
    if (!by.isEmpty()) list.sort((a, b) -> compare(String.valueOf(a.get(by)), String.valueOf(b.get(by))));
    if (p("orderRev").equals("1")) Collections.reverse(list);
    int total = list.size(), from = Math.min(Math.max(num(p("rowOffset")), 0), total), limit = num(p("rowLimit"));
    List<Map<String, Object>> part = list.subList(from, limit > 0 ? Math.min(total, from + limit) : total);
    tableRows = String.valueOf(total);
    rows = String.valueOf(part.size());
    return new JSONArray(part);
  }
  static int compare(String a, String b) {
    if (a.matches("-?\\d{1,18}") && b.matches("-?\\d{1,18}")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
    return a.compareToIgnoreCase(b);
  }

  // ---------------------------------------------------------------- test sites

  synchronized String summaryLine() {
    return t("breeders").size() + " breeders, " + t("birds").size() + " birds, " + t("champs").size() + " championships";
  }

  synchronized String publicBreeders(String filter) {
    StringBuilder sb = new StringBuilder();
    int n = 0;
    for (Rec b : t("breeders")) {
      if (b.i("pubUser") == 1 && b.i("state") == 0 && like(b.g("user") + " " + b.g("name"), filter)) {
        sb.append(b.g("user")).append(" - ").append(b.g("name")).append('\n');
        n++;
      }
    }
    return n + " public breeders match \"" + filter + "\"\n" + sb;
  }

  // ---------------------------------------------------------------- action.php

  synchronized String handle(Map<String, String> params, String host, String local, String remote) {
    p = params;
    this.host = host.replaceAll(":\\d+$", "");
    this.local = local;
    this.remote = remote;
    requests++;
    me = null;
    isAdm = isChAdm = ctrl = false;
    rows = "0";
    tableRows = errorNo = errorText = retInfo = recType = retReply = "";
    records = recMore = recExtra = "";
    String action = p("action");
    try {
      run(action);
    } catch (RuntimeException e) {
      fail(500, e.toString());
    }
    return new JSONObject(obj("auth", me == null ? "0" : "1", "sup", level("sup"), "adm", level("adm"),
        "chAdm", level("chAdm"), "chMem", level("chMem"), "rows", rows, "tableRows", tableRows,
        "errorNo", errorNo, "errorText", errorText, "retAction", action, "retReply", retReply, "retInfo", retInfo,
        "RecType", recType, "Records", records, "RecMore", recMore, "RecExtra", recExtra)).toString();
  }

  String level(String k) { return me == null ? "0" : String.valueOf(me.i(k)); }

  void run(String action) {
    int min = num(settings.g("minAppVerCode").replaceAll("\\D", ""));
    if (min > 0 && num(p("appVer").replaceAll("[^\\d.]", "").replaceAll("\\..*", "")) < min) {
      retReply = "Update app";
      return;
    }
    switch (action) {
      case "resetPass": resetPass(); return;
      case "addNewBreeder": addBreeder(p("user"), p("pass")); return;
      default: break;
    }
    if (!signIn()) return;
    if (settings.i("serverState") != 0 && !isAdm) { fail(5, "Server closed"); return; }
    String[] setter = SETTERS.get(action);
    if (setter != null) { set(setter); return; }
    switch (action) {
      case "signIn": rows = "1"; retInfo = me.g("name"); records = arr(breederOut(me, false)); break;
      case "changePass": changePass(); break;
      case "delBreeder": delBreeder(); break;
      case "getMainStat": mainStat(); break;
      case "getBreedersList": breedersList(); break;
      case "getBreederInfo": breederInfo(); break;
      case "addUserImage": addUserImage(); break;
      case "getUserImage": userImage(); break;
      case "addTagsList": addTags(); break;
      case "delTagsList": delTags(); break;
      case "getTagsList": tagsList(); break;
      case "addNewBird": addBird(); break;
      case "getBirdInfo": birdInfo(); break;
      case "getBirdFamily": birdFamily(); break;
      case "getBirdsList": birdsList(); break;
      case "getBirdsExport": birdsExport(); break;
      case "getSummary": summary(); break;
      case "addBirdImage": addBirdImage(); break;
      case "delBird": delBird(); break;
      case "addChamp": addChamp(); break;
      case "delChamp": delChamp(); break;
      case "getChampInfo": champInfo(); break;
      case "getChampsList": champsList(); break;
      case "setChBird": setChBird(); break;
      case "chCageArrange": arrangeCages(); break;
      case "addMsgText": addMessage(); break;
      case "changeMsgText": changeMessage(false); break;
      case "changeMsgState": changeMessage(true); break;
      case "getMsgInfo": messageInfo(); break;
      case "getMsgList": messagesList(); break;
      case "delMsg": delMessage(); break;
      case "addEggsRec": addEggs(); break;
      case "getEggsInfo": eggsInfo(); break;
      case "getEggsList": eggsList(); break;
      case "setEggsIncubChick": setChick(); break;
      case "addEggsChickToBirds": chickToBirds(); break;
      case "delEggs": delEggs(); break;
      case "getDatabaseInfo": recType = "database"; rows = "1"; records = arr(databaseInfo()); break;
      case "getTablesInfo": recType = "tablesInfo"; records = tablesInfo(); rows = "1"; break;
      case "getServerConfig": serverConfig(); break;
      default: fail(9, "Unknown action " + action);
    }
  }

  /** Checks user and pass; on success sets me and the levels. */
  boolean signIn() {
    String code = p("user");
    if (code.isEmpty()) { retReply = "Please sign in"; return false; }
    Rec b = breeder(code);
    if (b == null) { retReply = "User not found"; return false; }
    String user = b.g("user");
    int failed = fails.getOrDefault(user, 0);
    if (failed >= MAX_FAILS) { retReply = "Too many attempts"; return false; }
    if (!b.g("pass").equals(p("pass"))) {
      fails.put(user, ++failed);
      retReply = failed >= MAX_FAILS ? "Too many attempts" : "Incorrect password";
      return false;
    }
    fails.remove(user);
    if (b.i("state") == 1) { retReply = "User suspended"; return false; }
    if (b.i("state") == 2) { retReply = "Not activated yet"; return false; }
    me = b;
    isAdm = b.i("sup") + b.i("adm") > 0;
    isChAdm = isAdm || b.i("chAdm") > 0;
    ctrl = isChAdm || b.i("chMem") > 0;
    return true;
  }

  void set(String[] f) {
    String target = f[1], field = f[2], value = p(f[3]), table;
    if (!p.containsKey(f[3])) { missing(f[3]); return; }
    Rec r;
    switch (target) {
      case "self": r = me; table = "breeders"; break;
      case "adm": case "chAdm": case "ctrl":
        if (!(target.equals("adm") ? isAdm : target.equals("chAdm") ? isChAdm : ctrl)) { notAllowed(); return; }
        r = breeder(p("breeder")); table = "breeders"; break;
      case "bird":
        r = bird(p("tag")); table = "birds";
        if (r == null) { retReply = "Bird not found"; return; }
        if (!owns(r)) { notAllowed(); return; }
        break;
      case "egg":
        r = find("eggs", "recId", p("rec_id")); table = "eggs";
        if (r != null && !owns(r)) { notAllowed(); return; }
        break;
      case "champ": case "champAdm":
        r = find("champs", "chCode", p("chCode")); table = "champs";
        if (r != null && !(target.equals("champ") ? ctrl && (isChAdm || r.i("chEditOpen") == 1) : isChAdm)) { notAllowed(); return; }
        break;
      case "settings":
        if (field.equals("minAppVerCode") ? !isAdm : !isChAdm) { notAllowed(); return; }
        r = settings; table = "settings"; break;
      default:
        if (!ctrl) { notAllowed(); return; }
        r = openEntry(p("tag")); table = "champBirds";
    }
    if (r == null) { notFound(table); return; }
    boolean tagField = field.equals("sireTag") || field.equals("damTag");
    if ((field.equals("name") || field.equals("chName") || field.equals("pass")) && value.isEmpty()
        || tagField && !value.isEmpty() && (value.length() != 10 || value.equalsIgnoreCase(r.g("tag")))) { missing(f[3]); return; }
    if (field.equals("chMem") && num(value) > 0 && !allowed("addBreederToChamp")) { notAllowed(); return; }
    r.s(field, value).s(r == settings ? "modified" : "dateMod", now());
    touch(table);
    if (field.equals("pass")) fails.remove(r.g("user"));
    rows = "1";
    retInfo = value;
  }

  // ---------------------------------------------------------------- breeders

  Map<String, Object> breederOut(Rec b, boolean withImage) {
    String u = b.g("user");
    List<Rec> es = where("champBirds", e -> e.g("user").equals(u));
    Map<String, Object> o = obj("user", u, "passHint", isChAdm || b == me ? b.g("passHint") : "",
        "name", b.g("name"), "email", b.g("email"), "phone", b.g("phone"), "rem", b.g("rem"),
        "totBirds", where("birds", x -> x.g("user").equals(u)).size(), "totChBirds", count(es, e -> e.i("chAccepted") == 1));
    for (String a : AWARDS) o.put("tot" + cap(a), String.valueOf(count(es, e -> e.i(a) > 0)));
    int all = 0;
    for (String a : AWARDS) {
      int sum = 0;
      for (Rec e : es) sum += pts(e.g(a));
      o.put("sum" + cap(a), String.valueOf(sum));
      all += sum;
    }
    o.putAll(obj("sumPoints", all, "state", b.g("state"), "pubUser", b.g("pubUser"), "adm", b.g("adm"),
        "chAdm", b.g("chAdm"), "chMem", b.g("chMem"), "dateMod", b.g("dateMod"), "dateCr", b.g("dateCr"),
        "img", withImage ? b.g("img") : "", "imgFile", b.g("img").isEmpty() ? "" : u + ".jpg"));
    return o;
  }

  void addBreeder(String code, String pass) {
    code = code.toLowerCase(Locale.ROOT);
    if (settings.i("addBreeders") != 0) { notAllowed(); return; }
    if (code.length() < 8 || decoded(pass).length() < 6 || p("name").isEmpty()) { missing("user, password or name"); return; }
    if (breeder(code) != null) { fail(3, "User exists"); return; }
    add("breeders", new Rec().s("user", code).s("pass", pass).s("passHint", p("passHint")).s("name", p("name"))
        .s("email", p("email")).s("phone", p("phone")).s("rem", "")
        .s("state", settings.i("autoActivate") == 1 ? 0 : 2).s("pubUser", 0)
        .s("sup", 0).s("adm", 0).s("chAdm", 0).s("chMem", 0).s("img", "").s("dateCr", now()).s("dateMod", now()));
    rows = "1";
    retInfo = code;
  }

  /** Sends the password to the breeder's email (here: the stand-in's console) when email and hint match. */
  void resetPass() {
    Rec b = breeder(p("user"));
    if (b == null) { retReply = "User not found"; return; }
    if (!b.g("email").equalsIgnoreCase(p("email")) || !b.g("passHint").equalsIgnoreCase(p("passHint"))) { notFound("Matching email and hint"); return; }
    fails.remove(b.g("user"));
    System.out.println("[server stand-in] mail to " + b.g("email") + ": the password of " + b.g("user") + " is " + decoded(b.g("pass")));
    rows = "1";
  }

  void changePass() {
    if (p("newPass").isEmpty() || p("newPass").equals(me.g("pass"))) { missing("newPass"); return; }
    me.s("pass", p("newPass")).s("dateMod", now());
    touch("breeders");
    rows = "1";
  }

  void delBreeder() {
    Rec b = breeder(p("breeder"));
    if (!isChAdm || b == me) { notAllowed(); return; }
    if (b == null) { notFound("Breeder"); return; }
    remove("breeders", b);
    rows = "1";
  }

  void breedersList() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Rec b : t("breeders")) {
      if (ctrl || b == me || b.i("pubUser") == 1 && b.i("state") == 0) out.add(breederOut(b, false));
    }
    recType = "breeders";
    records = page(out);
  }

  void breederInfo() {
    recType = "breeder";
    Rec b = p("breeder").isEmpty() ? me : breeder(p("breeder"));
    if (b == null || !(ctrl || b == me || b.i("pubUser") == 1)) return;
    records = arr(breederOut(b, true));
    rows = "1";
    if (ctrl || b == me) {
      JSONArray out = new JSONArray();
      int total = 0;
      for (Rec r : ranges(b.g("user"))) {
        out.put(new JSONObject(obj("prefix", r.g("tagCountry"), "year", r.g("tagYear"), "start", r.g("tagFrom"),
            "end", r.g("tagTo"), "suffix", r.g("tagBreed"))));
        total += size(r);
      }
      retInfo = String.valueOf(total);
      recMore = out;
    }
  }

  void addUserImage() {
    if (!allowed("addUserImage")) { notAllowed(); return; }
    me.s("img", p("img")).s("dateMod", now());
    touch("breeders");
    rows = "1";
  }

  void userImage() {
    recType = "image";
    retInfo = p("breeder");
    String img = g(breeder(p("breeder")), "img");
    records = img;
    rows = img.isEmpty() ? "0" : "1";
  }

  void mainStat() {
    String u = mine();
    List<Rec> birds = where("birds", b -> b.g("user").equals(u));
    List<Rec> eggs = where("eggs", e -> e.g("user").equals(u) && e.i("record") == 0);
    List<Rec> tags = ranges(u);
    String[] names = me.g("name").split("\\s+", 2);
    int totalTags = 0;
    for (Rec r : tags) totalTags += size(r);
    int pendingEggs = 0, pendingChicks = 0;
    for (Rec e : eggs) {
      Integer days = hatchDays(e);
      if (days != null && days < 2 && e.g("chick1").isEmpty() && e.g("chick2").isEmpty()) pendingEggs++;
      for (int n = 1; n <= 2; n++) if (!e.g("chick" + n).isEmpty() && e.i("chick" + n + "Added") == 0) pendingChicks++;
    }
    recType = "mainStat";
    rows = "1";
    records = arr(obj("userName", me.g("name"), "firstName", names[0], "lastName", names.length > 1 ? names[1] : "",
        "code", u, "password", me.g("passHint"), "address", me.g("rem"), "city", tags.isEmpty() ? "" : tags.get(0).g("tagCountry"),
        "phone", me.g("phone"), "email", me.g("email"),
        "ratingCount", count(birds, b -> b.i("oldBird") == 0), "scoreB", count(birds, b -> b.i("oldBird") == 1),
        "nestCount", eggs.size(), "tagFrom", tags.isEmpty() ? "" : tags.get(0).g("tagFrom"),
        "tagTo", tags.isEmpty() ? "" : tags.get(0).g("tagTo"), "totalTags", totalTags,
        "suspendedCount", isChAdm ? count(t("breeders"), b -> b.i("state") == 1) : 0,
        "breederName", isChAdm ? count(t("breeders"), b -> b.i("state") == 2) : 0,
        "pendingBirds", count(t("champBirds"), e -> e.i("chAccepted") == 0 && (ctrl || e.g("user").equals(u))
            && g(find("champs", "chCode", e.g("chCode")), "chOpen").equals("1")),
        "pendingEggs", pendingEggs, "pendingChicks", pendingChicks,
        "pendingOther", count(t("messages"), m -> m.i("category") == 3 && m.i("state") == 0 && (ctrl || m.g("fromCode").equals(u))),
        "remainDays", remainDays(), "expiryDate", settings.g("expiryDate")));
    JSONArray champs = new JSONArray();
    for (Rec c : t("champs")) champs.put(new JSONObject(champOut(c)));
    recMore = champs;
  }

  // ---------------------------------------------------------------- tag ranges

  Map<String, Object> tagOut(Rec r) {
    Map<String, Object> o = obj("code", r.g("user"), "userName", name(r.g("user")));
    o.putAll(pick(r, "tagFrom", "tagTo", "tagCountry", "tagBreed", "tagYear"));
    o.put("totTags", String.valueOf(size(r)));
    return o;
  }

  boolean sameKind(Rec r) {
    return r.g("tagCountry").equalsIgnoreCase(p("tagCountry")) && r.g("tagBreed").equalsIgnoreCase(p("tagBreed"))
        && r.g("tagYear").equalsIgnoreCase(p("tagYear"));
  }

  void addTags() {
    if (!isChAdm) { notAllowed(); return; }
    Rec b = breeder(p("breeder"));
    if (b == null) { notFound("Breeder"); return; }
    int from = num(p("tagFrom")), to = num(p("tagTo"));
    if (!p("tagFrom").matches("\\d+") || !p("tagTo").matches("\\d+") || to < from || p("tagCountry").isEmpty() || p("tagYear").isEmpty()) { missing("tag range"); return; }
    for (Rec r : t("tags")) {
      if (sameKind(r) && to >= num(r.g("tagFrom")) && from <= num(r.g("tagTo"))) { fail(3, "Tags already reserved"); return; }
    }
    Rec r = add("tags", new Rec().s("recId", id()).s("user", b.g("user")).s("tagFrom", p("tagFrom")).s("tagTo", p("tagTo"))
        .s("tagCountry", p("tagCountry")).s("tagBreed", p("tagBreed")).s("tagYear", p("tagYear")).s("dateCr", now()));
    rows = "1";
    retInfo = String.valueOf(size(r));
  }

  void delTags() {
    if (!isChAdm) { notAllowed(); return; }
    for (Rec r : ranges(g(breeder(p("breeder")), "user"))) {
      if (sameKind(r) && num(r.g("tagFrom")) == num(p("tagFrom")) && num(r.g("tagTo")) == num(p("tagTo"))) {
        remove("tags", r);
        rows = "1";
        return;
      }
    }
    notFound("Tag range");
  }

  void tagsList() {
    String tag = p("tag");
    List<Map<String, Object>> out = new ArrayList<>();
    int total = 0;
    for (Rec r : t("tags")) {
      if ((ctrl || r.g("user").equals(mine())) && (tag.isEmpty() || holds(r, tag))) {
        out.add(tagOut(r));
        total += size(r);
      }
    }
    recType = "tags";
    records = page(out);
    if (!out.isEmpty()) retInfo = String.valueOf(total);
  }

  // ---------------------------------------------------------------- birds

  Map<String, Object> birdOut(Rec b, Rec e) {
    String tag = b.g("tag");
    if (e == null) e = openEntry(tag);
    Rec sire = bird(b.g("sireTag")), dam = bird(b.g("damTag")), ch = e == null ? null : find("champs", "chCode", e.g("chCode"));
    List<Rec> es = entries(tag);
    int images = 0, all = 0;
    for (int n = 1; n <= 3; n++) if (!b.g("img" + n).isEmpty()) images++;
    for (Rec x : es) all += points(x);
    String orig = "";
    for (Rec r : t("tags")) if (holds(r, tag) && !r.g("user").equals(b.g("user"))) orig = name(r.g("user"));
    Map<String, Object> o = obj("user", b.g("user"), "origBreederName", orig, "tag", tag, "sireTag", b.g("sireTag"),
        "damTag", b.g("damTag"), "sSire", g(sire, "sireTag"), "sDam", g(sire, "damTag"), "dSire", g(dam, "sireTag"), "dDam", g(dam, "damTag"));
    o.putAll(pick(b, "cage", "rem", "breed", "genre", "color", "pubBird", "oldBird", "pubParent", "sale"));
    o.put("chAccepted", g(e, "chAccepted"));
    for (String a : AWARDS) o.put(a, g(e, a));
    o.putAll(obj("totalChWins", count(es, Store::won), "sumPoints", e == null ? all : points(e), "dateMod", b.g("dateMod"),
        "dateCr", b.g("dateCr"), "name", name(b.g("user")), "chName", g(ch, "chName"), "chCage", g(e, "chCage"), "totImages", images));
    return o;
  }

  Map<String, Object> entryOut(Rec e) {
    Rec c = find("champs", "chCode", e.g("chCode"));
    Map<String, Object> o = pick(e, "user", "tag", "chCode");
    o.putAll(obj("chName", g(c, "chName"), "chOpen", g(c, "chOpen"), "chDate", g(c, "chDate")));
    o.putAll(pick(e, "chCage", "chAccepted", "bestMale", "bestFemale", "bestBird", "bestHen"));
    o.putAll(obj("sumPoints", points(e), "dateCr", e.g("dateCr"), "dateMod", e.g("dateMod")));
    return o;
  }

  JSONArray entriesOut(List<Rec> es) {
    JSONArray a = new JSONArray();
    for (Rec e : es) a.put(new JSONObject(entryOut(e)));
    return a;
  }

  /** ColorCount records: birds by colour, males and females. */
  static JSONArray colorCounts(List<Rec> birds) {
    Map<Integer, int[]> counts = new TreeMap<>();
    for (Rec b : birds) counts.computeIfAbsent(b.i("color"), k -> new int[2])[b.i("genre") == 1 ? 1 : 0]++;
    JSONArray a = new JSONArray();
    for (Map.Entry<Integer, int[]> c : counts.entrySet()) a.put(new JSONObject(obj("color", c.getKey(), "male", c.getValue()[0], "female", c.getValue()[1])));
    return a;
  }

  Rec newBird(String tag, String user, String sire, String dam, String cage) {
    return add("birds", new Rec().s("tag", tag).s("user", user).s("sireTag", sire).s("damTag", dam).s("cage", cage)
        .s("rem", "").s("breed", "").s("genre", 0).s("color", "").s("pubBird", 0).s("oldBird", 0).s("pubParent", 0)
        .s("sale", 0).s("img1", "").s("img2", "").s("img3", "").s("dateCr", now()).s("dateMod", now()));
  }

  void addBird() {
    String tag = p("tag");
    if (tag.length() != 10) { missing("tag"); return; }
    if (!allowed("addBirds")) { notAllowed(); return; }
    if (bird(tag) != null) { fail(3, "Bird exists"); return; }
    newBird(tag, mine(), "", "", "");
    rows = "1";
    retInfo = tag;
  }

  /** The bird named by the tag parameter, or null after setting the reply the client acts on. */
  Rec visibleBird() {
    Rec b = bird(p("tag"));
    if (b == null) retReply = "Bird not found";
    else if (!canSee(b)) retReply = "Cannot access bird";
    return b == null || !canSee(b) ? null : b;
  }

  void birdInfo() {
    recType = "bird";
    Rec b = visibleBird();
    if (b == null) return;
    records = arr(birdOut(b, null));
    rows = "1";
    recMore = entriesOut(entries(b.g("tag")));
    JSONArray images = new JSONArray();
    for (int n = 1; n <= 3; n++) if (!b.g("img" + n).isEmpty()) images.put(new JSONObject(obj("number", n, "data", b.g("img" + n))));
    recExtra = images;
    Rec c = openChamp();
    if (c != null && entry(c.g("chCode"), b.g("tag")) == null && (ctrl || c.i("chReqOpen") == 1)) {
      retInfo = "2," + c.g("chName").replace(',', ' ') + "," + c.g("chDate");
    }
  }

  void birdFamily() {
    recType = "birdFamily";
    Rec b = visibleBird();
    if (b == null) return;
    boolean parents = parentsVisible(b);
    Rec sire = parents ? bird(b.g("sireTag")) : null, dam = parents ? bird(b.g("damTag")) : null;
    boolean sireParents = sire != null && parentsVisible(sire), damParents = dam != null && parentsVisible(dam);
    Map<String, Object> f = new LinkedHashMap<>();
    member(f, "bird", b.g("tag"));
    member(f, "sire", parents ? b.g("sireTag") : "");
    member(f, "dam", parents ? b.g("damTag") : "");
    member(f, "sSire", sireParents ? sire.g("sireTag") : "");
    member(f, "sDam", sireParents ? sire.g("damTag") : "");
    member(f, "dSire", damParents ? dam.g("sireTag") : "");
    member(f, "dDam", damParents ? dam.g("damTag") : "");
    records = arr(f);
    rows = "1";
  }

  void member(Map<String, Object> f, String who, String tag) {
    Rec r = bird(tag);
    f.putAll(obj(who + "Tag", tag, who + "Active", r != null && canSee(r) ? "1" : "0", who + "Detail", r == null ? "" : name(r.g("user")),
        who + "Gender", g(r, "genre"), who + "Color", g(r, "color")));
  }

  boolean matches(Rec b) {
    String year = p("tagYear");
    return like(b.g("tag") + " " + b.g("user") + " " + name(b.g("user")), p("name"))
        && b.g("tag").endsWith(year.length() > 2 ? year.substring(year.length() - 2) : year)
        && (p("sire").isEmpty() && p("dam").isEmpty() || b.g("sireTag").equalsIgnoreCase(p("sire"))
            || b.g("damTag").equalsIgnoreCase(p("dam")));
  }

  void birdsList() {
    List<Map<String, Object>> out = new ArrayList<>();
    List<Rec> es = new ArrayList<>();
    String champ = p("champ");
    int mode = num(p("chMode"));
    if (!champ.isEmpty()) {
      for (Rec e : t("champBirds")) {
        Rec b = bird(e.g("tag"));
        if (e.g("chCode").equals(champ) && b != null && matches(b) && (mode != 2 || won(e))) {
          out.add(birdOut(b, e));
          es.add(e);
        }
      }
    } else {
      for (Rec b : t("birds")) {
        if ((owns(b) || b.i("pubBird") == 1) && matches(b)) {
          out.add(birdOut(b, null));
          es.addAll(entries(b.g("tag")));
        }
      }
    }
    recType = "birds";
    records = page(out);
    retInfo = entriesOut(es).toString();
  }

  void birdsExport() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Rec b : t("birds")) if (b.g("user").equals(mine()) && matches(b)) out.add(birdOut(b, null));
    recType = "birdsExport";
    records = page(out);
  }

  void summary() {
    List<Rec> birds = where("birds", b -> b.g("user").equals(mine()));
    recType = "summary";
    rows = "1";
    records = arr(obj("total", birds.size(), "normalList", count(birds, b -> b.i("oldBird") == 0),
        "oldList", count(birds, b -> b.i("oldBird") == 1), "publicBirds", count(birds, b -> b.i("pubBird") == 1),
        "publicParents", count(birds, b -> b.i("pubParent") == 1), "forSale", count(birds, b -> b.i("sale") == 1),
        "sires", count(birds, b -> find("birds", "sireTag", b.g("tag")) != null),
        "dams", count(birds, b -> find("birds", "damTag", b.g("tag")) != null)));
    recMore = colorCounts(birds);
  }

  void addBirdImage() {
    Rec b = bird(p("tag"));
    int n = num(p("imgNum"));
    if (b == null) { retReply = "Bird not found"; return; }
    if (!owns(b) || !p("img").isEmpty() && !allowed("addBirdImage")) { notAllowed(); return; }
    if (n < 1 || n > 3) { missing("imgNum"); return; }
    b.s("img" + n, p("img")).s("dateMod", now());
    touch("birds");
    rows = "1";
    retInfo = String.valueOf(n);
  }

  void delBird() {
    Rec b = bird(p("tag"));
    if (b == null) { retReply = "Bird not found"; return; }
    if (!owns(b)) { notAllowed(); return; }
    remove("birds", b);
    rows = "1";
  }

  // ---------------------------------------------------------------- championships

  Map<String, Object> champOut(Rec c) {
    List<Rec> es = where("champBirds", e -> e.g("chCode").equals(c.g("chCode")));
    Map<String, Object> o = obj("user", c.g("chName"), "name", c.g("chCode"), "chLoc", c.g("chLoc"), "chOpen", c.g("chOpen"),
        "chReqOpen", c.g("chReqOpen"), "chEditOpen", c.g("chEditOpen"),
        "totMembers", es.stream().map(e -> e.g("user")).distinct().count(), "totBirds", es.size(),
        "totPending", count(es, e -> e.i("chAccepted") == 0), "totAccepted", count(es, e -> e.i("chAccepted") == 1),
        "totWinnerBirds", count(es, Store::won), "totResCages", count(es, e -> e.i("chAccepted") == 1 && !e.g("chCage").isEmpty()));
    for (String a : AWARDS) o.put("tot" + cap(a), String.valueOf(count(es, e -> e.i(a) > 0)));
    o.putAll(pick(c, "text", "chDate", "dateMod", "dateCr"));
    return o;
  }

  Rec champ() { return find("champs", "chCode", p("chCode")); }

  void addChamp() {
    if (!isChAdm) { notAllowed(); return; }
    if (p("chName").isEmpty()) { missing("chName"); return; }
    Rec c = add("champs", new Rec().s("chCode", id()).s("chName", p("chName")).s("chLoc", "").s("chOpen", 0).s("chReqOpen", 0)
        .s("chEditOpen", 1).s("chDate", LocalDate.now()).s("text", "").s("by", mine()).s("dateCr", now()).s("dateMod", now()));
    rows = "1";
    retInfo = c.g("chCode");
  }

  void delChamp() {
    Rec c = champ();
    if (!isChAdm) { notAllowed(); return; }
    if (c == null) { notFound("Championship"); return; }
    remove("champs", c);
    t("champBirds").removeIf(e -> e.g("chCode").equals(c.g("chCode")));
    touch("champBirds");
    rows = "1";
  }

  void champInfo() {
    recType = "champ";
    Rec c = champ();
    if (c == null) return;
    records = arr(champOut(c));
    rows = "1";
    List<Rec> birds = new ArrayList<>();
    for (Rec e : t("champBirds")) if (e.g("chCode").equals(c.g("chCode")) && e.i("chAccepted") == 1 && bird(e.g("tag")) != null) birds.add(bird(e.g("tag")));
    recMore = colorCounts(birds);
  }

  void champsList() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Rec c : t("champs")) out.add(0, champOut(c));
    recType = "champs";
    records = page(out);
  }

  /** value 0 asks to enter the bird in the open championship, 1 accepts it, 2 cancels or removes it. */
  void setChBird() {
    Rec b = bird(p("tag")), c = openChamp();
    if (b == null) { retReply = "Bird not found"; return; }
    if (c == null) { notFound("Open championship"); return; }
    Rec e = entry(c.g("chCode"), b.g("tag"));
    int value = num(p("value"));
    boolean own = b.g("user").equals(mine());
    if (value == 0 && (!own && !ctrl || !ctrl && c.i("chReqOpen") != 1) || value == 1 && !ctrl
        || value == 2 && e != null && !ctrl && !(own && e.i("chAccepted") == 0)) { notAllowed(); return; }
    if (value == 2) {
      if (e == null) { notFound("Championship bird"); return; }
      remove("champBirds", e);
    } else {
      if (e == null) {
        e = add("champBirds", new Rec().s("chCode", c.g("chCode")).s("tag", b.g("tag")).s("user", b.g("user")).s("chCage", "")
            .s("chAccepted", 0).s("bestMale", 0).s("bestFemale", 0).s("bestBird", 0).s("bestHen", 0).s("dateCr", now()));
      }
      e.s("chAccepted", value).s("dateMod", now());
      touch("champBirds");
    }
    rows = "1";
    retInfo = c.g("chCode");
  }

  /** Numbers the cages of the open championship's accepted birds by breeder and tag. */
  void arrangeCages() {
    Rec c = openChamp();
    if (!ctrl) { notAllowed(); return; }
    if (c == null) { notFound("Open championship"); return; }
    List<Rec> es = where("champBirds", e -> e.g("chCode").equals(c.g("chCode")) && e.i("chAccepted") == 1);
    es.sort(Comparator.comparing((Rec e) -> e.g("user")).thenComparing(e -> e.g("tag")));
    for (int i = 0; i < es.size(); i++) es.get(i).s("chCage", i + 1).s("dateMod", now());
    touch("champBirds");
    rows = String.valueOf(es.size());
    retInfo = c.g("chCode");
  }

  // ---------------------------------------------------------------- messages

  boolean canSee(Rec m, boolean edit) {
    String u = mine();
    return ctrl || m.g("fromCode").equals(u) || !edit && (m.g("toCode").equals(u) || m.i("category") == 1 || m.i("category") == 4);
  }

  Map<String, Object> msgOut(Rec m, boolean withImage) {
    Rec from = breeder(m.g("fromCode"));
    Map<String, Object> o = pick(m, "recId", "category", "fromCode");
    o.putAll(obj("fromName", name(m.g("fromCode")), "toCode", m.g("toCode"), "toName", m.g("toCode").isEmpty() ? "" : name(m.g("toCode")),
        "text", m.g("text"), "state", m.g("state"), "stateBy", m.g("stateBy").isEmpty() ? "" : name(m.g("stateBy")),
        "crDate", m.g("dateCr"), "modDate", m.g("dateMod"), "modified", m.g("dateMod").isEmpty() ? "" : "1",
        "modifiedByCode", m.g("modifiedBy"), "modifiedByName", m.g("modifiedBy").isEmpty() ? "" : name(m.g("modifiedBy")),
        "hidden", m.g("hidden"), "hideBy", m.g("hideBy"), "img", withImage ? g(from, "img") : "",
        "imgFile", g(from, "img").isEmpty() ? "" : m.g("fromCode") + ".jpg"));
    return o;
  }

  void addMessage() {
    int cat = num(p("cat"));
    String to = p("userTo").toLowerCase(Locale.ROOT);
    if (cat < 1 || cat > 4 || p("text").isEmpty() || cat == 2 && to.isEmpty()) { missing("cat, userTo or text"); return; }
    if (!allowed("addMessage") || (cat == 1 || cat == 4) && !ctrl) { notAllowed(); return; }
    if (!to.isEmpty() && breeder(to) == null) { notFound("User"); return; }
    Rec m = add("messages", new Rec().s("recId", id()).s("category", cat).s("fromCode", mine()).s("toCode", to).s("text", p("text"))
        .s("state", 0).s("stateBy", "").s("modifiedBy", "").s("hidden", 0).s("hideBy", "").s("dateCr", now()).s("dateMod", ""));
    rows = "1";
    retInfo = m.g("recId");
  }

  /** changeMsgState (value: 0 open, 1 closed) for control levels, changeMsgText for the sender too. */
  void changeMessage(boolean state) {
    Rec m = find("messages", "recId", p("rec_id"));
    if (m == null) { notFound("Message"); return; }
    if (state ? !ctrl : !canSee(m, true)) { notAllowed(); return; }
    if (state) {
      m.s("state", num(p("value"))).s("stateBy", mine());
    } else {
      if (p("text").isEmpty()) { missing("text"); return; }
      m.s("text", p("text")).s("dateMod", now()).s("modifiedBy", mine());
    }
    touch("messages");
    rows = "1";
    retInfo = m.g("recId");
  }

  void messageInfo() {
    recType = "message";
    Rec m = find("messages", "recId", p("rec_id"));
    if (m == null || !canSee(m, false)) return;
    records = arr(msgOut(m, true));
    rows = "1";
  }

  void messagesList() {
    int cat = num(p("category"));
    if (cat < 1 || cat > 4) { missing("category"); return; }
    List<Map<String, Object>> out = new ArrayList<>();
    int newest = 0;
    for (Rec m : t("messages")) {
      if (m.i("category") == cat && canSee(m, false)) {
        out.add(0, msgOut(m, false));
        newest = Math.max(newest, m.i("recId"));
      }
    }
    recType = CATEGORIES[cat - 1];
    records = page(out);
    retInfo = newest == 0 ? "" : String.valueOf(newest);
  }

  void delMessage() {
    Rec m = find("messages", "recId", p("rec_id"));
    if (m == null) { notFound("Message"); return; }
    if (!canSee(m, true)) { notAllowed(); return; }
    remove("messages", m);
    rows = "1";
  }

  // ---------------------------------------------------------------- eggs

  Map<String, Object> eggOut(Rec e) {
    Integer days = hatchDays(e);
    Map<String, Object> o = pick(e, "recId", "user", "cage", "sireTag", "damTag", "eggsDate", "incubCage");
    o.putAll(obj("hatchDays", days == null ? "" : days,
        "hatched", e.i("record") == 1 || !e.g("chick1").isEmpty() || !e.g("chick2").isEmpty() ? "1" : "0"));
    o.putAll(pick(e, "rem", "chick1", "chick2", "chick1Added", "chick2Added", "record", "dateCr", "dateMod"));
    return o;
  }

  Rec ownEgg() {
    Rec e = find("eggs", "recId", p("rec_id"));
    if (e == null) notFound("Eggs record");
    else if (!owns(e)) notAllowed();
    return e == null || !owns(e) ? null : e;
  }

  JSONArray cageTags(String user, String cage) {
    JSONArray a = new JSONArray();
    for (Rec b : t("birds")) if (!cage.isEmpty() && b.g("user").equals(user) && b.g("cage").equalsIgnoreCase(cage)) a.put(b.g("tag"));
    return a;
  }

  void addEggs() {
    if (p("cage").isEmpty()) { missing("cage"); return; }
    Rec e = add("eggs", new Rec().s("recId", id()).s("user", mine()).s("cage", p("cage")).s("sireTag", "").s("damTag", "")
        .s("eggsDate", LocalDate.now()).s("incubCage", "").s("rem", "").s("chick1", "").s("chick2", "")
        .s("chick1Added", 0).s("chick2Added", 0).s("record", 0).s("dateCr", now()).s("dateMod", now()));
    rows = "1";
    retInfo = e.g("recId");
  }

  void eggsInfo() {
    recType = "egg";
    Rec e = find("eggs", "recId", p("rec_id"));
    if (e == null || !owns(e)) return;
    records = arr(eggOut(e));
    rows = "1";
    recMore = cageTags(e.g("user"), e.g("cage"));
    recExtra = cageTags(e.g("user"), e.g("incubCage"));
  }

  void eggsList() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Rec e : t("eggs")) if (e.g("user").equals(mine())) out.add(0, eggOut(e));
    recType = "eggs";
    records = page(out);
  }

  /** value 0 sets chick 1, value 1 chick 2. */
  void setChick() {
    Rec e = ownEgg();
    String tag = p("tag");
    if (e == null) return;
    if (!tag.isEmpty() && tag.length() != 10) { missing("tag"); return; }
    e.s(num(p("value")) == 1 ? "chick2" : "chick1", tag).s("dateMod", now());
    touch("eggs");
    rows = "1";
    retInfo = tag;
  }

  void chickToBirds() {
    Rec e = ownEgg();
    if (e == null) return;
    String chick = num(p("value")) == 1 ? "chick2" : "chick1", tag = p("tag").isEmpty() ? e.g(chick) : p("tag");
    if (tag.length() != 10) { missing("tag"); return; }
    if (!allowed("addBirds")) { notAllowed(); return; }
    if (bird(tag) != null) { fail(3, "Bird exists"); return; }
    newBird(tag, e.g("user"), e.g("sireTag"), e.g("damTag"), e.g("incubCage"));
    e.s(chick, tag).s(chick + "Added", 1).s("dateMod", now());
    touch("eggs");
    rows = "1";
    retInfo = tag;
  }

  void delEggs() {
    Rec e = ownEgg();
    if (e == null) return;
    remove("eggs", e);
    rows = "1";
  }

  // ---------------------------------------------------------------- the stand-in's own store and request

  int bytes(List<Rec> l) { return new JSONArray(l).toString().getBytes(StandardCharsets.UTF_8).length; }

  Map<String, Object> databaseInfo() {
    List<Rec> birds = t("birds"), es = t("champBirds"), msgs = t("messages"), breeders = t("breeders");
    List<String> noPhone = new ArrayList<>(), noColor = new ArrayList<>(), colors = new ArrayList<>();
    for (Rec b : breeders) if (b.g("phone").isEmpty()) noPhone.add(b.g("user"));
    int birdImages = 0, size = bytes(List.of(settings));
    for (Rec b : birds) {
      if (b.g("color").isEmpty()) noColor.add(b.g("tag"));
      else if (!colors.contains(b.g("color"))) colors.add(b.g("color"));
      for (int n = 1; n <= 3; n++) if (!b.g("img" + n).isEmpty()) birdImages++;
    }
    for (String name : TABLES) size += bytes(t(name));
    Map<String, Object> o = pick(settings, "serverState", "autoActivate", "minAppVerCode", "addBreeders", "addBirds",
        "addBreederToChamp", "addUserImage", "addBirdImage", "addMessage", "modified", "created", "expiryDate");
    o.putAll(obj("remainDays", remainDays(), "size", size, "freeSize", Runtime.getRuntime().freeMemory(),
        "breeders", breeders.size(), "birds", birds.size(), "champs", t("champs").size(), "champBirds", es.size(),
        "messages", msgs.size(), "eggs", t("eggs").size(), "userImages", count(breeders, b -> !b.g("img").isEmpty()),
        "birdImages", birdImages, "tags", t("tags").size(), "settings", settings.size(), "colors", colors.size(),
        "activityLog", requests, "adminMessages", count(msgs, m -> m.i("category") == 1),
        "messagesToBreeders", count(msgs, m -> m.i("category") == 2), "requests", count(msgs, m -> m.i("category") == 3),
        "news", count(msgs, m -> m.i("category") == 4), "modifiedMessages", count(msgs, m -> !m.g("dateMod").isEmpty()),
        "oldList", count(birds, b -> b.i("oldBird") == 1), "birdColors", birds.size() - noColor.size(),
        "males", count(birds, b -> b.g("genre").equals("0")), "females", count(birds, b -> b.g("genre").equals("1")),
        "sires", count(birds, b -> find("birds", "sireTag", b.g("tag")) != null),
        "dams", count(birds, b -> find("birds", "damTag", b.g("tag")) != null),
        "champBirdsNotInBirds", count(es, e -> bird(e.g("tag")) == null),
        "ownerNotBreeder", count(birds, b -> breeder(b.g("user")) == null),
        "champBirdNoWins", count(es, e -> e.i("chAccepted") == 1 && !won(e)),
        "openChampBirdNoWins", count(es, e -> e.i("chAccepted") == 1 && !won(e) && g(find("champs", "chCode", e.g("chCode")), "chOpen").equals("1")),
        "usersNoPhone", noPhone.size(), "usersNoPhoneList", String.join(", ", noPhone),
        "birdsNoColor", noColor.size(), "birdsNoColorList", String.join(", ", noColor)));
    return o;
  }

  JSONArray tablesInfo() {
    List<Map<String, Object>> out = new ArrayList<>();
    List<String> names = new ArrayList<>(Arrays.asList(TABLES));
    names.add("settings");
    for (String name : names) {
      List<Rec> l = name.equals("settings") ? List.of(settings) : t(name);
      int len = bytes(l);
      boolean ids = Arrays.asList("champs", "messages", "eggs", "tags").contains(name);
      out.add(obj("name", name, "engine", "MEMORY", "version", "1", "rowFormat", "JSON", "rows", l.size(),
          "avgRowLength", l.isEmpty() ? 0 : len / l.size(), "dataLength", len, "maxDataLength", Runtime.getRuntime().maxMemory(),
          "indexLength", 0, "dataFree", Runtime.getRuntime().freeMemory(), "autoIncrement", ids ? String.valueOf(nextId) : "",
          "createTime", created, "updateTime", updated.getOrDefault(name, ""), "checkTime", "", "collation", "utf8",
          "checksum", Integer.toUnsignedString(new JSONArray(l).toString().hashCode()), "createOptions", "", "comment", ""));
    }
    return page(out);
  }

  void serverConfig() {
    recType = "serverConfig";
    rows = "1";
    records = new JSONObject(obj("DOCUMENT_ROOT", System.getProperty("user.dir"), "SERVER_NAME", host, "SERVER_ADDR", local, "REMOTE_ADDR", remote));
  }
}
