/*
 * A row of dot images that shows which item is selected. setCount rebuilds one dot per item, and
 * setSelection highlights the dot whose id matches the index.
 */
package tsou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tsou.activity.hand.hubeilife.R;

public class PointIndicator extends LinearLayout {

	public PointIndicator(Context context) {
		super(context);
		initWithContext(context);
	}

	public PointIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}
	
	private void initWithContext(Context context){
	}
	
	public void setCount(int count) {
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView)LayoutInflater.from(this.getContext()).inflate(R.layout.point_indicator, null);
			imageView.setImageResource(R.drawable.bt_roll);
			// The id is the dot's position, which setSelection compares against.
			imageView.setId(i);
			this.addView(imageView);
		}
	}
	
	public void setSelection(int index) {
		int count = this.getChildCount();
		if (count > 0) {
			// Wraps the index, so with 4 dots an index of 6 selects dot 2. A negative index stays
			// negative, so no dot is highlighted.
			index %= count;
			for (int i = 0; i < this.getChildCount(); i++) {
				ImageView imageView = (ImageView) this.getChildAt(i);
				if (imageView.getId() == index) {
					imageView.setImageResource(R.drawable.bt_roll2);
				} else {
					imageView.setImageResource(R.drawable.bt_roll);
				}
			}
		}
	}
}
