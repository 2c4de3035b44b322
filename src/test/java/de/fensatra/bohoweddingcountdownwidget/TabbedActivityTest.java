/*
 * Robolectric tests for TabbedActivity's paged checklist. They check that the pager holds ten
 * pages, each with a month count and its checkboxes. They check that the left and right arrows
 * move between pages and are hidden at the ends, and that the floating button finishes the
 * activity. They also check that a box can be ticked only with premium set, and that the tick is
 * then kept in the preferences.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabbedActivityTest extends AppTestCase {

    /**
     * Finds a page by the fragment whose section_number argument is the index plus one, so index 0
     * is section 1. Idling the main looper first lets pending fragment transactions run, so a page
     * the pager has just created is attached before the search. An index whose page the pager has
     * not created ends in an AssertionError. requireArguments throws if any attached fragment
     * lacks arguments.
     */
    private static View page(TabbedActivity activity, int index) {
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.requireArguments().getInt("section_number") == index + 1) return fragment.getView();
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void onePagePerGroupWithArrowsHiddenAtTheEnds() {
        TabbedActivity activity = start(TabbedActivity.class);
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(10, pager.getAdapter().getCount());
        View first = page(activity, 0);
        assertEquals("12", text(first, R.id.tv_month_nr));
        assertEquals("months before", text(first, R.id.tv_month_text));
        assertEquals(7, AppTestCase.findAll(first, CheckBox.class).size());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_right).getVisibility());

        first.findViewById(R.id.btn_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The pager is moved straight to the last page before page(activity, 9) is called, because
        // page 9 is not created while the pager stays near the start.
        pager.setCurrentItem(9);
        View last = page(activity, 9);
        assertEquals(app.getString(R.string.cal_9_3_html), findAll(last, CheckBox.class).get(3).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.btn_right).getVisibility());
        last.findViewById(R.id.btn_left).performClick();
        assertEquals(8, pager.getCurrentItem());

        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tickingNeedsPremiumAndIsStored() {
        TabbedActivity activity = start(TabbedActivity.class);
        CheckBox entry = findAll(page(activity, 0), CheckBox.class).get(0);
        entry.performClick();
        // Without premium the click must leave the box unticked, store nothing and show the
        // only_with_premium text in the custom toast view's text field.
        assertFalse(entry.isChecked());
        assertFalse(preffy.getBool("checked_entry_00"));
        assertEquals(app.getString(R.string.only_with_premium), text(ShadowToast.getLatestToast().getView(), R.id.text));

        // The same click on the same box now ticks it and stores true, so only the premium flag
        // decides the outcome.
        preffy.put(Preffy.PREMIUM, true);
        entry.performClick();
        assertTrue(entry.isChecked());
        assertTrue(preffy.getBool("checked_entry_00"));
    }
}
