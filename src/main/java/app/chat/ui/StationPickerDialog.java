package app.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.StationDirectory;
import app.route.adapter.StationPickerAdapter;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

/**
 * Station list dialog with a search box that narrows the list as the user types.
 */
public class StationPickerDialog extends DialogFragment implements StationPickerAdapter.PickerListener {
	/** Adapter for displaying station names. */
	public StationPickerAdapter adapter;
	/** Contains station codes and names. */
	public StationDirectory stationStore;
	/** The user's selected station code. */
	public String selectedCode;

	//STATIC METHODS ---------------------------------------------------------------------------

	/**
	 * Create a new instance of an {@link StationPickerDialog} and associate it
	 * with a {@link Fragment} as its target.
	 *
	 * @param title
	 *         The title of the dialog to display to the user.
	 * @param fragment
	 *         The invoking {@link Fragment fragment}, set as the target.
	 * @param selected
	 *         The currently selected station so that adapter can scroll to
	 *         item. Can be {@code null}.
	 * @param requestCode
	 *         The request code stored with the target. Used to identify
	 *         which request succeeded when returned.
	 */
	public static StationPickerDialog newInstance(String title, Fragment fragment, String selected,
	                                              int requestCode) {
		StationPickerDialog frag = new StationPickerDialog();
		// Throws IllegalArgumentException for a target in another FragmentManager or a target
		// cycle.
		frag.setTargetFragment(fragment, requestCode);
		// With a null title no bundle is built, so the selected code is not passed on either.
		if (title != null) {
			Bundle bundle = new Bundle();
			bundle.putString("dialog_title", title);
			// selected may be null; a null code normally matches no entry, so no scrolling
			// happens.
			bundle.putString("station_code", selected);
			frag.setArguments(bundle);
		}
		return frag;
	}

	//PUBLIC METHODS ---------------------------------------------------------------------------

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(requireContext(), getTheme());
		// The layout draws its own title view, so the window's title bar is removed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		if (window != null) {
			// Resizing keeps the list visible above the soft keyboard while the user searches.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Station data comes from the application object, which must be an App or the cast throws.
		stationStore = ((App) getActivity().getApplication()).stationDirectory;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		adapter = new StationPickerAdapter(this, stationStore);
		RecyclerView recyclerView = view.findViewById(R.id.station_picker_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		Bundle bundle = getArguments();
		if (bundle != null) {
			TextView title = view.findViewById(R.id.station_picker_title);
			if (title != null) {
				title.setText(bundle.getString("dialog_title", getString(R.string.station_picker_title_default)));
			}
			// containsKey is true even for a null code, in which case selectedCode stays null.
			if (bundle.containsKey("station_code")) {
				selectedCode = bundle.getString("station_code");
			}
		}
		EditText searchPlace = view.findViewById(R.id.station_picker_search);
		searchPlace.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				/* Reset the shown lists, then drop every station whose name lacks the query. */
				String query = s.toString();
				adapter.shownCodes.clear();
				adapter.shownCodes.addAll(adapter.allCodes);
				adapter.shownNames.clear();
				adapter.shownNames.addAll(adapter.allNames);
				// Matching is a case-insensitive substring test; an empty query leaves every
				// station shown.
				if (query != null && !query.equals("")) {
					for (int i = 0; i < adapter.allNames.size(); i++) {
						String name = adapter.allNames.get(i);
						if (!name.toLowerCase().contains(query.toLowerCase())) {
							// The index is looked up in the shrinking list because earlier
							// removals shift positions. The code is removed at the same index to
							// keep both lists aligned.
							int index = adapter.shownNames.indexOf(name);
							adapter.shownNames.remove(index);
							adapter.shownCodes.remove(index);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* Ignored. */}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {/* Ignored. */}
		});
		// Scrolls once to the preselected station while the list is still unfiltered.
		int selectedIdx = adapter.shownCodes.indexOf(selectedCode);
		if (selectedIdx > (-1)) {
			recyclerView.scrollToPosition(selectedIdx);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_station_picker, container, false);
	}
}
