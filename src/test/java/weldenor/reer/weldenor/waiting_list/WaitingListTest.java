package weldenor.reer.weldenor.waiting_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weldenor.reer.weldenor.AppDriver.OK;
import static weldenor.reer.weldenor.AppDriver.answer;
import static weldenor.reer.weldenor.AppDriver.book;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.customers;
import static weldenor.reer.weldenor.AppDriver.dialog;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.idle;
import static weldenor.reer.weldenor.AppDriver.message;
import static weldenor.reer.weldenor.AppDriver.next;
import static weldenor.reer.weldenor.AppDriver.text;
import static weldenor.reer.weldenor.AppDriver.title;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.AppDriver.type;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.new_appointment.New_appointment;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;
import weldenor.reer.weldenor.service.Service;

@RunWith(RobolectricTestRunner.class)
public class WaitingListTest {

    private WaitingList list;
    private LinearLayout rows;

    @Before
    public void bookTwoAndOpenTheList() {
        book("Bob Late", "0700 222", "10:00");
        book("Ann Early", "0700 111", "09:30");
        list = click(home(), R.id.waitingListBtn);
        rows = list.findViewById(R.id.waitingListTableLayout);
    }

    private String name(int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.waitingList_table_name)).getText().toString();
    }

    @Test
    public void todaysAppointmentsAreListedByTime() {
        assertEquals(2, rows.getChildCount());
        assertEquals("Ann Early", name(0));
        assertEquals("09:30", ((TextView) rows.getChildAt(0).findViewById(R.id.waitingList_table_time)).getText().toString());
        assertEquals("Bob Late", name(1));
    }

    @Test
    public void deleteRemovesTheSelectedAppointment() {
        rows.getChildAt(1).performClick();
        touch(list.findViewById(R.id.delete_waitingList));
        answer(OK);

        assertEquals(1, rows.getChildCount());
        assertEquals("Ann Early", name(0));
        String[][] left = new ReadWhrite().Read2(customers(), "customers");
        assertEquals(1, left.length);
        assertEquals("Ann Early", left[0][1]);
    }

    @Test
    public void detailsOpenTheSelectedCustomer() {
        rows.getChildAt(1).performClick();
        touch(list.findViewById(R.id.extra_details_btn));
        New_appointment form = next(list);

        assertEquals("Bob Late", text(form, R.id.name));
        assertEquals("0700 222", text(form, R.id.phoneNr));
        assertEquals("10:00", text(form, R.id.time));
        assertEquals(" FORD", ((Spinner) form.findViewById(R.id.make)).getSelectedItem());
        assertEquals(" FOCUS", ((Spinner) form.findViewById(R.id.model)).getSelectedItem());

        type(form, R.id.phoneNr, "0799 999");
        touch(form.findViewById(R.id.submit_newAppointment));
        assertEquals(2, new ReadWhrite().Read2(customers(), "customers").length);
        String[] bob = new ReadWhrite().Read(customers(), "customers", "1");
        assertEquals("Bob Late", bob[1]);
        assertEquals("0799 999", bob[2]);
        assertEquals(" FOCUS", bob[9]);
    }

    @Test
    public void serviceOpensForTheSelectedCustomer() {
        rows.getChildAt(0).performClick();
        Service service = click(list, R.id.extra_service_btn);
        assertEquals("Ann Early", text(service, R.id.servName));
        assertEquals("2", text(service, R.id.servCustNr));
    }

    @Test
    public void detailsWithoutSelectionAsksForOne() {
        touch(list.findViewById(R.id.extra_details_btn));
        assertEquals("Select appointment", title());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void callShowsTheFullVersionPrompt() {
        rows.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.call_buttons).getVisibility());
        list.findViewById(R.id.call_button).performClick();
        idle();
        assertTrue(dialog().isShowing());
        assertTrue(message().contains("full version"));
    }
}
