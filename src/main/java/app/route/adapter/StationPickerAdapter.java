/*
 * Lists active stations from a StationDirectory in a RecyclerView and returns the tapped one to
 * the picker dialog's target fragment. Full name and code lists are kept alongside shown lists
 * that start as copies; each pair is parallel by index. Binding reads the shown lists and maps the
 * row's code back to its index in the full list. A click casts the listener to
 * StationPickerDialog, sends that index and the code through the target fragment's
 * onActivityResult, then dismisses the dialog.
 */
package app.route.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.R;

import app.route.Station;
import app.route.StationDirectory;
import app.chat.ui.StationPickerDialog;

import java.util.LinkedList;

public class StationPickerAdapter extends RecyclerView.Adapter<StationPickerAdapter.PickerViewHolder> {
	
	/**
	 * Cast to StationPickerDialog in onClick, since the interface declares no methods.
	 */
	public final PickerListener listener;
	
	/**
	 * Parallel to shownCodes: index i labels the code at index i, and getItemCount counts
	 * shownNames, so both lists must change together.
	 */
	public LinkedList<String> shownNames;
	public LinkedList<String> shownCodes;
	
	/**
	 * Only stations marked active, in the order directory.allStations returns them.
	 */
	public LinkedList<String> allNames;
	public LinkedList<String> allCodes;
	
	public StationPickerAdapter(PickerListener listener, StationDirectory directory) {
		this.listener = listener;
		
		this.allNames = new LinkedList<String>();
		this.allCodes = new LinkedList<String>();
		
		this.shownNames = new LinkedList<String>();
		this.shownCodes = new LinkedList<String>();
		
		for (Station station : directory.allStations()) {
			if (station.active == true) {
				this.allNames.add(station.title);
				this.allCodes.add(station.code);
			}
		}
		
		// The shown lists are separate LinkedLists, so changing them leaves the full lists intact.
		this.shownCodes.addAll(this.allCodes);
		this.shownNames.addAll(this.allNames);
	}

	@Override
	public int getItemCount() {
		return this.shownNames.size();
	}

	@Override
	public void onBindViewHolder(PickerViewHolder holder, final int position) {
		String station = this.shownNames.get(position);
        holder.nameView.setText(station);

        station = this.shownCodes.get(position);

        // The index in allCodes rather than the row position, so a row keeps its place in the full
        // list even when the shown lists are a subset; indexOf gives -1 for a missing code and the
        // first match for a duplicate.
        holder.stationPosition = this.allCodes.indexOf(station);
        holder.stationCode = station;
	}
	
	@Override
	public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout root must be a TextView, because the holder casts the item view to one.
		View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_picker, parent, false);
	    return new PickerViewHolder(listView, this.listener);
	}
	
	public class PickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public String stationCode;
        public int stationPosition;
        
        public final PickerListener listener;

        public PickerViewHolder(View itemView, PickerListener listener) {
            super(itemView);
            this.listener = listener;

            // The whole row is the text view, so tapping anywhere on it fires onClick.
            nameView = (TextView) itemView;
            nameView.setOnClickListener(this);
        }

		@Override
		public void onClick(View view) {
			StationPickerDialog dialog = (StationPickerDialog) listener;
			// Hand the picked station back to the target fragment
			if (dialog.getTargetFragment() != null) {
				Intent intent = new Intent();
				// The target fragment must read these extra keys, and onActivityResult is called
				// directly with result code 0.
				intent.putExtra("station_position", this.stationPosition);
				intent.putExtra("station_code", this.stationCode);
				dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), 0, intent);
			}
			if (dialog.getDialog() != null) {
				try {
					// A dismiss that throws IllegalStateException is recorded to Crashlytics
					// instead of crashing.
					dialog.dismiss();
				} catch (IllegalStateException exception) {
					FirebaseCrashlytics.getInstance().recordException(exception);
				}
			}
		}
    }
	
	/**
	 * A marker type with no methods; the click handler reaches the dialog by casting.
	 */
	public interface PickerListener {
	}
}
