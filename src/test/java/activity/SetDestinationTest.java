/*
 * Exercises the set-destination list opened from the home screen: its 25 rows, mode icons and
 * hidden texts, both sort orders, and the OK, Off duty, Last used and Cancel actions. Each action
 * is confirmed by the sign's current and last-used slots and by the home screen it returns to. The
 * other tests change payloads on the sign behind the app, refresh single rows, and check that
 * letter order still maps rows back to their own slots. The static helpers open, row, text and
 * home are shared with SlotRulesTest.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fi.weltato.mbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

@RunWith(RobolectricTestRunner.class)
public class SetDestinationTest {

    /** The set-destination screen on the old sign: rows, both orders, OK, Off duty, Last used and Cancel. */
    @Test
    public void listShowsSortsAndSetsTheDestination() {
        StandInSign sign = Signs.OLD;
        SignDriver app = new SignDriver();
        app.connect(sign, StandInSign.OWNER_PIN);
        ListView list = open(app);
        // In number order, row i is slot i, from 0 to 24.
        assertEquals(25, list.getAdapter().getCount());
        int[] icons = {R.drawable.default_on, R.drawable.alternating_on, R.drawable.scrolling_on};
        for (int i = 0; i < 25; i++) {
            View row = row(list, i);
            assertEquals("" + i, text(row, R.id.textViewSlotId));
            // Mode letters D, A and S index the icons array. For example, a payload starting with
            // A gives index 1, alternating_on.
            int mode = "DAS".indexOf(sign.getPayload(i).charAt(0));
            ImageView icon = (ImageView) row.findViewById(R.id.imageViewSlotMode);
            assertEquals(icons[mode], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Slot 3 shows only its first text, slot 4 its first two, and slot 2 its first and third
        // with the second hidden.
        assertRow(row(list, 3), "Harbour", null, null);
        assertRow(row(list, 4), "University", "Line 14", null);
        assertRow(row(list, 2), "Airport", null, "Welcome aboard");

        // Letter order sorts by the first destination, putting Airport first and Zoo last; number
        // order restores slot order.
        app.click(R.id.radioButtonLetterOrder);
        assertEquals("Airport", text(row(list, 0), R.id.textViewADestination));
        assertEquals("Zoo", text(row(list, 24), R.id.textViewADestination));
        app.click(R.id.radioButtonNumberOrder);
        assertEquals("0", text(row(list, 0), R.id.textViewSlotId));
        assertEquals("24", text(row(list, 24), R.id.textViewSlotId));

        // Row 7 is slot 7 in number order. After OK it becomes current, and slot 3, current since
        // connecting, becomes last used.
        list.performItemClick(null, 7, 7);
        app.click(R.id.buttonSlotPositive);
        home(app, sign, 7, 3, "Old Town");

        open(app);
        // Off duty switches to slot 0 and records 7 as last used.
        app.click(R.id.containerOffDuty);
        home(app, sign, 0, 7, "Off duty");

        open(app);
        // Last used swaps back, giving current 7 and last used 0.
        app.click(R.id.containerLastUsed);
        home(app, sign, 7, 0, "Old Town");

        // Picking row 9 and then pressing Cancel must leave current and last used as they were.
        open(app).performItemClick(null, 9, 9);
        app.click(R.id.buttonSlotNegative);
        home(app, sign, 7, 0, "Old Town");
    }

    /** The row's refresh icon re-reads its slot, changed behind the app's back. */
    @Test
    public void refreshIconRereadsTheSlot() {
        StandInSign sign = Signs.NEW;
        SignDriver app = new SignDriver();
        app.connect(sign, StandInSign.OWNER_PIN);
        ListView list = open(app);
        // Changes slot 5 on the sign only; the list keeps the old text until that row's refresh
        // icon reads it again.
        sign.setPayload(5, sign.getPayload(5).replace("Hospital", "Clinic 9"));
        row(list, 5).findViewById(R.id.imageViewRefreshSlot).performClick();
        SignDriver.waitUntil(() -> !app.busy());
        assertEquals("Clinic 9", text(row(list, 5), R.id.textViewADestination));
        // Slot 2 is unchanged, showing that the refresh touched only its own row.
        assertEquals("Airport", text(row(list, 2), R.id.textViewADestination));
    }

    /** After "By letter" the arrows and a row's refresh still act on their own slots. */
    @Test
    public void letterOrderLeavesTheSlotsInPlace() {
        StandInSign sign = Signs.OLD;
        SignDriver app = new SignDriver();
        app.connect(sign, StandInSign.OWNER_PIN);
        ListView list = open(app);
        app.click(R.id.radioButtonLetterOrder);
        // Row 1 in letter order holds slot 19 (Beach), so OK makes 19 current with 3 as last used.
        list.performItemClick(null, 1, 1);
        app.click(R.id.buttonSlotPositive);
        home(app, sign, 19, 3, "Beach");
        // The arrow steps from slot 19 to slot 20, not to the next row in letter order.
        app.click(R.id.imageViewRightArrow);
        home(app, sign, 20, 19, "Ferry Terminal");

        list = open(app);
        app.click(R.id.radioButtonLetterOrder);
        // After the refresh, Coast sorts into row 4 behind Centre in row 2, and the list still has
        // 25 rows.
        sign.setPayload(19, sign.getPayload(19).replace("Beach", "Coast"));
        row(list, 1).findViewById(R.id.imageViewRefreshSlot).performClick();
        SignDriver.waitUntil(() -> !app.busy());
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Centre", text(row(list, 2), R.id.textViewADestination));
        assertEquals("19", text(row(list, 4), R.id.textViewSlotId));
        assertEquals("Coast", text(row(list, 4), R.id.textViewADestination));
    }

    /** "By letter" and a refresh that moves rows keep the destination picked, not the one in its row. */
    @Test
    public void letterOrderKeepsThePickedDestination() {
        StandInSign sign = Signs.OLD;
        SignDriver app = new SignDriver();
        app.connect(sign, StandInSign.OWNER_PIN);
        ListView list = open(app);
        app.click(R.id.radioButtonLetterOrder);
        // "Wharf  " keeps the length of "Airport"; after the refresh it sorts into row 23 and is
        // shown trimmed.
        sign.setPayload(2, sign.getPayload(2).replace("Airport", "Wharf  "));
        row(list, 0).findViewById(R.id.imageViewRefreshSlot).performClick();
        SignDriver.waitUntil(() -> !app.busy());
        assertEquals("Wharf", text(row(list, 23), R.id.textViewADestination));
        // No row is clicked, so OK sets the destination already picked, Harbour in slot 3, not
        // whatever the re-sort moved into row 0.
        app.click(R.id.buttonSlotPositive);
        home(app, sign, 3, 1, "Harbour");
    }

    /**
     * Clicks the destinations entry on the home screen and returns the slot list it opens.
     */
    static ListView open(SignDriver app) {
        app.click(R.id.containerDestionations);
        return (ListView) app.view(R.id.listViewSlots);
    }

    /**
     * Builds the row fresh from the adapter, so it reflects the adapter's current order and data
     * whether or not the row is on screen.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A row's three texts; null for a text it hides. */
    private static void assertRow(View row, String a, String b, String c) {
        int[] ids = {R.id.textViewADestination, R.id.textViewBDestination, R.id.textViewCDestination};
        String[] texts = {a, b, c};
        for (int i = 0; i < 3; i++) {
            View view = row.findViewById(ids[i]);
            // A null text expects the view to be anything but VISIBLE; a given text expects it
            // VISIBLE with that text.
            assertEquals(texts[i] != null, view.getVisibility() == View.VISIBLE);
            if (texts[i] != null) assertEquals(texts[i], text(row, ids[i]));
        }
    }

    /** Back on the home screen showing the slot, which the sign now shows. */
    static void home(SignDriver app, StandInSign sign, int slot, int lastUsed, String target) {
        // Waits until the progress dialog closes, so the sign's current and last-used slots are
        // final before they are read.
        SignDriver.waitUntil(() -> app.fragment("HomeScreenFragment") != null && !app.busy());
        assertEquals(slot, sign.getCurrentSlot());
        assertEquals(lastUsed, sign.getLastUsed());
        View screen = app.fragment("HomeScreenFragment").getView();
        assertEquals(slot + ".", text(screen, R.id.textViewSlotNumber));
        assertEquals(target, text(screen, R.id.textViewFirstPlace));
    }
}
