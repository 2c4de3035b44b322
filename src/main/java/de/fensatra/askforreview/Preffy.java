/*
 * Wraps one private SharedPreferences file with int and boolean reads that default to 0 and false,
 * and with writes that commit at once. Building an instance also adds one to the stored
 * REVIEW_ASK_COUNTER.
 */
package de.fensatra.askforreview;

import android.content.Context;
import android.content.SharedPreferences;

public class Preffy
{
	public static final String REVIEW_ASK_COUNTER = "REVIEW_ASK_COUNTER:";
	public static final String ASKED_FOR_REVIEW = "ASKED_FOR_REVIEW:";
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;
	private Context context;


	public Preffy(Context context, String preffName)
	{
		this.context = context;
		sharedPrefs = context.getSharedPreferences(preffName, Context.MODE_PRIVATE);
		// One editor is kept and reused for every put, and each put commits its own change
		// straight away.
		editor = sharedPrefs.edit();
		// Increment
		put(REVIEW_ASK_COUNTER, getInt(REVIEW_ASK_COUNTER) + 1);
	}

	public int getInt(String key)
	{
		return sharedPrefs.getInt(key, 0);
	}

	public boolean getBool(String key)
	{
		return sharedPrefs.getBoolean(key, false);
	}

	/**
	 * Commit writes synchronously on the calling thread.
	 */
	public void put(String key, int value)
	{
		editor.putInt(key, value);
		editor.commit();
	}

	public void put(String key, boolean value)
	{
		editor.putBoolean(key, value);
		editor.commit();
	}

}
