/*
 * Lists the service records of the selected year as a table, sorted by done date, with a bold row
 * that sums the paid amounts. onCreate reads the rows, wires the home, print and send buttons, and
 * builds the table. Tapping a row selects it and shows extra buttons that open that record in the
 * service or appointment screens. A long press offers to delete the row, then re-reads the sheet
 * and rebuilds the table. Print and send both first write the rows to serviceRecords.pdf under
 * Home.infPath; print streams that file to the print framework and send shares it through a
 * chooser.
 */
package weldenor.reer.weldenor.service_records;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.new_appointment.New_appointment;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;
import weldenor.reer.weldenor.readWhrite.ServiceRecordsPdf;
import weldenor.reer.weldenor.service.Service;

public class ServiceRecords extends AppCompatActivity {

    /**
     * Formats the paid total in the last table row with two decimals and a dot separator whatever
     * the device locale. For example, 1234.5 becomes "1234.50". There is no grouping because the
     * pattern has none.
     */
    private final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * extraLayout holds the row buttons that addButtons inflates and stays null until a row is
     * first selected. btnLayout is the main button bar, which is hidden while a row is selected.
     */
    private LinearLayout extraLayout, btnLayout;
    /**
     * Picks the workbook customers<year>.xlsx. The same value is passed to the service and
     * appointment screens and used when deleting rows.
     */
    private String year;
    /**
     * The highlighted row. Its view id is the customer number taken from column 0, which is sent
     * as custNum and used as the key for row removal.
     */
    private View selectedView;
    /**
     * Raw rows of the serviceRecords sheet. When this is null, showTable empties the table and
     * print writes no PDF.
     */
    private String[][] records;
    /**
     * The print button's original background, restored after the pressed look shown by print and
     * send.
     */
    private Drawable btnBackground;

    /**
     * dateForm parses the stored dd/MM/yyyy dates, and dateFormRev rewrites them as yyyy/MM/dd so
     * that plain string order matches date order.
     */
    private SimpleDateFormat dateForm, dateFormRev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_service_records);

        // Installs a VM policy built with no checks enabled, replacing whatever VM policy the
        // process had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        dateFormRev = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        dateForm = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        year = Home.selectedYear;

        // Must run before showTable and before any button handler fires, since all of them read
        // records.
        records = new ReadWhrite().Read2(Home.path + "/customers" + year + ".xlsx", "serviceRecords");

        btnLayout = findViewById(R.id.serviceRecords_buttons);


        Button btnHome = findViewById(R.id.records_home_btn);
        btnHome.setOnClickListener(v -> {
            btnHome.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            startActivity(new Intent(getApplicationContext(), Home.class));
            overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
            ServiceRecords.super.finish();

        });


        Button btnPrint = findViewById(R.id.records_print_btn);
        btnBackground = btnPrint.getBackground();
        // The listener returns false, so the button's own touch handling still runs after the
        // background swap.
        btnPrint.setOnTouchListener((v, event) -> {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btnPrint.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
                    break;

                // There is no break here. ACTION_UP writes the PDF and opens the print job, then
                // falls into the ACTION_CANCEL branch, which restores the background. A cancelled
                // touch prints nothing.
                case MotionEvent.ACTION_UP:
                    // Only rewrites the PDF when rows exist. clicked() then prints whatever file
                    // is at that path, and a missing file ends in onWriteFailed.
                    if (records != null)
                        new ServiceRecordsPdf().createPDF(Home.infPath + "/serviceRecords.pdf", records, garageInfo());
                    clicked();

                case MotionEvent.ACTION_CANCEL:
                    btnPrint.setBackground(btnBackground);
                    break;

            }

            return false;
        });


        Button btnSend = findViewById(R.id.records_send_btn);
        btnSend.setOnClickListener(v -> {
            btnSend.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            new ServiceRecordsPdf().createPDF(Home.infPath + "/serviceRecords.pdf", records, garageInfo());
            try { // try to get sent file
                // getUriForFile turns the file path into a content URI under the given authority.
                // A file outside the provider's configured paths throws, and the catch below logs
                // it, so no chooser opens.
                Uri to = FileProvider.getUriForFile(getApplicationContext(), "com.WeldeNor.fileprovider", new File(Home.infPath + "/serviceRecords.pdf"));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The grant flags let the app picked in the chooser open the attached content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Service records");

                if (to != null) {
                    // setResult only records a result for whatever started this activity; the
                    // sending is done by the chooser below.
                    setResult(RESULT_OK, emailIntent);

                    emailIntent.setType("application/pdf");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, to);

                } else {
                    emailIntent.setDataAndType(null, "");
                    setResult(RESULT_CANCELED, emailIntent);
                }

                startActivity(Intent.createChooser(emailIntent, "Sending email..."));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs as soon as the chooser is started, not after the email is sent.
            btnSend.setBackground(btnBackground);
        });


        showTable();

        Home.loading.cancel();

    }

    /**
     * Hands the already written serviceRecords.pdf to the system print framework under the app
     * name plus " Document". The framework asks the adapter for a layout first and then for a
     * write, and the write copies the file unchanged rather than drawing pages.
     */
    public void clicked() {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";

        PrintDocumentAdapter pda = new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    input = new FileInputStream(new File(Home.infPath + "/serviceRecords.pdf"));
                    output = new FileOutputStream(destination.getFileDescriptor());

                    // Copies in 1 KB chunks until read reports end of file with -1.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing or unreadable PDF fails the job instead of printing it empty.
                    callback.onWriteFailed(e.toString());
                    return;
                } finally {
                    try {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Once copied, every page is reported as written, because the whole file is copied
                // as is.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // Respond to cancellation request
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();

                } else {
                    // The page count is left unknown. Passing true tells the framework the layout
                    // changed, so it goes on to call onWrite.
                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("file_name.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                    callback.onLayoutFinished(pdi, true);
                }
            }
        };

        // Create a print job with name and adapter instance
        printManager.print(jobName, pda, null);
    }

    /**
     * Returns the second cell read for key "-3" from the GarageInfo sheet, which is passed to
     * createPDF. Any failure, such as a missing file or a short row, is logged and gives "-*-"
     * instead.
     */
    private String garageInfo() {
        try {
            return new ReadWhrite().Read(Home.infPath + "/GarageInfo.xlsx", "GarageInfo", "-3")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "-*-";
    }

    /**
     * Clears extraLayout first so that repeated selections do not stack copies. The activity-wide
     * findViewById calls below find the ids because the inflated view has already been added to
     * the layout.
     */
    private void addButtons() {
        extraLayout = findViewById(R.id.extra_layout);
        extraLayout.removeAllViews();

        View view = getLayoutInflater().inflate(R.layout.extra_buttons, extraLayout, false);
        view.setFocusable(true);
        extraLayout.addView(view);

        FloatingActionButton btnCall = findViewById(R.id.call_button);
        FloatingActionButton btnSMS = findViewById(R.id.sms_button);
        btnSMS.setOnClickListener(v -> makeSms());
        btnCall.setOnClickListener(v -> makePhoneCall());

        Button btnDetails = findViewById(R.id.extra_details_btn);
        Button btnCar = findViewById(R.id.extra_service_btn);

        // Acts only once a row is selected. It passes the row id as custNum, with the year and
        // sheet, so the service screen opens that existing record, and then this screen finishes.
        btnCar.setOnClickListener(v -> {
            if (selectedView != null) {
                btnCar.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

                new Home().load(this);
                Intent intent = new Intent(getApplicationContext(), Service.class);
                intent.putExtra("fromRecords", true);
                intent.putExtra("exist", true);
                intent.putExtra("custNum", "" + selectedView.getId());
                intent.putExtra("year", year);
                intent.putExtra("sheet", "serviceRecords");

                startActivity(intent);
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                Home.loading.cancel();
                ServiceRecords.super.finish();
            }
        });


        // Same extras as the service button, but opens the appointment screen for the selected
        // record.
        btnDetails.setOnClickListener(v -> {
            if (selectedView != null) {
                btnDetails.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

                new Home().load(this);
                Intent intent = new Intent(getApplicationContext(), New_appointment.class);
                intent.putExtra("fromRecords", true);
                intent.putExtra("exist", true);
                intent.putExtra("custNum", "" + selectedView.getId());
                intent.putExtra("year", year);
                intent.putExtra("sheet", "serviceRecords");

                startActivity(intent);
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                Home.loading.cancel();
                ServiceRecords.super.finish();
            }
        });
    }

    /**
     * Rebuilds the whole table from records, so it can be called again after a deletion. Each data
     * row gets its own click listener, and the totals row goes last.
     */
    private void showTable() {
        LinearLayout layout = findViewById(R.id.serviceRecordTableLayout);

        if (records != null) {
            LayoutInflater inflater = getLayoutInflater();
            layout.removeAllViews();

            double total = 0;

            // Each row is widened to 30 cells so that indexes up to 29 exist, with missing cells
            // left null. A row longer than 30 makes arraycopy throw; the catch then leaves later
            // rows unfilled and skips the sort.
            String[][] sortedRecords = new String[records.length][30];

            try {
                for (int i = 0; i < records.length; i++)
                    System.arraycopy(records[i], 0, sortedRecords[i], 0, records[i].length);

                // sort by date
                Arrays.sort(sortedRecords, (o1, o2) -> {
                    Date date1, date2;
                    // Each row's key is its own: the done date as yyyy/MM/dd, or, where column 17
                    // won't parse, that text as it is, so every pair is compared the same way.
                    String df1 = o1[17];
                    String df2 = o2[17];
                    try {
                        date1 = dateForm.parse(o1[17]);
                        df1 = dateFormRev.format(Objects.requireNonNull(date1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        date2 = dateForm.parse(o2[17]);
                        df2 = dateFormRev.format(Objects.requireNonNull(date2));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return df1.compareTo(df2);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (String[] o : sortedRecords) {
                View view = inflater.inflate(R.layout.service_records_table, layout, false);
                TextView tDate = view.findViewById(R.id.recordsDate);
                TextView tName = view.findViewById(R.id.recordsName);
                TextView tPaid = view.findViewById(R.id.recordsPaid);
                TextView tPhone = view.findViewById(R.id.recordsPhone);

                // Null cells are shown as blank text, not "null".
                tDate.setText(o[17] != null ? o[17] : "");
                tName.setText(o[1] != null ? o[1] : "");
                tPaid.setText(o[26] != null ? o[26] : "");
                tPhone.setText(o[2] != null ? o[2] : "");
                layout.addView(view);

                try {
                    // Compares paid (column 26) with the total due (column 24). Paid 80 of 100
                    // turns red, 120 of 100 turns green, and equal amounts keep the layout colour.
                    // Text that won't parse leaves the row uncoloured.
                    double paid = Double.parseDouble(o[26]);
                    double totalValue = Double.parseDouble(o[24]);

                    if (paid < totalValue)
                        tPaid.setTextColor(Color.RED);
                    else if (paid > totalValue)
                        tPaid.setTextColor(Color.GREEN);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only paid values that parse add to the total, so a blank cell adds nothing.
                    total += Double.parseDouble(o[26]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The row id is the customer number from column 0. If that is not an integer,
                    // customNumber() supplies an id instead, and the open and delete actions send
                    // whichever id the row got.
                    view.setId(Integer.parseInt(o[0]));
                } catch (Exception e) {
                    view.setId(new ReadWhrite().customNumber());
                    e.printStackTrace();
                }

                ClickListener listener = new ClickListener();
                view.setOnClickListener(listener);
                view.setOnLongClickListener(listener);

            }

            // The row appended after the data rows shows the Total label and the formatted sum,
            // leaving date and phone blank.
            View view = inflater.inflate(R.layout.service_records_table, layout, false);
            TextView tName = view.findViewById(R.id.recordsName);
            TextView tPaid = view.findViewById(R.id.recordsPaid);

            tName.setTextColor(Color.BLACK);
            tName.setTypeface(null, Typeface.BOLD);
            tPaid.setTypeface(null, Typeface.BOLD);
            tPaid.setTextColor(Color.BLACK);
            tName.setText(getString(R.string.Total));
            tPaid.setText(df.format(total));

            layout.addView(view);

        } else
            layout.removeAllViews();
    }

    /**
     * Removes only the highlight and leaves selectedView pointing at the same row.
     */
    private void clearSelection() {
        if (selectedView != null)
            selectedView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The SMS and call buttons both lead to the same installFull call.
     */
    private void makeSms() {
        new Home().installFull(this);
    }

    private void makePhoneCall() {
        new Home().installFull(this);
    }

    /**
     * Returns to Home without calling super, so the default back handling never runs and this
     * activity finishes itself.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Home.class));
        ServiceRecords.super.finish();
    }

    /**
     * Shared by every data row: a tap toggles the selection and a long press offers deletion.
     */
    private class ClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            try {

                // Tapping a new row hides the main bar, shows the row buttons, moves the highlight
                // and scrolls the row to the middle.
                if (selectedView != v) {
                    btnLayout.setVisibility(View.INVISIBLE);
                    addButtons();
                    clearSelection();

                    selectedView = v;
                    v.setBackground(getResources().getDrawable(R.drawable.edit_text_background));
                    ScrollView scv = findViewById(R.id.serviceRecordsScrollView);
                    // Centres the row in the viewport. For example, top 900, scroll height 600 and
                    // row height 60 give a scroll to 900 - 300 + 30 = 630.
                    scv.smoothScrollTo(0, selectedView.getTop() - scv.getHeight() / 2 + selectedView.getHeight() / 2);

                    new ReadWhrite().getRowNo(Home.path + "/customers" + year + ".xlsx", "serviceRecords", "" + v.getId());


                } else {
                    // Tapping the selected row again clears its highlight, removes the row buttons
                    // and brings back the main bar.
                    clearSelection();
                    if (extraLayout != null)
                        extraLayout.removeAllViews();

                    btnLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // A long press moves the highlight to this row before asking, so the dialog always
            // refers to the row just pressed.
            clearSelection();

            selectedView = v;
            v.setBackground(getResources().getDrawable(R.drawable.edit_text_background));

            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceRecords.this);
            builder.setCancelable(true);
            builder.setTitle("Would you like to delete selected ?");
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            // On OK, removes the row keyed by the selected id, re-reads the sheet and rebuilds the
            // table. The rebuild creates new row views, so the old selectedView is no longer in
            // the layout.
            builder.setPositiveButton("OK", (dialog, which) -> {

                if (selectedView != null) {
                    new ReadWhrite().removeRow(Home.path + "/customers" + year + ".xlsx", "serviceRecords", "" + selectedView.getId(), true, true);
                    records = new ReadWhrite().Read2(Home.path + "/customers" + year + ".xlsx", "serviceRecords");
                    showTable();

                    try {
                        extraLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btnLayout.setVisibility(View.VISIBLE);
                }
            });

            builder.show();

            return false;
        }
    }
}
