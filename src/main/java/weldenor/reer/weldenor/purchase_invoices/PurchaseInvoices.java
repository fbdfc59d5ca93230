package weldenor.reer.weldenor.purchase_invoices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.readWhrite.ExpensesRecordsPdf;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

/**
 * Shows a year's purchase invoices as a table with per-category sub-totals, and lets the user
 * print, send or delete them.
 */
public class PurchaseInvoices extends AppCompatActivity {
    /**
     * Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
     */
    private final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH)); //Format the numbers to 2 places after dot.
    private String year;
    private SimpleDateFormat dateForm, dateFormRev;
    private double totalSum;
    private LinearLayout purchaseTable;
    private View selectedView;
    private Drawable btnBackground; //Buttons background Drawable.
    private String[][] expenses, sortedInvoices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_purchase_invoices);

        // Both formats use Locale.ENGLISH so digits and separators stay the same on every device;
        // they are only used to sort by date.
        dateForm = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        dateFormRev = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

        // An empty VmPolicy has no detections, so it replaces whatever VM policy was active
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        final Button purchase_records_home_btn, purchase_records_print_btn, purchase_records_send_btn;
        purchaseTable = findViewById(R.id.purchaseRecordTableLayout); //Records table layout.

        year = Home.selectedYear; //Get the selected year.

        purchase_records_home_btn = findViewById(R.id.purchase_records_home_btn);
        purchase_records_print_btn = findViewById(R.id.purchase_records_print_btn);
        purchase_records_send_btn = findViewById(R.id.purchase_records_send);
        btnBackground = purchase_records_print_btn.getBackground();

        purchase_records_home_btn.setOnClickListener(v -> { //Home button Listener.
            purchase_records_home_btn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            startActivity(new Intent(this.getApplicationContext(), Home.class)); //Open Home page.
            overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
            finish(); //Finish this Activity,
        });

        purchase_records_print_btn.setOnTouchListener((v, event) -> { //Print button Listener.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    purchase_records_print_btn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
                    break;

                case MotionEvent.ACTION_UP:
                    new ExpensesRecordsPdf().createPDF(Home.infPath + "/ExpensesRecords.pdf", sortedInvoices, expenses, garageInfo(), totalSum);
                    clicked();
                    // Fall through: restore the background.
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch prints nothing.
                    purchase_records_print_btn.setBackground(btnBackground);
                    break;
            }
            // Returning false lets the button's own touch handling run, which keeps the later
            // events of the gesture coming to this listener.
            return false;
        });

        purchase_records_send_btn.setOnClickListener(v -> { //Send button Listener.
            purchase_records_send_btn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            new ExpensesRecordsPdf().createPDF(Home.infPath + "/ExpensesRecords.pdf", sortedInvoices, expenses, garageInfo(), totalSum);
            try {
                Uri fileUri;
                // The authority must match the FileProvider declared for the app; a file outside
                // its configured paths throws, which the catch below logs.
                fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.WeldeNor.fileprovider", new File(Home.infPath + "/ExpensesRecords.pdf"));

                Intent returnIntent = new Intent(Intent.ACTION_SEND);
                //set flag to give temporary permission to external app to use your FileProvider
                returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                returnIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                returnIntent.putExtra(Intent.EXTRA_SUBJECT,"ExpensesRecords");
                if(fileUri!=null){
                    setResult(Activity.RESULT_OK, returnIntent);
                    returnIntent.setType("application/pdf");
                    returnIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                }else{
                    //oops! there is no file to send
                    returnIntent.setDataAndType(null, "");
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                }
                startActivity(Intent.createChooser(returnIntent, "Sending email..."));

            }catch (Exception e){
                e.printStackTrace();
            }

            purchase_records_send_btn.setBackground(btnBackground);
        });
        showTable(); //Show the Expenses records Table

        // The loading screen opened before this page is closed only once the table has been built.
        Home.loading.cancel(); //Turn off "Loading page".
    }

    /**
     * Prints ExpensesRecords.pdf as it exists on disk, so it has to be created before this is
     * called.
     */
    public void clicked(){
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("file_name.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                PrintDocumentInfo info = builder.build();
                // Passing true marks the layout as changed, so the framework goes on to call
                // onWrite.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    input = new FileInputStream(new File(Home.infPath + "/ExpensesRecords.pdf"));
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[ 1024];
                    int bytesRead;

                    // read returns -1 at end of file, which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                } catch (Exception e) {
                    // A missing or unreadable PDF fails the job instead of printing it empty.
                    e.printStackTrace();
                    callback.onWriteFailed(e.toString());
                    return;
                } finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        }, null);
    }

    /**
     * Returns the garage name written into the PDF header.
     */
    private String garageInfo(){
        String garageName;

        try {
            //Read strings from excel file in Read-Write resource class.
            String[] reads = new ReadWhrite().Read(Home.infPath + "/GarageInfo.xlsx", "GarageInfo", "-3"); // Read ("GarageInfo:-3") sheet in Excel file.
            // Cell 1 of the read holds the garage name; any failure, such as a missing file or a
            // short row, gives "-*-".
            garageName = reads[1];
        } catch (Exception e){
            e.printStackTrace();
            garageName = "-*-";
        }
        return garageName;
    }

    /**
     * Rebuilds the whole table from the year's workbook and recomputes totalSum and
     * sortedInvoices.
     */
    private void showTable() {
        View child;
        TextView paidSum, paidBy, date, descriptionTV, purchasePrint, purchaseMotor, purchaseTravel,
                purchaseAdvert, purchaseMaterials, purchaseInsurance, purchaseSundry, ref, supplier;
        // Each year has its own workbook; the "expenses" sheet holds items, and "expensesTotal"
        // holds one row per invoice.
        expenses = new ReadWhrite().Read2(Home.expens + "/expenses" + year  + ".xlsx", "expenses");
        String[][] expensesTotal = new ReadWhrite().Read2(Home.expens + "/expenses" + year  + ".xlsx", "expensesTotal");

        // With no total sheet the table is left unchanged, and print and send reuse the previous
        // sortedInvoices and totalSum.
        if(expensesTotal != null) {
            LayoutInflater inflater;
            inflater = getLayoutInflater();
            int y = 0;

            // showTable runs again after every delete, so old rows are cleared first.
            purchaseTable.removeAllViews(); //Remove all rows from the table.
            // Reset here for the same reason, otherwise each rebuild would add to the old sum.
            totalSum = 0;
            // Invoice rows use five cells: ref, date, supplier, paid by, paid sum; a source row
            // longer than five cells makes arraycopy throw.
            sortedInvoices = new String[expensesTotal.length][5];

            // Copy and sort a two dimensional array string
            try{
                for (String[] row : expensesTotal) {
                    System.arraycopy(row, 0, sortedInvoices[y], 0, row.length);
                    y++;
                }
                // Dates are rewritten from dd/MM/yyyy to yyyy/MM/dd so string order equals date
                // order, e.g. "05/03/2023" becomes "2023/03/05". A date that fails to parse keeps
                // its own text, so every pair is compared by the same keys.
                Arrays.sort(sortedInvoices, (itemA, itemB) -> {
                    String date_a = itemA[1];
                    String date_b = itemB[1];
                    try {
                        date_a = dateFormRev.format(dateForm.parse(itemA[1]));
                    } catch (ParseException exception) {
                        exception.printStackTrace();
                    }
                    try {
                        date_b = dateFormRev.format(dateForm.parse(itemB[1]));
                    } catch (ParseException exception) {
                        exception.printStackTrace();
                    }
                    return date_a.compareTo(date_b);
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            double paidTotal; // Paid Sum.
            for (String[] invoice : sortedInvoices) {
                paidTotal = 0; // A paid sum that won't parse shows, and counts, as 0.00.
                try {
                    paidTotal = Double.parseDouble(invoice[4]); // Parse paid sum.
                } catch (NumberFormatException e) {
                    e.printStackTrace(); // Print exception to log
                }
                child = inflater.inflate(R.layout.purchase_invoices_table, purchaseTable, false);
                date = child.findViewById(R.id.purchaseDate);
                ref = child.findViewById(R.id.purchaseRef);
                supplier = child.findViewById(R.id.purchaseSupplier);
                paidBy = child.findViewById(R.id.purchasePaidBy);
                paidSum = child.findViewById(R.id.purchasePaidSum);
                descriptionTV = child.findViewById(R.id.purchaseDescription);
                double motor = 0, travel = 0, materials = 0, print = 0, advert = 0, insurance = 0, sundry = 0;
                StringBuilder descriptionSB = new StringBuilder();

                purchaseMaterials = child.findViewById(R.id.purchaseMaterials);
                purchaseTravel = child.findViewById(R.id.purchaseTravel);
                purchaseMotor = child.findViewById(R.id.purchaseMotor);
                purchaseAdvert = child.findViewById(R.id.purchaseAdvert);
                purchasePrint = child.findViewById(R.id.purchasePrint);
                purchaseInsurance = child.findViewById(R.id.purchaseInsurance);
                purchaseSundry = child.findViewById(R.id.purchaseSundry);

                //show Expense details from string arrays
                date.setText(invoice[1] != null? invoice[1] : ""); //Show invoice date.
                ref.setText(invoice[0] != null? invoice[0] : ""); //Show invoice Ref.
                paidBy.setText(invoice[3] != null? invoice[3] : ""); //Show invoice Paid by status.
                supplier.setText(invoice[2] != null? invoice[2] : ""); //Show invoice supplier.
                paidSum.setText(df.format(paidTotal)); //Show invoice Paid sum.

                try {
                    for (String[] expense : expenses) { //Collect the expenses of this invoice.
                        // An expense belongs to an invoice only by date: expense column 0 must
                        // equal invoice column 1, so two invoices with the same date show the same
                        // breakdown and description.
                        if (expense[0].equals(invoice[1])) { // If the expense date matches the invoice date.
                            descriptionSB.append(expense[2]).append(", "); //Save invoice description.

                            // Category names must match exactly, including the leading space and
                            // the trailing space on the print category; an unmatched category
                            // still adds to the description but to no sub-total.
                            switch (expense[1]) {
                                case " Materials":
                                    materials += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchaseMaterials.setText(df.format(materials)); //Show invoice sub-total sum.
                                    break;

                                case " Travel & Subsistence":
                                    travel += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchaseTravel.setText(df.format(travel)); //Show invoice sub-total sum.
                                    break;

                                case " Motor Running Cost":
                                    motor += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchaseMotor.setText(df.format(motor)); //Show invoice sub-total sum.
                                    break;

                                case " Advertising":
                                    advert += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchaseAdvert.setText(df.format(advert)); //Show invoice sub-total sum.
                                    break;

                                case " Print Post & Stationary ":
                                    print += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchasePrint.setText(df.format(print)); //Show invoice sub-total sum.
                                    break;

                                case " Insurance":
                                    insurance += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchaseInsurance.setText(df.format(insurance)); //Show invoice sub-total sum.
                                    break;

                                case " Sundry":
                                    sundry += Double.parseDouble(expense[3]); //Add to invoice sub-total sum.
                                    purchaseSundry.setText(df.format(sundry)); //Show invoice sub-total sum.
                                    break;
                            }
                        }
                    }
                    //Delete the last comma (,) from text; a day with no items keeps an empty description
                    descriptionSB.setLength(Math.max(0, descriptionSB.length() - 2));
                    descriptionTV.setText(descriptionSB); //Show invoice description.

                    purchaseTable.addView(child); //Add a new row to table.

                    //Check if view Id is more than maximum int, unlikely to be happened, but it is to prevent errors.
                    try {
                        totalSum += paidTotal;
                        // The row id is the invoice ref, and the delete dialog uses it as the key
                        // for the expensesTotal row, so a ref-based id is what lets that row be
                        // removed.
                        child.setId(Integer.parseInt(invoice[0]));
                    } catch (NumberFormatException e) {
                        child.setId(new ReadWhrite().customNumber());
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                //Click event for an item from the list.
                ClickListener listener = new ClickListener();
                child.setOnClickListener(listener);
                child.setOnLongClickListener(listener);//LongClick event fires a function that is set to delete a row.
            }
            // Add total of sub-items to the end of records table.
            child = inflater.inflate(R.layout.purchase_invoices_table, purchaseTable, false);
            paidBy = child.findViewById(R.id.purchasePaidBy);
            paidSum = child.findViewById(R.id.purchasePaidSum);
            paidBy.setTextColor(Color.BLACK);
            paidBy.setTypeface(null, Typeface.BOLD);
            paidSum.setTypeface(null, Typeface.BOLD);
            paidSum.setTextColor(Color.BLACK);

            paidBy.setText(getString(R.string.Total)); //Show "Total" text.
            paidSum.setText(df.format(totalSum)); //Show total of all paid.

            purchaseTable.addView(child); //Add a new row to table.
        }
    }

    @Override
    public void onBackPressed(){
        // Back always goes to Home rather than to the previous screen.
        startActivity(new Intent(this.getApplicationContext(), Home.class)); //Open Home page.
        finish(); //Finish this Activity,
    }

    private class ClickListener implements View.OnClickListener, View.OnLongClickListener {
        public void onClick(View v) {
            if(selectedView != null)
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            // Tapping the row that is already selected only clears its highlight.
            if(selectedView != v){
                selectedView = v;
                v.setBackground(getResources().getDrawable(R.drawable.edit_text_background));

                ScrollView scroll;
                scroll = findViewById(R.id.purchaseRecordsScrollView);
                // Centers the row in the scroll view: row top 900, scroll height 600, row height
                // 40 gives 900 - 300 + 20 = 620.
                scroll.smoothScrollTo(0, selectedView.getTop() - scroll.getHeight() / 2 + selectedView.getHeight() / 2);
            }
        }

        @Override
        public boolean onLongClick(View v){
            if(selectedView != null)
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            selectedView = v;
            v.setBackground(getResources().getDrawable(R.drawable.edit_text_background));
            AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseInvoices.this);
            builder.setCancelable(true);
            builder.setTitle("Would you like to delete selected ?");
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

            // The date is read from the row before showTable rebuilds the table; every expense on
            // that date is removed, then the invoice row keyed by the view id.
            builder.setPositiveButton("OK", (dialog, which) -> {
                purchaseTable.removeView(v);
                String date = String.valueOf(((TextView) selectedView.findViewById(R.id.purchaseDate)).getText());
                new ReadWhrite().removeMultipleRows(date, "expenses", Home.expens + "/expenses" + year  + ".xlsx");
                new ReadWhrite().removeRow(Home.expens + "/expenses" + year  + ".xlsx", "expensesTotal", "" + v.getId(), true, false);
                showTable();
            });
            builder.show();
            // Returning true consumes the long press, so no click follows to clear the highlight
            // of the row the dialog is about.
            return true;
        }
    }
}
