/*
 * Checks the device list dialog: one row per paired sign labelled with name and address, the PIN
 * field prefilled from a saved PIN and changed with the picked row, and Connect refused with a
 * toast when no sign is listed or the PIN is not four characters. assertRefused is the shared
 * check that a refusal leaves the dialog up and nothing running.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fi.weltato.mbs.R;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

/** The device list dialog: the paired signs, their saved PINs, what Connect refuses. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDialogTest {

    @Test
    public void listsPairedSignsAndPrefillsEachSavedPin() {
        SignDriver app = new SignDriver();
        app.connect(Signs.OLD, StandInSign.OWNER_PIN);
        // Presses the positive button of the first PIN offer, giving the old sign a saved PIN;
        // going back then returns to device selection.
        SignDriver.pinOffers().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.activity.onBackPressed();
        SignDriver.idle();

        app.click(R.id.buttonSelectDevice);
        ListView list = (ListView) app.dialogView(R.id.paired_devices);
        // Rows follow the order of Signs.ALL, each labelled "name address".
        assertEquals(Signs.ALL.length, list.getCount());
        for (int row = 0; row < Signs.ALL.length; row++) {
            TextView name = list.getAdapter().getView(row, null, list).findViewById(R.id.textViewDeviceName);
            assertEquals(Signs.ALL[row].name + " " + Signs.ALL[row].address, name.getText().toString());
        }
        EditText pin = (EditText) app.dialogView(R.id.editTextPinCode);
        assertEquals(StandInSign.OWNER_PIN, pin.getText().toString());
        // Row 1 has no saved PIN, so picking it empties the field; picking row 0 again brings the
        // saved PIN back.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("", pin.getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(StandInSign.OWNER_PIN, pin.getText().toString());
    }

    /** The first row starts picked, so only an empty list leaves no sign to connect to. */
    @Test
    public void connectNeedsASignAndAFourCharacterPin() {
        // The hook empties the adapter's bonded devices, so the dialog opens with an empty list.
        SignDriver app = new SignDriver(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>()));
        app.pick(null, StandInSign.OWNER_PIN);
        assertRefused(app, "You need to select device.");
        // Signs.setUp() runs before the PIN checks so a sign can be picked; three and five
        // characters get the same toast.
        Signs.setUp();
        app.pick(Signs.OLD, "123");
        assertRefused(app, "Invalid PIN, length must be 4.");
        app.pick(Signs.OLD, "12345");
        assertRefused(app, "Invalid PIN, length must be 4.");
    }

    /** The toast shows, the dialog stays open and no connection starts. */
    private static void assertRefused(SignDriver app, String toast) {
        assertEquals(toast, SignDriver.toast());
        // The dialog is looked up by its tag "dialog"; a refusal must leave it attached and
        // showing.
        DialogFragment dialog = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(app.busy());
    }
}
