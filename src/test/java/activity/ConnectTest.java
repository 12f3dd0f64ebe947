/*
 * Connects to every sign in Signs.ALL with the owner PIN and checks that each home screen opens
 * with all 25 destinations loaded and slot 3 shown.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import fi.weltato.mbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectsToEachSignAndOpensItsHomeScreen() {
        for (StandInSign sign : Signs.ALL) {
            SignDriver app = new SignDriver();
            app.connect(sign, StandInSign.OWNER_PIN);
            assertEquals(25, app.activity.getDestinationList().size());
            assertEquals("3.", ((TextView) app.view(R.id.textViewSlotNumber)).getText().toString());
        }
    }
}
