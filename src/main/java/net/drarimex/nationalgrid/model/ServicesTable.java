/*
 * Decides which service definitions of a requested type to offer, using the stored language and
 * location preferences and whether each definition is open now. getSubjects filters Table and
 * calls calculateDate to place each definition's opening window in UTC around the current instant.
 * If a definition is closed, it follows its fallback chain through getFallbackSubject; if no
 * fallback is open, calculateNearAvailableSlot records the earliest upcoming opening in the near*
 * fields. The results are then deduplicated and sorted. isServiceAvailable and
 * getDifferentServices build on getSubjects, and setTable must run before any method that scans
 * Table.
 */
package net.drarimex.nationalgrid.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.TimeHelper;
import net.drarimex.nationalgrid.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ServicesTable {

    /**
     * Every query scans this list; it stays null until setTable is called.
     */
    private List<ServiceDefinition> Table;
    /**
     * Earliest upcoming UTC opening among closed definitions with no open fallback, found by the
     * latest getSubjects call. nearServiceDef is the definition it belongs to, and
     * nearServiceLocalDate is the same instant in the device zone, set only when a real slot is
     * found.
     */
    public DateTime nearServiceDate;
    public ServiceDefinition nearServiceDef;
    public DateTime nearServiceLocalDate;
    /**
     * NO_SERVICE means no definition matches type, location and language at all. NO_AVAILABLE
     * means matches exist but getSubjects returns none open now.
     */
    public enum Availability{
        NO_SERVICE, AVAILABLE, NO_AVAILABLE
    }
    /**
     * Read once at construction, so App.instance must already exist; the "location" and "lang"
     * values are passed through Utils.decryptAes before every use.
     */
    SharedPreferences prefs = App.instance.getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);

    /**
     * Returns the current UTC instant, the weekday at the service location, and the definition's
     * "HH:mm" opening window converted to UTC and moved to the occurrence nearest now; an
     * unparsable time throws, and callers catch it.
     */
    private CalculatedDateModel calculateDate(ServiceTime serviceTime, ServiceDefinition toDetermine) {
        if (serviceTime == null) {
            serviceTime = new ServiceTime(0, 0, ""); // no service time for the location: hours are read as UTC
        }
        int offsetHrs = serviceTime.getOffsetHours();
        int offsetMins = serviceTime.getOffsetMinutes();

        Log.d("SPXGetSubjects", "SD-open: " + toDetermine.getDisplayName() + "\t" + toDetermine.getOpening_time() + "\t" + toDetermine.getClosing_time() + "\t" + toDetermine.getOpening_days());
        Log.d("SPXGetSubjects", "ServTime-hrs: " + offsetHrs);
        Log.d("SPXGetSubjects", "ServTime-min: " + offsetMins);
        Log.d("SPXGetSubjects", "ServTime-loc: " + serviceTime.getLocation());
        DateTimeZone myTimeZone = DateTimeZone.getDefault();
        Log.d("SPXGetSubjects", "MyTimeZone: " + myTimeZone.getID() + "\t" + TimeHelper.getUtcOffsetHours() + ":" + TimeHelper.getUtcOffsetMinutes());
        DateTime gmtDateTime = new DateTime(DateTimeZone.UTC); // Get GMT time
        DateTime myLocalTime = gmtDateTime.withZone(myTimeZone);
        // Weekday on the location's clock, numbered 1 for Monday to 7 for Sunday; for example,
        // Sunday 23:30 UTC with an offset of +2:00 gives 1.
        int myDayOfWeek = gmtDateTime.plusHours(serviceTime.getOffsetHours()).plusMinutes(serviceTime.getOffsetMinutes()).getDayOfWeek();
        Log.d("SPXGetSubjects", "MyLocalTime: " + myLocalTime.toString());
        Log.d("SPXGetSubjects", "MyUTCTime: " + gmtDateTime.toString());
        Log.d("SPXGetSubjects", "MyDayOfWeek: " + myDayOfWeek);

        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
        // The wall-clock time is put on today's UTC date, then the offset is subtracted; for
        // example, "09:00" at offset +2 becomes 07:00 UTC.
        DateTime opening_time = new DateTime(DateTimeZone.UTC).withTime(formatter.parseLocalTime(
                toDetermine.getOpening_time()));
        DateTime closing_time = new DateTime(DateTimeZone.UTC).withTime(formatter.parseLocalTime(
                toDetermine.getClosing_time()));
        DateTime opening_time_n = opening_time.minusHours(offsetHrs).minusMinutes(offsetMins);
        DateTime closing_time_n = closing_time.minusHours(offsetHrs).minusMinutes(offsetMins);
        // For example, 22:00–06:00 at offset 0 gives a close of 06:00 tomorrow, so the window runs
        // forward.
        if (closing_time_n.isBefore(opening_time_n)) {
            closing_time_n = closing_time_n.plusDays(1); // open across midnight
        }
        Log.d("SPXGetSubjects", "StartOf-open: " + opening_time_n.toString());
        Log.d("SPXGetSubjects", "StartOf-close: " + closing_time_n.toString());
        Log.d("SPXGetSubjects", "Compare to end: "+gmtDateTime.compareTo(closing_time_n));
        Log.d("SPXGetSubjects", "Compare to start"+gmtDateTime.compareTo(opening_time_n));
        // shift the opening hours by a day when now lies outside both bounds on the same side
        if(gmtDateTime.compareTo(closing_time_n)>0 && gmtDateTime.compareTo(opening_time_n)>0){
            Log.d("SPXGetSubjects", "Add one day");
            opening_time_n = opening_time_n.plusDays(1);
            closing_time_n = closing_time_n.plusDays(1);
        }
        else if(gmtDateTime.compareTo(closing_time_n)<0 && gmtDateTime.compareTo(opening_time_n)<0){
            Log.d("SPXGetSubjects", "Minus one day");
            opening_time_n = opening_time_n.minusDays(1);
            closing_time_n = closing_time_n.minusDays(1);
        }
        Log.d("SPXGetSubjects", "curGMT "+gmtDateTime.toString()+" before end("+closing_time_n.toString()+"): "+gmtDateTime.isBefore(closing_time_n));
        Log.d("SPXGetSubjects", "curGMT "+gmtDateTime.toString()+" after start("+opening_time_n.toString()+"): "+gmtDateTime.isAfter(opening_time_n));

        return new CalculatedDateModel(gmtDateTime, myDayOfWeek,opening_time_n, closing_time_n);
    }
    /**
     * Moves the opening time to each listed weekday and pushes it a week ahead if it has already
     * passed; the earliest result beats the current best.
     */
    private void calculateNearAvailableSlot(ServiceDefinition serv, int myDayOfWeek, DateTime gmtDateTime, DateTime opening_time_n){
        Log.d("SPXGetSubjects", "No fallback.");
        if(nearServiceDate == null) {
            // The ten-week sentinel lets the first real candidate win; nearServiceDef is set to
            // serv even if no candidate beats it.
            nearServiceDate = new DateTime(DateTimeZone.UTC).plusWeeks(10);
            nearServiceDef = serv;
        }
        // Entries must be bare integers from 1 to 7; anything else throws, and getSubjects' catch
        // skips the definition.
        List<String> opening_days = Arrays.asList(serv.getOpening_days().split(","));
        for (int i = 0; i < opening_days.size(); i++) {
            // setCopy keeps the time and the Monday-to-Sunday week. For example, if now is
            // Wednesday and the opening day is 1, this gives this week's Monday, which is past, so
            // next Monday is used.
            DateTime tmp = opening_time_n.dayOfWeek().setCopy(Integer.parseInt(opening_days.get(i)));
            if(gmtDateTime.compareTo(tmp) > 0){
                tmp = tmp.plusWeeks(1);
            }
            if(gmtDateTime.compareTo(tmp) < 0 && tmp.compareTo(nearServiceDate) < 0) {
                DateTimeZone myTimeZone = DateTimeZone.getDefault();
                nearServiceDate = tmp;
                nearServiceLocalDate = tmp.withZone(myTimeZone);
                nearServiceDef = serv;
            }
        }
    }

    /**
     * Follows fallbackId to a definition of the same type, and only for VOICE or CHAT. If that
     * definition is open now, it is flagged and returned; otherwise the search recurses on its own
     * fallbackId. Returns null when the id is empty or no definition matches, and an exception for
     * one match is swallowed so the scan continues.
     */
    private ServiceDefinition getFallbackSubject(ServiceDefinition serv) {
        // Null when the stored location has no ServiceTime, which calculateDate treats as a zero
        // offset.
        ServiceTime serviceTime = App.instance.serviceTimes.get(Utils.decryptAes(prefs.getString("location", "")));
        String s = serv.getFallbackId();
        if (!s.isEmpty()) {
            for (ServiceDefinition def : Table) {
                if (def.getServiceDefinitionID().equals(s) && def.getServiceType().equals(serv.getServiceType())
                        && (def.getServiceType().equals("VOICE") || def.getServiceType().equals("CHAT"))) {
                    try{
                        CalculatedDateModel cdm = calculateDate(serviceTime, def);
                        int myDayOfWeek = cdm.getMyDayOfWeek();
                        DateTime gmtDateTime = cdm.getMyUTCCurTime();
                        DateTime opening_time_n = cdm.getSrvcStart();
                        DateTime closing_time_n = cdm.getSrvcEnd();
                        // Uses the same open test as getSubjects: the weekday is listed and now is
                        // strictly inside the window.
                        if(def.getOpening_days().contains("" + myDayOfWeek) && gmtDateTime.isBefore(closing_time_n) && gmtDateTime.isAfter(opening_time_n)) {
                            // The flag lets getSubjects accept this definition on later calls
                            // without a language match, until resetFallbackServices runs.
                            def.setFallback(true);
                            return def;
                        }
                        else{
                            return getFallbackSubject(def);
                        }
                    }
                    catch (Exception e){}
                }
            }
        }
        return null;
    }

    /**
     * First merges equal entries through a HashSet, which loses their order. It then removes every
     * entry that another entry names as its fallback; for example, if A has fallback B and both
     * are present, B is dropped and A stays.
     */
    private ArrayList<ServiceDefinition> removeDuplicates(ArrayList<ServiceDefinition> sub){
        Set<ServiceDefinition> set = new HashSet<ServiceDefinition>();
        set.addAll(sub);
        sub.clear();
        sub.addAll(set);
        List<ServiceDefinition> dupl = new ArrayList<ServiceDefinition>();
        for(ServiceDefinition first : sub){
            for(ServiceDefinition second : sub){
                if(first.getServiceDefinitionID().equals(second.getFallbackId()))
                    dupl.add(first);
            }
        }
        for(ServiceDefinition def : dupl)
            sub.remove(def);

        return sub;
    }

    /**
     * Definitions with a real showOrder come first in their natural order, followed by those whose
     * order is empty, " " or "0", sorted by display name ignoring case. Definitions with a null
     * showOrder are left out of the result.
     */
    private ArrayList<ServiceDefinition> sortSubjects(ArrayList<ServiceDefinition> sub){
        ArrayList<ServiceDefinition> sub_without_order = new ArrayList<ServiceDefinition>();
        ArrayList<ServiceDefinition> sub_with_order = new ArrayList<ServiceDefinition>();

        for(ServiceDefinition def : sub){
            if(def.getShowOrder() != null){
                if(def.getShowOrder().isEmpty() || def.getShowOrder().equals(" ") || def.getShowOrder().equals("0")){
                    sub_without_order.add(def);
                }
                else{
                    sub_with_order.add(def);
                }
            }
        }

        Collections.sort(sub_with_order);
        Collections.sort(sub_without_order, new Comparator<ServiceDefinition>() {
            @Override
            public int compare(ServiceDefinition serviceDefinition, ServiceDefinition t1) {
                return serviceDefinition.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
            }
        });

        sub_with_order.addAll(sub_without_order);

        return sub_with_order;
    }
    /**
     * Returns the display names of definitions of the given type, in table order, with no
     * location, language or hours check.
     */
    public static List<String> toSubjectsTxt(List<ServiceDefinition> table, String type){
        ArrayList<String> subj = new ArrayList<String>();
        for(ServiceDefinition def : table){
            if(def.getServiceType().equals(type))
                subj.add(def.getDisplayName());
        }
        return subj;

    }

    /**
     * Returns the first CHAT definition in table order, ignoring location, language and hours, or
     * null if there is none.
     */
    public ServiceDefinition getChatServ() {
        for (ServiceDefinition def : Table) {
            if (def.getServiceType().contentEquals("CHAT")) {
                return def;
            }
        }
        return null;
    }

    /**
     * Collects the service types that have a definition matching the stored location and language
     * (both substring tests on decoded values) and for which getSubjects returns at least one
     * entry.
     */
    public Set<String> getDifferentServices() {
        Set<String> res = new HashSet<String>();
        for (ServiceDefinition def : Table) {
            String location = null;
            try {
                location = URLDecoder.decode(def.getSelect_Location(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (location.contains(Utils.decryptAes(prefs.getString("location", ""))) && def.getR_Language().contains(Utils.decryptAes(prefs.getString("lang", "")))) {
                // Runs getSubjects once for every matching definition, even for repeated types,
                // and each call resets the near* fields.
                if(App.instance.servicesTable.getSubjects(def.getServiceType()).size()!=0)
                    res.add(def.getServiceType());
            }
        }
        return res;
    }

    public List<ServiceDefinition> getSubjects(String type) {
        Log.d("SPXGetSubjects", "entered class");
        // Cleared so that the near* fields describe only this call.
        nearServiceDate = null;
        nearServiceDef = null;
        String selected_lang = Utils.decryptAes(prefs.getString("lang", ""));
        ServiceTime serviceTime = App.instance.serviceTimes.get(Utils.decryptAes(prefs.getString("location", "")));
        Log.d("SPXGetSubjects", "Location:"+Utils.decryptAes(prefs.getString("location", "")));
        ArrayList<ServiceDefinition> subj = new ArrayList<ServiceDefinition>();
        for (ServiceDefinition def : Table) {
            // Definitions with an empty select location are skipped for every type.
            if(!def.getSelect_Location().isEmpty()){
                // CALLBACK and TECHBAR need only the type and an exact language match, with no
                // location or hours check.
                if (((type.equals("CALLBACK") && def.getServiceType().equals("CALLBACK")) || (type.equals("TECHBAR") && def.getServiceType().equals("TECHBAR"))) && (selected_lang.contentEquals(def.getR_Language()))) {
                    subj.add(def);
                } else if (type.contentEquals(def.getServiceType()) &&
                        (def.isFallback() || (!def.isFallback() && selected_lang.contentEquals(def.getR_Language())))) {
                    // Other types need an exact language match or a set fallback flag. Any
                    // exception in decoding, time parsing or the fallback search skips this
                    // definition silently.
                    try {
                        String location = URLDecoder.decode(def.getSelect_Location(), "UTF-8");
                        if (location.isEmpty()) {
                            location = "\"default\"";
                        }
                        // With no ServiceTime every definition is checked against UTC hours;
                        // otherwise the decoded select location must contain the ServiceTime
                        // location as a substring.
                        if (serviceTime == null || location.contains(URLDecoder.decode(serviceTime.getLocation(), "UTF-8"))) {
                            CalculatedDateModel cdm = calculateDate(serviceTime, def);
                            int myDayOfWeek = cdm.getMyDayOfWeek();
                            DateTime gmtDateTime = cdm.getMyUTCCurTime();
                            DateTime opening_time_n = cdm.getSrvcStart();
                            DateTime closing_time_n = cdm.getSrvcEnd();
                            // The weekday test is a substring check on the comma list, and a
                            // current time exactly on either bound counts as closed.
                            if (def.getOpening_days().contains("" + myDayOfWeek) && gmtDateTime.isBefore(closing_time_n) && gmtDateTime.isAfter(opening_time_n)) {
                                Log.d("SPXGetSubjects", "Added: "+def.getDisplayName());
                                subj.add(def);
                            } else {
                                Log.d("SPXGetSubjects", "Not Added: "+def.getDisplayName()+" checking fallback...");
                                ServiceDefinition fallback = getFallbackSubject(def);
                                if (fallback != null) {
                                    Log.d("SPXGetSubjects", "Added fallback: "+fallback.getDisplayName());
                                    subj.add(fallback);
                                } else {
                                    // Reached only when neither the definition nor any fallback is
                                    // open now.
                                    calculateNearAvailableSlot(def, myDayOfWeek, gmtDateTime, opening_time_n);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Deduplication happens before sorting, so the final order comes only from showOrder and
        // display name.
        subj = removeDuplicates(subj);
        subj = sortSubjects(subj);
        return subj;
    }


    public List<ServiceDefinition> getTable() {
        return Table;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up here.
     */
    public void setTable(List<ServiceDefinition> Table) {
        this.Table = Table;
    }

    /**
     * First looks for any definition of this type whose decoded location and language contain the
     * stored values, a looser test than getSubjects uses. If one exists, the subjects returned by
     * App.instance.servicesTable decide between AVAILABLE and NO_AVAILABLE; otherwise the result
     * is NO_SERVICE with an empty list.
     */
    public ServiceAvType isServiceAvailable(String type) {
        boolean b_location = false;
        for (ServiceDefinition def : Table) {
            String location = null;
            try {
                location = URLDecoder.decode(def.getSelect_Location(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if ((type.contentEquals(def.getServiceType())) && location.contains(Utils.decryptAes(prefs.getString("location", ""))) && def.getR_Language().contains(Utils.decryptAes(prefs.getString("lang", "")))) {
                b_location = true;
                break;
            }
        }
        if(b_location) {
            List<ServiceDefinition> subjects = App.instance.servicesTable.getSubjects(type);
            Log.d("SPXPrePreCHAT","subjects length: "+subjects.size());
            if(subjects.size() == 0) {
                return new ServiceAvType(subjects, Availability.NO_AVAILABLE);
            }
            else{
                return new ServiceAvType(subjects, Availability.AVAILABLE);
            }
        }
        else{
            return new ServiceAvType(new ArrayList<ServiceDefinition>(), Availability.NO_SERVICE);
        }
    }
    /**
     * Clears every fallback flag, so fallback definitions once again need a language match in
     * getSubjects.
     */
    public void resetFallbackServices(){
        for (ServiceDefinition def : Table) {
            def.setFallback(false);
        }
    }
    /**
     * Pairs the subjects list with its availability; being a non-static inner class, each instance
     * holds a reference to its ServicesTable.
     */
    public class ServiceAvType{
        private List<ServiceDefinition> subjects;
        private ServicesTable.Availability availability;

        public ServiceAvType(List<ServiceDefinition> subjects, ServicesTable.Availability availability){
            this.subjects = subjects;
            this.availability = availability;
        }

        public ServicesTable.Availability getAvailability() {
            return availability;
        }

        public List<ServiceDefinition> getSubjects() {
            return subjects;
        }
    }

}
