/*
 * Builds an alert dialog that shows the given strings as a single-choice list under a localized
 * title, and remembers the index of the last tapped row. The constructor wires the list view,
 * adapter and click listener, then sets title and content view on this builder. Callers read
 * getSelectedItemID after the user has tapped. Context and list are held through weak references;
 * if either is already cleared when checked, neither title nor view is set.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting.checkBox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class CheckBoxDialog extends AlertDialog.Builder {

	private ListView mCheckBoxListView;
	private WeakReference<List<String>> mChoices;
	private WeakReference<Context> mContext;

	/**
	 * Stays -1 until a row is tapped, so callers can tell that no choice was made.
	 */
	private int mSelectedID = -1;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each tap overwrites the index, so only the last tapped row counts.
			mSelectedID = position;
		}
	};

	public CheckBoxDialog(Context context, List<String> list) {

		super(context);
		mContext = new WeakReference<>(context);
		mChoices = new WeakReference<>(list);

		Context dialogContext = mContext.get();
		if(dialogContext!=null) {
			LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent because setView attaches the layout to the dialog later.
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.checkbox_listview, null, false);



			if(mChoices.get() != null) {
				CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(dialogContext, mChoices.get());

				mCheckBoxListView = layout.findViewById(R.id.checkbox_listView);
				mCheckBoxListView.setAdapter(checkBoxAdapter);
				mCheckBoxListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mCheckBoxListView.setOnItemClickListener(itemClickListener);
				checkBoxAdapter.notifyDataSetChanged();

				final Resources resources = dialogContext.getResources();
				String title = resources.getString(R.string.activity_watch_select_one_device);
				setTitle(title);
				setView(layout);
			}
		}
	}

	public int getSelectedItemID() {
		return mSelectedID;
	}

}
