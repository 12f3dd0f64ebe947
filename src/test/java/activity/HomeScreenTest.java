/*
 * Connects through SignDriver and checks how the home screen shows the current slot, its mode and
 * the login role. It also checks that the offer to save the PIN appears a single time across a
 * trip to settings and back. Back on either home screen disconnects and returns to device
 * selection.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.TextView;

import fi.weltato.mbs.R;

import fragment.HomeScreenNewSignFragment;
import fragment.SelectDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

/** The home screen of a connected sign, and back on it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void showsCurrentSlotAndRoleAndOffersToSaveThePinOnce() {
        SignDriver app = new SignDriver();
        // Mode letter A, then the first field padded to 63 characters, then the second field. The
        // asserts below show "<" as bold, "$42" as the bus number, "#" as a line break and the "%"
        // text as the second place.
        Signs.NEW.setPayload(3, String.format("A%-63s%s", "<$42\u00a7Airport#Terminal 2", "%Welcome aboard"));
        app.connect(Signs.NEW, StandInSign.OWNER_PIN);

        assertEquals("3.", text(app, R.id.textViewSlotNumber));
        assertEquals("Airport\nTerminal 2", text(app, R.id.textViewFirstPlace));
        assertEquals(Typeface.BOLD, ((TextView) app.view(R.id.textViewFirstPlace)).getTypeface().getStyle());
        assertEquals("42", text(app, R.id.textViewBusNumber));
        assertEquals("Welcome aboard", text(app, R.id.textViewSecondPlace));
        // Mode letter A ticks only the alternating box.
        assertTrue(((CheckBox) app.view(R.id.checkBoxAlternatingText)).isChecked());
        assertFalse(((CheckBox) app.view(R.id.checkBoxDefault)).isChecked());
        assertFalse(((CheckBox) app.view(R.id.checkBoxScrolling)).isChecked());
        assertEquals("Logged in as OWNER", text(app, R.id.textViewLoggedIn));

        assertEquals(1, SignDriver.pinOffers().size());
        // Declines the offer; the count still being 1 after settings and Back shows that returning
        // does not offer again.
        SignDriver.pinOffers().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.click(R.id.imageViewSettings);
        app.activity.onBackPressed();
        // Lets the fragment transaction from Back run before the fragment is looked up.
        SignDriver.idle();
        assertNotNull(app.fragment(HomeScreenNewSignFragment.TAG));
        assertEquals(1, SignDriver.pinOffers().size());
    }

    /** Back disconnects on both home screens; the next connection then shows its own sign's slot. */
    @Test
    public void backDisconnectsToDeviceSelection() {
        SignDriver app = new SignDriver();
        for (StandInSign sign : new StandInSign[] {Signs.OLD, Signs.NEW}) {
            // The space appended after the type is missing from the shown text below, so padding
            // is trimmed on display.
            sign.setPayload(3, sign.getPayload(3).replace("Harbour", "Quay " + sign.getType() + " "));
            app.connect(sign, StandInSign.OWNER_PIN);
            assertEquals("Quay " + sign.getType(), text(app, R.id.textViewFirstPlace));
            app.activity.onBackPressed();
            SignDriver.idle();
            assertNotNull(app.fragment(SelectDeviceFragment.TAG));
            // Waits for the sign's serving thread to end, so the next loop connects to a sign that
            // is no longer linked.
            SignDriver.waitUntil(() -> !SignDriver.linked(sign));
        }
    }

    private static String text(SignDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
