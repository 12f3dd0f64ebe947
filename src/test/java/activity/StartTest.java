/*
 * Drives the app's start under Robolectric in four cases: adapter present and on, Bluetooth
 * unsupported, adapter off and then refused, and adapter off and then enabled. Each test builds a
 * SignDriver, passing a lambda that sets the Bluetooth shadow's state in the unsupported and off
 * cases. It then checks the first screen, the toast, whether the activity is finishing, or the
 * link. Both adapter-off cases go through answer(), which takes the app's enable request, checks
 * it and feeds back the user's choice before idling.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import fi.weltato.mbs.R;

import fragment.SelectDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.Signs;
import stubs.StandInSign;

/** The start, with the adapter on, missing, or off and then refused or enabled. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnDeviceSelectionWithSettingsHidden() {
        SignDriver app = new SignDriver();
        assertNotNull(app.fragment(SelectDeviceFragment.TAG));
        assertEquals(View.INVISIBLE, app.view(R.id.imageViewSettings).getVisibility());
        // A true return means the activity agreed to show its options menu.
        assertTrue(app.activity.onCreateOptionsMenu(new RoboMenu(app.activity)));
    }

    @Test
    public void withoutAdapterToastsAndFinishes() {
        // With Bluetooth unsupported, the app is expected to toast and finish on its own during
        // start, so no answer() step is needed.
        SignDriver app = new SignDriver(() -> ShadowBluetoothAdapter.setIsBluetoothSupported(false));
        assertEquals("Bluetooth is not available", SignDriver.toast());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void adapterOffRefusedToastsAndFinishes() {
        SignDriver app = adapterOff();
        answer(app, Activity.RESULT_CANCELED);
        assertEquals("Bluetooth not enabled", SignDriver.toast());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void adapterOffEnabledSetsUpTheLink() {
        SignDriver app = adapterOff();
        // The shadow adapter is switched on before the OK result arrives, as the system would do
        // after the user agrees; the result code alone leaves the adapter off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answer(app, Activity.RESULT_OK);
        // A non-null connection to Signs.OLD with the owner PIN shows the link works after
        // enabling.
        assertNotNull(app.connect(Signs.OLD, StandInSign.OWNER_PIN));
    }

    private static SignDriver adapterOff() {
        return new SignDriver(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false));
    }

    /** Checks the app asked to enable Bluetooth (request 3) and answers as the user does. */
    private static void answer(SignDriver app, int result) {
        // Pops the most recent startActivityForResult call, so it must run before anything else
        // starts one.
        ShadowActivity.IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(3, asked.requestCode);
        // Delivers the result to the activity as if the system dialog had closed; idle() then lets
        // the app's response happen before the caller's asserts.
        shadowOf(app.activity).receiveResult(asked.intent, result, null);
        SignDriver.idle();
    }
}
