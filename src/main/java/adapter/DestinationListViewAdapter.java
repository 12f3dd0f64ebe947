/*
 * Binds a list of Destination slots to ListView rows, showing each slot number, a mode icon and
 * one to three destination texts chosen by the slot's action, and highlighting one selected row.
 * The same list object is handed to ArrayAdapter and kept here, so getCount, getItem and getView
 * all read it directly. The selection is only an index stored by setSelected and read back by
 * getSelected; nothing in this adapter changes it on a click. The refresh icon hands the row's
 * slot to the fragment.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bluetooth.Destination;

import fi.weltato.mbs.R;

import fragment.SetDestinationFragment;

import java.util.ArrayList;

public class DestinationListViewAdapter extends ArrayAdapter<Destination> {
	
	private final ArrayList<Destination> list;
    private final Activity context;
    private final SetDestinationFragment fragment;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * setSelected is called.
     */
    private int mSelectedIndex;
    
    public DestinationListViewAdapter(Activity context,
            ArrayList<Destination> list, SetDestinationFragment fragment) {
        super(context, R.layout.listview_row_slots, list);
        this.list = list;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Caches a row's child views on the row itself through setTag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
    	TextView textViewSlotId;
        TextView textViewADestination;
        TextView textViewBDestination;
        TextView textViewCDestination;
        ImageView imageViewSlotMode;
        ImageView imageViewRefreshSlot;
        RelativeLayout slotsContainer;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
		Destination destination = list.get(position);
        
		// A null convertView means there is no recycled row to reuse, so a new one is inflated and
		// its holder attached; otherwise the holder stored earlier is taken back from the tag.
		if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // ListView while leaving the attaching to the ListView.
            convertView = inflater.inflate(R.layout.listview_row_slots, parent, false);
            viewHolder.textViewSlotId = (TextView) convertView.findViewById(R.id.textViewSlotId);
            
            viewHolder.slotsContainer = (RelativeLayout) convertView.findViewById(R.id.slotsContainer);
            
            viewHolder.textViewADestination = (TextView) convertView.findViewById(R.id.textViewADestination);
            viewHolder.textViewBDestination = (TextView) convertView.findViewById(R.id.textViewBDestination);
            viewHolder.textViewCDestination = (TextView) convertView.findViewById(R.id.textViewCDestination);
            viewHolder.imageViewSlotMode = (ImageView) convertView.findViewById(R.id.imageViewSlotMode);
            viewHolder.imageViewRefreshSlot = (ImageView) convertView.findViewById(R.id.imageViewRefreshSlot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		viewHolder.textViewSlotId.setText(String.valueOf(destination.getSlot()));
		String action = destination.getAction();
		
		// Every branch sets the visibility of all three text views because a recycled row keeps
		// the state it had for its previous item. D shows only the first text, A shows the first
		// and the second (altTextA), and S shows the first and the third (altTextB); any other
		// action hides all three and the mode icon. getAction must not return null here.
		if (action.equals("D")) {
			viewHolder.imageViewSlotMode.setImageResource(R.drawable.default_on);
			viewHolder.textViewADestination.setText(destination.getTarget().replace("#", "\n"));
			viewHolder.textViewADestination.setVisibility(View.VISIBLE);
			viewHolder.textViewBDestination.setVisibility(View.GONE);
			viewHolder.textViewCDestination.setVisibility(View.GONE);
		} else if (action.equals("A")) {
			viewHolder.imageViewSlotMode.setImageResource(R.drawable.alternating_on);
			viewHolder.textViewADestination.setText(destination.getTarget().replace("#", "\n"));
			// getAltTextA and getAltTextB return "" instead of null, so replace is always safe on
			// them. '#' in the stored text marks a line break, e.g. "Centre#Station" is shown on
			// two lines.
			viewHolder.textViewBDestination.setText(destination.getAltTextA().replace("#", "\n"));
			viewHolder.textViewADestination.setVisibility(View.VISIBLE);
			viewHolder.textViewBDestination.setVisibility(View.VISIBLE);
			viewHolder.textViewCDestination.setVisibility(View.GONE);
		} else if (action.equals("S")) {
			viewHolder.imageViewSlotMode.setImageResource(R.drawable.scrolling_on);
			viewHolder.textViewADestination.setText(destination.getTarget().replace("#", "\n"));
			viewHolder.textViewCDestination.setText(destination.getAltTextB().replace("#", "\n"));
			viewHolder.textViewADestination.setVisibility(View.VISIBLE);
			viewHolder.textViewBDestination.setVisibility(View.GONE);
			viewHolder.textViewCDestination.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageViewSlotMode.setImageDrawable(null);
			viewHolder.textViewADestination.setVisibility(View.GONE);
			viewHolder.textViewBDestination.setVisibility(View.GONE);
			viewHolder.textViewCDestination.setVisibility(View.GONE);
		}
		
		// The comparison is by reference against the selected list entry, so only that exact
		// object is highlighted; with the default index 0 the first entry matches.
		// a negative index means nothing is selected
		if (mSelectedIndex > -1 && destination == list.get(mSelectedIndex)) {
			viewHolder.slotsContainer.setBackgroundResource(R.drawable.dialog_background);
		} else {
			viewHolder.slotsContainer.setBackgroundResource(R.drawable.background_default);
		}
		// The listener is attached again on each bind, so a recycled row refreshes its current
		// slot and not the one it was first built for.
		viewHolder.imageViewRefreshSlot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.refreshSlot(destination.getSlot());
			}
		});
		
		return convertView;
	}
    
    @Override
    public int getCount() {
    	return list.size(); 
    }

    @Override
    public Destination getItem(int position) { 
    	return list.get(position);
    }

    @Override
    public long getItemId(int position){
    	// The row position doubles as its id.
    	return position;
    }
  
    /**
     * Only the index is stored; the highlight is worked out in getView, so the row is redrawn only
     * after notifyDataSetChanged.
     */
    public void setSelected(int index) { 
		mSelectedIndex = index;
	}
    
    public Destination getSelected() {
		// Returns null for a missing or empty list or a negative index, so -1 can stand for no
		// selection.
		if (list != null && list.size() > 0 && mSelectedIndex > -1) {
			return list.get(mSelectedIndex);
		}
		return null;
	}

    
}
