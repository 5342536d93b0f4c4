/*
 * Adapter for the home screen's city pop-up. Each ChannelBean in mDataList, filled through the
 * base setData, becomes one row showing its title. A row view is reused whenever the list offers
 * one.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;

/**
 * Rows of city titles for the home screen's city pop-up.
 */
public class AreaCityListAdapter extends TsouListAdapter {
	private static final String TAG = "AreaCityListAdapter";

	public AreaCityListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false, so the ListView attaches the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_city_item, parent, false);
		}
		// Each row must be a ChannelBean, and the layout's root must be a TextView; either cast
		// throws otherwise.
		ChannelBean data = (ChannelBean) mDataList.get(position);
		((TextView) convertView).setText(data.getTitle());
		return convertView;
	}
}
