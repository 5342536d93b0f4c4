/*
 * Lists people from ShopBean records with their photo, real name, description and an indicator for
 * shop entries. The phone field is filled and linkified on every bind but then hidden. The photo
 * comes from Utils.getBitmap rather than from the download cache used by the other adapters.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.ShopBean;
import tsou.utils.Utils;

public class FamousPersonListAdapter extends TsouListAdapter {
    private static String TAG = "ShopListAdapter";

    public FamousPersonListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ShopBean data;

        if (null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_famous_person, null);

            holder.mLogo = (ImageView) convertView.findViewById(R.id.logo);
            holder.mTitle = (TextView) convertView.findViewById(com.tsou.share.library.R.id.title);
            holder.mPhone = (TextView) convertView.findViewById(R.id.phone);
            holder.mDescription = (TextView) convertView.findViewById(R.id.description);
            holder.mIndicator = (ImageView) convertView.findViewById(R.id.indicator);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        data = (ShopBean) mDataList.get(position);

        // The real name, not a title, fills the title view.
        holder.mTitle.setText(data.getRealname());
        holder.mPhone.setText(data.getPhone());
        // Turns phone numbers and other recognised patterns into clickable links; the movement
        // method lets those links receive taps.
        Linkify.addLinks(holder.mPhone, Linkify.ALL);
        holder.mPhone.setMovementMethod(LinkMovementMethod.getInstance());
        // Hidden on every bind, so the link setup above has no visible effect while this line
        // stays.
        holder.mPhone.setVisibility(View.GONE);
        holder.mDescription.setText(data.getDes());

        // Only a shop value of exactly "1" shows the indicator.
        if ("1".equals(data.getShop())) {
            holder.mIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space, so rows line up whether or not it shows.
            holder.mIndicator.setVisibility(View.INVISIBLE);
        }

        // The bitmap is obtained directly during binding, with no placeholder and no later
        // refresh.
        holder.mLogo.setImageBitmap(Utils.getBitmap(data.getUserLogo()));

        return convertView;
    }

    class ViewHolder {
        private ImageView mLogo;

        private TextView mTitle;

        private TextView mPhone;

        private TextView mDescription;

        private ImageView mIndicator;
    }
}
