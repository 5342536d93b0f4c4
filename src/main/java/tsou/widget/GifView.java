/*
 * Shows either an animated image decoded with Movie or a static Bitmap, scaled so that its width
 * spans CONST.SCREEN_WIDTH. setInput clears both sources, keeps one, and works out its scale
 * ratio. onDraw picks the frame from elapsed uptime, then calls invalidate so the view keeps
 * redrawing.
 */
package tsou.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

import tsou.constant.CONST;

public class GifView extends View {
	private Movie mMovie;
	private long mMovieStart;
	private float mMovieRatio = 1;
	
	private Bitmap mBitmap;
	private float mBitmapRatio = 1;
	private Paint mPaint = new Paint();

	public GifView(Context context) {
		super(context);
	}
	
	public void setInput(Object in) {
		// Clearing both first means null input or an unsupported type leaves the view empty.
		mMovie = null;
		mBitmap = null;
		if (in != null) {
			if (in instanceof Bitmap) {
				mBitmap = (Bitmap) in;
				updateBitmapData();
			} else if (in instanceof byte[]) {
				byte[] bt = (byte[]) in;
				// If decoding fails, mMovie stays null, the ratio is not updated and nothing is
				// drawn.
				mMovie = Movie.decodeByteArray(bt, 0, bt.length);
				updateMovieData();
			} else if (in instanceof InputStream) {
				mMovie = Movie.decodeStream((InputStream) in);
				updateMovieData();
			}
		}
	}
	
	private void updateMovieData() {
		if (mMovie != null) {
			mMovieRatio = (float) CONST.SCREEN_WIDTH / mMovie.width();
		}
	}
	
	private void updateBitmapData() {
		if (mBitmap != null) {
			mBitmapRatio = (float) CONST.SCREEN_WIDTH / mBitmap.getWidth();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
    		int movieDuration = mMovie.duration();
    		if(movieDuration <= 0) {
    			// A zero or negative duration would break the modulo below, so a one-second cycle
    			// is used instead.
    			movieDuration = 1000;
    		}
    		// Wraps the elapsed time into one cycle: a duration of 2000 ms with 4500 ms elapsed
    		// gives frame time 500.
    		int relTime = (int) ((now - mMovieStart) % movieDuration);
    		mMovie.setTime(relTime);
    		canvas.save();
    		canvas.scale(mMovieRatio, mMovieRatio);
    		mMovie.draw(canvas, 0, 0);
    		canvas.restore();
    	}
		if (mBitmap != null) {
			canvas.save();
			canvas.scale(mBitmapRatio, mBitmapRatio);
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			canvas.restore();
		}
		// Asks for another draw right away so the animation keeps advancing.
		invalidate();
	}
}
