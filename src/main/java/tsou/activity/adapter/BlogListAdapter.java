/*
 * Lists blog entries, showing each BlogBean's title and registration time in a row inflated from
 * the collection-item layout and reused through a view holder.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.BlogBean;

public class BlogListAdapter extends TsouListAdapter {
    private static String TAG = "BlogAdapter";

    public BlogListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BlogBean data;

        if (null == convertView){
            holder = new ViewHolder();
            // The blog list reuses the collection list's row layout and its ids.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_collection, null);

            holder.mTitle = (TextView) convertView.findViewById(R.id.collection_item_title);
            holder.mDate = (TextView) convertView.findViewById(R.id.collection_item_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        data = (BlogBean) mDataList.get(position);

        holder.mTitle.setText(data.getTitle());
        holder.mDate.setText(data.getRegtime());

        return convertView;
    }

    /**
     * Keeps the title and time views of one row, so a recycled view is rebound without another
     * lookup.
     */
    class ViewHolder {
        private TextView mTitle;
        private TextView mDate;
    }
}
