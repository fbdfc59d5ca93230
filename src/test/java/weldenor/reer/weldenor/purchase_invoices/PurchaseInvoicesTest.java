/*
 * Tests the purchase invoice list. Setup books two January invoices of the current year, entering
 * the later day first, so the list must order rows by date and end with a total row. The tests
 * check the cells, an invoice with no items, the printed and sent PDF, how the summary adds up
 * items by category, and long-press delete of an invoice with its items.
 */
package weldenor.reer.weldenor.purchase_invoices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weldenor.reer.weldenor.AppDriver.OK;
import static weldenor.reer.weldenor.AppDriver.answer;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.file;
import static weldenor.reer.weldenor.AppDriver.forgetFileProviderRoots;
import static weldenor.reer.weldenor.AppDriver.garage;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.sent;
import static weldenor.reer.weldenor.AppDriver.today;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.expenses.ExpensesTest.add;
import static weldenor.reer.weldenor.expenses.ExpensesTest.pick;
import static weldenor.reer.weldenor.expenses.ExpensesTest.submit;
import static weldenor.reer.weldenor.expenses.ExpensesTest.workbook;
import static weldenor.reer.weldenor.service.ServiceTest.pdfText;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.expenses.Expenses;
import weldenor.reer.weldenor.host.PrintSpooler;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

@RunWith(RobolectricTestRunner.class)
public class PurchaseInvoicesTest {

    /**
     * The current year, used to build the expected dates.
     */
    private final String year = today().substring(6);

    @Before
    public void enterTwoDays() {
        // The garage name appears in the printed summary.
        garage("Fix It Ltd");
        Expenses later = click(home(), R.id.expensesBtn);
        // 10 January: 12.50 of materials and 7.25 of sundry, paid 19.75.
        pick(later, 10, 1);
        add(later, " Materials", "Oil", "12.5");
        add(later, " Sundry", "Rags", "7.25");
        submit(later, "Parts Co", "19.75");
        Expenses earlier = click(home(), R.id.expensesBtn);
        // 5 January: 30 of travel.
        pick(earlier, 5, 1);
        add(earlier, " Travel & Subsistence", "Train", "30");
        submit(earlier, "Rail Ltd", "30");
    }

    private static String cell(LinearLayout rows, int row, int id) {
        // Reads the view with the given id inside the row at the given index.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private LinearLayout rows(PurchaseInvoices invoices) {
        return invoices.findViewById(R.id.purchaseRecordTableLayout);
    }

    @Test
    public void listsEachInvoiceByDateWithSubTotals() {
        LinearLayout rows = rows(click(home(), R.id.expensesRecordBtn));

        // Two invoices and the total row.
        assertEquals(3, rows.getChildCount());
        assertEquals("05/01/" + year, cell(rows, 0, R.id.purchaseDate));
        assertEquals("Rail Ltd", cell(rows, 0, R.id.purchaseSupplier));
        assertEquals("30.00", cell(rows, 0, R.id.purchaseTravel));
        assertEquals("10/01/" + year, cell(rows, 1, R.id.purchaseDate));
        // The 10 January invoice keeps reference 1 because it was entered first, even though it is
        // listed second.
        assertEquals("1", cell(rows, 1, R.id.purchaseRef));
        assertEquals("Card", cell(rows, 1, R.id.purchasePaidBy));
        // An invoice's item descriptions are joined with ", ".
        assertEquals("Oil, Rags", cell(rows, 1, R.id.purchaseDescription));
        assertEquals("12.50", cell(rows, 1, R.id.purchaseMaterials));
        assertEquals("7.25", cell(rows, 1, R.id.purchaseSundry));
        assertEquals("Total", cell(rows, 2, R.id.purchasePaidBy));
        // 19.75 + 30 = 49.75.
        assertEquals("49.75", cell(rows, 2, R.id.purchasePaidSum));
    }

    @Test
    public void anInvoiceWithoutItemsIsListedAndCounted() {
        Expenses none = click(home(), R.id.expensesBtn);
        pick(none, 20, 1);
        // An invoice submitted with no items still appears, on 20 January, as the third row.
        submit(none, "Garage Rent", "100");
        LinearLayout rows = rows(click(home(), R.id.expensesRecordBtn));

        assertEquals(4, rows.getChildCount());
        assertEquals("Garage Rent", cell(rows, 2, R.id.purchaseSupplier));
        assertEquals("", cell(rows, 2, R.id.purchaseDescription));
        // 49.75 + 100 = 149.75.
        assertEquals("149.75", cell(rows, 3, R.id.purchasePaidSum));
    }

    @Test
    public void printAndSendHandOnTheSummary() throws Exception {
        PurchaseInvoices invoices = click(home(), R.id.expensesRecordBtn);
        // Printing writes info/ExpensesRecords.pdf and hands the same bytes to the print spooler
        // as the job "Garage Document".
        touch(invoices.findViewById(R.id.purchase_records_print_btn));

        byte[] pdf = Files.readAllBytes(file("info/ExpensesRecords.pdf").toPath());
        assertArrayEquals(pdf, Files.readAllBytes(PrintSpooler.printedFile("Garage Document").toPath()));
        String text = pdfText(file("info/ExpensesRecords.pdf").getPath());
        assertTrue(text, text.contains("Fix It Ltd"));
        assertTrue(text, text.contains("Parts Co"));
        assertTrue(text, text.contains("Rail Ltd"));
        assertTrue(text, text.contains("49.75"));

        // Makes the FileProvider URI for the send point into this test's files dir.
        forgetFileProviderRoots();
        invoices.findViewById(R.id.purchase_records_send).performClick();
        // The shared stream must be the printed PDF.
        assertArrayEquals(Files.readAllBytes(file("info/ExpensesRecords.pdf").toPath()), sent(invoices));
    }

    @Test
    public void theSummaryAddsUpOneInvoicesItemsOfOneCategory() throws Exception {
        Expenses bolts = click(home(), R.id.expensesBtn);
        pick(bolts, 20, 1);
        add(bolts, " Materials", "Bolts", "4.5");
        add(bolts, " Materials", "Nuts", "1.25");
        add(bolts, " Sundry", "Tape", "3");
        // Items are 4.5 and 1.25 of materials and 3 of sundry, paid 8.75.
        submit(bolts, "Bolt Shop", "8.75");
        touch(click(home(), R.id.expensesRecordBtn).findViewById(R.id.purchase_records_print_btn));

        String text = pdfText(file("info/ExpensesRecords.pdf").getPath());
        // The summary line shows paid 8.75, materials 5.75 (4.5 + 1.25) and sundry 3.00.
        assertTrue(text, text.contains("8.75 5.75 3.00"));
    }

    @Test
    public void longPressDeletesTheInvoiceAndItsItems() {
        PurchaseInvoices invoices = click(home(), R.id.expensesRecordBtn);
        // Row 1 is the 10 January Parts Co invoice.
        rows(invoices).getChildAt(1).performLongClick();
        answer(OK);

        // Left are Rail Ltd and a total of 30.00, and the workbook keeps only the Train item and
        // one invoice row.
        assertEquals(2, rows(invoices).getChildCount());
        assertEquals("Rail Ltd", cell(rows(invoices), 0, R.id.purchaseSupplier));
        assertEquals("30.00", cell(rows(invoices), 1, R.id.purchasePaidSum));
        String[][] items = new ReadWhrite().Read2(workbook(), "expenses");
        assertEquals(1, items.length);
        assertEquals("Train", items[0][2]);
        assertEquals(1, new ReadWhrite().Read2(workbook(), "expensesTotal").length);
    }
}
