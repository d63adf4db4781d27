/*
 * Lets the user reorder stored widgets by dragging. Ids are read as a semicolon-separated string
 * from key "widgetIDs" in the private "widgets" preferences, and each id is shown under its
 * provider's label. On a drop, the entry moves in both parallel lists and the whole order is
 * written back. TestAdapter is a separate string-list adapter that inflates row2 for each row.
 */
package net.teltara.launcher;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WidgetRearrangeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String base = getActivity().getSharedPreferences("widgets", Context.MODE_PRIVATE)
				.getString("widgetIDs", "");
		AppWidgetManager awm = AppWidgetManager.getInstance(getActivity());

		TouchListView v = (TouchListView) inflater.inflate(
				R.layout.widgetrearrange, null);

		List<String> list = new ArrayList<String>();
		// Kept index-aligned with list, so a single drop index moves a label and its id together.
		final List<Integer> widgetIDs = new ArrayList<Integer>();
		for (String str : base.split(";")) {
			// no widgets stored yields a single empty entry
			if (str.isEmpty())
				continue;
			// Each non-empty entry must be an integer; anything else makes parseInt throw
			// NumberFormatException.
			AppWidgetProviderInfo info = awm.getAppWidgetInfo(Integer.parseInt(str));
			// A widget whose provider is gone keeps its row, under its id.
			String s = info != null ? info.label : "Widget " + str;
			list.add(s);
			widgetIDs.add(Integer.parseInt(str));
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, list);
		v.setAdapter(adapter);
		v.setDropListener(new TouchListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				// "to" is applied after the removal. Example: ids [5,7,9] with drop(0,2) become
				// [7,9,5].
				String str = list.remove(from);
				int id = widgetIDs.remove(from);
				list.add(to, str);
				widgetIDs.add(to, id);

				// Rejoins the ids in their new order, e.g. "7;9;5". An empty list stores "", which
				// the read loop skips.
				String base = "";
				if (widgetIDs.size() >= 1) {
					base = "" + String.valueOf(widgetIDs.get(0));
					for (int i = 1; i < widgetIDs.size(); i++) {
						base += ";" + String.valueOf(widgetIDs.get(i));
					}
				}
				SharedPreferences.Editor e = getActivity()
						.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit();
				e.putString("widgetIDs", base);
				// commit writes synchronously, so the new order is stored before the list
				// refreshes.
				e.commit();

				// The adapter wraps the same list object, so notifying it is enough to show the
				// new order.
				adapter.notifyDataSetChanged();
			}
		});

		return v;
	}

	public static class TestAdapter extends BaseAdapter {

		private List<String> list;
		private LayoutInflater inflater;

		public TestAdapter(List<String> list, LayoutInflater inflater) {
			this.list = list;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view argument is ignored.
			View v = inflater.inflate(R.layout.row2, null);
			((TextView) v.findViewById(R.id.label)).setText(list.get(index));
			return v;
		}
	}

}
