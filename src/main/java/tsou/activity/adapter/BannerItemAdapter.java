/*
 * Feeds advertising images to a Gallery that scrolls without end. Once there is data it reports a
 * huge count, and a modulo folds every position back onto the real list, so the same few banners
 * repeat. Each item is a GifView whose input comes from the bitmap cache, and a cache miss starts
 * a download.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import tsou.bean.AdvertisingBean;
import tsou.constant.CONST;
import tsou.datacache.BitmapCachePool;
import tsou.utils.DensityUtil;
import tsou.widget.GifView;

public class BannerItemAdapter extends TsouListAdapter {

    private static String TAG = "BannerItemAdapter";

    public BannerItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // An empty list reports 0 items; otherwise Integer.MAX_VALUE, so the gallery never reaches
        // an end.
        return 0 >= mDataList.size() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * The actual number of banners, needed because getCount no longer reports it.
     */
    public int getRealCount(){
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // For example, with 3 banners position 7 maps to banner 1.
        return mDataList.get(position % mDataList.size());
    }

    @Override
    public long getItemId(int position) {
        return position % mDataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        Log.i(TAG, "" + position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new GifView(mContext);
            holder.mLogo = (GifView) convertView;

            // 300 dp converted to pixels, or the full parent height when the home channel style is
            // 2.
            int h = DensityUtil.getInstance().dip2px(300);
            if (CONST.HOME_HAND_CHANNEL_STYLE == 2) {
                h = Gallery.LayoutParams.MATCH_PARENT;
            }
            holder.mLogo.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, h));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdvertisingBean data = (AdvertisingBean) mDataList.get(position % mDataList.size());

        String fileName = data.getLogo();

        if (null != fileName) {
            Object o = BitmapCachePool.get(fileName);

            // The cached object, in whatever form, goes straight to the GifView; on a miss the
            // view is cleared so a recycled view does not keep showing the old banner.
            if (null == o) {
                holder.mLogo.setInput(null);
                mBitmapCachePool.submitDownLoad(fileName, true, false);
            } else {
                holder.mLogo.setInput(o);
            }
        } else {
            holder.mLogo.setInput(null);
        }

        return convertView;
    }

    class ViewHolder {
        private GifView mLogo;
    }
}
