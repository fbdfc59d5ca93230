/*
 * Tests the Expenses screen and provides the helpers workbook, pick, add and submit that other
 * tests reuse. Each added item is written at once to the "expenses" sheet of the current year's
 * workbook. Submit writes the day's invoice to the "expensesTotal" sheet and returns to Home, and
 * submitting again on the same day replaces that row instead of adding one.
 */
package weldenor.reer.weldenor.expenses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weldenor.reer.weldenor.AppDriver.OK;
import static weldenor.reer.weldenor.AppDriver.answer;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.dialog;
import static weldenor.reer.weldenor.AppDriver.file;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.idle;
import static weldenor.reer.weldenor.AppDriver.next;
import static weldenor.reer.weldenor.AppDriver.text;
import static weldenor.reer.weldenor.AppDriver.today;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.AppDriver.type;

import android.app.DatePickerDialog;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    public static String workbook() {
        // The current year's expenses workbook.
        return file("expenses/expenses" + today().substring(6) + ".xlsx").getPath();
    }

    /** Picks the day with the date field's picker, as a user does. */
    public static void pick(Expenses expenses, int day, int month) {
        // Clicking the date field opens a DatePickerDialog.
        expenses.findViewById(R.id.expensesDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, hence month - 1. pick(e, 10, 1) sets 10 January of the
        // current year.
        picker.updateDate(Integer.parseInt(today().substring(6)), month - 1, day);
        answer(OK);
    }

    @SuppressWarnings("unchecked")
    public static void add(Expenses expenses, String category, String description, String rate) {
        Spinner categories = expenses.findViewById(R.id.expensesDescriptionSpinner);
        // The spinner's selection listener runs from a posted message, so the test idles before
        // typing.
        categories.setSelection(((ArrayAdapter<String>) categories.getAdapter()).getPosition(category));
        idle();
        type(expenses, R.id.expensesDescription, description);
        type(expenses, R.id.expensesRate, rate);
        touch(expenses.findViewById(R.id.expensesAdd));
    }

    public static Home submit(Expenses expenses, String supplier, String paid) {
        type(expenses, R.id.expensesSuplier, supplier);
        // Sets the payment type, which is saved as "Card".
        expenses.findViewById(R.id.expensesCardBtn).performClick();
        type(expenses, R.id.expensesPaidSum, paid);
        touch(expenses.findViewById(R.id.expensesSubmit));
        return next(expenses);
    }

    @Test
    public void itemsAddUpAndFollowADelete() {
        Expenses expenses = click(home(), R.id.expensesBtn);
        assertEquals(today(), text(expenses, R.id.expensesDate));
        add(expenses, " Materials", "Oil", "12.5");
        add(expenses, " Sundry", "Rags", "7.25");
        // 12.5 + 7.25 = 19.75.
        assertEquals("19.75", text(expenses, R.id.expensesSum));
        String[][] items = new ReadWhrite().Read2(workbook(), "expenses");
        assertEquals(2, items.length);
        // The rate is stored with two decimals, and the last column numbers the items 1, 2 and so
        // on.
        assertArrayEquals(new String[]{today(), " Materials", "Oil", "12.50", "1"}, items[0]);
        assertEquals("2", items[1][4]);

        LinearLayout table = expenses.findViewById(R.id.expenses_table_layout);
        // Long-pressing the first row and confirming deletes "Oil". The sum falls to 7.25, and
        // Rags moves to row 0 of the sheet.
        table.getChildAt(0).performLongClick();
        answer(OK);
        assertEquals(1, table.getChildCount());
        assertEquals("7.25", text(expenses, R.id.expensesSum));
        assertEquals("Rags", new ReadWhrite().Read2(workbook(), "expenses")[0][2]);
    }

    @Test
    public void anEmptyOrNonNumericRateAddsNothing() {
        Expenses expenses = click(home(), R.id.expensesBtn);
        // Neither an empty rate nor "abc" adds a row, changes the sum or writes a workbook.
        add(expenses, " Materials", "Oil", "");
        add(expenses, " Materials", "Oil", "abc");
        assertEquals(0, ((LinearLayout) expenses.findViewById(R.id.expenses_table_layout)).getChildCount());
        assertEquals("0.00", text(expenses, R.id.expensesSum));
        assertTrue(!file("expenses").exists() || file("expenses").list().length == 0);
    }

    @Test
    public void submitSavesTheDaysInvoiceAndUpdatesIt() {
        Expenses expenses = click(home(), R.id.expensesBtn);
        add(expenses, " Materials", "Oil", "12.5");
        submit(expenses, "Parts Co", "12.50");
        // The invoice row holds reference, date, supplier, payment type and paid sum.
        assertArrayEquals(new String[]{"1", today(), "Parts Co", "Card", "12.50"}, new ReadWhrite().Read2(workbook(), "expensesTotal")[0]);

        Expenses again = click(home(), R.id.expensesBtn);
        // Reopening the screen on the same day fills in that day's supplier.
        assertEquals("Parts Co", text(again, R.id.expensesSuplier));
        submit(again, "Parts Co Ltd", "12.50");
        String[][] invoices = new ReadWhrite().Read2(workbook(), "expensesTotal");
        // Still one row after the second submit, with the supplier replaced.
        assertEquals(1, invoices.length);
        assertEquals("Parts Co Ltd", invoices[0][2]);
    }
}
