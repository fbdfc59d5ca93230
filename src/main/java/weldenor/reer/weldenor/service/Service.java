/*
 * Runs the service screen for one customer's job: it loads that customer's row from the year's
 * customers workbook, shows the vehicle and call details, and lets the user enter parts and labor
 * lines whose net price (quantity × rate plus VAT) updates as they type. Submitting a line appends
 * it to the per-customer "parts"/"labor" sheets, then re-reads those sheets to rebuild both
 * tables, the subtotals and the discounted total, which is checked against the paid sum. Job done
 * copies the screen values into the shared custData array, writes it as a service record and
 * leaves; Invoice copies them without writing and builds a PDF. custData must be loaded first,
 * because every sheet name and file path here uses custData[0] and yearDate.
 */
package weldenor.reer.weldenor.service;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.info.Info;
import weldenor.reer.weldenor.readWhrite.DialogPdfViewer;
import weldenor.reer.weldenor.readWhrite.InvoiceGenerator;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;
import weldenor.reer.weldenor.service_records.ServiceRecords;
import weldenor.reer.weldenor.waiting_list.WaitingList;

/**
 * Expects the intent extras "year", "custNum", "sheet", "fromRecords" and "fromWaitingList"; the
 * two booleans read as false when their keys are absent.
 */
public class Service extends AppCompatActivity {

    private RadioGroup radioGr;
    private EditText servPaidSum;
    private EditText servDiscount, servTotalSum, servTotalValue;
    private EditText jobDoneDate, jobDoneTime;
    private EditText parts, partsQuant, partsRate, partsVat, partsNet;
    private EditText labor, laborQuant, laborRate, laborVat, laborNet;
    private EditText partsSubTotal, laborSubTotal;
    /**
     * The work-table row last clicked in either table, or null; the delete button acts on it, and
     * at most one row is highlighted at a time.
     */
    private View selectedView;
    /**
     * Running net values for the parts and labor entry lines, shared by the quantity, rate and VAT
     * watchers so that each watcher can build on the value another one left.
     */
    private double pNet, lNet;
    /**
     * Always writes '.' as the decimal separator with two places, so text it puts into fields
     * reads back correctly through Double.parseDouble in totalValue, checkPaid and countPercent.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Static, so handlers elsewhere in this class reach the same buttons to reset their
     * backgrounds before leaving the screen.
     */
    public static Button invoice, jobDone;
    private SimpleDateFormat dateFormat, timeFormat;
    private int year, month, day, hour, minute;
    /**
     * Holds the moment last picked or, at first, the moment the screen opened; it is formatted
     * into the done date and time fields.
     */
    private Date dateDate;
    private boolean fromWaitingList;
    private boolean fromRecords;
    /**
     * Passed to Whrite when saving; it stays true for new jobs and is set to false when the screen
     * was opened from the service records.
     */
    private boolean intoRecords = true;
    /**
     * Customer row as read from the workbook; index 0 is the customer number used in sheet names,
     * 17/18 the done date and time, 20–24 the subtotals, total, discount and final value, 25 the
     * payment method, 26 the paid sum and 28/29 the VAT rates.
     */
    private String[] custData;
    private String[] garageInfo;
    /**
     * Year part of the workbook name, giving files named "customers" + yearDate + ".xlsx" under
     * Home.path.
     */
    private String yearDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_service);

        yearDate = getIntent().getStringExtra("year");
        dateDate = new Date();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        // These values are captured only once and become the starting values of the date and time
        // pickers, so the pickers open at the time the screen was created rather than at the date
        // shown in the field.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        String custNum = getIntent().getStringExtra("custNum");  // the customer number
        String whichSheet = getIntent().getStringExtra("sheet");   // from which gets sheet name to write in arrays
        // requireNonNull makes onCreate throw if the activity is started with no extras at all.
        fromRecords = Objects.requireNonNull(getIntent().getExtras()).getBoolean("fromRecords");
        fromWaitingList = Objects.requireNonNull(getIntent().getExtras()).getBoolean("fromWaitingList");

        // Records and waiting-list entries are looked up by customer number in the named sheet;
        // otherwise a fixed key is read from the "customers" sheet.
        if (fromWaitingList || fromRecords) {
            // gets the chosen customer's data from the given sheet (waiting list or service records)
            custData = new ReadWhrite().Read(Home.path + "/customers" + yearDate + ".xlsx", whichSheet, custNum);
        } else {
            // otherwise gets the customer's data from the customers sheet
            custData = new ReadWhrite().Read(Home.path + "/customers" + yearDate + ".xlsx", "customers", "-2");
        }
        ((TextView) findViewById(R.id.servCustNr)).setText(custData[0]);
        ((TextView) findViewById(R.id.servName)).setText(custData[1]);
        ((TextView) findViewById(R.id.servPhoneNr)).setText(custData[2]);
        ((TextView) findViewById(R.id.servCallDate)).setText(custData[5]);
        ((TextView) findViewById(R.id.servCallTime)).setText(custData[6]);
        jobDoneDate = findViewById(R.id.servDoneDate);
        jobDoneTime = findViewById(R.id.servDoneTime);
        // An existing record keeps its saved completion date and time; a new job defaults to the
        // current date and time.
        if (fromRecords) {
            jobDoneDate.setText(custData[17]);
            jobDoneTime.setText(custData[18]);
        } else {
            jobDoneDate.setText(dateFormat.format(dateDate));
            jobDoneTime.setText(timeFormat.format(dateDate));
        }
        ((TextView) findViewById(R.id.servRegNr)).setText(custData[7]);
        ((TextView) findViewById(R.id.servYear)).setText(custData[19]);
        ((TextView) findViewById(R.id.servMake)).setText(custData[8]);
        ((TextView) findViewById(R.id.servModel)).setText(custData[9]);
        ((TextView) findViewById(R.id.servFuel)).setText(custData[10]);
        ((TextView) findViewById(R.id.servCc)).setText(custData[11]);
        ((TextView) findViewById(R.id.servTrans)).setText(custData[12]);
        ((TextView) findViewById(R.id.servEngNr)).setText(custData[13]);
        ((TextView) findViewById(R.id.servOdo)).setText(custData[14]);
        ((TextView) findViewById(R.id.servColor)).setText(custData[15]);
        ((TextView) findViewById(R.id.servVin)).setText(custData[16]);

        // parts decleration
        parts = findViewById(R.id.servParts);
        partsQuant = findViewById(R.id.servPartsQuant);
        partsRate = findViewById(R.id.servPartsRate);
        partsVat = findViewById(R.id.partsVatRate);
        partsNet = findViewById(R.id.servPartsNet);

        // Tapping the description field drops any highlighted table row, so a later delete can't
        // hit a row the user has moved away from.
        parts.setOnClickListener(v -> clearSelection());

        // always start with 1
        partsQuant.setText("1");
        // Clears the quantity on every touch event and returns false so the field still gets focus
        // and the keyboard; while it is empty, byQuant gives 0 and the net field is left
        // unchanged.
        partsQuant.setOnTouchListener((v, event) -> {
            partsQuant.setText("");
            return false;
        });

        // checks quantity change in real time
        partsQuant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes from scratch on each keystroke: rate 12.5 and quantity 2 give 25.0,
                // and VAT 20 then gives 30.0, shown as "30.00". An unreadable quantity makes
                // byQuant return 0.
                if (!partsRate.getText().toString().isEmpty()) {
                    pNet = byQuant(partsRate, partsQuant);
                }
                if (!partsVat.getText().toString().isEmpty()) {
                    // pNet is passed as text, such as "25.0", because countPercent takes strings;
                    // an empty VAT field skips this step and leaves the plain rate × quantity.
                    pNet = countPercent(pNet + "", partsVat.getText().toString());
                }
                // total net sums
                if (pNet != 0) {
                    partsNet.setText(decimalFormat.format(pNet));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

//      checks rate change in real time
        partsRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the quantity and VAT watchers, this one always applies VAT; an empty VAT
                // field is read as 0 by countPercent, so the net is then just rate × quantity.
                if (!partsRate.getText().toString().isEmpty()) {
                    pNet = byQuant(partsRate, partsQuant);
                    // VAT
                    pNet = countPercent(pNet + "", partsVat.getText().toString());
                    partsNet.setText(decimalFormat.format(pNet));
                } else {
                    // Clearing the rate also clears the net and resets pNet, so a stale value
                    // isn't carried into the next calculation.
                    pNet = 0;
                    partsNet.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The VAT field empties on touch; VAT is not reset by clear(), so it otherwise carries
        // over from one line to the next.
        partsVat.setOnTouchListener((v, event) -> {
            partsVat.setText("");
            return false;
        });

        partsVat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same recalculation as the quantity watcher, run when the VAT rate changes.
                if (!partsRate.getText().toString().isEmpty()) {
                    pNet = byQuant(partsRate, partsQuant);
                }
                if (!partsVat.getText().toString().isEmpty()) {
                    // VAT added
                    pNet = countPercent(pNet + "", partsVat.getText().toString());
                }
                if (pNet != 0) {
                    partsNet.setText(decimalFormat.format(pNet));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // labor decleration
        labor = findViewById(R.id.servLabor);
        laborQuant = findViewById(R.id.servLaborQuant);
        laborRate = findViewById(R.id.servLaborRate);
        laborVat = findViewById(R.id.laborVatRate);
        laborNet = findViewById(R.id.servLaborNet);

        // The labor entry line mirrors the parts line: same clearing on touch, same watchers, with
        // its own lNet.
        labor.setOnClickListener(v -> clearSelection());

        // labor must start with 1 quantity
        laborQuant.setText("1");
        // Clears on every touch and returns false so normal editing goes on.
        laborQuant.setOnTouchListener((v, event) -> {
            laborQuant.setText("");
            return false;
        });

        // checks on text change
        laborQuant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Labor net = rate × quantity, plus VAT when the VAT field isn't empty; for
                // example 40 × 1.5 = 60.0, and with 10% VAT 66.0.
                if (!laborRate.getText().toString().isEmpty()) {
                    lNet = byQuant(laborRate, laborQuant);
                }
                if (!laborVat.getText().toString().isEmpty()) {
                    // VAT
                    lNet = countPercent(lNet + "", laborVat.getText().toString());
                }
                // As with parts, a zero net is not written, so the field keeps its last shown
                // value.
                if (lNet != 0) {
                    laborNet.setText(decimalFormat.format(lNet));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // checks rate change in real time
        laborRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // VAT always applied here; an empty VAT counts as 0%.
                if (!laborRate.getText().toString().isEmpty()) {
                    lNet = byQuant(laborRate, laborQuant);
                    // VAT
                    lNet = countPercent(lNet + "", laborVat.getText().toString());
                    laborNet.setText(decimalFormat.format(lNet));
                } else {
                    // An empty rate resets both the running value and the shown net.
                    lNet = 0;
                    laborNet.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Empties the labor VAT field when it is touched.
        laborVat.setOnTouchListener((v, event) -> {
            laborVat.setText("");
            return false;
        });

        // Rate and VAT calculation

        laborVat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the labor net when the labor VAT changes, the same way as the labor
                // quantity watcher.
                if (!laborRate.getText().toString().isEmpty()) {
                    lNet = byQuant(laborRate, laborQuant);
                }
                if (!laborVat.getText().toString().isEmpty()) {
                    lNet = countPercent(lNet + "", laborVat.getText().toString());
                }
                if (lNet != 0) {
                    laborNet.setText(decimalFormat.format(lNet));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // sum of quantity and rate per type
        partsSubTotal = findViewById(R.id.partsSubTotal);
        laborSubTotal = findViewById(R.id.laborSubTotal);
        servTotalSum = findViewById(R.id.servTotalSum);
        servDiscount = findViewById(R.id.servDiscount);
        // Clicking the discount clears it, which fires the watcher below and recalculates the
        // total with no discount.
        servDiscount.setOnClickListener(v -> servDiscount.setText(""));
        servTotalValue = findViewById(R.id.servTotalValue);
        servPaidSum = findViewById(R.id.servPaidSum);
        // Only the first touch clears the paid sum: the listener removes itself, and because it
        // returns true it requests focus itself so the field can still be edited.
        servPaidSum.setOnTouchListener((view, event) -> {
            servPaidSum.setText("");
            servPaidSum.setOnTouchListener(null);
            view.requestFocus();
            return true;
        });

        // recounts the total value when the discount changes
        servDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each discount change rewrites the total value, which fires the total-value
                // watcher and so rechecks the paid sum.
                totalValue();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // checks the paid sum when the total value changes
        servTotalValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-colors the paid field whenever the final total changes, including when
                // totalValue() rewrites it.
                checkPaid(servTotalValue, servPaidSum);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // if from records, fills in the saved VAT rates, discount, subtotals and paid sum
        if (fromRecords) {
            // A saved record brings back its VAT rates and locks both VAT fields, so new lines are
            // priced at the stored rates.
            partsVat.setText(custData[28]);
            partsVat.setEnabled(false);
            laborVat.setText(custData[29]);
            laborVat.setEnabled(false);
            // Setting the discount here already fires totalValue(), using whatever the subtotal
            // fields hold at this point.
            servDiscount.setText(custData[23]);
            // Subtotals are rebuilt from stored values plus VAT (for example "100" with "20" gives
            // 120.0); submit() at the end of onCreate then replaces them with sums read from the
            // parts and labor sheets.
            partsSubTotal.setText(String.valueOf(countPercent(custData[20], custData[28])));
            laborSubTotal.setText(String.valueOf(countPercent(custData[21], custData[29])));
            // A numeric paid sum is shown with two decimals; any other stored text is shown as it
            // is.
            try {
                servPaidSum.setText(decimalFormat.format(Double.parseDouble(custData[26])));
            } catch (NumberFormatException nfe) {
                servPaidSum.setText(custData[26]);
            }
            partsVat.invalidate();
            laborVat.invalidate();
        }

        // payment method radio buttons
        radioGr = findViewById(R.id.servPayRadioGroup);

        RadioButton cashBt = findViewById(R.id.servCashBtn);
        RadioButton cardBt = findViewById(R.id.servCardBtn);
        RadioButton chequeBt = findViewById(R.id.servChequeBtn);
        // Cash is the default and is checked before the change listener is set, so setting up the
        // buttons shows no toast.
        cashBt.setChecked(true);

        if (fromRecords) {
            // A stored method other than Cash, Card or Cheque leaves no button checked.
            radioGr.clearCheck();
            switch (custData[25]) {
                case "Cash":
                    cashBt.setChecked(true);
                    break;
                case "Card":
                    cardBt.setChecked(true);
                    break;
                case "Cheque":
                    chequeBt.setChecked(true);
                    break;
            }
        }

        // Only confirms the choice with a toast; the method is read from the group when the record
        // is saved.
        radioGr.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.servCashBtn) {
                Toast.makeText(getApplicationContext(), "choice: Cash", Toast.LENGTH_SHORT).show();
            } else if (checkedId == R.id.servCardBtn) {
                Toast.makeText(getApplicationContext(), "choice: Card", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "choice: Cheque", Toast.LENGTH_SHORT).show();
            }
        });

        // submit button
        final Button submitBt = findViewById(R.id.submitBtn);
        // Handles the raw touch instead of a click so the button can show feedback while pressed;
        // returning true consumes the event.
        submitBt.setOnTouchListener((view, event) -> {
            // On press, every empty required field (description and rate of either line) gets a
            // border; submit() writes a line only when both its description and rate are filled.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (parts.getText().toString().isEmpty()) {
                    parts.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_border, null));
                }
                if (partsRate.getText().toString().isEmpty()) {
                    partsRate.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_border, null));
                }
                if (labor.getText().toString().isEmpty()) {
                    labor.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_border, null));
                }
                if (laborRate.getText().toString().isEmpty()) {
                    laborRate.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_border, null));
                }

                submitBt.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.groupbox_background, null));
            }
            // On release the line is submitted and all highlight borders go back to the normal
            // background.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                submit();
                submitBt.setBackground(Home.btnBackground);
                parts.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_background, null));
                partsRate.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_background, null));
                labor.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_background, null));
                laborRate.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_background, null));
            }
            return true;
        });

        // delete row procedure
        final Button del = findViewById(R.id.servDelete);
        // Deletes the highlighted table row on release; with nothing selected, only the button
        // background is reset.
        del.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                del.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.groupbox_background, null));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedView != null) {
                    // The row's tag holds the sheet name and its view id holds the row's index in
                    // that sheet, both set in showTable.
                    new ReadWhrite().removeRow(Home.path + "/customers" + yearDate + ".xlsx", selectedView.getTag() + "", selectedView.getId() + "", false, false);
                    clearSelection();
                    // submit() rebuilds both tables and totals, renumbering the row ids from 0 so
                    // they match the sheet again after the removal.
                    submit();
                }
                del.setBackground(Home.btnBackground);
            }
            return true;
        });

        // home button procedure
        Button home = findViewById(R.id.servHomeBtn);
        // Goes to Home without saving; the static buttons are reset before finish().
        home.setOnClickListener(v -> {

            home.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.groupbox_background, null));

            Intent myIntent = new Intent(getApplicationContext(), Home.class);
            startActivity(myIntent);
            overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);

            jobDone.setBackground(Home.btnBackground);
            invoice.setBackground(Home.btnBackground);

            finish();
        });

        // job Done
        jobDone = findViewById(R.id.servJobDoneBtn);

        // An existing record is updated rather than added, so the button is relabeled and
        // intoRecords is turned off.
        if (fromRecords) {
            intoRecords = false;
            jobDone.setText(getString(R.string.update));
        }

        // On release, a new job is saved straight away; an existing record first needs
        // confirmation in a dialog.
        jobDone.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                jobDone.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.groupbox_background, null));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (fromRecords) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Service record will be updated");
                    builder.setNegativeButton(
                            "Cancel",
                            (dialog, which) -> dialog.cancel());

                    builder.setPositiveButton(
                            "OK",
                            (dialog, which) -> saveServiceRecord(false, true));

                    builder.show();
                } else {
                    saveServiceRecord(false, true);
                }
                jobDone.setBackground(Home.btnBackground);
            }
            return true;
        });

        invoice = findViewById(R.id.servInvoiceBtn);
        // Copies the screen values into custData without writing or leaving, then builds the
        // invoice from them.
        invoice.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                invoice.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.groupbox_background, null));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // doNothing=true keeps this activity open and jobDone enabled; save=false skips
                // the workbook write.
                saveServiceRecord(true, false);
                garageInfo();
                invoice.setBackground(Home.btnBackground);
            }
            return true;
        });

        // Builds both tables, the subtotals and the totals from the sheets once every field and
        // listener is set up.
        submit();

        Home.loading.cancel();

        // Colors the paid field once explicitly, because the paid-sum watcher below is added only
        // after the restored value was set.
        checkPaid(servTotalValue, servPaidSum);

        servPaidSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPaid(servTotalValue, servPaidSum);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // check total if paid sum is enough
    private void checkPaid(EditText total, EditText paid) {
        // Marks the paid field with a border when it is less than the total; an empty or
        // non-numeric value in either field throws and is caught, leaving the background
        // unchanged.
        try {
            if (Double.parseDouble(total.getText().toString()) >
                    Double.parseDouble(paid.getText().toString())) {
                paid.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
            } else {
                paid.setBackground(getResources().getDrawable(R.drawable.edit_text_background));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the garage details needed on the invoice; a null result or any failure while reading
     * leads to the dialog asking the user to fill them in.
     */
    private void garageInfo() {
        // check if garage info are saved
        try {
            garageInfo = new ReadWhrite().Read(Home.infPath + "/GarageInfo.xlsx", "GarageInfo", "-3");
            if (garageInfo == null) {
                askDialog();
            } else {
                showPdf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            askDialog();
        }
    }

    /**
     * Lets the user either go to the Info screen to enter garage details or build the invoice
     * without them.
     */
    private void askDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Please update garage info for invoice");
        builder.setNegativeButton(
                "Not now",
                (dialog, which) -> {
                    invoice.setBackground(Home.btnBackground);
                    dialog.cancel();
                    showPdf();
                });

        builder.setPositiveButton(
                "OK",
                (dialog, which) -> {
                    // Opens Info with "fromService" set; no PDF is built along this path.
                    new Home().load(Service.this);
                    Intent i = new Intent(this, Info.class);
                    i.putExtra("fromService", true);
                    startActivity(i);
                    overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
                });

        builder.show();
    }

    /**
     * Writes invoice.pdf from custData, the combined parts and labor rows and the garage details,
     * dated with the done date saved just before, then opens the PDF viewer.
     */
    private void showPdf() {
        new InvoiceGenerator().createPDF(Home.infPath + "/invoice.pdf", custData, partsAndLabor(), garageInfo, custData[17]);
        new Home().load(Service.this);
        Intent i = new Intent(getApplicationContext(), DialogPdfViewer.class);
        startActivity(i);
        overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
        Home.loading.cancel();
    }

    /**
     * Joins the customer's parts rows and labor rows into one array with parts first; a sheet that
     * reads as null counts as having 0 rows.
     */
    private String[][] partsAndLabor() {
        String[][] parts = new ReadWhrite().Read2(Home.path + "/customers" + yearDate + ".xlsx", "parts" + custData[0]);
        String[][] labor = new ReadWhrite().Read2(Home.path + "/customers" + yearDate + ".xlsx", "labor" + custData[0]);
        int partsLength = parts != null ? parts.length : 0;
        int laborLength = labor != null ? labor.length : 0;
        int fullLength = partsLength + laborLength;
        String[][] partsAndLabor = new String[fullLength][];
        // For 2 parts rows and 3 labor rows the result has 5 entries: parts at 0–1 and labor at
        // 2–4, each copied as a whole block.
        for (int i = 0; i < fullLength; i++) {
            if (i < partsLength) {
                System.arraycopy(parts, 0, partsAndLabor, 0, partsLength);
            } else {
                System.arraycopy(labor, 0, partsAndLabor, partsLength, laborLength);
            }
        }
        return partsAndLabor;
    }

    /**
     * doNothing keeps the user on this screen; save writes custData to the workbook. Job done
     * calls it with (false, true) and Invoice with (true, false).
     */
    private void saveServiceRecord(boolean doNothing, boolean save) {
        // Disables jobDone only when this call leaves the screen, so Job done can't be pressed
        // twice; the invoice path stays here and leaves it working.
        if (!doNothing) {
            jobDone.setEnabled(false);
        }
        // The screen values overwrite the matching custData slots, so the invoice and the saved
        // record both use what is shown now.
        custData[17] = jobDoneDate.getText().toString();
        custData[18] = jobDoneTime.getText().toString();
        custData[20] = partsSubTotal.getText().toString();
        custData[21] = laborSubTotal.getText().toString();
        custData[22] = servTotalSum.getText().toString();
        custData[23] = servDiscount.getText().toString();
        custData[24] = servTotalValue.getText().toString();
        custData[28] = partsVat.getText().toString();
        custData[29] = laborVat.getText().toString();
        double paidSum = 0;
        // The Cash and Card ids are matched explicitly; any other id, including -1 when nothing is
        // checked, is saved as "Cheque".
        int select = radioGr.getCheckedRadioButtonId();
        if (select == R.id.servCashBtn) {
            custData[25] = "Cash";
        } else if (select == R.id.servCardBtn) {
            custData[25] = "Card";
        } else {
            custData[25] = "Cheque";
        }
        // An empty or non-numeric paid sum stays 0 and is saved as "0.00".
        try {
            paidSum = Double.parseDouble(servPaidSum.getText().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        custData[26] = decimalFormat.format(paidSum);

        if (save) {
            new ReadWhrite().Whrite("serviceRecords", Home.path, "/customers" + yearDate + ".xlsx", custData[0], custData, fromRecords, fromWaitingList, intoRecords);
        }
        // Returns to the records list when editing a record, otherwise to Home, and finishes this
        // activity.
        if (!doNothing) {
            startActivity(fromRecords ? new Intent(getApplicationContext(), ServiceRecords.class) :
                    new Intent(getApplicationContext(), Home.class));
            overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);

            jobDone.setBackground(Home.btnBackground);
            invoice.setBackground(Home.btnBackground);

            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        submit();
    }

    /**
     * Total sum = parts subtotal + labor subtotal, and value = sum − discount; any field that
     * won't parse counts as 0.
     */
    private void totalValue() {
        double partsTot = 0, laborTot = 0, discountTot = 0;
        try {
            partsTot = Double.parseDouble(partsSubTotal.getText().toString());
        } catch (NumberFormatException nfe) {
            // keeps 0
        }
        try {
            laborTot = Double.parseDouble(laborSubTotal.getText().toString());
        } catch (NumberFormatException nfe) {
            // keeps 0
        }
        try {
            discountTot = Double.parseDouble(servDiscount.getText().toString());
        } catch (NumberFormatException nfe) {
            // keeps 0
        }
        // For example, 120.00 parts, 60.00 labor and a discount of 10 give a sum of 180.00 and a
        // value of 170.00.
        double totalSum = partsTot + laborTot,
                totalValue = totalSum - discountTot;

        servTotalSum.setText(decimalFormat.format(totalSum));
        servTotalValue.setText(decimalFormat.format(totalValue));
    }

    /**
     * Returns rate × quantity, or 0 if either field is empty or non-numeric.
     */
    private double byQuant(EditText price, EditText quantity) {
        double rate, quant, net;
        try {
            rate = Double.parseDouble(price.getText().toString());
            quant = Double.parseDouble(quantity.getText().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
        net = rate * quant;
        return net;
    }

    /**
     * Resets the highlighted row's background and forgets it; safe to call when nothing is
     * selected.
     */
    private void clearSelection() {
        if (selectedView != null) {
            selectedView.setBackgroundColor(Color.TRANSPARENT);
            selectedView = null;
        }
    }

    // it shows records and clear edit text
    private void submit() {

        LinearLayout workPartsTable = findViewById(R.id.work_parts_table_layout);
        LinearLayout workLaborTable = findViewById(R.id.work_labor_table_layout);

        // A line is written only with both a description and a rate; the stored row is
        // description, quantity, rate, VAT and net, and the net column is what countTotal adds up.
        if (!parts.getText().toString().isEmpty() && !partsRate.getText().toString().isEmpty()) {
            String[] partsData = new String[]{
                    parts.getText().toString(), partsQuant.getText().toString(),
                    partsRate.getText().toString(), partsVat.getText().toString(),
                    partsNet.getText().toString()
            };
            new ReadWhrite().WhriteParts("parts" + custData[0], Home.path + "/customers" + yearDate + ".xlsx", partsData);
        }

        // labor rows
        if (!labor.getText().toString().isEmpty() && !laborRate.getText().toString().isEmpty()) {
            String[] laborData = new String[]{
                    labor.getText().toString(), laborQuant.getText().toString(),
                    laborRate.getText().toString(), laborVat.getText().toString(),
                    laborNet.getText().toString()
            };
            new ReadWhrite().WhriteParts("labor" + custData[0], Home.path + "/customers" + yearDate + ".xlsx", laborData);
        }

        // The inputs are cleared right after writing so the same line isn't written again by the
        // next submit().
        clear();

        // send the sums to text view in total price
        partsSubTotal.setText(countTotal("parts" + custData[0]));
        laborSubTotal.setText(countTotal("labor" + custData[0]));

        // Old rows are removed first; without that each submit would add a second copy of the
        // whole table.
        workPartsTable.removeAllViews();
        showTable("parts" + custData[0], workPartsTable);

        workLaborTable.removeAllViews();
        showTable("labor" + custData[0], workLaborTable);

        totalValue();
    }

    // clear text of edit text of parts and labor after post
    private void clear() {
        parts.setText("");
        partsQuant.setText("1");
        partsRate.setText("");
        partsNet.setText("");
        pNet = 0;

        labor.setText("");
        laborQuant.setText("1");
        laborRate.setText("");
        laborNet.setText("");
        lNet = 0;
    }

    // read records of the given sheet from the customers file and show them as rows in the work table
    private void showTable(String sheetName, LinearLayout linearLayout) {

        LayoutInflater workInflater = getLayoutInflater();
        int id = 0;
        try {
            String[][] rows = new ReadWhrite().Read2(Home.path + "/customers" + yearDate + ".xlsx", sheetName);
            for (String[] row : rows) {
                View myView = workInflater.inflate(R.layout.work_table, linearLayout, false);

                myView.setFocusable(true);

                TextView typeTxt = myView.findViewById(R.id.typeTxt);
                TextView quantTxt = myView.findViewById(R.id.quantTxt);
                TextView rateTxt = myView.findViewById(R.id.rateTxt);
                TextView netTxt = myView.findViewById(R.id.netTxt);

                typeTxt.setText(row[0] != null ? row[0] : "");
                quantTxt.setText(row[1] != null ? row[1] : "");
                rateTxt.setText(row[2] != null ? row[2] : "");
                // Column 3 (VAT) is not shown; the row shows description, quantity, rate and net.
                netTxt.setText(row[4] != null ? row[4] : "");

                linearLayout.addView(myView);

                // The sheet name and the row index are what the delete handler passes to
                // removeRow.
                myView.setTag(sheetName);
                myView.setId(id);
                id++;

                myView.setOnClickListener(new ClickListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums column 4 (net) of every row and formats the result as "0.00"; empty cells count as 0, a
     * row that fails to parse is skipped, and a sheet that reads as null gives "0.00".
     */
    private String countTotal(String sheetName) {
        double total = 0, number;
        String[][] numbers = new ReadWhrite().Read2(Home.path + "/customers" + yearDate + ".xlsx", sheetName);

        try {
            for (String[] s : numbers) {
                try {
                    number = 0;
                    if (!s[4].isEmpty()) {
                        number = Double.parseDouble(s[4]);
                    }
                    total += number;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decimalFormat.format(total);
    }

    /**
     * Highlights a clicked table row as the current selection, first clearing any earlier one so
     * only one row stays selected.
     */
    private class ClickListener implements View.OnClickListener {

        int selectedColor;

        private ClickListener() {
            // The highlight color is resolved once, when each row's listener is created.
            selectedColor = getResources().getColor(R.color.colorPrimaryDark);
        }

        @Override
        public void onClick(View v) {
            clearSelection();
            selectedView = v;
            v.setBackgroundColor(selectedColor);
        }
    }

    /**
     * Returns number plus percent% of it: "100" with "20" gives 100 + 20 = 120.0. An empty or null
     * percent counts as 0, and so does an empty or null number.
     */
    private double countPercent(String number, String percent) {
        double count = 0;
        try {
            if (percent == null || percent.isEmpty()) {
                percent = "0";
            }
            if (number == null || number.isEmpty()) {
                number = "0";
            }
            double num = Double.parseDouble(number);
            try {
                // If the percent isn't numeric, the number is returned unchanged; if the number
                // itself isn't numeric, the result is 0.
                count = num * Double.parseDouble(percent) / 100;
            } catch (NumberFormatException nfe) {
                // an invalid percent adds nothing
            }
            count += num;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Opens at the date captured in onCreate and writes the picked date into the done date field
     * as dd/MM/yyyy.
     */
    public void showDatePickerDialog(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    dateDate = calendar.getTime();
                    jobDoneDate.setText(dateFormat.format(dateDate));
                }, year, month, day);
        datePickerDialog.setIcon(R.drawable.carl_logo);
        datePickerDialog.setTitle("Please select date.");
        datePickerDialog.show();
    }

    /**
     * 24-hour picker that writes the chosen time as HH:mm; the date part of dateDate becomes
     * today's date.
     */
    public void showTimePickerDialog(View v) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(Service.this,
                (view, hourOfDay, minuteOfHour) -> {

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minuteOfHour);
                    dateDate = calendar.getTime();
                    jobDoneTime.setText(timeFormat.format(dateDate));
                }, hour, minute, true);

        timePickerDialog.setIcon(R.drawable.carl_logo);
        timePickerDialog.setTitle("Please select time.");
        timePickerDialog.show();
    }

    // go back
    @Override
    public void onBackPressed() {

        startActivity(fromRecords ? new Intent(getApplicationContext(), ServiceRecords.class) :
                new Intent(getApplicationContext(), WaitingList.class));
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);

        Service.this.finish();
    }
}
