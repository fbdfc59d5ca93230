/*
 * Records one day's expenses in a yearly Excel workbook and shows them. The date field
 * (dd/MM/yyyy) chooses the workbook: its year part builds path, and every edit of the field
 * refreshes the screen through the TextWatcher. Line items go to the "expenses" sheet, keyed by
 * date with a numeric id in column 4. One row per date in "expensesTotal" holds the reference,
 * supplier, payment method and paid sum. showTable rebuilds the payment fields and the item list
 * from the workbook after each add, date change or delete, and submit writes the total row before
 * returning to Home.
 */
package weldenor.reer.weldenor.expenses;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

public class Expenses extends AppCompatActivity {

    /**
     * Formats today's date and the picker's choice; the dd/MM/yyyy layout is what every
     * substring(6) call relies on to get the four-digit year.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    /**
     * Fixed English symbols keep a dot as the decimal separator, so amounts written to the
     * workbook can be read back by Double.parseDouble on any device locale; "0.00" turns 12.5 into
     * "12.50".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    private LinearLayout descriptionTable;
    private Spinner definationSpinner;
    private EditText description, rate, sum, paidSum, supplier, date;
    private Button add;
    private Button home;
    /**
     * Row last highlighted by a ClickListener; clearSelection resets it before another row is
     * marked, so one row at a time shows the grey colour.
     */
    private View selectedView;
    /**
     * refNr is the reference of the expensesTotal row for the current date; dateTxt is the date
     * that submit writes and matches against, set only in onCreate and by the date picker.
     */
    private String year, path, refNr, dateTxt;
    private RadioGroup radGr;
    private RadioButton cashBtn, cardBtn, chequeBtn;
    /**
     * Set by submit when a total row for dateTxt already exists; getLastId returns "" while it is
     * true.
     */
    private boolean exist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_expenses);

        descriptionTable = findViewById(R.id.expenses_table_layout);

        date = findViewById(R.id.expensesDate);
        // Start on today's date; dateTxt and the first path both come from this text.
        date.setText(dateFormat.format(new Date()));
        dateTxt = date.getText().toString();
        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Characters from index 6 on are the yyyy part, so each year has its own workbook
                // file.
                year = date.getText().toString().substring(6);
                path = Home.expens + "/expenses" + year + ".xlsx";
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty rate makes add skip writing and only redraw, so a date change reloads
                // that day's entries.
                add(date.getText().toString(), "", "", "");
            }
        });

        year = date.getText().toString().substring(6);
        path = Home.expens + "/expenses" + year + ".xlsx";

        definationSpinner = findViewById(R.id.expensesDescriptionSpinner);
        List<String> categories = new ArrayList<>();
        // Empty first and last entries; selection 1 makes Materials the default, and the leading
        // spaces stay part of the stored category text.
        categories.add("");
        categories.add(" Materials");
        categories.add(" Travel & Subsistence");
        categories.add(" Motor Running Cost");
        categories.add(" Advertising");
        categories.add(" Print Post & Stationary ");
        categories.add(" Insurance");
        categories.add(" Sundry");
        categories.add("");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.text_spinner, categories);
        dataAdapter.setDropDownViewResource(R.layout.text_spinner);
        definationSpinner.setAdapter(dataAdapter);
        definationSpinner.setSelection(1);
        definationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        description = findViewById(R.id.expensesDescription);

        rate = findViewById(R.id.expensesRate);

        sum = findViewById(R.id.expensesSum);

        add = findViewById(R.id.expensesAdd);
        // The listener draws the press feedback itself, and returning true consumes the event so
        // no click is dispatched.
        add.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) add.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                String s = rate.getText().toString();
                String rateStr = "";
                try {
                    // Empty or non-numeric input leaves rateStr as "", so add saves nothing and
                    // only refreshes.
                    double rate = Double.parseDouble(s);
                    rateStr = decimalFormat.format(rate);
                } catch (Exception ignored) {
                }

                add(date.getText().toString(), definationSpinner.getSelectedItem().toString(), description.getText().toString(), rateStr);
                add.setBackground(Home.btnBackground);
            }
            return true;
        });


        supplier = findViewById(R.id.expensesSuplier);

        radGr = findViewById(R.id.expensesRadioGroup);
        cashBtn = findViewById(R.id.expensesCashBtn);
        cardBtn = findViewById(R.id.expensesCardBtn);
        chequeBtn = findViewById(R.id.expensesChequeBtn);
        cashBtn.setChecked(true);

        paidSum = findViewById(R.id.expensesPaidSum);
        // Clears the paid sum on each touch; returning false lets the field still take focus and
        // open the keyboard.
        paidSum.setOnTouchListener((v, event) -> {
            paidSum.setText("");
            return false;
        });

        home = findViewById(R.id.expensesHome);
        home.setOnClickListener(v -> {
            home.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            startActivity(new Intent(getApplicationContext(), Home.class));
            overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
            super.finish();
        });

        Button btn = findViewById(R.id.expensesSubmit);
        btn.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) btn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                submit();
                btn.setBackground(Home.btnBackground);
            }
            return true;
        });

        // First fill of the screen, for today's date.
        showTable(dateTxt);
    }

    /**
     * Writes or updates the expensesTotal row for dateTxt. A new reference is the next free id
     * from column 0, but when a row with the same date is found its reference is reused and exist
     * tells Whrite to update rather than append. After writing, onBackPressed returns to Home.
     */
    private void submit() {
        year = date.getText().toString().substring(6);
        this.refNr = getLastId(this.path, "expensesTotal", 0);
        exist = false;

        // With no button checked the payment method is stored empty.
        int checkedId = radGr.getCheckedRadioButtonId();
        String paidBy;

        if (checkedId == R.id.expensesCashBtn) paidBy = "Cash";
        else if (checkedId == R.id.expensesCardBtn) paidBy = "Card";
        else if (checkedId == R.id.expensesChequeBtn) paidBy = "Cheque";
        else paidBy = "";

        try {
            String[][] list = new ReadWhrite().Read2(this.path, "expensesTotal");
            // If several rows share the date, the last one's reference is used.
            for (String[] arr : list) {
                if (arr[1].equals(dateTxt)) {
                    this.refNr = arr[0];
                    exist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        double paidSumDbl = 0;
        try {
            // An empty or non-numeric paid sum is stored as 0.00.
            paidSumDbl = Double.parseDouble(paidSum.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String[] str = {this.refNr, dateTxt, supplier.getText().toString(), paidBy, decimalFormat.format(paidSumDbl)};
        new ReadWhrite().Whrite("expensesTotal", Home.expens, "/expenses" + year + ".xlsx", this.refNr, str, exist, false, true);
        onBackPressed();
    }

    // Returns the next free numeric id of the given column, or "" when the entry already exists.
    private String getLastId(String path, String sheet, int index) {
        String nr = "";
        FileInputStream fis = null;

        // Sorted set of the ids found, so last() is the highest and duplicate ids collapse.
        TreeSet<Integer> indexSet = new TreeSet<>();
        try {
            fis = new FileInputStream(path);
            @SuppressWarnings("resource") XSSFWorkbook workbook = new XSSFWorkbook(fis);
            XSSFSheet idSheet = workbook.getSheet(sheet);
            XSSFRow row;
            for (int i = 0; i <= idSheet.getLastRowNum(); i++) {
                try {
                    row = idSheet.getRow(i);
                    // Rows with non-numeric text in the column, such as a header, are skipped; a
                    // missing cell, a non-text cell, or a missing file or sheet throws another
                    // exception, which ends the scan with the ids collected so far.
                    if (row != null) indexSet.add(Integer.parseInt(row.getCell(index).getStringCellValue()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed here, so a workbook or sheet that fails to load doesn't leave it open.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!exist) {
            try {
                // Highest id plus one, so ids 1, 2 and 5 give "6"; an empty set makes last() throw
                // and the id becomes "1".
                nr = String.valueOf(indexSet.last() + 1);
            } catch (Exception e) {
                e.printStackTrace();
                nr = "1";
            }
        }

        return nr;
    }

    /**
     * Appends one item row when rate is non-empty, then redraws the given date. year and path are
     * first recomputed from the field so the row lands in the workbook of that year, and the row's
     * id is the next free number in column 4 of the expenses sheet.
     */
    private void add(String date, String defination, String description, String rate) {
        if (!rate.equals("")) {
            year = this.date.getText().toString().substring(6);
            path = Home.expens + "/expenses" + year + ".xlsx";
            String[] str = {date, defination, description, rate, getLastId(path, "expenses", 4)};
            new ReadWhrite().WhriteParts("expenses", path, str);
        }

        showTable(date);
    }

    /**
     * Resets the payment fields to empty with Cash checked, fills them from the expensesTotal row
     * matching date if one exists, then lists the matching expenses rows. It reads this.path, so
     * path must already point at the workbook of date's year.
     */
    private void showTable(String date) {
        supplier.setText("");
        radGr.clearCheck();
        cashBtn.setChecked(true);
        paidSum.setText("");

        String[][] listArray = new ReadWhrite().Read2(this.path, "expensesTotal");
        try {
            for (String[] arr : listArray) {
                // When several rows match, the last one's values stay on screen.
                if (arr[1].equals(date)) {
                    supplier.setText(arr[2]);
                    switch (arr[3]) {
                        case "Cash":
                            cashBtn.setChecked(true);
                            break;
                        case "Card":
                            cardBtn.setChecked(true);
                            break;
                        case "Cheque":
                            chequeBtn.setChecked(true);
                            break;
                        default:
                            cashBtn.setChecked(true);
                    }
                    paidSum.setText(arr[4]);
                    this.refNr = arr[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[][] expensesList = new ReadWhrite().Read2(this.path, "expenses");

        double sumDbl = 0;
        descriptionTable.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        View view;
        try {
            for (String[] arr : expensesList) {
                if (arr[0].equals(date)) {
                    view = inflater.inflate(R.layout.expenses_table, descriptionTable, false);
                    view.setFocusable(true);
                    TextView definationView = view.findViewById(R.id.expensesTableDefination);
                    TextView descriptionView = view.findViewById(R.id.expensesTableDescription);
                    TextView rateView = view.findViewById(R.id.expensesTableRate);

                    definationView.setText(arr[1]);
                    descriptionView.setText(arr[2]);
                    rateView.setText(arr[3]);

                    try {
                        // The row view takes the item id from column 4; the long-click delete
                        // passes it to removeRow to find the sheet row.
                        view.setId(Integer.parseInt(arr[4]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    descriptionTable.addView(view);

                    String rateStr = arr[3];
                    try {
                        // Rates "12.50" and "7.25" give 19.75, shown as "19.75"; rows whose rate
                        // won't parse add nothing.
                        sumDbl = sumDbl + Double.parseDouble(rateStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ClickListener listener = new ClickListener();
                    view.setOnClickListener(listener);
                    view.setOnLongClickListener(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        description.setText("");
        rate.setText("");
        sum.setText(decimalFormat.format(sumDbl));

        // Runs at the end of every refresh, including the first one from onCreate.
        Home.loading.cancel();
    }

    /**
     * Only the old highlight is cleared; the caller then assigns selectedView itself.
     */
    private void clearSelection() {
        if (this.selectedView != null) {
            this.selectedView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void showDatePickerDialog(View v) {
        // The picker opens on today's date, not on the date shown in the field.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener myDateListener = (view, year1, monthOfYear, dayOfMonth) -> {
            Calendar myCalendar = Calendar.getInstance();
            // Calendar and the picker both count months from zero, so monthOfYear passes through
            // unchanged.
            myCalendar.set(year1, monthOfYear, dayOfMonth);
            Date lDate = myCalendar.getTime();
            // setText fires the TextWatcher, which moves path to the new year and redraws; dateTxt
            // is updated only afterwards.
            date.setText(dateFormat.format(lDate));
            dateTxt = date.getText().toString();
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, year, month, day);
        datePickerDialog.setIcon(R.drawable.carl_logo);
        datePickerDialog.setTitle("Please select date.");
        datePickerDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class ClickListener implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Resolved when each listener is built; showTable makes one listener per row.
         */
        int selectedColor = getResources().getColor(R.color.grey);

        @Override
        public void onClick(View view) {
            clearSelection();
            selectedView = view;
            view.setBackgroundColor(selectedColor);
        }

        @Override
        public boolean onLongClick(View view) {
            clearSelection();
            selectedView = view;
            view.setBackgroundColor(selectedColor);
            AlertDialog.Builder builder = new AlertDialog.Builder(Expenses.this);
            builder.setCancelable(true);
            builder.setTitle("Would you like to delete selected ?");
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            builder.setPositiveButton("OK", (dialog, which) -> {
                // Removes the row view, deletes the sheet row whose key equals the view id, then
                // rebuilds the list and sum from the file.
                descriptionTable.removeView(view);
                new ReadWhrite().removeRow(Home.expens + "/expenses" + year + ".xlsx", "expenses", view.getId() + "", true, false);
                showTable(date.getText().toString());
            });
            builder.show();
            return true;
        }
    }

    /**
     * Goes straight to Home and finishes this activity; submit also ends this way after saving.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Home.class));
        super.finish();
    }
}
