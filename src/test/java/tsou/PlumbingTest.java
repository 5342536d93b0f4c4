/*
 * Exercises the lower layers against the stub server: connection refusal, TsouAsyncTask result
 * codes, TaskManager priority order, Gps fix handling and weather lookup. Each test starts from
 * AppTestCase's fresh server and default state, and the static location fields are reset
 * afterwards.
 */
package tsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.UserInfoBean;
import tsou.gps.Gps;
import tsou.protocol.Protocol;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.task.Task;
import tsou.task.TaskManager;
import tsou.weather.WeatherUtil;

public class PlumbingTest extends AppTestCase {

	@Test
	public void refusedConnectionThrows() {
		// With the server stopped, connect is refused, which get turns into
		// HttpHostConnectException rather than null.
		mServer.stop();
		assertThrows(HttpHostConnectException.class, () -> Protocol.getInstance(mApp).getJsonData("Channel_List"));
	}

	private TaskData run(String url) {
		TaskData d = new TaskData();
		d.mUrl = url;
		d.mDataType = UserInfoBean.class;
		// Starting at -1 proves the task wrote a code, since 0 and 1 are both real results.
		d.mResultCode = -1;
		List<TaskData> done = new ArrayList<>();
		new TsouAsyncTask(mApp).start(d, done::add);
		waitFor(() -> !done.isEmpty());
		return d;
	}

	@Test
	public void asyncTaskResultCodes() {
		TaskData d = run("User_Json?id=1");
		assertEquals(1, d.mResultCode);
		assertEquals("test@example.com", ((UserInfoBean) d.mResultData).getEmail());
		// An unknown id, a page that does not parse as a user and a stopped server must each give
		// code 0.
		assertEquals(0, run("User_Json?id=999").mResultCode);
		assertEquals(0, run("About_Page").mResultCode);
		mServer.stop();
		assertEquals(0, run("User_Json?id=1").mResultCode);
	}

	@Test
	public void taskManagerRunsHigherPriorityFirst() {
		Semaphore gate = new Semaphore(0);
		List<String> order = Collections.synchronizedList(new ArrayList<>());
		try {
			// Three blocked tasks occupy all pool threads, so the next four can only wait in the
			// priority queue.
			for (int i = 0; i < 3; i++) {
				task(Task.TASK_PRIORITY_NORMAL, () -> {
					order.add("b");
					gate.acquireUninterruptibly();
				});
			}
			waitFor(() -> order.size() == 3);
			for (String n : new String[] { "n1", "n2", "h1", "h2" }) {
				task(n.startsWith("h") ? Task.TASK_PRIORITY_HEIGHT : Task.TASK_PRIORITY_NORMAL, () -> order.add(n));
			}
			// One permit frees one thread, which then takes the queued tasks one at a time in
			// queue order.
			gate.release();
			waitFor(() -> order.size() == 7);
		} finally {
			// Frees the blocked workers even if the test fails, since the TaskManager singleton
			// outlives this test.
			gate.release(3);
		}
		// High tasks submitted after normal ones still run first, and equal priorities keep
		// submission order.
		assertEquals(List.of("h1", "h2", "n1", "n2"), order.subList(3, 7));
	}

	private static void task(int priority, Runnable r) {
		TaskManager.getInstance().submit(new Task(priority) {
			@Override
			protected void doTask() {
				r.run();
			}
		});
	}

	@Test
	public void gpsSetsPositionCityAndBroadcasts() {
		try {
			Gps gps = new Gps(mApp);
			Address a = new Address(Locale.CHINA);
			a.setLocality("武汉");
			// The geocoder is private, so reflection reaches it to make it return one address.
			shadowOf((Geocoder) ReflectionHelpers.getField(gps, "mGeocoder")).setFromLocation(List.of(a));
			gps.LocationGPS();
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(30.58);
			l.setLongitude(114.27);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
			// Waits on the city because updateLocation sets it after both coordinates.
			waitFor(() -> "武汉".equals(Gps.sCity));
			assertEquals(30.58, Gps.sLatitude, 1e-9);
			assertEquals(114.27, Gps.sLongitude, 1e-9);
			assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> "tsou.gps".equals(i.getAction())));
		} finally {
			Gps.sLatitude = Gps.sLongitude = 0;
			Gps.sCity = null;
		}
	}

	@Test
	public void weatherAndMissingPath() throws Exception {
		assertNull(Protocol.getInstance(mApp).getJsonData("No_Such_Path"));
		assertEquals("多云", WeatherUtil.getWeatherJosn("襄樊", mApp).getWeather());
		// A city with no weather reply must yield null, not an exception.
		assertNull(WeatherUtil.getWeatherJosn("北京", mApp));
		String[] words = { "雨夹雪", "小雨", "多云", "阴", "晴" };
		int[] ids = { R.drawable.weather_snow, R.drawable.weather_rain, R.drawable.weather_cloud,
				R.drawable.weather_cloud, R.drawable.weather_sun };
		for (int i = 0; i < words.length; i++) {
			// Each word is checked through the resource id the drawable was created from.
			assertEquals(words[i], ids[i], shadowOf(WeatherUtil.getWeatherImgId(words[i], mApp)).getCreatedFromResId());
		}
	}
}
