/*
 * Shows channels as tiles in a horizontal Gallery, each a third of the screen wide, with the
 * channel title and a logo loaded through the inherited setImage helper.
 */
package tsou.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;

public class ChannelGalleryAdapter extends TsouListAdapter {
    private static String TAG = "ChannelGalleryAdapter";
    /**
     * Tile width in pixels, fixed when the adapter is created.
     */
    private int mWidth;

    public ChannelGalleryAdapter(Context context) {
        super(context);

        // The context must be an Activity, since it is cast to one to reach the window manager.
        WindowManager wm = ((Activity) context).getWindowManager();
        // For example, a 1080-pixel-wide display gives 360-pixel tiles, so three tiles fill the
        // screen.
        mWidth = wm.getDefaultDisplay().getWidth() / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Log.i(TAG, "" + position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_main_home, null);
            // Layout params are set only on a new view; a recycled view keeps the width it was
            // created with.
            convertView.setLayoutParams(new Gallery.LayoutParams(mWidth, Gallery.LayoutParams.MATCH_PARENT));

            holder = new ViewHolder();
            holder.mLogo = (ImageView) convertView.findViewById(com.tsou.share.library.R.id.image);
            holder.mTitle = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelBean data = (ChannelBean) mDataList.get(position);

        holder.mTitle.setText(data.getTitle());

        // On a cache miss a recycled view is cleared until the download finishes and the list is
        // redrawn.
        setImage(data.getLogo(), holder.mLogo, true, false);

        return convertView;
    }

    class ViewHolder {
        private ImageView mLogo;

        private TextView mTitle;
    }
}
