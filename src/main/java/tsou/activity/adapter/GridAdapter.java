/*
 * Binds one channel to an existing tile view rather than backing a list. It fills the title, makes
 * a click open the channel and shows the logo from the bitmap cache. Its own BitmapCachePool
 * reports finished downloads through a listener, which posts a message so loadImage runs again on
 * the Handler's thread. Construct it with a non-null view, then call setChannelBean before any
 * image can load.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tsou.share.library.R;

import tsou.activity.Skip;
import tsou.bean.ChannelBean;
import tsou.datacache.BitmapCachePool;

public class GridAdapter {
    private static final String TAG = "GridAdapter";
    private Context mContext;
    private View mContentView;
    private ImageView mImageView;
    private TextView mTextView;
    private ChannelBean mChannelBean;
    private BitmapCachePool mBitmapCachePool;
    private static final int MSG_LOAD_IMAGE_OK = 1;

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the adapter,
     * and loadImage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_LOAD_IMAGE_OK:
                    loadImage();
                    break;
            }
        }
    };

    public GridAdapter(Context context, View contentView){
        // With a null view every field stays null, and a later setChannelBean call fails.
        if (null == contentView){
            Log.v(TAG, "invalid param!");

            return;
        }

        mContext = context;

        mBitmapCachePool = new BitmapCachePool(mContext);
        // onFinish only posts a message; the reload itself happens in the Handler.
        mBitmapCachePool.setBitmapCacheListener(new BitmapCachePool.BitmapCacheListener() {
            @Override
            public void onFinish() {
                mHandler.sendEmptyMessage(MSG_LOAD_IMAGE_OK);
            }
        });

        mContentView = contentView;
        // The image id comes from the shared library's resources, the text id from the app's.
        mImageView = (ImageView)contentView.findViewById(R.id.image);
        mTextView = (TextView)contentView.findViewById(tsou.activity.hand.hubeilife.R.id.text);
    }

    /**
     * The click listener reads mChannelBean when clicked, so a later setChannelBean call also
     * changes where the click leads.
     */
    public void setChannelBean(ChannelBean channelBean) {
        mChannelBean = channelBean;

        mTextView.setText(mChannelBean.getTitle());

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Skip.skipActivity(mContext, mChannelBean);
            }
        });

        loadImage();
    }

    private void loadImage() {
        String imageUrl = mChannelBean.getLogo();

        Bitmap bitmap = BitmapCachePool.getBitmap(imageUrl);

        // A miss starts a download whose onFinish calls loadImage again; each further miss starts
        // another download, unless there is no logo or the entry already holds data that is no
        // bitmap (a gif's bytes).
        if (null == bitmap) {
            mImageView.setImageBitmap(null);
            if (null != imageUrl && null == BitmapCachePool.get(imageUrl)) {
                mBitmapCachePool.submitDownLoad(imageUrl, true, false);
            }
        } else {
            mImageView.setImageBitmap(bitmap);
            // Once the logo is showing, the tile's background is removed and the title hidden,
            // leaving the image alone.
            mContentView.setBackgroundDrawable(null);
            mTextView.setVisibility(View.INVISIBLE);
        }
    }
}
