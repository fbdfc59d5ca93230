/*
 * Tests the appointment form. A booking writes a 30-column customer row with key 1. Submitting
 * without name and phone shows an alert and keeps the form open. After Clear, the service button
 * asks for a date. In both failing cases nothing is written to the data folder.
 */
package weldenor.reer.weldenor.new_appointment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static weldenor.reer.weldenor.AppDriver.book;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.customers;
import static weldenor.reer.weldenor.AppDriver.dialog;
import static weldenor.reer.weldenor.AppDriver.file;
import static weldenor.reer.weldenor.AppDriver.fill;
import static weldenor.reer.weldenor.AppDriver.message;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.title;
import static weldenor.reer.weldenor.AppDriver.today;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.AppDriver.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

@RunWith(RobolectricTestRunner.class)
public class New_appointmentTest {

    @Test
    public void bookingWritesTheCustomerRow() {
        book("Ann Smith", "0700 111", "09:30");

        // The first booking gets the key "1".
        String[] row = new ReadWhrite().Read(customers(), "customers", "1");
        assertEquals(30, row.length);
        // The first 11 columns in order, with today's date at index 5 and the time at index 6.
        assertArrayEquals(new String[]{"1", "Ann Smith", "0700 111", "2 Mill Lane", "Noisy brakes", today(), "09:30",
                "AB12 CDE", " FORD", " FOCUS", "  DIESEL"}, Arrays.copyOf(row, 11));
        assertEquals("  MANUAL", row[12]);
        assertEquals("EN123", row[13]);
        assertEquals("81000", row[14]);
        assertEquals(" RED", row[15]);
        assertEquals("VIN0001", row[16]);
        // The year spinner's value is stored at index 19.
        assertEquals("  2015", row[19]);
    }

    @Test
    public void withoutNameAndPhoneNothingIsWritten() {
        New_appointment form = click(home(), R.id.newAppBtn);
        // Submits a form that is completely empty.
        touch(form.findViewById(R.id.submit_newAppointment));

        assertTrue(dialog().isShowing());
        assertEquals("Alert", title());
        assertFalse(form.isFinishing());
        // list() needs the data folder to exist, and the form must not have written into it.
        assertFalse(file("data").list().length > 0);
    }

    @Test
    public void afterClearTheDateIsAskedForAndNothingIsWritten() {
        // fill presses Clear after typing, and the name is typed again so that the date is what
        // the service button reports as missing.
        New_appointment form = fill("Ann Smith", "0700 111", "09:30", R.id.clear_newAppointment);
        type(form, R.id.name, "Ann Smith");
        touch(form.findViewById(R.id.service_newAppointment));

        assertEquals("Date please", message());
        assertFalse(form.isFinishing());
        assertFalse(file("data").list().length > 0);
    }
}
