package weldenor.reer.weldenor.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Android's print service, which Robolectric lacks: a shadow of PrintManager.print
 * that does what the system's print spooler does with the adapter (onStart, onLayout, onWrite into
 * a file, onFinish). The printed file is the app's cache dir / job name + ".pdf".
 */
@Implements(PrintManager.class)
public class PrintSpooler {

    public static File printedFile(String jobName) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), jobName + ".pdf");
    }

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        CancellationSignal signal = new CancellationSignal();
        adapter.onStart();
        adapter.onLayout(null, attributes, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                write(printJobName, adapter, signal);
            }
        }, new Bundle());
        return null;
    }

    private static void write(String printJobName, PrintDocumentAdapter adapter, CancellationSignal signal) {
        try {
            ParcelFileDescriptor out = ParcelFileDescriptor.open(printedFile(printJobName),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, signal, new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    adapter.onFinish();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
