/*
 * Binds BBS message entries to list rows, filling three text views of a new or recycled row from
 * the BBSMessageListBean at that position in the inherited mDataList.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.BBSMessageListBean;

public class BBSMessageListAdapter extends TsouListAdapter {
    public BBSMessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        BBSMessageListBean data;

        // A row is inflated only when no view is handed in for reuse; its text views are stored as
        // the view's tag and read back on reuse.
        if (null == convertView){
            holder = new HolderView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bbs_message, null);

            holder.mDate = (TextView) convertView.findViewById(R.id.bbsmessage_list_style_date);
            holder.mTitle = (TextView) convertView.findViewById(R.id.bbsmessage_list_style_title);
            holder.mNickname=(TextView) convertView.findViewById(R.id.bbsmessage_list_style_userName);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        data = (BBSMessageListBean) mDataList.get(position);

        // The content goes into the title view, the board title into the date view and the time
        // into the nickname view.
        holder.mTitle.setText(data.getContent());
        holder.mDate.setText(data.getBtitle());

        holder.mNickname.setText(data.getRegtime());
        return convertView;
    }

    /**
     * Holds the three text views of one row; the field names follow the layout ids, not the values
     * placed in them.
     */
    class HolderView {
        public TextView mDate;

        public TextView mTitle;

        public TextView mNickname;

    }
}
