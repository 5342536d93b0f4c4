/*
 * Fills a four-column grid of channel tiles whose square image size is computed once from the
 * screen width. Each bind sets and shows the title, then takes the logo bitmap from the shared
 * cache. On a miss the image is cleared, and a download is submitted unless the cache already has
 * an entry for that URL. A constant and whether a bitmap is shown decide if the title stays
 * visible.
 */
package tsou.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;
import tsou.constant.CONST;
import tsou.datacache.BitmapCachePool;
import tsou.utils.DensityUtil;

public class ChannelVerticalGridAdapter extends TsouListAdapter {
    private static final String TAG = "ChannelGridAdapter";

    /**
     * Column count assumed by the width calculation.
     */
    private static final int COLUMN_COUNT = 4;

    private static final double IMAGE_RATIO = 1.0;

    private int mWidth;

    public ChannelVerticalGridAdapter(Context context) {
        super(context);

        WindowManager wm = ((Activity) context).getWindowManager();

        // Screen width minus five 16 dp gaps (four columns plus one), split over four columns.
        mWidth = (wm.getDefaultDisplay().getWidth() - DensityUtil.getInstance().dip2px(16) * (COLUMN_COUNT + 1)) / COLUMN_COUNT;
        // Then 9 dp is taken off each side. For example, at 720 px wide with 2 px per dp: (720 −
        // 32×5) / 4 = 140, and 140 − 18×2 = 104 px.
        mWidth -= DensityUtil.getInstance().dip2px(6 + 3) * 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            holder = new ViewHolder();

            // Whether channel titles are shown decides which layout is inflated.
            int resId = CONST.IS_SHOW_HOME_HAND_CHANNEL_TITLE ? R.layout.grid_item_vertical_channel_show_title : R.layout.grid_item_vertical_channel;
            convertView = LayoutInflater.from(parent.getContext()).inflate(resId, null);

            holder.mChannelImage = (ImageView) convertView.findViewById(com.tsou.share.library.R.id.image);
            // The height is the width times IMAGE_RATIO, so a ratio of 1.0 gives a square image,
            // for example 104 × 104.
            holder.mChannelImage.setLayoutParams(new FrameLayout.LayoutParams(mWidth, (int)(mWidth * IMAGE_RATIO)));
            holder.mChannelTitle = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelBean data = (ChannelBean) mDataList.get(position);

        holder.mChannelTitle.setText(data.getTitle());
        holder.mChannelTitle.setVisibility(View.VISIBLE);

        String imageUrl = data.getLogo();
        if (null != imageUrl) {
            Bitmap bitmap = BitmapCachePool.getBitmap(imageUrl);

            if (null == bitmap) {
                holder.mChannelImage.setImageBitmap(null);

                // An entry that exists but yields no bitmap starts no second download.
                if (null == BitmapCachePool.get(imageUrl)) {
                    mBitmapCachePool.submitDownLoad(imageUrl, true, false);
                }
            } else {
                holder.mChannelImage.setImageBitmap(bitmap);

                // With titles off, the title is hidden only once a bitmap is shown; every bind
                // first shows it again, so a recycled row does not keep it hidden.
                if (!CONST.IS_SHOW_HOME_HAND_CHANNEL_TITLE) {
                    holder.mChannelTitle.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.mChannelImage.setImageBitmap(null);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView mChannelImage;

        private TextView mChannelTitle;
    }
}
