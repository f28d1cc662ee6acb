/*
 * Mutable item of a time slot list: day and time as strings, plus whether the slot is checked.
 * Plain getters and setters, with no validation.
 */
package net.drarimex.nationalgrid.model;

public class SelectTimeslot {
    private String day;
    private String time;
    private boolean checked;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
