/*
 * Supplies one row per string in the given list to a ListView, inflating choice_item and writing
 * the string into its singleitemId TextView. Rows are recycled through a ViewHolder kept in each
 * row's tag, so a reused row only has its text replaced.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting.checkBox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater lInflater; // 布局載入器，即將XML佈局檔案進行例項化
	private List<String> mlist;// 存放資料的列表

	/**
	 * 建構函式中初始化mlist和lInflater
	 */
	public CheckBoxAdapter(Context pctx, List<String> list) {
		mlist = list;
		ctx = pctx;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count follows the list's current size, so the list must not be null and later
		// changes show after notifyDataSetChanged.
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String text = mlist.get(position);
		// A row is inflated only when no recycled view is offered; otherwise the holder in the tag
		// is reused, which relies on every convertView having come from this adapter.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.choice_item, parent, false);
			holder.choiceItemView = convertView
					.findViewById(R.id.singleitemId);
			holder.choiceItemView.setText(text);
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.choiceItemView.setText(text);
		}
		return convertView;
	}

	static class ViewHolder {

		public TextView choiceItemView;
	}

}
