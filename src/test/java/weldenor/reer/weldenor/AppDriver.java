/*
 * Helpers that drive the app under Robolectric through its real screens. They start activities
 * from intents, beginning with the launcher intent for Home, click a button and then follow
 * whatever activity that screen started. They also type into fields, press dialog buttons and pick
 * spinner entries. Each step that can post work ends with idle(), so dialogs, listeners and file
 * writes have run before a test reads them. book, fill and garage chain these steps to fill the
 * appointment form and the Info screen with fixed data. file, today and customers locate the app's
 * files under the files dir, keyed by the current year.
 */
package weldenor.reer.weldenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import weldenor.reer.weldenor.new_appointment.New_appointment;

/** Drives the app as a user does: from the launcher, through its buttons and dialogs. */
public final class AppDriver {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppDriver() {
    }

    public static Context context() {
        // Every path helper below resolves against this application's files dir.
        return RuntimeEnvironment.getApplication();
    }

    public static File file(String path) {
        return new File(context().getFilesDir(), path);
    }

    public static Home home() {
        // Uses the intent the launcher would send. The cast throws ClassCastException if the
        // launcher activity is not Home.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return (Home) start(launch);
    }

    /** Builds the activity that the intent names, as the system would start it. */
    public static Activity start(Intent intent) {
        try {
            // Needs an explicit intent: an implicit one has no component, and getComponent() then
            // returns null and this line throws NullPointerException. asSubclass rejects a class
            // that is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible. idle() then
            // runs anything those callbacks posted.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the screen that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent is followed once. If nothing was started, start receives null and fails. A wrong
        // T only shows up as a ClassCastException where the caller assigns the result.
        return (T) start(shadowOf(from).getNextStartedActivity());
    }

    public static <T extends Activity> T click(Activity from, int buttonId) {
        // performClick runs the listener at once, but work it posts runs only in idle(), which
        // must come before next() reads the started intent.
        from.findViewById(buttonId).performClick();
        idle();
        return next(from);
    }

    public static void touch(View view) {
        // A tap made of DOWN at time 0 and UP at 10 ms, both at the view's top-left corner. It
        // reaches views that react to touch events as well as those that react to clicks.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /**
     * setText runs the field's text watchers synchronously, so no idle() is needed for values
     * computed from typing.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Dialog dialog() {
        // Returns whatever dialog was created most recently, or null when there is none.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    public static void answer(int which) {
        Dialog dialog = dialog();
        // The app's dialogs may be androidx or platform alert dialogs, and this handles both.
        // DatePickerDialog works here because it extends the platform AlertDialog. which is one of
        // the DialogInterface.BUTTON_* constants.
        View button = dialog instanceof AlertDialog
                ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** Selects the entry as a user picks it from the spinner's list. */
    @SuppressWarnings("unchecked")
    public static void choose(New_appointment form, int spinnerId, String entry) {
        Spinner spinner = form.findViewById(spinnerId);
        // getPosition matches by equals, so entries must include their leading spaces exactly. The
        // selection listener fires from a posted message, which is why idle() follows.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(entry));
        idle();
    }

    /** Fills the form as a user does and submits it; returns the Home screen it goes back to. */
    public static Home book(String name, String phone, String time) {
        // Presses submit, then follows the Home screen that the form starts.
        return next(fill(name, phone, time, R.id.submit_newAppointment));
    }

    /** Fills the form and presses the given button: submit or service. */
    public static New_appointment fill(String name, String phone, String time, int button) {
        // Only name, phone and time vary. Every other field gets the same fixed values, which the
        // tests then read back from the saved row.
        New_appointment form = click(home(), R.id.newAppBtn);
        type(form, R.id.name, name);
        type(form, R.id.phoneNr, phone);
        type(form, R.id.custAdddress, "2 Mill Lane");
        type(form, R.id.comments, "Noisy brakes");
        type(form, R.id.regNr, "AB12 CDE");
        // These spinner strings carry the exact leading spaces the form's adapters hold.
        choose(form, R.id.year, "  2015");
        choose(form, R.id.make, " FORD");
        choose(form, R.id.model, " FOCUS");
        choose(form, R.id.fuel, "  DIESEL");
        choose(form, R.id.transmission, "  MANUAL");
        choose(form, R.id.color, " RED");
        type(form, R.id.engNr, "EN123");
        type(form, R.id.odo, "81000");
        type(form, R.id.vin, "VIN0001");
        type(form, R.id.time, time);
        // The form is returned so a caller can inspect it or follow the activity the pressed
        // button started.
        touch(form.findViewById(button));
        return form;
    }

    /** Saves the garage's details through the Info screen. */
    public static void garage(String name) {
        // The garage name is what invoice and summary printouts show.
        Activity info = click(home(), R.id.infoBtn);
        type(info, R.id.name, name);
        // Chooses VAT as the tax option before its number is typed.
        info.findViewById(R.id.vatBtn).performClick();
        type(info, R.id.vat, "GB123");
        touch(info.findViewById(R.id.submitBtn));
    }

    /** androidx FileProvider caches its roots in a static map that outlives Robolectric's files dir. */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is a private static field, so it is read with get(null). Clearing it makes
            // the next getUriForFile rebuild its roots from the current files dir. If the field
            // cannot be found, the call fails with IllegalStateException.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stream that the ACTION_SEND chooser started by the activity offers. */
    public static byte[] sent(Activity from) throws IOException {
        // Must run right after the send action, because reading the started intent consumes it.
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the content URI in EXTRA_STREAM.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = context().getContentResolver().openInputStream(stream)) {
            return in.readAllBytes();
        }
    }

    public static String today() {
        // Locale.ENGLISH keeps the digits ASCII. With the pattern dd/MM/yyyy, substring(6) is
        // always the four-digit year, which callers use to name the per-year workbooks.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
    }

    public static String customers() {
        // The current year's customers workbook, under data.
        return file("data/customers" + today().substring(6) + ".xlsx").getPath();
    }

    public static String title() {
        // alertTitle is the title view of the androidx dialog layout, so this works only when the
        // latest dialog is an androidx AlertDialog.
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void idle() {
        // Runs every task already posted to the main looper. Without it, listeners, dialogs and
        // file writes triggered by a click would not have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The positive button, used to confirm dialogs.
     */
    public static final int OK = DialogInterface.BUTTON_POSITIVE;
}
