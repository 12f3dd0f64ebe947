/*
 * Screen that shows the main form and reads two extras from the launching intent: a serialized
 * list of destinations, and an integer device number, which it logs.
 */
package fi.weltato.mbs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import bluetooth.Destination;

import java.util.List;

public class DestinationDetails extends Activity implements View.OnClickListener {
	List<Destination> destinations = null;
	Destination destination = null;
	int currentSlot;
	String currentTarget = "";
	String currentAction = "";
	String currentAltTextA = "";
	String currentAltTextB = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainform);
		Bundle extras = getIntent().getExtras();
		// Both extras must be present: getExtras() returns null when the intent has none, and
		// unboxing a missing CURRENT_DEVICE value throws.
		destinations = (List<Destination>) extras.getSerializable("DESTINATION_VECTOR");
		int currentDevice = (Integer) extras.getSerializable("CURRENT_DEVICE");
		Log.d("MBS", "currentDevice: [" + currentDevice + "]");
	}

	@Override
	public void onClick(View v) {
		// Logs the clicked view's id, then dispatches on its resource id across the eleven button
		// ids.
		Log.d("MBS", "View: " + v.getId());
		switch (v.getId()) {
			case R.id.buttonA:

				break;
			case R.id.buttonB:
				break;
			case R.id.buttonC:
				break;
			case R.id.buttonD:
				break;
			case R.id.buttonE:
				break;
			case R.id.buttonF:
				break;
			case R.id.buttonG:
				break;
			case R.id.buttonH:
				break;
			case R.id.buttonI:
				break;
			case R.id.buttonJ:
				break;
			case R.id.buttonK:
				break;
		}
	}
}
