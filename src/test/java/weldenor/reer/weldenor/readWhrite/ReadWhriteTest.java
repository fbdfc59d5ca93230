/*
 * Calls ReadWhrite directly on a workbook in the files dir. It checks that a key lookup still
 * finds its row when a blank-key row follows it, and that writing under a key not yet on the sheet
 * adds that row.
 */
package weldenor.reer.weldenor.readWhrite;

import static org.junit.Assert.assertEquals;
import static weldenor.reer.weldenor.AppDriver.file;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadWhriteTest {

    private final String folder = file("").getPath();
    private final String sheet = folder + "/customers.xlsx";

    @Test
    public void aRowIsFoundByItsKeyWhenABlankKeyFollows() {
        new ReadWhrite().WhriteParts("customers", sheet, new String[]{"1", "Ann"});
        // A row whose key cell is empty, written after the row being looked up.
        new ReadWhrite().WhriteParts("customers", sheet, new String[]{"", "Blank"});

        assertEquals("Ann", new ReadWhrite().Read(sheet, "customers", "1")[1]);
    }

    @Test
    public void overwritingAKeyNotOnTheSheetAddsItsRow() {
        new ReadWhrite().WhriteParts("customers", sheet, new String[]{"1", "Ann"});
        // After this write, key "2" must find Bob while Ann's row stays.
        new ReadWhrite().Whrite("customers", folder, "/customers.xlsx", "2", new String[]{"", "Bob"}, false, true, false);

        assertEquals("Ann", new ReadWhrite().Read(sheet, "customers", "1")[1]);
        assertEquals("Bob", new ReadWhrite().Read(sheet, "customers", "2")[1]);
    }
}
