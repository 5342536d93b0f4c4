package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tsou.activity.MainActivity;
import tsou.activity.MainHomeLifeActivity;
import tsou.activity.MainMoreActivity;
import tsou.activity.hand.hubeilife.R;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;

/**
 * The start command (see README): starts the stub server, then each start screen of the app under
 * Robolectric (MainActivity with the screen of its current tab, MainHomeLifeActivity, MainMoreActivity),
 * waits for its data, saves a screenshot under target/screens and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartScreens {

	@Test
	public void start() throws Exception {
		AppHost.setUp();
		System.out.println("Stub server: " + NETWORK_CONST.port_serve);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String tag = MainActivity.sTabHost.getCurrentTabTag();
		Intent intent = shadowOf(shadowOf(MainActivity.sTabHost).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(controller.get()).setParent(main);
		Activity tab = controller.setup().get();
		show("MainActivity-" + tag, tab, () -> count(tab, R.id.gallery) > 0 && count(tab, R.id.list) > 0
				&& filled(tab.getWindow().getDecorView(), R.id.TV_multi_weather));

		// The life home has no city button, so it shows the weather of the fixed city.
		CONST.WEATHER_STYLE = 0;
		Activity life = Robolectric.buildActivity(MainHomeLifeActivity.class).setup().get();
		show("MainHomeLifeActivity", life, () -> filled(life.getWindow().getDecorView(), R.id.TV_weather) && count(life, R.id.gallery) > 0
				&& filled(life.findViewById(R.id.grid7), R.id.text));

		Activity more = Robolectric.buildActivity(MainMoreActivity.class).setup().get();
		show("MainMoreActivity", more, () -> count(more, R.id.list) > 0);
	}

	private static void show(String name, Activity activity, BooleanSupplier filled) throws Exception {
		boolean done = AppHost.waitFor(filled);
		// Pictures arrive after the data; give them a moment.
		long end = System.currentTimeMillis() + 1500;
		AppHost.waitFor(() -> System.currentTimeMillis() > end);
		File file = new File("target/screens/" + name + ".png");
		AppHost.screenshot(activity, file);
		System.out.println("== " + name + (done ? "" : " (data still missing)") + " -> " + file);
		System.out.println(AppHost.texts(activity.getWindow().getDecorView()));
	}

	private static boolean filled(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view != null && view.getText().length() > 0;
	}

	private static int count(Activity activity, int id) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		return view == null || view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}
}
