/*
 * Holds a location's offset from UTC in hours and minutes, together with that location's key.
 * ServicesTable reads the offset to convert a service's opening hours from the location's clock
 * into UTC. All fields are mutable through setters.
 */
package net.drarimex.nationalgrid.model;

public class ServiceTime {
    private int offsetHours;
    private int offsetMinutes;
    private String location;

    public ServiceTime(int offsetHours, int offsetMinutes, String location){
        this.offsetHours = offsetHours;
        this.offsetMinutes = offsetMinutes;
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public int getOffsetHours() {
        return offsetHours;
    }

    public int getOffsetMinutes() {
        return offsetMinutes;
    }


    public void setLocation(String location) {
        this.location = location;
    }

    public void setOffsetHours(int offsetHours) {
        this.offsetHours = offsetHours;
    }

    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }
}
