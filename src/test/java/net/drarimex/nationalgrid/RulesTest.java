/*
 * Checks the app's helper rules: the AES preference cipher, localized text lookup with fallbacks,
 * date conversion between back-end times and the device zone, word capitalizing, and which
 * services ServicesTable offers. The tests share app state through AppTestCase's prefs() and
 * App.instance. The availability test first stores an encrypted language and location and the
 * service times, then builds the table from JSON and asks it about service types. The time-zone
 * test changes the JVM default zone and restores it in a finally block, so a failing assertion
 * does not leak Paris time into other tests.
 */
package net.drarimex.nationalgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.TimeZone;

import net.drarimex.nationalgrid.model.ServiceTime;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.utils.Utils;

import org.junit.Test;

public class RulesTest extends AppTestCase {

    @Test
    public void preferenceCipherHidesValuesAndReadsThemBack() {
        // The two encryptions of the same token must differ, so the output varies from call to
        // call, yet decryption still gives back the token.
        String encrypted = Utils.encryptAes("a-token");
        assertFalse(encrypted.contains("a-token"));
        assertNotEquals(encrypted, Utils.encryptAes("a-token"));
        assertEquals("a-token", Utils.decryptAes(encrypted));
        // Empty and null input both decrypt to an empty string instead of failing.
        assertEquals("", Utils.decryptAes(""));
        assertEquals("", Utils.decryptAes(null));
    }

    @Test
    public void localizedTextFallsBackToEnglishThenToTheKey() {
        // A key holds the text for the chosen language, and "EN:"+key holds the English fallback.
        // "Yes" has both, so "Sí" wins. "No" has only EN:No, so English is used. "Cancel" has
        // neither, so the key itself comes back.
        prefs().edit().putString("Yes", "Sí").putString("EN:Yes", "Yes").putString("EN:No", "No").commit();
        assertEquals("Sí", Utils.getLocalizedText("Yes", prefs()));
        assertEquals("No", Utils.getLocalizedText("No", prefs()));
        assertEquals("Cancel", Utils.getLocalizedText("Cancel", prefs()));
    }

    @Test
    public void backEndTimesAreShownInTheDevicesTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // In July Paris is UTC+2, so the back-end time 10:00 (read as UTC) shows as 12:00, and
            // the pattern changes from yyyy-MM-dd to dd-MM-yyyy.
            assertEquals("01-07-2026 12:00", Utils.convertDateFormat("2026-07-01 10:00:00", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm"));
            // convertDateUtc keeps UTC: 10:15Z comes out as 10:15:00, not 12:15, and only the
            // pattern changes.
            assertEquals("2026-07-01 10:15:00", Utils.convertDateUtc("2026-07-01T10:15:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss"));
            // Text that does not parse is returned unchanged instead of throwing.
            assertEquals("not a date", Utils.convertDateFormat("not a date", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm"));
            assertTrue(Utils.getCurrentTimestamp().compareTo(Utils.convertDateUtc("2026-07-01T10:15:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")) > 0);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Each word gets a capital first letter and loses its dots: "dec., 10, 2026 mar." becomes
        // "Dec, 10, 2026 Mar", and commas and digits stay.
        assertEquals("Dec, 10, 2026 Mar", Utils.capitalizeWordStripDots("dec., 10, 2026 mar."));
    }

    /**
     * Builds a ServicesTable with Gson from a "Table" array. Definition i gets ID "S"+i and name
     * "Desk "+i, plus language EN, a URL-encoded location, an empty FallbackId, showOrder 1 and
     * the caller's fields. For example, services(open, closed) gives Desk 0 (open) and Desk 1
     * (closed).
     */
    private static ServicesTable services(String... definitions) {
        StringBuilder json = new StringBuilder("{\"Table\":[");
        for (int i = 0; i < definitions.length; i++) {
            // A comma goes before every element except the first, so the array stays valid JSON.
            json.append(i > 0 ? "," : "").append("{\"ServiceDefinitionID\":\"S").append(i).append("\",\"DisplayName\":\"Desk ").append(i)
                    .append("\",\"R_Language\":\"EN\",\"select_Location\":\"United%20Kingdom\",\"FallbackId\":\"\",\"showOrder\":\"1\",").append(definitions[i]).append("}");
        }
        return new Gson().fromJson(json.append("]}").toString(), ServicesTable.class);
    }

    @Test
    public void servicesOfferOnlyOpenSubjectsAndKnowTheNextOpening() {
        // The stored values are encrypted and match the rows' R_Language and decoded
        // select_Location.
        prefs().edit().putString("lang", Utils.encryptAes("EN")).putString("location", Utils.encryptAes("United Kingdom")).commit();
        App.instance.serviceTimes = new HashMap<>();
        App.instance.serviceTimes.put("United Kingdom", new ServiceTime(0, 0, "United Kingdom"));
        // "open" runs every day 1–7 from 00:00 to 23:59, so it is open at nearly any moment.
        // "closed" opens only on day 1 from 03:00 to 03:01, so it is nearly always shut.
        String open = "\"ServiceType\":\"VOICE\",\"Opening_time\":\"00:00\",\"Closing_time\":\"23:59\",\"Opening_days\":\"1,2,3,4,5,6,7\"";
        String closed = "\"ServiceType\":\"VOICE\",\"Opening_time\":\"03:00\",\"Closing_time\":\"03:01\",\"Opening_days\":\"1\"";

        App.instance.servicesTable = services(open, closed);
        // With one open and one closed VOICE desk, the type is AVAILABLE and only the open Desk 0
        // is offered as a subject.
        ServicesTable.ServiceAvType available = App.instance.servicesTable.isServiceAvailable("VOICE");
        assertEquals(ServicesTable.Availability.AVAILABLE, available.getAvailability());
        assertEquals(1, available.getSubjects().size());
        assertEquals("Desk 0", available.getSubjects().get(0).getDisplayName());
        // A type with no rows at all gives NO_SERVICE, not NO_AVAILABLE.
        assertEquals(ServicesTable.Availability.NO_SERVICE, App.instance.servicesTable.isServiceAvailable("CHAT").getAvailability());

        // with no service time for the location, opening hours are read as UTC
        App.instance.serviceTimes.clear();
        assertEquals(ServicesTable.Availability.AVAILABLE, App.instance.servicesTable.isServiceAvailable("VOICE").getAvailability());
        App.instance.serviceTimes.put("United Kingdom", new ServiceTime(0, 0, "United Kingdom"));

        // With only the closed desk, the type exists but is shut (NO_AVAILABLE).
        // nearServiceLocalDate then holds the next opening, which in UTC falls on day 1 (Monday in
        // Joda) and lies in the future.
        App.instance.servicesTable = services(closed);
        assertEquals(ServicesTable.Availability.NO_AVAILABLE, App.instance.servicesTable.isServiceAvailable("VOICE").getAvailability());
        assertNotNull(App.instance.servicesTable.nearServiceLocalDate);
        assertEquals(1, App.instance.servicesTable.nearServiceLocalDate.withZone(org.joda.time.DateTimeZone.UTC).getDayOfWeek());
        assertTrue(App.instance.servicesTable.nearServiceLocalDate.isAfterNow());
    }
}
