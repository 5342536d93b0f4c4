/*
 * Lists channels with an icon, title and description. The row layout depends on a list-style
 * constant. Custom channels get a built-in drawable as their icon; all other channels get their
 * logo through the inherited setImage helper.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;
import tsou.constant.CONST;
import tsou.constant.TYPE_CONST;

public class ChannelAdapter extends TsouListAdapter {
    private static final String TAG = "ChannelAdapter";

    public ChannelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ChannelBean data;

        if (null == convertView){
            holder = new ViewHolder();

            // Style 1 uses the layout without logo padding; any other value uses the default row.
            int resId = R.layout.list_item_channel_main;
            if (CONST.HOME_HAND_CHANNEL_LIST_STYLE == 1) {
                resId = R.layout.list_item_channel_main_no_logo_padding;
            }
            convertView = LayoutInflater.from(parent.getContext()).inflate(resId, null);

            // The image and title ids come from the shared library's resources, the description id
            // from the app's.
            holder.mChannelImage = (ImageView) convertView.findViewById(com.tsou.share.library.R.id.image);
            holder.mChannelTitle = (TextView) convertView.findViewById(com.tsou.share.library.R.id.title);
            holder.mChannelDescription = (TextView) convertView.findViewById(R.id.description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        data = (ChannelBean) mDataList.get(position);

        holder.mChannelTitle.setText(data.getTitle());
        holder.mChannelDescription.setText(data.getDes());

        // getType and, for custom channels, getTypeid must not return null, since equals is called
        // on them.
        if(data.getType().equals(TYPE_CONST.CUSTOM)) {
            // A custom channel of the personal kind gets the personal icon; every other custom
            // channel gets the settings icon.
            if(data.getTypeid().equals(TYPE_CONST.CUSTOM_PERSONAL)) {
                holder.mChannelImage.setImageResource(R.drawable.main_btn_personal);
            } else {
                holder.mChannelImage.setImageResource(R.drawable.main_btn_settings);
            }
        } else {
            // Non-custom channels load their logo through the inherited setImage helper.
            setImage(data.getLogo(), holder.mChannelImage, true, false);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView mChannelImage;
        private TextView mChannelTitle;
        private TextView mChannelDescription;
    }
}
