/*
 * The start: runs the app (activity.MainActivity) in its host, Robolectric, with the Bluetooth
 * adapter on and the three stand-in signs of Signs paired, and prints what the first screen shows.
 * Not a test: run it with `mvn test -Dtest=Start`; the normal test run skips it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Signs.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Paired stand-in signs:");
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            System.out.println("  " + device.getName() + "  " + device.getAddress());
        }
        System.out.println("First screen:");
        print(main.getWindow().getDecorView(), "  ");
    }

    /** One line per visible view: class, id name, text, checked state; then its children. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                line += " #" + view.getId();
            }
        }
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof CompoundButton) {
            line += ((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
