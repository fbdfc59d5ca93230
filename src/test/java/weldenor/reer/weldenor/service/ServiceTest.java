/*
 * Tests the Service screen reached through New_appointment's service button. The helpers open a
 * booked customer, type and submit a parts or labour line, extract PDF text, and list part names
 * from the table. The tests check VAT-inclusive nets, subtotals, total, discount and the paid-sum
 * background. They also cover deleting the selected line, Job Done saving a record and clearing
 * the customer, the invoice PDF with its viewer, and prompting for garage info.
 */
package weldenor.reer.weldenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weldenor.reer.weldenor.AppDriver.OK;
import static weldenor.reer.weldenor.AppDriver.answer;
import static weldenor.reer.weldenor.AppDriver.customers;
import static weldenor.reer.weldenor.AppDriver.dialog;
import static weldenor.reer.weldenor.AppDriver.file;
import static weldenor.reer.weldenor.AppDriver.fill;
import static weldenor.reer.weldenor.AppDriver.garage;
import static weldenor.reer.weldenor.AppDriver.next;
import static weldenor.reer.weldenor.AppDriver.text;
import static weldenor.reer.weldenor.AppDriver.title;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.AppDriver.type;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.info.Info;
import weldenor.reer.weldenor.readWhrite.DialogPdfViewer;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /** Books a customer and opens Service for it with New_appointment's service button. */
    public static Service open(String name) {
        // Books the customer with the service button and follows it to Service. The customer gets
        // key 1 in a fresh test.
        return next(fill(name, "0700 111", "09:30", R.id.service_newAppointment));
    }

    /** Types a line as a user does (rate, VAT, then quantity) and submits it. */
    public static void line(Service service, boolean part, String what, String quantity, String rate, String vat) {
        // Fields are typed in the same order the first test types by hand before it reads the net.
        type(service, part ? R.id.servParts : R.id.servLabor, what);
        type(service, part ? R.id.servPartsRate : R.id.servLaborRate, rate);
        type(service, part ? R.id.partsVatRate : R.id.laborVatRate, vat);
        type(service, part ? R.id.servPartsQuant : R.id.servLaborQuant, quantity);
        touch(service.findViewById(R.id.submitBtn));
    }

    public static String pdfText(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, and each page's text is appended in order.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) text.append(PdfTextExtractor.getTextFromPage(reader, page));
        reader.close();
        return text.toString();
    }

    private static String[] parts(Service service) {
        LinearLayout table = service.findViewById(R.id.work_parts_table_layout);
        String[] names = new String[table.getChildCount()];
        // Each table row shows its part name in typeTxt.
        for (int i = 0; i < names.length; i++) names[i] = ((TextView) table.getChildAt(i).findViewById(R.id.typeTxt)).getText().toString();
        return names;
    }

    @Test
    public void linesGiveNetsSubtotalsAndTotals() {
        Service service = open("Ann Smith");
        type(service, R.id.servPartsRate, "10");
        type(service, R.id.partsVatRate, "20");
        type(service, R.id.servPartsQuant, "2");
        // 10 × 2 = 20, plus 20% VAT = 24.00.
        assertEquals("24.00", text(service, R.id.servPartsNet));
        type(service, R.id.servParts, "Oil filter");
        touch(service.findViewById(R.id.submitBtn));
        line(service, true, "Brake pads", "1", "30", "20");
        line(service, false, "Fitting", "1", "50", "20");

        // Parts are 24 + 36 (30 plus 20%) = 60, labour is 50 plus 20% = 60, and the total is 120.
        assertEquals("60.00", text(service, R.id.partsSubTotal));
        assertEquals("60.00", text(service, R.id.laborSubTotal));
        assertEquals("120.00", text(service, R.id.servTotalSum));
        assertEquals("120.00", text(service, R.id.servTotalValue));
        type(service, R.id.servDiscount, "20");
        // The discount is an amount, not a percent: 120 - 20 = 100.
        assertEquals("100.00", text(service, R.id.servTotalValue));

        type(service, R.id.servPaidSum, "50");
        // A paid sum of 50 below the total of 100 gives the bordered background; paying 100 in
        // full gives the plain one.
        assertEquals(R.drawable.edit_text_border, shadowOf(service.findViewById(R.id.servPaidSum).getBackground()).getCreatedFromResId());
        type(service, R.id.servPaidSum, "100");
        assertEquals(R.drawable.edit_text_background, shadowOf(service.findViewById(R.id.servPaidSum).getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachDeleteRemovesTheSelectedLine() {
        Service service = open("Ann Smith");
        line(service, true, "A", "1", "1", "");
        line(service, true, "B", "1", "2", "");
        line(service, true, "C", "1", "3", "");
        LinearLayout table = service.findViewById(R.id.work_parts_table_layout);

        // Selects A and deletes it, leaving B and C. Index 1 is then C, which the second delete
        // removes.
        table.getChildAt(0).performClick();
        touch(service.findViewById(R.id.servDelete));
        table.getChildAt(1).performClick();
        touch(service.findViewById(R.id.servDelete));

        assertEquals("B", String.join(",", parts(service)));
        // B alone at a rate of 2 with no VAT gives 2.00, and the parts1 sheet is updated to match.
        assertEquals("2.00", text(service, R.id.partsSubTotal));
        assertEquals("B", new ReadWhrite().Read2(customers(), "parts1")[0][0]);
    }

    @Test
    public void jobDoneSavesTheRecordAndLeavesTheWaitingList() {
        Service service = open("Ann Smith");
        // The oil filter is 2 × 10 plus 20% = 24.00, and fitting is 50 at 0% = 50.00.
        line(service, true, "Oil filter", "2", "10", "20");
        line(service, false, "Fitting", "1", "50", "0");
        type(service, R.id.servDiscount, "4");
        type(service, R.id.servPaidSum, "70");
        service.findViewById(R.id.servCardBtn).performClick();
        touch(service.findViewById(R.id.servJobDoneBtn));

        assertTrue(next(service) instanceof Home);
        String[] record = new ReadWhrite().Read(customers(), "serviceRecords", "1");
        assertEquals("Ann Smith", record[1]);
        // Indexes 20 to 26 hold parts 24.00, labour 50.00, total 74.00, discount "4" as typed, 74
        // - 4 = 70.00, Card, and paid 70.00.
        assertEquals("24.00", record[20]);
        assertEquals("50.00", record[21]);
        assertEquals("74.00", record[22]);
        assertEquals("4", record[23]);
        assertEquals("70.00", record[24]);
        assertEquals("Card", record[25]);
        assertEquals("70.00", record[26]);
        // The customer leaves the customers sheet once the job is done.
        assertEquals(0, new ReadWhrite().Read2(customers(), "customers").length);
    }

    @Test
    public void invoiceWritesThePdfAndOpensTheViewer() throws Exception {
        // Garage details are needed before an invoice can be made.
        garage("Fix It Ltd");
        Service service = open("Ann Smith");
        line(service, true, "Oil filter", "2", "10", "20");
        // Writes info/invoice.pdf and opens DialogPdfViewer on it.
        touch(service.findViewById(R.id.servInvoiceBtn));

        Activity viewer = next(service);
        assertTrue(viewer instanceof DialogPdfViewer);
        String pdf = pdfText(file("info/invoice.pdf").getPath());
        assertTrue(pdf, pdf.contains("Fix It Ltd"));
        assertTrue(pdf, pdf.contains("Customer : Ann Smith"));
        assertTrue(pdf, pdf.contains("Oil filter"));
        assertTrue(pdf, pdf.contains("24.00"));

        viewer.findViewById(R.id.pdf_close).performClick();
        assertTrue(viewer.isFinishing());
        // Closing the viewer finishes it and enables the static jobDone button.
        assertTrue(Service.jobDone.isEnabled());
    }

    @Test
    public void invoiceWithoutGarageInfoAsksForIt() {
        Service service = open("Ann Smith");
        // With no garage details saved, the invoice button asks for them.
        touch(service.findViewById(R.id.servInvoiceBtn));
        assertEquals("Please update garage info for invoice", title());
        answer(OK);

        // OK opens Info. Saving there finishes Info without starting anything, so Service stays
        // open underneath.
        Info info = next(service);
        type(info, R.id.name, "Fix It Ltd");
        touch(info.findViewById(R.id.submitBtn));
        assertTrue(info.isFinishing());
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        assertFalse(service.isFinishing());
    }

    @Test
    public void jobDoneStillSavesAfterTheGarageInfoQuestionIsDismissed() {
        Service service = open("Ann Smith");
        line(service, true, "Oil filter", "1", "10", "");
        touch(service.findViewById(R.id.servInvoiceBtn));
        // Dismisses the question with back instead of answering it.
        dialog().onBackPressed();
        touch(service.findViewById(R.id.servJobDoneBtn));

        assertTrue(next(service) instanceof Home);
        // Job Done still saves the record.
        assertEquals("Ann Smith", new ReadWhrite().Read(customers(), "serviceRecords", "1")[1]);
    }
}
