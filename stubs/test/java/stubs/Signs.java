/*
 * The three stand-in signs that the start and the tests pair (one of each type, owner PIN 1234,
 * driver PIN 0000), and the set-up that turns Robolectric's Bluetooth adapter on and pairs them.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.shadows.ShadowBluetoothAdapter;

public class Signs {

    public static final StandInSign OLD =
            new StandInSign("MBS Matrix 1001", "00:11:22:33:44:01", "MBSW1001", "0114");
    public static final StandInSign NEW =
            new StandInSign("MBS Slat 2002", "00:11:22:33:44:02", "MBSW2002", "0207");
    public static final StandInSign COLOR =
            new StandInSign("MBS Colour 3003", "00:11:22:33:44:03", "MBSW3003", "0302");
    public static final StandInSign[] ALL = {OLD, NEW, COLOR};

    /** Resets the three signs, turns the adapter on and pairs them. */
    public static void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (StandInSign sign : ALL) {
            sign.reset();
            bonded.add(adapter.getRemoteDevice(sign.address));
        }
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        shadow.setBondedDevices(bonded);
    }

    /** The stand-in at this address, or null. */
    public static StandInSign find(String address) {
        for (StandInSign sign : ALL) {
            if (sign.address.equals(address)) return sign;
        }
        return null;
    }
}
