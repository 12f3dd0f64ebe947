/*
 * Robolectric shadow of android.bluetooth.BluetoothDevice that stands in for the Bluetooth link to a
 * sign: for the address of a paired stand-in (Signs), each RFCOMM socket the app opens is a fresh
 * Robolectric socket whose two piped streams that stand-in serves on its own thread, and getName()
 * reports the stand-in's name. Registered with shadows=stubs.ShadowSignDevice in
 * src/test/resources/robolectric.properties.
 */
package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothDevice.class)
public class ShadowSignDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected String getName() {
        StandInSign sign = Signs.find(device.getAddress());
        return (sign != null) ? sign.name : super.getName();
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        StandInSign sign = Signs.find(device.getAddress());
        return (sign != null) ? connectTo(sign) : super.createRfcommSocketToServiceRecord(uuid);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }

    /**
     * A fresh socket (Robolectric's own hands out one static socket for every call) served by the
     * sign until the app closes it; then the feeder is closed so the app's blocked read returns.
     */
    private BluetoothSocket connectTo(final StandInSign sign) {
        final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        final ShadowBluetoothSocket shadow = Shadow.extract(socket);
        final PipedOutputStream feeder = shadow.getInputStreamFeeder();
        Thread thread = new Thread(new Runnable() {
            private boolean connected;

            @Override
            public void run() {
                try {
                    sign.serve(shadow.getOutputStreamSink(), feeder, () -> {
                        connected |= socket.isConnected();
                        return !connected || socket.isConnected();
                    });
                } catch (IOException | InterruptedException e) {
                    // the app's side of the pipe is gone
                } finally {
                    try {
                        feeder.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        }, "stand-in sign " + sign.name);
        thread.setDaemon(true);
        thread.start();
        return socket;
    }
}
