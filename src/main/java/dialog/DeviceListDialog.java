/*
 * Shows a dialog that lists the phone's paired Bluetooth devices next to a PIN field and hands the
 * chosen device and PIN back to the host activity. onAttach casts the activity to
 * DeviceListDialogListener and onCreateDialog inflates the custom layout. onStart, which runs once
 * the dialog exists, wires the buttons and fills the list from the bonded devices. A row click
 * records its position in the adapter. The positive button then reads that selection and the PIN,
 * and only a selected device with a four-character PIN leads to an onResult call, after which the
 * dialog closes. onStart also preloads saved PINs through getDevicePref.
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

import fi.weltato.mbs.R;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListDialog extends DialogFragment {

	/**
	 * Rebuilt from the bonded devices on every onStart, so the list reflects the pairings present
	 * when the dialog is shown.
	 */
	private ArrayList<BTDevice> mPairedDevicesList;
    private DeviceListViewAdapter mAdapter;
    private BluetoothAdapter mBtAdapter;
    
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface DeviceListDialogListener {
    	/**
    	 * Receives the device address, name and PIN in a Bundle, together with the request and
    	 * result codes.
    	 */
    	void onResult(int requestCode, int resultCode, Bundle data);
    	/**
    	 * Lets the dialog show a message through the host.
    	 */
    	void toast(String str);
    	/**
    	 * Looks up a stored per-device value by device name and preference key.
    	 */
    	String getDevicePref(String deviceName, String preferenceName);
    }
    
    // Use this instance of the interface to deliver action events
    DeviceListDialogListener mListener;
    
    // Override the Fragment.onAttach() method to instantiate the DeviceListDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DeviceListDialogListener so we can send events to the host
            mListener = (DeviceListDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement DeviceListDialogListener");
        }
    }
    
    /**
     * Takes no arguments; everything the dialog shows is read from the Bluetooth adapter in
     * onStart.
     */
    public static DialogFragment newInstance() {
        return new DeviceListDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_select_device, null));
        
        return builder.create();
    }

	@Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateDialog, so the dialog and its inflated views exist for
        // findViewById.
        final AlertDialog d = (AlertDialog) getDialog();
        
        // The buttons belong to the inflated layout rather than to the builder, so the dialog
        // closes only where dismiss is called and an invalid entry leaves it open.
        Button buttonPositive = (Button) d.findViewById(R.id.buttonPositive);
        Button buttonNegative = (Button) d.findViewById(R.id.buttonNegative);
        
        buttonPositive.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			BTDevice selected = mAdapter.getSelected();
     			
     			// A null selection means no row has been picked yet.
     			if (selected == null) {
     				mListener.toast(getActivity().getString(R.string.must_select_dev));
     			} else {
         			EditText pinCode = (EditText) getDialog().findViewById(R.id.editTextPinCode);
         			String pin = pinCode.getText().toString();
         			
         			// Only the length is checked, so any four characters pass; e.g. "12" shows the
         			// error toast and keeps the dialog open.
         			if (pin.length() != 4) { 
         				mListener.toast(getActivity().getString(R.string.invalid_pin));
         			} else {
         				Bundle b = new Bundle();
         				b.putString(AppSettings.EXTRA_DEVICE_ADDRESS, selected.Address);
             			b.putString(AppSettings.EXTRA_DEVICE_NAME, selected.Name);
             			// The PIN goes under the literal key "pin" rather than an AppSettings
             			// constant, so the receiver must read that exact key.
             			b.putString("pin", pin);
             			// Always reports the secure request code with RESULT_OK; the negative
             			// button sends nothing and only dismisses.
             			mListener.onResult(AppSettings.REQUEST_CONNECT_DEVICE_SECURE, Activity.RESULT_OK, b);
             			dismiss();
         			}
     			}
     		}
     	});
        
        buttonNegative.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			dismiss();
     		}
     	});
        
        // Only bonded devices are listed; no discovery is started, so unpaired devices never
        // appear.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter(); 			
        					final Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        					mPairedDevicesList = new ArrayList<BTDevice>();
        					
        					// If there are paired devices
                    		if (pairedDevices.size() > 0) {
                                // Loop through paired devices add it to the array adapter
                                for (BluetoothDevice device : pairedDevices) {
                                	// Each device is copied into a BTDevice holding just its name
                                	// and address, in the set's iteration order.
                                	mPairedDevicesList.add(BTDevice.create(device.getName(), device.getAddress()));
                                }
                                // The PIN field is prefilled with the first listed device's saved PIN even though no
                                // row is selected yet; with no bonded devices the field is left as it was.
                                String pin = mListener.getDevicePref(mPairedDevicesList.get(0).getName(), AppSettings.SAVED_PIN);
                                EditText pins = (EditText) getDialog().findViewById(R.id.editTextPinCode);
                                pins.setText(pin);
                    		}
        					
        					mAdapter = new DeviceListViewAdapter(getActivity(), mPairedDevicesList);
        					ListView listView = (ListView) getDialog().findViewById(R.id.paired_devices);
        					listView.setDivider(null);
        					listView.setDividerHeight(0);
        					// Single choice mode plus the click handler keeps one row marked;
        					// notifyDataSetChanged redraws the rows so the new selection shows.
        					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
        					listView.setAdapter(mAdapter);
                	
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
