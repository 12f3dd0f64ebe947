/*
 * Checks, on both sign types, that each of the three mode boxes rewrites slot 3 on the sign with a
 * new mode letter and leaves the slot's texts as they were. It also checks that ticking one box
 * unticks the other two.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import fi.weltato.mbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenModeTest {

    /** The mode boxes on both home screens: each tick rewrites the current slot (03) with the new mode. */
    @Test
    public void tickingAModeWritesItToTheSlot() {
        int[] boxes = {R.id.checkBoxScrolling, R.id.checkBoxAlternatingText, R.id.checkBoxDefault};
        for (StandInSign sign : new StandInSign[] {Signs.OLD, Signs.NEW}) {
            SignDriver app = new SignDriver();
            app.connect(sign, StandInSign.OWNER_PIN);
            // Everything after the leading mode letter; each rewrite must carry this text through
            // unchanged.
            String texts = sign.getPayload(3).substring(1);
            for (int i = 0; i < 3; i++) {
                app.click(boxes[i]);
                SignDriver.waitUntil(() -> !app.busy());
                // The box order matches "SAD", so scrolling writes S, alternating writes A and
                // default writes D. For example, i=1 expects "A" followed by the saved texts.
                assertEquals("SAD".charAt(i) + texts, sign.getPayload(3));
                for (int box : boxes) {
                    assertEquals(box == boxes[i], ((CheckBox) app.view(box)).isChecked());
                }
            }
        }
    }
}
