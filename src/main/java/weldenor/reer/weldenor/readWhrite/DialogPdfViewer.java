/*
 * Shows the invoice PDF stored under Home.infPath in a viewer, with buttons to print, email or
 * close. The print and email buttons only show a dialog. clicked() hands the file to the system
 * print service through the adapter pda, whose onLayout and onWrite pass the same file on
 * unchanged. Closing goes through onBackPressed, which restores the invoice button's background
 * and re-enables the job-done control in Service before finishing.
 */
package weldenor.reer.weldenor.readWhrite;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.service.Service;

public class DialogPdfViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view);

        // A fresh builder enables no checks, so this replaces any earlier VM policy with one that
        // detects nothing for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // onWrite reopens this same path, so the viewer and a print job each use the file as it is
        // at the moment they read it.
        File file = new File(Home.infPath+"/invoice.pdf");

        PDFView pdfView = findViewById(R.id.pdfView);
        pdfView.fromFile(file).load();

        // button for Print
        Button print = findViewById(R.id.pdf_print);

        print.setOnClickListener(v -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(DialogPdfViewer.this);
            dialog.setCancelable(true);
            dialog.setTitle("Private Garage Manager");
            dialog.setMessage("To use this function please buy full version Private Garage Manager");
            dialog.show();


        });


        // button for close
        final Button close = findViewById(R.id.pdf_close);
        // The button is restyled first, then onBackPressed does the shared cleanup instead of a
        // bare finish().
        close.setOnClickListener(v -> {
                    close.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
                    onBackPressed();
                });

        // button for email
        Button email = findViewById(R.id.pdf_email);
        email.setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(DialogPdfViewer.this);
            dialog.setCancelable(true);
            dialog.setTitle("Private Garage Manager");
            dialog.setMessage("To use this function please buy full version Private Garage Manager");
            dialog.show();


        });


    }


    public void clicked(){
        // With null attributes the system print dialog starts from its defaults, and the framework
        // then drives pda through onLayout and onWrite.
        PrintManager manager = (PrintManager) getSystemService(PRINT_SERVICE);// asking the  system to start printing

        String jobName = getString(R.string.app_name)+ " Document" ;   // setting up the name of document
        manager.print(jobName, pda, null);

    }



    /*
           creating Printer Adapter
     */
    PrintDocumentAdapter pda = new PrintDocumentAdapter() {
        // Copies the file byte for byte, whatever pages are requested, and reports every page as
        // written, or the job as failed where the file can't be read.
        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destinations, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            // Both streams start as null so the finally block can tell which ones were opened
            // before a failure.
            InputStream inputStream = null;
            OutputStream outputStream= null;
            try {
                inputStream = new FileInputStream(new File(Home.infPath+"/invoice.pdf"));
                outputStream = new FileOutputStream(destinations.getFileDescriptor());
                byte[] buf = new byte[1024];

                int bytesRead;
                // read returns -1 at end of file, which ends the loop; a 2500-byte file goes out
                // as writes of 1024, 1024 and 452 bytes.
                while ((bytesRead = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, bytesRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onWriteFailed(e.toString());
                // Returning here skips onWriteFinished, so the callback gets exactly one result,
                // while the finally block still closes both streams.
                return;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached only after a complete copy; an error while closing is only printed and does
            // not fail the job.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {

            // Checked first so that a cancelled layout reports only the cancellation and builds no
            // document info.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }

            // No page count is set on the builder. Passing true tells the framework the layout
            // changed, so it goes on to request a write.
            PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder("file_name.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            callback.onLayoutFinished(documentInfo, true);

        }
    };


    @Override
    public void onBackPressed() {
        // Service.invoice and Service.jobDone are static fields that must be set before this
        // screen is left, or these lines throw.
        Service.invoice.setBackground(Home.btnBackground);
        Service.jobDone.setEnabled(true);
        finish();
    }
}
