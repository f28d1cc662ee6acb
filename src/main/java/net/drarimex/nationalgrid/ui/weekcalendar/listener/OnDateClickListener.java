package net.drarimex.nationalgrid.ui.weekcalendar.listener;

import org.joda.time.DateTime;

/**
 * Receives the tapped day from WeekCalendar, set to midnight.
 */
public interface OnDateClickListener {
    void onDateClick(DateTime dateTime);
}
