/*
 * Checks the left and right arrows on the old and new sign types, asserting after every click the
 * sign's current slot, its last used slot and the slot number shown on screen.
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
public class ArrowsTest {

    /** The arrows on both home screens: steps, wrap-around at both ends, last used saved. */
    @Test
    public void arrowsStepWrapAroundAndSaveTheLastUsedSlot() {
        for (StandInSign sign : new StandInSign[] {Signs.OLD, Signs.NEW}) {
            SignDriver app = new SignDriver();
            app.connect(sign, StandInSign.OWNER_PIN);
            // Slot 4 (another mode than slot 3) changed behind the app's back: a step only shows it.
            String changed = sign.getPayload(4).replace("University", "Elsewhere!");
            sign.setPayload(4, changed);
            // From slot 3 the right arrow lands on 4 and records 3 as last used; the payload check
            // after it shows the step read the slot without rewriting it.
            step(app, sign, R.id.imageViewRightArrow, 4, 3);
            assertEquals(changed, sign.getPayload(4));
            // Walks left through 3, 2, 1 and 0, each step recording the slot it left.
            for (int slot = 3; slot >= 0; slot--) {
                step(app, sign, R.id.imageViewLeftArrow, slot, slot + 1);
            }
            // Left from 0 wraps to 24, the last of the 25 slots; right from 24 wraps back to 0.
            step(app, sign, R.id.imageViewLeftArrow, 24, 0);
            step(app, sign, R.id.imageViewRightArrow, 0, 24);
        }
    }

    private static void step(SignDriver app, StandInSign sign, int arrow, int slot, int lastUsed) {
        app.click(arrow);
        // Waits for the command's round trip to finish before reading the sign's state.
        SignDriver.waitUntil(() -> !app.busy());
        assertEquals(slot, sign.getCurrentSlot());
        assertEquals(lastUsed, sign.getLastUsed());
        assertEquals(slot + ".", ((TextView) app.view(R.id.textViewSlotNumber)).getText().toString());
    }
}
