/*
 * A row of seven equal-width day labels starting at midnight of the day the view is built. A click
 * on a label highlights that day, then calls the listener if one is set. setSelectedDate can also
 * be called directly to move the highlight. The first day is computed once, so the row does not
 * shift while the view exists.
 */
package net.drarimex.nationalgrid.ui.weekcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drarimex.nationalgrid.ui.weekcalendar.listener.OnDateClickListener;

import org.joda.time.DateTime;

/**
 * A week of days from today; a tap on a day selects it
 */
public class WeekCalendar extends LinearLayout {

    private final TextView[] dayViews = new TextView[7];
    /**
     * Midnight in the default time zone; setSelectedDate compares each label's day as firstDay
     * plus i days.
     */
    private final DateTime firstDay = new DateTime().withTimeAtStartOfDay();
    private OnDateClickListener listener;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < dayViews.length; i++) {
            final DateTime day = firstDay.plusDays(i);
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            // Short weekday name above the day of month, such as "Tue" over "4".
            dayView.setText(day.dayOfWeek().getAsShortText() + "\n" + day.getDayOfMonth());
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedDate(day);
                    if (listener != null) {
                        listener.onDateClick(day);
                    }
                }
            });
            // Width 0 with weight 1 gives each of the seven days an equal share of the row.
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            dayViews[i] = dayView;
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedDate(DateTime date) {
        // Normalized to midnight so any time on a day matches; a date outside the seven days
        // leaves every label black.
        DateTime selected = date.withTimeAtStartOfDay();
        for (int i = 0; i < dayViews.length; i++) {
            dayViews[i].setTextColor(firstDay.plusDays(i).equals(selected) ? Color.BLUE : Color.BLACK);
        }
    }
}
