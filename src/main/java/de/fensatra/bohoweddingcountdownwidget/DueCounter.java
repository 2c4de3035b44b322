/*
 * Gives the milliseconds between now and the saved event date and time, or 0 when none is saved;
 * once the event has passed, the distance stays positive so the display counts up.
 */
package de.fensatra.bohoweddingcountdownwidget;

import java.util.Calendar;

public class DueCounter {
    private static DueCounter instance;
    private Preffy preffy;


    /**
     * The Preffy of the first call is kept; arguments passed on later calls are ignored.
     */
    public static DueCounter getInstance(Preffy preffy) {
        if (instance == null) {
            instance = new DueCounter(preffy);

        }
        return instance;
    }


    private DueCounter(Preffy preffy) {
        this.preffy = preffy;
    }

     long getDue() {
        Calendar currentTime = Calendar.getInstance();

        if (preffy.getBool(Preffy.TIME_AND_DATE_SET)) {
            // The month goes to Calendar.set as stored, so it must be zero-based; seconds become
            // 0, but the current milliseconds remain.
            currentTime.set(
                    preffy.getInt(Preffy.DATE_YEAR,currentTime.get(Calendar.YEAR)),
                    preffy.getInt(Preffy.DATE_MONTH,currentTime.get(Calendar.MONTH)),
                    preffy.getInt(Preffy.DATE_DAY,currentTime.get(Calendar.DAY_OF_MONTH)),
                    preffy.getInt(Preffy.TIME_HOUR,currentTime.get(Calendar.HOUR_OF_DAY)),
                    preffy.getInt(Preffy.TIME_MINUTE,currentTime.get(Calendar.MINUTE)),
                    0);


            //calculate the diff bettween current time and event time
            long diff = currentTime.getTimeInMillis() - System.currentTimeMillis();

            //if the event is done- > reverse diff to count upwards
            diff = diff < 0 ? Math.abs(diff) : diff;
            // An event 2 hours ahead and one 2 hours past both give 7200000.
            return diff;

        } else return 0;
    }
}
