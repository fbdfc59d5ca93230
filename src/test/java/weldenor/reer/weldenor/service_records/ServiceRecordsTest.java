package weldenor.reer.weldenor.service_records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static weldenor.reer.weldenor.AppDriver.OK;
import static weldenor.reer.weldenor.AppDriver.answer;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.customers;
import static weldenor.reer.weldenor.AppDriver.file;
import static weldenor.reer.weldenor.AppDriver.forgetFileProviderRoots;
import static weldenor.reer.weldenor.AppDriver.garage;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.next;
import static weldenor.reer.weldenor.AppDriver.sent;
import static weldenor.reer.weldenor.AppDriver.text;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.AppDriver.type;
import static weldenor.reer.weldenor.service.ServiceTest.line;
import static weldenor.reer.weldenor.service.ServiceTest.open;
import static weldenor.reer.weldenor.service.ServiceTest.pdfText;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.host.PrintSpooler;
import weldenor.reer.weldenor.new_appointment.New_appointment;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;
import weldenor.reer.weldenor.readWhrite.ServiceRecordsPdf;
import weldenor.reer.weldenor.service.Service;

@RunWith(RobolectricTestRunner.class)
public class ServiceRecordsTest {

    private ServiceRecords records;
    private LinearLayout rows;

    private static void finish(String name, String paid) {
        Service service = open(name);
        line(service, true, "Oil filter", "1", "20", "");
        line(service, false, "Fitting", "1", "30", "");
        type(service, R.id.servPaidSum, paid);
        touch(service.findViewById(R.id.servJobDoneBtn));
    }

    @Before
    public void finishTwoJobsAndOpenTheRecords() {
        garage("Fix It Ltd");
        finish("Ann Smith", "50");
        finish("Bob Jones", "40");
        records = click(home(), R.id.recordsBtn);
        rows = records.findViewById(R.id.serviceRecordTableLayout);
    }

    private String cell(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachJobAndTheTotal() {
        assertEquals(3, rows.getChildCount());
        assertEquals("Ann Smith", cell(0, R.id.recordsName));
        assertEquals("Bob Jones", cell(1, R.id.recordsName));
        assertEquals(0xFFFF0000, ((TextView) rows.getChildAt(1).findViewById(R.id.recordsPaid)).getCurrentTextColor());
        assertEquals("Total", cell(2, R.id.recordsName));
        assertEquals("90.00", cell(2, R.id.recordsPaid));
    }

    @Test
    public void printHandsThePdfToThePrintService() throws Exception {
        touch(records.findViewById(R.id.records_print_btn));

        byte[] pdf = Files.readAllBytes(file("info/serviceRecords.pdf").toPath());
        assertArrayEquals(pdf, Files.readAllBytes(PrintSpooler.printedFile("Garage Document").toPath()));
        String text = pdfText(file("info/serviceRecords.pdf").getPath());
        assertTrue(text, text.contains("Fix It Ltd"));
        assertTrue(text, text.contains("Ann Smith"));
        assertTrue(text, text.contains("Bob Jones"));
        assertTrue(text, text.contains("90.00"));
    }

    @Test
    public void aSecondPdfFromTheSameWriterTotalsOnlyItsOwnRecords() throws Exception {
        ServiceRecordsPdf pdf = new ServiceRecordsPdf();
        String[][] saved = new ReadWhrite().Read2(customers(), "serviceRecords");
        pdf.createPDF(file("info/first.pdf").getPath(), saved, "Fix It Ltd");
        pdf.createPDF(file("info/second.pdf").getPath(), saved, "Fix It Ltd");

        String text = pdfText(file("info/second.pdf").getPath());
        assertTrue(text, text.contains("90.00"));
        assertFalse(text, text.contains("180.00"));
    }

    @Test
    public void sendOffersThePdf() throws Exception {
        forgetFileProviderRoots();
        records.findViewById(R.id.records_send_btn).performClick();
        assertArrayEquals(Files.readAllBytes(file("info/serviceRecords.pdf").toPath()), sent(records));
    }

    @Test
    public void longPressDeletesTheRecordWithItsLines() {
        rows.getChildAt(0).performLongClick();
        answer(OK);

        assertEquals(2, rows.getChildCount());
        assertEquals("Bob Jones", cell(0, R.id.recordsName));
        String[][] left = new ReadWhrite().Read2(customers(), "serviceRecords");
        assertEquals(1, left.length);
        assertEquals(0, new ReadWhrite().Read2(customers(), "parts1").length);
        assertEquals(0, new ReadWhrite().Read2(customers(), "labor1").length);
        assertEquals(1, new ReadWhrite().Read2(customers(), "parts2").length);
    }

    @Test
    public void aSelectedRecordOpensReadOnlyDetails() {
        rows.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, records.findViewById(R.id.serviceRecords_buttons).getVisibility());
        New_appointment form = click(records, R.id.extra_details_btn);
        assertEquals("Bob Jones", text(form, R.id.name));
        assertFalse(form.findViewById(R.id.name).isFocusable());
        assertFalse(form.findViewById(R.id.make).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.extra_home_btn).getVisibility());
    }

    @Test
    public void aSelectedRecordUpdatesThroughService() {
        rows.getChildAt(1).performClick();
        Service service = click(records, R.id.extra_service_btn);
        assertEquals("Update", text(service, R.id.servJobDoneBtn));
        assertEquals("20.00", text(service, R.id.partsSubTotal));
        assertEquals("40.00", text(service, R.id.servPaidSum));

        type(service, R.id.servPaidSum, "50");
        touch(service.findViewById(R.id.servJobDoneBtn));
        answer(OK);

        assertTrue(next(service) instanceof ServiceRecords);
        String[][] saved = new ReadWhrite().Read2(customers(), "serviceRecords");
        assertEquals(2, saved.length);
        assertEquals("50.00", saved[1][26]);
    }
}
