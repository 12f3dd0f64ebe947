/*
 * Starts the DestinationList and DestinationDetails screens under Robolectric. Both receive the
 * same extras from intent(): a two-entry ArrayList of Destination under DESTINATION_VECTOR. The
 * list test checks that each row reads "number name". It also checks that tapping a row returns
 * RESULT_OK with that slot as two digits and finishes the screen. The details test adds
 * CURRENT_DEVICE 0 and checks that all eleven lettered buttons are visible.
 */
package fi.weltato.mbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.Destination;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DestinationList and DestinationDetails screens, started with their extras. */
@RunWith(RobolectricTestRunner.class)
public class DestinationListTest {

    private static Intent intent(Class<?> screen) {
        ArrayList<Destination> destinations = new ArrayList<>();
        // Slot 3 is below ten and slot 12 is not, so the two entries exercise both branches of the
        // two-digit result.
        destinations.add(new Destination(3, "Harbour"));
        destinations.add(new Destination(12, "South Bay"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("DESTINATION_VECTOR", destinations);
        return intent;
    }

    @Test
    public void tappedRowReturnsItsTwoDigitSlot() {
        // A fresh activity is built for each row because a click finishes the screen, and its
        // result would be overwritten by a second click.
        for (int row = 0; row < 2; row++) {
            DestinationList screen = Robolectric.buildActivity(DestinationList.class,
                    intent(DestinationList.class)).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.destList);
            // getChildAt depends on setup() having taken the activity through to visible, so the
            // list has laid out its rows.
            View view = list.getChildAt(row);
            assertEquals(row == 0 ? "3 Harbour" : "12 South Bay",
                    ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
            // The position and the id are both passed as the row index.
            list.performItemClick(view, row, row);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // Row 0 (slot 3) must come back zero-padded as "03", while row 1 (slot 12) stays "12".
            assertEquals(row == 0 ? "03" : "12",
                    shadowOf(screen).getResultIntent().getStringExtra(DestinationList.EXTRA_DESTINATION));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void detailsOpenTheirForm() {
        // putExtra returns the same intent, so the details screen gets both the destination list
        // and CURRENT_DEVICE.
        Intent intent = intent(DestinationDetails.class).putExtra("CURRENT_DEVICE", 0);
        DestinationDetails screen = Robolectric.buildActivity(DestinationDetails.class, intent).setup().get();
        int[] buttons = {R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD, R.id.buttonE, R.id.buttonF,
                R.id.buttonG, R.id.buttonH, R.id.buttonI, R.id.buttonJ, R.id.buttonK};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }
}
