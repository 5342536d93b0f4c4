/*
 * Checks two widgets: PointIndicator, whose dots mark a selection that wraps around the count, and
 * GifView, which scales its input to CONST.SCREEN_WIDTH when drawn. drawn feeds an input to the
 * view and paints it into a new 100x100 bitmap.
 */
package tsou.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.constant.CONST;

public class WidgetTest extends AppTestCase {

	@Test
	public void pointIndicatorMarksTheWrappedDot() {
		PointIndicator p = new PointIndicator(mApp);
		p.setCount(5);
		p.setSelection(1);
		// A selection of 7 with 5 dots wraps to 7 % 5 = 2, so only dot 2 shows bt_roll2 and dot 1,
		// selected before, shows bt_roll again.
		p.setSelection(7);
		assertEquals(5, p.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 2 ? R.drawable.bt_roll2 : R.drawable.bt_roll,
					shadowOf(((ImageView) p.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		p.setCount(3);
		assertEquals(3, p.getChildCount());
	}

	private static Bitmap drawn(GifView v, Object in) {
		v.setInput(in);
		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(out));
		return out;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gifViewScalesToScreenWidth() throws Exception {
		int width = CONST.SCREEN_WIDTH;
		try {
			// SCREEN_WIDTH is a static shared by the whole app, hence the finally that restores
			// it.
			CONST.SCREEN_WIDTH = 100;
			GifView v = new GifView(mApp);
			v.layout(0, 0, 100, 100);
			Bitmap red = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			Bitmap out = drawn(v, red);
			// The 10x5 bitmap is scaled to a width of 100, a factor of 10, so it fills rows 0 to
			// 49: (95,45) is red and (95,55) is left empty.
			assertEquals(Color.RED, out.getPixel(95, 45));
			assertEquals(0, out.getPixel(95, 55));
			assertEquals(0, drawn(v, Files.readAllBytes(Path.of("stubs", "images", "adv_3.gif"))).getPixel(5, 5));
			// Drawing the red bitmap first means the null check below only passes if
			// setInput(null) clears the picture and does not keep the previous one.
			drawn(v, red);
			assertEquals(0, drawn(v, null).getPixel(5, 5));
		} finally {
			CONST.SCREEN_WIDTH = width;
		}
	}
}
