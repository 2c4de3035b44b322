/*
 * Shows a fixed chain of four tutorial overlays, each pointing at one view of the given activity
 * with a title and a text. show starts with the first entry, and hiding an overlay opens the next
 * one in list order until the last has been hidden.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.app.Activity;
import android.view.MotionEvent;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

//ordnet die Showcases aneinander
public class ShowCase{
    private Activity activity;
    private List<ShowcaseDat> datList;
    private int current;

    /**
     * The order of these adds is the order of the tour; each id must name a view in the activity's
     * current layout.
     */
    public ShowCase(Activity activity) {
        datList = new ArrayList<ShowcaseDat>();
        current = 0;
        this.activity = activity;
        datList.add(new ShowcaseDat(R.id.buttonNextTheme,R.string.showcase_select_theme_title,R.string.showcase_select_theme_text));
        datList.add(new ShowcaseDat(R.id.iv_settings,R.string.showcase_settings_title,R.string.showcase_settings_title_text));
        datList.add(new ShowcaseDat(R.id.buyPremium,R.string.showcase_premium_title,R.string.showcase_premium_title_text));
        datList.add(new ShowcaseDat(R.id.iv_calendar,R.string.showcase_checklist_title,R.string.showcase_checklist_text));
    }

    /**
     * Touching outside hides the overlay, which fires the listener that opens the next entry.
     */
    private void showSingle(final ShowcaseDat showcaseDat) {
        ViewTarget target = new ViewTarget(showcaseDat.control, activity);

        new ShowcaseView.Builder(activity)
                .setTarget(target)
                .setContentTitle(showcaseDat.resTitle)
                .setContentText(showcaseDat.resString)
                .hideOnTouchOutside()
                .setStyle(R.style.CustomShowcaseTheme3)
                .build()
                .setOnShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        // indexOf finds the entry by identity, since ShowcaseDat has no equals.
                        // Hiding entry 1 shows entry 2, and hiding entry 3, the last, ends the
                        // tour.
                        if(datList.indexOf(showcaseDat)>=datList.size()-1) return;
                        showSingle(datList.get(datList.indexOf(showcaseDat)+1));
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                });
    }

    /**
     * Does nothing when the list is empty.
     */
    public void show() {
        if (datList.isEmpty()) return;
        showSingle(datList.get(0));
    }

     /**
      * Holds a target view id plus the title and text string resource ids.
      */
     private class ShowcaseDat {
        int control;
        int resTitle;
        int resString;

        public ShowcaseDat(int control, int resTitle, int resString) {
            this.control = control;
            this.resTitle = resTitle;
            this.resString = resString;
        }
    }
}
