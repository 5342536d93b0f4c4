/*
 * Lists companies with logo, name, phone, address and distance from the device. The distance is
 * computed from the company's map coordinates and the static latitude and longitude held by Gps.
 * It is therefore only as current as those fields were at bind time.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.CompanyBean;
import tsou.gps.Gps;
import tsou.utils.HelpClass;

public class CompanyListAdapter extends TsouListAdapter {
    private static String TAG = "CompanyListAdapter";

    public CompanyListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CompanyBean data;

        if (null == convertView){
            holder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_company, null);

            holder.mImage = (ImageView) convertView.findViewById(R.id.mainlist_img);
            holder.mTitle = (TextView) convertView.findViewById(R.id.mainlist_title);
            holder.mDate = (TextView) convertView.findViewById(R.id.mainlist_date);
            holder.mRange = (TextView) convertView.findViewById(R.id.mainlist_range);
            holder.mAddress = (TextView) convertView.findViewById(R.id.mainlist_address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        data = (CompanyBean) mDataList.get(position);

        holder.mTitle.setText(data.getTitle());
        // The view with the date id shows the telephone number.
        holder.mDate.setText(data.getTel());
        holder.mAddress.setText(data.getAddress());

        //设置距离
        // A company without map coordinates shows no distance.
        if (HelpClass.isEmpty(data.getMaplat()) || HelpClass.isEmpty(data.getMaplng())) {
            holder.mRange.setText("");
        } else {
            // Coordinates arrive as strings and must be numeric; Double.valueOf throws
            // NumberFormatException otherwise.
            double destinationLat = Double.valueOf(data.getMaplat());
            double destinationLng = Double.valueOf(data.getMaplng());
            // Read at bind time; a row is not redrawn when the position later changes.
            double lat1 = Gps.sLatitude;
            double lon1 = Gps.sLongitude;
            double c = HelpClass.distance(destinationLat, destinationLng, lat1, lon1);
            // The double is printed with a "km" suffix and no formatting applied here.
            holder.mRange.setText(c + "km");
        }

        setImage(data.getLogo(), holder.mImage, true, true);

        return convertView;
    }

    class ViewHolder {
        private ImageView mImage;

        private TextView mTitle;

        private TextView mDate;

        private TextView mRange;

        private TextView mAddress;
    }
}
