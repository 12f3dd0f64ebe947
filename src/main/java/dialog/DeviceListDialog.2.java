/*
 * Lists the phone's bonded Bluetooth devices with a PIN field and hands the chosen device's
 * address, name and PIN back to the host activity. onCreateDialog only inflates the layout.
 * onStart wires the layout's own buttons, fills the list from the default BluetoothAdapter and
 * preloads saved PINs through getDevicePref. The adapter's selected item is the state that list
 * clicks set and the Connect button reads.
 */
package dialog;

import adapter.DeviceListViewAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.AppSettings;

import bluetooth.BTDevice;

import fi.cafo.mbs.R;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListDialog extends DialogFragment {

    /**
     * Callbacks the host provides: onResult receives the outcome, toast shows validation messages,
     * and getDevicePref looks up a stored per-device value by device name and preference key.
     */
    public interface DeviceListDialogListener {
        // Send result back to activity.
        void onResult(int request, int result, Bundle extras);
        void toast(String message);
        String getDevicePref(String deviceName, String preferenceName);
    }
    /**
     * Set in onAttach, which the fragment lifecycle runs before onStart, so every handler wired in
     * onStart can call it without a null check.
     */
    DeviceListDialogListener mListener;

    private BluetoothAdapter mBtAdapter;
    private DeviceListViewAdapter mAdapter;
    /**
     * Rebuilt in onStart in the bonded set's iteration order; the adapter is built from this same
     * list, so the position given to the item click handler indexes straight into it.
     */
    private ArrayList<BTDevice> mPairedDevicesList;

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DeviceListDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceListDialogListener");
        }
    }

    public static DialogFragment newInstance() {
        DialogFragment dialog = new DeviceListDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout has its own positive and negative buttons, so the builder gets none; their
        // listeners are attached in onStart, once getDialog can find the views.
        View v = inflater.inflate(R.layout.dialog_select_device, null);
        builder.setView(v);
        return builder.create();
    }

    /**
     * Runs every time the dialog becomes visible, so the device list, all listeners and the PIN
     * field are rebuilt and refilled each time.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Connect button click event handling
        AlertDialog dialog = (AlertDialog) getDialog();
        Button buttonP = (Button) dialog.findViewById(R.id.buttonPositive);
        Button buttonN = (Button) dialog.findViewById(R.id.buttonNegative);

        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connect is refused with a toast unless a device is selected and the PIN has
                // exactly four characters; "123" or "12345" both fail.
                BTDevice selected = mAdapter.getSelected();
                if (selected == null) {
                    mListener.toast(getActivity().getString(R.string.must_select_dev));
                    return;
                }
                EditText pin = (EditText) getDialog().findViewById(R.id.editTextPinCode);
                String pinCode = pin.getText().toString();
                if (pinCode.length() != 4) {
                    mListener.toast(getActivity().getString(R.string.invalid_pin));
                    return;
                }

                Bundle extra = new Bundle();
                extra.putString(AppSettings.EXTRA_DEVICE_ADDRESS, selected.Address);
                extra.putString(AppSettings.EXTRA_DEVICE_NAME, selected.Name);
                extra.putString("pin", pinCode);
                // Request code 1 with RESULT_OK reports a device choice; the bundle carries the
                // address, the name and the raw PIN under "pin".
                mListener.onResult(1, Activity.RESULT_OK, extra);

                dismiss();
            }
        });

        buttonN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Obtain paired devices
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // List paired devices
        mPairedDevicesList = new ArrayList<>();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                mPairedDevicesList.add(BTDevice.create(device.getName(),device.getAddress()));
            }
            // The PIN field is prefilled with the first listed device's saved PIN even though no
            // row is selected yet; with no bonded devices the field is left as it was.
            String pin = mListener.getDevicePref(mPairedDevicesList.get(0).getName(), AppSettings.SAVED_PIN);
            EditText pins = (EditText) getDialog().findViewById(R.id.editTextPinCode);
            pins.setText(pin);
        }
        mAdapter = new DeviceListViewAdapter(getActivity(), mPairedDevicesList);

        ListView lv = (ListView) getDialog().findViewById(R.id.paired_devices);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swaps in the tapped device's saved PIN, clearing the field when none is stored,
                // then marks the row and redraws the list so Connect later reads this choice.
                String pin = mListener.getDevicePref(mPairedDevicesList.get(position).getName(), AppSettings.SAVED_PIN);
                EditText pins = (EditText) getDialog().findViewById(R.id.editTextPinCode);
                if (pin == null || pin.isEmpty())
                    pins.setText("");
                else
                    pins.setText(pin);
                mAdapter.setSelected(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        lv.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
