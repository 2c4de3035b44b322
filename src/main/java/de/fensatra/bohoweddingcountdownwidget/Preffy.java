/*
 * Wraps the private SharedPreferences file "fn" under a fixed set of key constants. Every put
 * commits at once, so a value is on disk when the call returns. Lists of ints are kept as one
 * comma-separated string. Each construction with a Context raises the STARTED counter.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class Preffy {

    private Context context;

    private SharedPreferences sharedPrefs;
    /**
     * One editor is reused by all puts of this instance.
     */
    private SharedPreferences.Editor editor;



    public static final String BG_TYPE = "BG_TYPE";
    public static final String BG = "BG";

    //Groom Settings
    public static final String GROOM = "GROOM";
    public static final String BRIDE = "BRIDE";

    //Date Settings
    public static final String DATE_YEAR="DATE_YEAR";
    public static final String DATE_MONTH="DATE_MONTH";
    public static final String DATE_DAY="DATE_DAY";

    //Time Settings
    public static final String TIME_HOUR="TIME_HOUR";
    public static final String TIME_MINUTE="TIME_MINUTE";

    //Widget Settings
    public static final String TEXT_COLOR = "TEXT_COLOR";
    public static final String WIDGET_TEXT = "WIDGET_TEXT_BELOW";
    public static final String WIDGETS = "WIDGETS";
    public static final String WIDGET_THEME= "WIDGET_SELECTED_THEME";

    //User Settings
    public static final String PREMIUM="BOHO_WED_PREMIUM";
    public static final String CUST_BG = "CUST_BG";
    public static final String TIME = "TIME";
    public static final String TIME_AND_DATE_SET = "TIME_DATE_SET_FLAG";
    public static final String SHOWCASE_SHOWN = "SHOWCASE";

    //Counts how often a Preffy has been created
    public static final String STARTED = "PREFFY_STARTED";



    public Preffy(Context context){
        this.context = context;
        sharedPrefs = context.getSharedPreferences("fn", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // Runs on every construction, so each new Preffy anywhere in the app adds one and writes
        // to disk.
        this.put(STARTED,this.getInt(STARTED)+1);
    }

    /**
     * Leaves the preferences and editor unset; the getters and puts need the Context constructor.
     */
    protected Preffy(){}




    public int getInt(String key) {
        return sharedPrefs.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sharedPrefs.getInt(key, defValue);
    }

    public boolean getBool(String key) {
        return sharedPrefs.getBoolean(key, false);
    }

    public void put(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously and blocks the calling thread until the write is done.
        editor.commit();
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void put(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void put(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public Set<String> getStringSet(String key) {
        return sharedPrefs.getStringSet(key, null);
    }

    public void putIntArray(String key, List<Integer> array) {
        StringBuilder sb = new StringBuilder();
        // [5, 12] becomes "5,12," with a trailing comma; an empty list is stored as an empty
        // string.
        for (int i = 0; i < array.size(); i++) sb.append(array.get(i)).append(",");
        editor.putString(key, sb.toString());
        editor.commit();
    }

    public  ArrayList<Integer> getIntArray(String key) {
        String s = sharedPrefs.getString(key, "");
        StringTokenizer t = new StringTokenizer(s, ",");
        ArrayList<Integer> arr = new ArrayList<Integer>();
        // At most ten values are read. The tokenizer skips empty tokens, so the trailing comma is
        // harmless. When tokens run out, or a token is not a number, the exception is swallowed.
        // So a missing key yields an empty list, and "5,12," yields [5, 12].
        for (int i = 0; i < 10; i++)
            try {
                arr.add(Integer.parseInt(t.nextToken()));
            } catch (Exception e) {
            }
        return arr;
    }

    public long getLong(String key) {
        return sharedPrefs.getLong(key, 0);
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return sharedPrefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return sharedPrefs.getString(key, def);
    }
}
