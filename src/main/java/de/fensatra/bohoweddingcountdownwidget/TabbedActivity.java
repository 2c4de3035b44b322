/*
 * Shows the calendar text entries as swipeable pages and lets the user tick their checklist items.
 * The pager adapter asks the CalendarTextEntries singleton for the count each time, and it creates
 * each page fragment with a 1-based section number that the fragment turns back into a list index.
 * Page fragments are static and reach the pager through the static mViewPager field to jump one
 * page left or right. Ticking a checkbox only changes the entry while the stored premium flag is
 * true. The floating button closes the activity.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the calendar text entries as swipeable pages, one page per entry.
 */
public class TabbedActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so that the static PlaceholderFragment's button handlers can reach the pager; it is
     * set in onCreate and cleared in onDestroy, so the fragments' clicks only work while an
     * activity holds it.
     */
    private static ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabbed);

        // Uses the support fragment manager because the adapter's pages are androidx fragments.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The touch listener gives the press effect, and the click listener below does the action,
        // so both are set.
        fab.setOnTouchListener(new ButtonEffectListener(fab));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the pager go with its activity, unless a newer activity has set its own already.
        if (mViewPager == findViewById(R.id.container)) {
            mViewPager = null;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are numbered from 1 in the fragment arguments, so position 0 becomes section
            // 1, and onCreateView subtracts 1 to get back to index 0.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // One page per calendar entry.
            return CalendarTextEntries.getInstance(TabbedActivity.this).getEntries().size();
        }
    }

    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Constructor
         */
        public PlaceholderFragment() {}

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);
            // getArguments() holds the number only when the fragment was built through
            // newInstance; get(index) below throws if the entry list has become shorter than this
            // page's index.
            int index = getArguments().getInt(ARG_SECTION_NUMBER) - 1;
            CalendarTextEntries.CalendarTextEntry calendarTextEntry =
                    CalendarTextEntries.getInstance(getContext()).getEntries().get(index);
            TextView month_nr = rootView.findViewById(R.id.tv_month_nr);
            month_nr.setText(calendarTextEntry.getWhenNumber());
            TextView month_text = rootView.findViewById(R.id.tv_month_text);
            month_text.setText(calendarTextEntry.getWhenText());
            LinearLayout linearLayout = rootView.findViewById(R.id.fragment_entry_layout);
            List<View> viewList = assembleTextEntries(calendarTextEntry);
            for(View view: viewList)
            {
                linearLayout.addView(view);
            }
            ImageButton imageButtonRight = rootView.findViewById(R.id.btn_right);
            // Hides the right arrow on the last page: with 3 entries, index 2 is not below 2, so
            // the button is invisible and index+1 can't point past the end.
            if(index >= CalendarTextEntries.getInstance(getContext()).getEntries().size()-1)
            {
                imageButtonRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                imageButtonRight.setVisibility(View.VISIBLE);
            }
            imageButtonRight.setOnTouchListener(new ButtonEffectListener(imageButtonRight));
            // index is captured per page, so each button jumps relative to the page it sits on
            // rather than the pager's current item.
            imageButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(index+1);
                }
            });
            ImageButton imageButtonLeft = rootView.findViewById(R.id.btn_left);
            // The left arrow is hidden on the first page for the same reason, so index-1 never
            // becomes -1.
            if(index <= 0)
            {
                imageButtonLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                imageButtonLeft.setVisibility(View.VISIBLE);
            }
            imageButtonLeft.setOnTouchListener(new ButtonEffectListener(imageButtonLeft));
            imageButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(index-1);
                }
            });
            return rootView;
        }

        /**
         * Will populate the texts entries
         * @param calendarTextEntry
         * @return the corresponding views to the entries
         */
        private List<View> assembleTextEntries(CalendarTextEntries.CalendarTextEntry calendarTextEntry)
        {
            List<View> viewList = new ArrayList<View>();
            // The Preffy is read again on every check change, so a premium flag set after the page
            // was built takes effect without rebuilding it.
            final Preffy preffy = new Preffy(getContext());
            for(final CalendarTextEntries.CheckedEntry checkedEntry : calendarTextEntry.getCheckedEntries())
            {
                // Inflated without a parent; the LinearLayout gives each row its layout params
                // when onCreateView adds it.
                View view = getLayoutInflater().inflate(R.layout.checked_entry, null);
                CheckBox checkbox = view.findViewById(R.id.checkBox);
                // The stored state is applied before the listener is attached, so this initial
                // setChecked does not run the premium check.
                checkbox.setChecked(checkedEntry.isChecked());
                checkbox.setText(checkedEntry.getHtml());
                checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Without premium, every tick is undone and a toast explains why, so the
                        // entry keeps its old state.
                        if(!preffy.getBool("BOHO_WED_PREMIUM"))
                        {
                            // A change made inside this listener is not reported again, so the
                            // toast shows once.
                            checkbox.setChecked(false);
                            CustomToast.createCustomToast(getString(R.string.only_with_premium), R.drawable.premium_120, getActivity());
                        }
                        else
                        {
                            // Only with premium is the new state written into the entry object
                            // that the page was built from.
                            checkedEntry.setChecked(b);
                        }
                    }
                });
                viewList.add(view);
            }
            return viewList;
        }
    }
}
