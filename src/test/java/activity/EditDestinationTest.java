/*
 * Edits a slot on each sign type through the set-destination list: edit() connects, opens the list
 * and long-presses the slot's row, the test works the edit dialog, and save() presses OK and waits
 * for the sign to hold a new payload. The helpers share the app and list fields, so edit() runs
 * first in every test. The expected payloads show each sign's command text: old signs pad every
 * text but the last to 16 characters, new and colour signs pad the first text to 63, and markers
 * such as "<" for bold and "$n" for a bus number go before the text. Later tests cover restarts,
 * the driver login level and two-digit slots.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import dialog.EditDestinationColorSignDialog;

import fi.weltato.mbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Signs;
import stubs.StandInSign;

/** Editing a slot from the set-destination list, on each sign type; then the rules under it. */
@RunWith(RobolectricTestRunner.class)
public class EditDestinationTest {

    private SignDriver app;
    private ListView list;

    /** Connects with the PIN, opens the set-destination list and long-presses the slot's row. */
    private void edit(StandInSign sign, String pin, int slot) {
        app = new SignDriver();
        app.connect(sign, pin);
        app.click(R.id.containerDestionations);
        list = (ListView) app.view(R.id.listViewSlots);
        // setSelection scrolls the slot's row into view; the idle lets the list lay out its
        // children before row() reads them.
        list.setSelection(slot);
        SignDriver.idle();
        row(slot).performLongClick();
        SignDriver.idle();
    }

    /**
     * getChildAt counts only visible rows, so the first visible position is subtracted; example:
     * with rows 8 to 15 on screen, slot 12 is child 4.
     */
    private View row(int slot) {
        return list.getChildAt(slot - list.getFirstVisiblePosition());
    }

    private String text(int id) {
        return ((TextView) app.dialogView(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) app.dialogView(id)).setText(text);
    }

    private boolean ticked(int id) {
        return ((CheckBox) app.dialogView(id)).isChecked();
    }

    /** Presses OK and waits until the sign holds a new payload for the slot and the app is idle. */
    private void save(StandInSign sign, int slot) {
        String before = sign.getPayload(slot);
        app.dialogView(R.id.buttonPositive).performClick();
        // The wait ends only when the payload differs from before, so each save() here follows an
        // edit that changes it.
        SignDriver.waitUntil(() -> !sign.getPayload(slot).equals(before) && !app.busy());
    }

    private String rowText(int slot) {
        // Idles first so the list has redrawn with the saved text before the row is read.
        SignDriver.idle();
        return ((TextView) row(slot).findViewById(R.id.textViewADestination)).getText().toString();
    }

    private static String pad(String text, int length) {
        // Left-aligns and pads with spaces; example: pad("<Pier", 16) is "<Pier" followed by 11
        // spaces.
        return String.format("%-" + length + "s", text);
    }

    @Test
    public void ownerEditsOldSignSlot() {
        edit(Signs.OLD, StandInSign.OWNER_PIN, 3);
        assertEquals("Harbour", text(R.id.editTextADestination));
        assertEquals("Line 13", text(R.id.editTextBDestination));
        assertEquals("Welcome aboard", text(R.id.editTextCDestination));
        assertTrue(ticked(R.id.checkBoxDefault));
        type(R.id.editTextADestination, "Pier");
        app.dialogView(R.id.checkBoxABold).performClick();
        app.dialogView(R.id.checkBoxScrolling).performClick();
        save(Signs.OLD, 3);
        // The first letter is S after ticking scrolling; the first two texts fill 16 characters
        // each and the last is not padded.
        assertEquals("S" + pad("<Pier", 16) + pad("Line 13", 16) + "Welcome aboard", Signs.OLD.getPayload(3));
        assertEquals("Pier", rowText(3));
    }

    @Test
    public void ownerEditsNewSignSlot() {
        edit(Signs.NEW, StandInSign.OWNER_PIN, 4);
        assertEquals("University", text(R.id.editTextADestination1));
        assertEquals("via Centre", text(R.id.editTextADestination2));
        assertTrue(!ticked(R.id.checkBoxACapsLock) && ticked(R.id.checkBoxAlternatingText));
        type(R.id.editTextBusNumber, "9");
        app.dialogView(R.id.checkBoxABold).performClick();
        // Typed past the room of a bold small-font line, twice: the "too long" toast each time.
        type(R.id.editTextADestination1, "Central Railway Station");
        assertEquals(app.activity.getString(R.string.too_long_text), SignDriver.toast());
        type(R.id.editTextADestination1, "Central Railway Stations");
        // A text that fits replaces the over-long one before saving.
        type(R.id.editTextADestination1, "North");
        type(R.id.editTextADestination2, "via Pier");
        app.dialogView(R.id.checkBoxDefault).performClick();
        save(Signs.NEW, 4);
        // Bus number "$9" goes before both texts; the first holds bold "<", small font "§" and "#"
        // between its two lines, padded to 63, and the second keeps its "%".
        assertEquals("D" + pad("<$9\u00a7North#via Pier", 63) + "$9%Welcome aboard", Signs.NEW.getPayload(4));
        assertEquals("North\nvia Pier", rowText(4));
    }

    @Test
    public void ownerEditsColourSignSlotWithItsColours() {
        edit(Signs.COLOR, StandInSign.OWNER_PIN, 3);
        // Waits until the dialog tagged "dialog" is the colour sign's dialog and the app is idle
        // before reading its spinners.
        SignDriver.waitUntil(() -> app.activity.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof EditDestinationColorSignDialog && !app.busy());
        Spinner slotColor = (Spinner) app.dialogView(R.id.spinnerSlotColor);
        Spinner busColor = (Spinner) app.dialogView(R.id.spinnerBusColor);
        // The sign's colours for slot 03 are "di": d and i are the 4th and 9th colours.
        assertEquals(3, slotColor.getSelectedItemPosition());
        assertEquals(8, busColor.getSelectedItemPosition());
        assertEquals("13", text(R.id.editTextBusNumber));
        assertEquals("Harbour", text(R.id.editTextADestination));
        // Position 1 is colour b, which save() must store as the first of the slot's two colour
        // letters.
        slotColor.setSelection(1);
        type(R.id.editTextADestination, "Pier");
        save(Signs.COLOR, 3);
        // Slot colour changed from d to b, bus colour i kept.
        assertEquals("bi", Signs.COLOR.getColors(3));
        assertEquals("D" + pad("<$13%Pier", 63) + "<$13%Welcome aboard", Signs.COLOR.getPayload(3));
        assertEquals("Pier", rowText(3));
    }

    /** A restart while the dialog is open (screen off and on) keeps the edits and warns once. */
    @Test
    public void restartKeepsTheUnsavedEdits() {
        for (StandInSign sign : Signs.ALL) {
            edit(sign, StandInSign.OWNER_PIN, 3);
            SignDriver.waitUntil(() -> app.activity.getSupportFragmentManager().findFragmentByTag("dialog") != null
                    && !app.busy());
            type(R.id.editTextADestination, "Pier");
            // The same activity goes through pause, stop, restart, start and resume while the
            // dialog is open.
            app.controller.pause().stop().restart().start().resume();
            SignDriver.idle();
            assertEquals("Pier", text(R.id.editTextADestination));
            int toasts = ShadowToast.shownToastCount();
            type(R.id.editTextADestination, "Central Railway Station");
            // The old sign shows no toast for this text; every other sign shows exactly one more,
            // so the restart does not double the warning.
            assertEquals(sign == Signs.OLD ? toasts : toasts + 1, ShadowToast.shownToastCount());
        }
    }

    /** The login level decides who may edit: a driver gets the toast and no dialog. */
    @Test
    public void driverMayNotEdit() {
        edit(Signs.OLD, StandInSign.DRIVER_PIN, 3);
        // The toast alone shows the refusal; no dialog is attached under the tag.
        assertEquals(app.activity.getString(R.string.unable_to_edit), SignDriver.toast());
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** Two-digit slot, bold on the alternate texts, padding to 16 on the old sign. */
    @Test
    public void oldSignCommandOnTwoDigitSlot() {
        edit(Signs.OLD, StandInSign.OWNER_PIN, 12);
        assertTrue(ticked(R.id.checkBoxABold));
        app.dialogView(R.id.checkBoxABold).performClick();
        app.dialogView(R.id.checkBoxBBold).performClick();
        app.dialogView(R.id.checkBoxCBold).performClick();
        type(R.id.editTextBDestination, "Line 22 express");
        save(Signs.OLD, 12);
        // Slot 12 started bold on A; unticking it drops the "<" there while B and C gain one.
        assertEquals("D" + pad("South Bay", 16) + "<Line 22 express<Welcome aboard", Signs.OLD.getPayload(12));
        // Slot 1 must be untouched: after its first command letter the text still reads Centre.
        assertEquals("Centre", Signs.OLD.getPayload(1).substring(1, 7));
    }

    /** Two-digit slot on new and colour signs: caps lock "%", small font "§" with "#", colours "C:Fnn". */
    @Test
    public void newAndColourSignCommandsOnTwoDigitSlot() {
        edit(Signs.NEW, StandInSign.OWNER_PIN, 12);
        app.dialogView(R.id.checkBoxACapsLock).performClick();
        app.dialogView(R.id.checkBoxBCapsLock).performClick();
        type(R.id.editTextADestination, "Quay");
        type(R.id.editTextBDestination1, "Welcome");
        type(R.id.editTextBDestination2, "aboard");
        app.dialogView(R.id.checkBoxBBold).performClick();
        save(Signs.NEW, 12);
        // Caps lock adds "%" to the first text and the second text's two lines join with "#".
        assertEquals("D" + pad("%Quay", 63) + "<\u00a7Welcome#aboard", Signs.NEW.getPayload(12));

        edit(Signs.COLOR, StandInSign.OWNER_PIN, 12);
        SignDriver.waitUntil(() -> app.activity.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof EditDestinationColorSignDialog && !app.busy());
        ((Spinner) app.dialogView(R.id.spinnerBusColor)).setSelection(10);
        type(R.id.editTextADestination, "Quay");
        save(Signs.COLOR, 12);
        // Position 10 is colour k for the bus; the slot colour b stays.
        assertEquals("bk", Signs.COLOR.getColors(12));
        // Slot 1's colours stay "bg", so the command reached only slot 12.
        assertEquals("bg", Signs.COLOR.getColors(1));
        assertEquals("D" + pad("<%Quay", 63) + "<%Welcome aboard", Signs.COLOR.getPayload(12));
    }
}
