/*
 * Picker activity that lists each destination from the launching intent's DESTINATION_VECTOR extra
 * as its slot and target. A tap turns the row back into a two-character slot string, returns it to
 * the caller under EXTRA_DESTINATION with RESULT_OK, and finishes.
 */
package fi.weltato.mbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import bluetooth.Destination;

import java.util.List;

public class DestinationList extends Activity {
	ListView listView;
	public static String EXTRA_DESTINATION = "destination_from_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destinationlist);
		listView = (ListView)findViewById(R.id.destList);
		
		Bundle extras = getIntent().getExtras();
		List<Destination> items = (List<Destination>) extras.getSerializable("DESTINATION_VECTOR");
		// One row per destination: a null row would crash the list's adapter.
		String[] values = new String[items.size()];
		Destination dest;
		
		for (int i = 0; i < items.size(); i++) {
			dest = items.get(i);
			Log.d("MBS", "DESTINATION: [" + dest.getSlot() + "] [" + dest.getTarget() + "]");
			// Each row starts with the slot number and a space, e.g. 7 Helsinki or 12 Tampere; the
			// tap handler reads the slot back out of this text.
			values[i] = dest.getSlot() + " " + dest.getTarget();
		}
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, android.R.id.text1, values);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final String item = (String) parent.getItemAtPosition(position);
				// Assumes each row is at least two characters long.
				String destination =  item.substring(0,2);
				int destInteger = 0;
				try {
					// Single-digit rows never parse here: 7 Helsinki gives the prefix "7 ", which
					// parseInt rejects because of the space, so destInteger becomes 0 and the
					// padding below yields 07. 12 Tampere parses as 12 and is kept. Any
					// non-numeric prefix also ends up as 0 plus its first character.
					destInteger = Integer.parseInt(destination);
				}
				catch(Exception e) {
					destInteger = 0;
				}
				
				// Pad single-digit slots to two characters
				if(destInteger < 10) {
					destination = "0" + destination.substring(0,1);
				}
						Intent intent = new Intent();
						intent.putExtra(EXTRA_DESTINATION, destination);
						Toast.makeText(getApplicationContext(),
								  item + " got selected", Toast.LENGTH_LONG).show();
						// Hands the padded slot back to the calling activity before closing the
						// list.
						setResult(RESULT_OK, intent);
						finish();

			}

		});
	}

}
