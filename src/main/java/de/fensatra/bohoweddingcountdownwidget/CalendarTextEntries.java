/*
 * Builds a fixed checklist of ten groups once and keeps it in a static field. Each group pairs a
 * number text and a descriptive text with a list of HTML-text items, all loaded from string
 * resources. An item holds no checked flag in memory. isChecked and setChecked read and write the
 * shared preffy store under "checked_entry_" plus the item id. Callers get the single instance
 * from getInstance, walk getEntries, and then walk each group's getCheckedEntries.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarTextEntries
{
	/**
	 * Stays null until the first getInstance call, then holds the one instance for as long as the
	 * class stays loaded.
	 */
	private static CalendarTextEntries instance = null;
	/**
	 * The ten groups in the order the constructor adds them; getEntries hands out this same list,
	 * so a change made through it reaches every caller.
	 */
	private List<CalendarTextEntry> entries = new ArrayList<>();
	private Preffy preffy;

	/**
	 * Private, so getInstance is the only way to get an instance. Every string is resolved here
	 * through the given context, once, and later callers see the text loaded at that time. The
	 * preffy is created before any item because every CheckedEntry receives it.
	 */
	private CalendarTextEntries(Context context)
	{
		preffy = new Preffy(context);
		// Group 0 has seven items, ids "00" to "06". Each id becomes part of a stored key, so ids
		// must stay unique across all groups, and renaming one detaches its saved checked state.
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_0_nr),
										  context.getString(R.string.cal_0_txt),
										  Arrays.asList(
												  new CheckedEntry("00", context
														  .getString(R.string.cal_0_0_html), preffy),
												  new CheckedEntry("01", context
														  .getString(R.string.cal_0_1_html), preffy),
												  new CheckedEntry("02", context
														  .getString(R.string.cal_0_2_html), preffy),
												  new CheckedEntry("03", context
														  .getString(R.string.cal_0_3_html), preffy),
												  new CheckedEntry("04", context
														  .getString(R.string.cal_0_4_html), preffy),
												  new CheckedEntry("05", context
														  .getString(R.string
																			 .cal_0_5_html), preffy),
												  new CheckedEntry("06", context
														  .getString(R.string
																			 .cal_0_6_html), preffy)
										  )));
		// Group 1 has seven items, ids "10" to "16".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_1_nr),
										  context.getString(R.string.cal_1_txt),
										  Arrays.asList(
												  new CheckedEntry("10", context
														  .getString(R.string.cal_1_0_html), preffy),
												  new CheckedEntry("11", context
														  .getString(R.string.cal_1_1_html), preffy),
												  new CheckedEntry("12", context
														  .getString(R.string.cal_1_2_html), preffy),
												  new CheckedEntry("13", context
														  .getString(R.string.cal_1_3_html), preffy),
												  new CheckedEntry("14", context
														  .getString(R.string.cal_1_4_html), preffy),
												  new CheckedEntry("15", context
														  .getString(R.string
																			 .cal_1_5_html), preffy),
												  new CheckedEntry("16", context
														  .getString(R.string
																			 .cal_1_6_html), preffy)
										  )));
		// Group 2 has five items with the ids "20", "21", "23", "24" and "25"; the id strings, not
		// the resource names, form the storage keys.
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_2_nr),
										  context.getString(R.string.cal_2_txt),
										  Arrays.asList(
												  new CheckedEntry("20", context
														  .getString(R.string.cal_2_0_html), preffy),
												  new CheckedEntry("21", context
														  .getString(R.string.cal_2_1_html), preffy),
												  new CheckedEntry("23", context
														  .getString(R.string.cal_2_2_html), preffy),
												  new CheckedEntry("24", context
														  .getString(R.string.cal_2_3_html), preffy),
												  new CheckedEntry("25", context
														  .getString(R.string.cal_2_4_html), preffy)
										  )));
		// Group 3 has six items, ids "30" to "35".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_3_nr),
										  context.getString(R.string.cal_3_txt),
										  Arrays.asList(
												  new CheckedEntry("30", context
														  .getString(R.string.cal_3_0_html), preffy),
												  new CheckedEntry("31", context
														  .getString(R.string.cal_3_1_html), preffy),
												  new CheckedEntry("32", context
														  .getString(R.string.cal_3_2_html), preffy),
												  new CheckedEntry("33", context
														  .getString(R.string.cal_3_3_html), preffy),
												  new CheckedEntry("34", context
														  .getString(R.string.cal_3_4_html), preffy),
												  new CheckedEntry("35", context
														  .getString(R.string.cal_3_5_html), preffy)
										  )));
		// Group 4 has seven items, ids "40" to "46".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_4_nr),
										  context.getString(R.string.cal_4_txt),
										  Arrays.asList(
												  new CheckedEntry("40", context
														  .getString(R.string.cal_4_0_html), preffy),
												  new CheckedEntry("41", context
														  .getString(R.string.cal_4_1_html), preffy),
												  new CheckedEntry("42", context
														  .getString(R.string.cal_4_2_html), preffy),
												  new CheckedEntry("43", context
														  .getString(R.string.cal_4_3_html), preffy),
												  new CheckedEntry("44", context
														  .getString(R.string.cal_4_4_html), preffy),
												  new CheckedEntry("45", context
														  .getString(R.string.cal_4_5_html), preffy),
												  new CheckedEntry("46", context
														  .getString(R.string.cal_4_6_html), preffy)
										  )));
		// Group 5 has six items, ids "50" to "55".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_5_nr),
										  context.getString(R.string.cal_5_txt),
										  Arrays.asList(
												  new CheckedEntry("50", context
														  .getString(R.string.cal_5_0_html), preffy),
												  new CheckedEntry("51", context
														  .getString(R.string.cal_5_1_html), preffy),
												  new CheckedEntry("52", context
														  .getString(R.string.cal_5_2_html), preffy),
												  new CheckedEntry("53", context
														  .getString(R.string.cal_5_3_html), preffy),
												  new CheckedEntry("54", context
														  .getString(R.string.cal_5_4_html), preffy),
												  new CheckedEntry("55", context
														  .getString(R.string.cal_5_5_html), preffy)
										  )));
		// Group 6 has six items, ids "60" to "65".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_6_nr),
										  context.getString(R.string.cal_6_txt),
										  Arrays.asList(
												  new CheckedEntry("60", context
														  .getString(R.string.cal_6_0_html), preffy),
												  new CheckedEntry("61", context
														  .getString(R.string.cal_6_1_html), preffy),
												  new CheckedEntry("62", context
														  .getString(R.string.cal_6_2_html), preffy),
												  new CheckedEntry("63", context
														  .getString(R.string.cal_6_3_html), preffy),
												  new CheckedEntry("64", context
														  .getString(R.string.cal_6_4_html), preffy),
												  new CheckedEntry("65", context
														  .getString(R.string.cal_6_5_html), preffy)
										  )));
		// Group 7 has six items, ids "70" to "75".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_7_nr),
										  context.getString(R.string.cal_7_txt),
										  Arrays.asList(
												  new CheckedEntry("70", context
														  .getString(R.string.cal_7_0_html), preffy),
												  new CheckedEntry("71", context
														  .getString(R.string.cal_7_1_html), preffy),
												  new CheckedEntry("72", context
														  .getString(R.string.cal_7_2_html), preffy),
												  new CheckedEntry("73", context
														  .getString(R.string.cal_7_3_html), preffy),
												  new CheckedEntry("74", context
														  .getString(R.string.cal_7_4_html), preffy),
												  new CheckedEntry("75", context
														  .getString(R.string.cal_7_5_html), preffy)
										  )));
		// Group 8 has six items, ids "80" to "85".
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_8_nr),
										  context.getString(R.string.cal_8_txt),
										  Arrays.asList(
												  new CheckedEntry("80", context
														  .getString(R.string.cal_8_0_html), preffy),
												  new CheckedEntry("81", context
														  .getString(R.string.cal_8_1_html), preffy),
												  new CheckedEntry("82", context
														  .getString(R.string.cal_8_2_html), preffy),
												  new CheckedEntry("83", context
														  .getString(R.string.cal_8_3_html), preffy),
												  new CheckedEntry("84", context
														  .getString(R.string.cal_8_4_html), preffy),
												  new CheckedEntry("85", context
														  .getString(R.string.cal_8_5_html), preffy)
										  )));
		// The last group has four items, ids "90" to "93", making 60 items across the ten groups.
		entries.add(new CalendarTextEntry(context.getString(R.string.cal_9_nr),
										  context.getString(R.string.cal_9_txt),
										  Arrays.asList(
												  new CheckedEntry("90", context
														  .getString(R.string.cal_9_0_html), preffy),
												  new CheckedEntry("91", context
														  .getString(R.string.cal_9_1_html), preffy),
												  new CheckedEntry("92", context
														  .getString(R.string.cal_9_2_html), preffy),
												  new CheckedEntry("93", context
														  .getString(R.string.cal_9_3_html), preffy)
										  )));

	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<CalendarTextEntry> getEntries()
	{
		return entries;
	}

	/**
	 * The context matters only on the first call, which builds the instance; later calls ignore
	 * their argument and return the cached one.
	 */
	public static CalendarTextEntries getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CalendarTextEntries(context);
		}
		return instance;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing CalendarTextEntries; the outer
	 * constructor creates them.
	 */
	public class CalendarTextEntry
	{
		private String whenNumber;
		private String whenText;

		public List<CheckedEntry> getCheckedEntries()
		{
			return checkedEntries;
		}

		private List<CheckedEntry> checkedEntries = new ArrayList<>();

		/**
		 * The passed list is stored as it is. The lists built by the outer constructor come from
		 * Arrays.asList and are fixed-size, so add or remove on getCheckedEntries throws
		 * UnsupportedOperationException, while set still works.
		 */
		public CalendarTextEntry(String whenNumber, String whenText,
								 List<CheckedEntry> checkedEntries)
		{
			this.whenNumber = whenNumber;
			this.whenText = whenText;
			this.checkedEntries = checkedEntries;
		}


		public String getWhenNumber()
		{
			return whenNumber;
		}

		public String getWhenText()
		{
			return whenText;
		}
	}

	/**
	 * One checkable item whose state lives in the preffy store rather than in a field, so two
	 * objects with the same id share one checked state.
	 */
	public class CheckedEntry
	{

		/**
		 * Put in front of the id to form the storage key; for example, id "41" gives
		 * "checked_entry_41".
		 */
		private static final String PREFIX = "checked_entry_";
		private String id;
		private Preffy preffy;
		private String html;

		public CheckedEntry(String id, String html, Preffy preffy)
		{
			this.id = id;
			this.html = html;
			this.preffy = preffy;
		}

		/**
		 * Reads the store on every call, so a value written by setChecked on another object with
		 * the same id shows up at once.
		 */
		public boolean isChecked()
		{
			return this.preffy.getBool(PREFIX + id);
		}

		/**
		 * Writes through to the preffy store under the same key that isChecked reads.
		 */
		public void setChecked(boolean value)
		{
			this.preffy.put(PREFIX + id, value);
		}

		public String getId()
		{
			return id;
		}

		/**
		 * Returns the raw resource string as loaded; any HTML rendering is up to the caller.
		 */
		public String getHtml()
		{
			return html;
		}

	}
}
