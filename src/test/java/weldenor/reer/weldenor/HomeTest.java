/*
 * Launches Home from its launcher intent over two empty workbooks dated in past years. It checks
 * that Home creates the info folder and lists years in ascending order: those taken from the
 * workbook names, then the current year, which is selected.
 */
package weldenor.reer.weldenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startsFromLauncherWithFoldersAndYears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File files = context.getFilesDir();
        new File(files, "data").mkdirs();
        new File(files, "expenses").mkdirs();
        // The files are empty; only the year in each name is read.
        new File(files, "data/customers2021.xlsx").createNewFile();
        new File(files, "expenses/expenses2019.xlsx").createNewFile();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Home home = (Home) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(new File(files, "info").isDirectory());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        Spinner years = home.findViewById(R.id.yearSpinner);
        // The count of 3 holds while the current year is neither of the two file years.
        assertEquals(3, years.getCount());
        assertEquals("2019", years.getItemAtPosition(0));
        assertEquals("2021", years.getItemAtPosition(1));
        assertEquals(year, years.getItemAtPosition(2));
        assertEquals(year, years.getSelectedItem());
    }
}
