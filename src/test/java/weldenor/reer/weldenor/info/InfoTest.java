/*
 * Saves garage details with the tax option chosen, then reopens Info from Home. It checks that
 * every field comes back, that the tax radio button is checked, and that only the tax field is
 * visible while the VAT field is hidden.
 */
package weldenor.reer.weldenor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.next;
import static weldenor.reer.weldenor.AppDriver.text;
import static weldenor.reer.weldenor.AppDriver.touch;
import static weldenor.reer.weldenor.AppDriver.type;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void savedDetailsComeBackWithTheTaxChoice() {
        Info info = click(home(), R.id.infoBtn);
        type(info, R.id.name, "Fix It Ltd");
        type(info, R.id.address1, "1 High St");
        type(info, R.id.town, "Leeds");
        type(info, R.id.phoneNr, "0113 111");
        // Chooses tax rather than VAT, which is the choice the reopened screen must restore.
        info.findViewById(R.id.taxBtn).performClick();
        type(info, R.id.tax, "TX-42");
        touch(info.findViewById(R.id.submitBtn));

        // Saving returns to Home, and Info is then opened afresh from there.
        Home home = next(info);
        Info again = click(home, R.id.infoBtn);
        assertEquals("Fix It Ltd", text(again, R.id.name));
        assertEquals("1 High St", text(again, R.id.address1));
        assertEquals("Leeds", text(again, R.id.town));
        assertEquals("0113 111", text(again, R.id.phoneNr));
        assertEquals("TX-42", text(again, R.id.tax));
        assertTrue(((RadioButton) again.findViewById(R.id.taxBtn)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tax).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.vat).getVisibility());
    }
}
