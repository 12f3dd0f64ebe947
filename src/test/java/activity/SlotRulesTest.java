/*
 * Checks how slot replies are read while connecting, and how slot layouts are shown and written
 * back. The first test queues damaged or repeated replies on each sign type and checks that the
 * loaded list still holds the right destinations. The second writes a layout into slot 13, picks
 * it through the set-destination list, and checks the home screen fields and the payload a mode
 * tick writes. It reuses SetDestinationTest's helpers.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.Destination;

import fi.weltato.mbs.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

@RunWith(RobolectricTestRunner.class)
public class SlotRulesTest {

    /**
     * While loading, a reply one character short, a repeat of the slot before, a bad mode letter
     * or (old sign) a stray "<" inside a field is read again.
     */
    @Test
    public void damagedOrRepeatedSlotRepliesAreReadAgain() {
        for (StandInSign sign : new StandInSign[] {Signs.OLD, Signs.NEW}) {
            SignDriver app = new SignDriver();
            String five = reply(sign, 5);
            // The first answer to slot 5's request is one character short; the re-read gets the
            // normal reply.
            sign.replyOnce("C:Z05", five.substring(0, five.length() - 1));
            // Slot 6 is first answered with slot 5's reply, a repeat of the slot before.
            sign.replyOnce("C:Z06", five);
            String seven = reply(sign, 7);
            // "OK:" plus two slot digits and two length digits take 7 characters, so index 7 is
            // the payload's mode letter, which becomes X.
            sign.replyOnce("C:Z07", seven.substring(0, 7) + "X" + seven.substring(8));
            if (sign.getType() == 1) {
                // Only the type 1 sign gets a stray "<" inside a field.
                sign.replyOnce("C:Z08", reply(sign, 8).replace("Railway Station", "Railway<Station"));
            }
            app.connect(sign, StandInSign.OWNER_PIN);
            List<Destination> list = app.activity.getDestinationList();
            assertEquals(25, list.size());
            Destination hospital = list.get(5);
            // The type 1 sign holds this text as alt text B, the other as alt text A.
            assertEquals("Welcome aboard", sign.getType() == 1 ? hospital.getAltTextB() : hospital.getAltTextA());
            assertEquals("Market Square", list.get(6).getTarget());
            assertEquals("A", list.get(7).getAction());
            assertTrue(list.get(8).getTarget().startsWith("Railway Station"));
        }
    }

    private static String reply(StandInSign sign, int slot) {
        String payload = sign.getPayload(slot);
        // Rebuilds the sign's OK reply: for example, slot 5 with a 128-character payload gives
        // "OK:0580" followed by the payload.
        return String.format("OK:%02d%02X", slot, payload.length()) + payload;
    }

    /**
     * Both layouts (bold "<", bus number "$", small font "§" or "%", "#" line split) as the list
     * and the home screen show them; a mode tick writes them back unchanged to the two-digit slot.
     */
    @Test
    public void slotLayoutsShowAndWriteBack() {
        // The first layout is S with two 16-wide fields and a third; the second is A with a
        // 63-wide field and an alternate text.
        String[] payloads = {"S" + pad("<Bold Stop", 16) + pad("<Line A", 16) + "<Line B",
                "A" + pad("<$42\u00a7Two#Lines", 63) + "<$7%Alt text"};
        // Per layout, the expected first place, second place, B text and bus number on the home
        // screen.
        String[][] shown = {{"Bold Stop", "Line B", "C", ""}, {"Two\nLines", "Alt text", "B", "42"}};
        for (int type = 0; type < 2; type++) {
            // Index 0 must be the type 1 sign, whose home screen is HomeScreenFragment.
            StandInSign sign = Signs.ALL[type];
            SignDriver app = new SignDriver();
            sign.setPayload(13, payloads[type]);
            app.connect(sign, StandInSign.OWNER_PIN);
            ListView list = SetDestinationTest.open(app);
            View row = SetDestinationTest.row(list, 13);
            assertEquals(shown[type][0], SetDestinationTest.text(row, R.id.textViewADestination));
            list.performItemClick(null, 13, 13);
            app.click(R.id.buttonSlotPositive);
            String tag = type == 0 ? "HomeScreenFragment" : "HomeScreenNewSignFragment";
            SignDriver.waitUntil(() -> app.fragment(tag) != null && !app.busy());
            View home = app.fragment(tag).getView();
            int[] ids = {R.id.textViewFirstPlace, R.id.textViewSecondPlace, R.id.textViewB, R.id.textViewBusNumber};
            for (int i = 0; i < 4; i++) {
                assertEquals(shown[type][i], SetDestinationTest.text(home, ids[i]));
            }
            for (int i = 0; i < 2; i++) {
                // Both place texts render bold, following the "<" markers.
                assertEquals(Typeface.BOLD, ((TextView) home.findViewById(ids[i])).getTypeface().getStyle());
            }
            app.click(R.id.checkBoxDefault);
            SignDriver.waitUntil(() -> !app.busy());
            // Only the mode letter changes; every field goes back to slot 13 exactly as written.
            assertEquals("D" + payloads[type].substring(1), sign.getPayload(13));
        }
    }

    /**
     * Left-justifies with trailing spaces. For example, pad("<Line A", 16) appends 9 spaces.
     */
    private static String pad(String text, int length) {
        return String.format("%-" + length + "s", text);
    }
}
