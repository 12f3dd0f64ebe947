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

import fi.cafo.mbs.R;

import fragment.SetDestinationFragment;

import java.util.ArrayList;

/**
 * Binds each Destination to one row of listview_row_slots, showing the slot number, the mode icon
 * and one to three destination texts. The selected row gets a different background, and the
 * refresh icon hands the row's position to the fragment.
 */
public class DestinationListViewAdapter extends ArrayAdapter<Destination> {

	private final Activity context;
	private final ArrayList<Destination> list;
	private final SetDestinationFragment fragment;
	private static class ViewHolder {
		TextView textViewSlotId;
		RelativeLayout slotsContainer;
		TextView textViewADestination;
		TextView textViewBDestination;
		TextView textViewCDestination;
		ImageView imageViewSlotMode;
		ImageView imageViewRefreshSlot;
	}

	/**
	 * Compared against list indexes in getView and getSelected. Any value of -1 or less means
	 * nothing is selected.
	 */
	private int mSelectedIndex;

	public DestinationListViewAdapter(Activity context,
			ArrayList<Destination> list, SetDestinationFragment fragment) {
		super(context, R.layout.listview_row_slots, list);
		this.list = list;
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View row = convertView;
		final Destination selectedObject = list.get(position);
		// Rows are recycled, so a view holder is built only when a row is first inflated. Later
		// binds reuse the views stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.listview_row_slots, parent, false);
			holder.textViewSlotId = (TextView) row.findViewById(R.id.textViewSlotId);
			holder.slotsContainer = (RelativeLayout) row.findViewById(R.id.slotsContainer);
			holder.textViewADestination = (TextView) row.findViewById(R.id.textViewADestination);
			holder.textViewBDestination = (TextView) row.findViewById(R.id.textViewBDestination);
			holder.textViewCDestination = (TextView) row.findViewById(R.id.textViewCDestination);
			holder.imageViewSlotMode = (ImageView) row.findViewById(R.id.imageViewSlotMode);
			holder.imageViewRefreshSlot = (ImageView) row.findViewById(R.id.imageViewRefreshSlot);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch below sets all three text visibilities, because a recycled row may still
		// show texts left over from another mode.
		holder.textViewSlotId.setText(String.valueOf(selectedObject.getSlot()));
		String action = selectedObject.getAction();
		// Only D, A and S have a layout. Any other action hides all destination texts. getAction
		// must not return null here.
		if (action.equals("D")) {
			holder.imageViewSlotMode.setImageResource(R.drawable.default_on);
			holder.textViewADestination.setText(selectedObject.getTarget().replace("#", "\n"));
			holder.textViewADestination.setVisibility(View.VISIBLE);
			holder.textViewBDestination.setVisibility(View.GONE);
			holder.textViewCDestination.setVisibility(View.GONE);
		} else if (action.equals("A")) {
			holder.imageViewSlotMode.setImageResource(R.drawable.alternating_on);
			holder.textViewADestination.setText(selectedObject.getTarget().replace("#", "\n"));
			// getAltTextA and getAltTextB return "" instead of null, so replace is always safe on
			// them. '#' in the stored text marks a line break, e.g. "Centre#Station" is shown on
			// two lines.
			holder.textViewBDestination.setText(selectedObject.getAltTextA().replace("#", "\n"));
			holder.textViewADestination.setVisibility(View.VISIBLE);
			holder.textViewBDestination.setVisibility(View.VISIBLE);
			holder.textViewCDestination.setVisibility(View.GONE);
		} else if (action.equals("S")) {
			holder.imageViewSlotMode.setImageResource(R.drawable.scrolling_on);
			holder.textViewADestination.setText(selectedObject.getTarget().replace("#", "\n"));
			holder.textViewCDestination.setText(selectedObject.getAltTextB().replace("#", "\n"));
			holder.textViewADestination.setVisibility(View.VISIBLE);
			holder.textViewBDestination.setVisibility(View.GONE);
			holder.textViewCDestination.setVisibility(View.VISIBLE);
		} else {
			holder.textViewADestination.setVisibility(View.GONE);
			holder.textViewBDestination.setVisibility(View.GONE);
			holder.textViewCDestination.setVisibility(View.GONE);
		}

		// a negative index means nothing is selected
		if (mSelectedIndex > -1 && selectedObject == list.get(mSelectedIndex)) {
			holder.slotsContainer.setBackgroundResource(R.drawable.dialog_background);
		} else {
			holder.slotsContainer.setBackgroundResource(R.drawable.background_default);
		}
		// The listener is attached again on each bind, so a recycled row refreshes its current
		// position and not the one it was first built for.
		holder.imageViewRefreshSlot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.refreshSlot(position);
			}
		});
		return row;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Destination getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are stable only while the list keeps its order.
		return i;
	}

	public void setSelected(int position) {
		mSelectedIndex = position;
	}

	/**
	 * Returns null when the list is null or empty, or when nothing is selected.
	 */
	public Destination getSelected() {
		if (list == null || list.size() <= 0 || mSelectedIndex <= -1) {
			return null;
		}
		return list.get(mSelectedIndex);
	}

}
