/*
 * Builds the home screen: up to seven channel grid cells, an advert banner, a weather label and
 * buttons to settings and the personal area. Channels and adverts each load in two stages: the
 * cached JSON is parsed and drawn, then the handler's cache-end message starts a server task whose
 * reply, if it parses and differs from the last accepted string, is cached and drawn again. The
 * raw strings, parsed lists and cell count are shared by the cache listeners, tasks and handler.
 * Weather is fetched from onResume and the tsou.gps broadcast, guarded by two flags.
 */
package tsou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import tsou.activity.adapter.BannerItemAdapter;
import tsou.activity.adapter.GridAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.AdvertisingBean;
import tsou.bean.ChannelBean;
import tsou.bean.User;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.datacache.DataCacheManager;
import tsou.datacache.StringCacheListener;
import tsou.gps.Gps;
import tsou.protocol.Protocol;
import tsou.task.Task;
import tsou.task.TaskManager;
import tsou.utils.DensityUtil;
import tsou.utils.HelpClass;
import tsou.utils.Utils;
import tsou.weather.WeatherBean;
import tsou.weather.WeatherUtil;
import tsou.widget.BannerGallery;

public class MainHomeLifeActivity extends Activity {

	private static String TAG = "MainHomeLifeActivity";
	
	/**
	 * Server-end messages only redraw, while cache-end messages redraw and then start the server
	 * request, so a server fetch never begins before its cache read has reported.
	 */
	private static final int MSG_CHANNEL_END = 2;
	private static final int MSG_CACHE_CHANNEL_END = 3;
	private static final int MSG_ADV_END = 4;
	private static final int MSG_CACHE_ADV_END = 5;
	
	/**
	 * Seven grid cells; mGridCount never exceeds this, so channels past the seventh are dropped.
	 */
	private static final int[] GRID_RES_ID = {
		R.id.grid1,
		R.id.grid2,
		R.id.grid3,	
		R.id.grid4,
		R.id.grid5,
		R.id.grid6,
		R.id.grid7
	};
	
	private ImageView mIvWeather;
	private TextView mTvWeather;
	private View mBtnSettings;
	private View mBtnPersonal;
	
	private GridAdapter[] mGridAdapter;
	/**
	 * Number of cells currently filled; starts at the full seven and changes only when a channel
	 * list parses.
	 */
	private int mGridCount;

	/**
	 * Last accepted channel JSON: a reply equal to it is ignored, and the cached copy is applied
	 * only while it is still empty.
	 */
	private String mStrChannel = "";
	private List<ChannelBean> mChannelBeanList = new ArrayList<ChannelBean>();
	
	private BannerGallery mBannerGallery;
	private BannerItemAdapter mAdvAdapter;
	
	/**
	 * Same role for the advert JSON.
	 */
	private String mStrAdv = "";
	private List<AdvertisingBean> mAdvBeanList = new ArrayList<AdvertisingBean>();
	
	/**
	 * mIsGettedWeather stops further requests once a temperature has been shown; mIsGettingWeather
	 * blocks a second request while one is running.
	 */
	private boolean mIsGettedWeather = false; 
	private boolean mIsGettingWeather = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Gps(this).LocationGPS();
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerBroadcastReceiver();
		
		setContentView(R.layout.activity_home_life);
		
		// Density and width go into shared statics before initView and the data load run.
		DisplayMetrics metric = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(metric);
    	DensityUtil.densityDpi = metric.densityDpi;
    	CONST.SCREEN_WIDTH = metric.widthPixels;
    	
    	// The cache manager must be initialised before getData reads from it.
    	DataCacheManager.init(this);
    	
    	initView();
		getData();
		// Reports the device IMEI once per creation; the reply is not read.
		TaskManager.getInstance().submit(new ImeITask(Task.TASK_PRIORITY_NORMAL));
	}
	
	private void initView() {
		mIvWeather = (ImageView) findViewById(R.id.IV_weather);
		mTvWeather = (TextView) findViewById(R.id.TV_weather);
		mBtnSettings = findViewById(R.id.btn_settings);
		mBtnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainHomeLifeActivity.this, MainSettingActivity.class);
				startActivity(intent);
			}
		});
		mBtnPersonal = findViewById(R.id.btn_personal);
		mBtnPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Logged-out users are sent to the login screen with the extra Sign=PersonalCenter
				// instead of the personal centre.
				if (User.isUserLogined()) {
					intent.setClass(MainHomeLifeActivity.this, MainPersonalCenterActivity.class);
				} else {
					intent.putExtra("Sign", "PersonalCenter");
					intent.setClass(MainHomeLifeActivity.this, LoginOrRegister.class);
				}
				startActivity(intent);
			}
		});
		
		// One GridAdapter per cell, each bound to its view, so index i pairs cell GRID_RES_ID[i]
		// with channel i.
		mGridCount = GRID_RES_ID.length;
		mGridAdapter = new GridAdapter[mGridCount];
		for (int i = 0; i < mGridCount; ++i) {
			mGridAdapter[i] = new GridAdapter(this, findViewById(GRID_RES_ID[i]));
		}
		
		mBannerGallery = (BannerGallery) findViewById(R.id.gallery);
		mBannerGallery.setSpacing(0);
		mBannerGallery.setSelection(0);
		mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's own copy maps the position modulo its size to a real advert; it is
				// non-empty whenever an item can be clicked, while mAdvBeanList is refilled off the
				// main thread.
				AdvertisingBean data = (AdvertisingBean) mAdvAdapter.getItem(position);
				Intent intent = new Intent(MainHomeLifeActivity.this	, TsouWebActivity.class);
				intent.putExtra("Title", data.getTitle());
				intent.putExtra("Url", NETWORK_CONST.port_serve + "Adv_Page?id="
						+ data.getId());
				startActivity(intent);
			}
		});
		mAdvAdapter = new BannerItemAdapter(this);
		mBannerGallery.setAdapter(mAdvAdapter);
	}
	
	/**
	 * Only the cache is read here; the server requests follow from the handler once each cache
	 * read reports.
	 */
	private void getData() {
		getCacheData();
	}
	
	private void getChannelDataFromServer() {
		TaskManager.getInstance().submit(
				new ChannelTask(Task.TASK_PRIORITY_HEIGHT));
	}
	private void getAdvDataFromServer(){
		TaskManager.getInstance().submit(
				new AdvTask(Task.TASK_PRIORITY_HEIGHT));
	}
	
	private void getCacheData() {
		// 频道
			DataCacheManager.getInstance().getCacheString(
			DataCacheManager.CHANNEL_DATA, new StringCacheListener() {
			@Override
			public void onFinish(String cache) {
				// The cached copy is parsed without being saved again; the end message is sent
				// even when the copy was skipped or invalid, so the server request still follows.
				if (HelpClass.isEmpty(mStrChannel)) {
					preHandleChannelData(cache, false);
				}
				mHandler.sendEmptyMessage(MSG_CACHE_CHANNEL_END);
				}
			});
		 //广告
		DataCacheManager.getInstance().getCacheString(
				DataCacheManager.ADVERTISING_DATA, new StringCacheListener() {
				@Override
				public void onFinish(String cache) {
					// Same as the channel branch: the message is sent regardless and triggers the
					// advert request.
					if (HelpClass.isEmpty(mStrAdv)) {
						preHandleAdvData(cache, false);
					}
					mHandler.sendEmptyMessage(MSG_CACHE_ADV_END);
					}
				});
	}
	
	class ImeITask extends Task {
		
		public ImeITask(int priority) {
			super(priority);
		}
		
		@Override
		protected void doTask() {
			try {
				// The query carries the IMEI, the app name from the shared library's resources,
				// and CONST.CID.
				String imeiUrl=NETWORK_CONST.port_imei+"IMEI/saveImei?imei="+Utils.getIMEI(MainHomeLifeActivity.this)+"&soft="+
				getString(com.tsou.share.library.R.string.app_name)+"&id="+CONST.CID;	
				
				Protocol.getInstance(MainHomeLifeActivity.this).getJsonIMEI(imeiUrl);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when strChannel is non-empty, not "[]", different from mStrChannel, and
	 * parses to a list; the list then holds its first min(size, 7) entries, and the raw string is
	 * cached when isSave is true. A parsed list of size 0 sets mGridCount to 0, so every cell is
	 * hidden.
	 */
	private boolean preHandleChannelData(String strChannel, boolean isSave) {
		boolean result = false;
		if (!HelpClass.isEmpty(strChannel) && !strChannel.equals("[]") && !HelpClass.isEqual(mStrChannel, strChannel)) {
			mStrChannel = strChannel;
			mChannelBeanList.clear();
			
			Type listType = new TypeToken<ArrayList<ChannelBean>>(){}.getType();
			Gson gson = new Gson();
			List<ChannelBean> totalList = null;
			try {
				totalList = gson.fromJson(strChannel, listType);
			} catch (JsonParseException e) {
				// Not JSON, such as an error page: treated as no data.
			}
			if (totalList != null) {
				// For example, 10 channels give min(10, 7) = 7 and only the first seven are kept;
				// 3 channels give 3, and handleChannelData hides cells 3 to 6.
				mGridCount = totalList.size() < GRID_RES_ID.length ? totalList.size() : GRID_RES_ID.length;
				for (int i = 0; i < mGridCount; ++i) {
					mChannelBeanList.add(totalList.get(i));
				}
				// Only server data is saved; cached data is passed with isSave false, so it is not
				// written back.
				if (isSave) {
					DataCacheManager.getInstance().saveCacheStr(DataCacheManager.CHANNEL_DATA, strChannel);
				}
				result = true;
			} else {
				Log.v(TAG, "Invalid service data! Null!");
			}
		}
		
		return result;
	}
	/**
	 * Same checks as preHandleChannelData, but an empty parsed list is rejected and every advert
	 * is kept, with no cap.
	 */
	private boolean preHandleAdvData(String strAdv, boolean isSave) {
		boolean result = false;
		if (!HelpClass.isEmpty(strAdv) && !strAdv.equals("[]") && !HelpClass.isEqual(mStrAdv, strAdv)) {
			mStrAdv = strAdv;
			mAdvBeanList.clear();
			
			Type type = new TypeToken<ArrayList<AdvertisingBean>>(){}.getType();
			Gson gson = new Gson();
			List<AdvertisingBean> totalList = null;
			try {
				totalList = gson.fromJson(strAdv, type);
			} catch (JsonParseException e) {
				// Not JSON, such as an error page: treated as no data.
			}
			if (totalList != null && totalList.size() > 0) {

				mAdvBeanList.addAll(totalList);
				
				if (isSave) {
					DataCacheManager.getInstance().saveCacheStr(DataCacheManager.ADVERTISING_DATA, strAdv);
				}
				result = true;
			} else {
				Log.v(TAG, "Invalid service data! Null!");
			}
		}
		
		return result;
	}
	
	private void handleChannelData() {
		// A list shorter than mGridCount (none arrived yet, or the last one was invalid) draws
		// nothing. Cells past mGridCount are hidden rather than left showing older channels.
		if (mChannelBeanList.size() < mGridCount) {
			Log.v(TAG, "getted service data error!");
		} else {
			for (int i = 0; i < mGridCount; ++i) {
				mGridAdapter[i].setChannelBean(mChannelBeanList.get(i));
			}
			for (int i = 0; i < GRID_RES_ID.length; ++i) {
				findViewById(GRID_RES_ID[i]).setVisibility(i < mGridCount ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
	/**
	 * Hands the whole list to the banner only when it has adverts; an empty list leaves the banner
	 * as it was.
	 */
	private void handleAdvData() {
		if (mAdvBeanList.size() <= 0) {
			Log.v(TAG, "getted service data error!");
		} else {
			mAdvAdapter.setData(mAdvBeanList);
			// Moves to position Integer.MAX_VALUE / 2 = 1073741823, far from both ends of the int
			// range, leaving room to scroll either way.
			mBannerGallery.setSelection(Integer.MAX_VALUE / 2);
		}
	}
	
	/**
	 * Created as an activity field on the main thread, so every message below is handled there and
	 * the views are updated on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CACHE_CHANNEL_END:
				handleChannelData();
				getChannelDataFromServer();
				break;
			case MSG_CHANNEL_END:
				handleChannelData();
				break;
			case MSG_CACHE_ADV_END:
				handleAdvData();
				getAdvDataFromServer();
				break;
			case MSG_ADV_END:
				handleAdvData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Style 0 asks for the fixed city in R.string.weather_city, style 1 for the GPS city in
	 * Gps.sCity, and any other style for an empty string.
	 */
	private String getRequestWeatherString() {
		return (CONST.WEATHER_STYLE == 0) ? getResources()
				.getString(R.string.weather_city)
				: (CONST.WEATHER_STYLE == 1 ? Gps.sCity : "");
	}
	
	/**
	 * Does nothing without a network (a toast is shown), without a city, after a successful fetch,
	 * or while another fetch runs.
	 */
	private void loadWeatherInfo(String city) {
		if (!Utils.isConnect(this)) {
			Toast.makeText(this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (HelpClass.isEmpty(city)) {
			Log.v(TAG, "weather city is empty!");
			return;
		}
		if (!mIsGettedWeather && !mIsGettingWeather) {
			// Carries the city and context into the background step and brings the bean and result
			// code (1 = got a bean, 0 = none) back out, so doInBackground touches no activity
			// field.
			class TempData {
				private String mCity;
				private WeatherBean mBean;
				private Context mContext;
				private int mResultCode = 0;
			}

			TempData param = new TempData();
			param.mCity = city;
			param.mContext = this;

			// Set before execute and cleared in onPostExecute on every outcome, so a failed fetch
			// can be retried on the next resume or broadcast.
			mIsGettingWeather = true;
			new AsyncTask<TempData, Void, TempData>() {

				@Override
				protected TempData doInBackground(TempData... params) {
					TempData result = params[0];
					WeatherBean bean = WeatherUtil.getWeatherJosn(result.mCity,
							result.mContext);
					if (bean == null) {
						result.mResultCode = 0;
					} else {
						result.mResultCode = 1;
						result.mBean = bean;
					}
					return result;
				}

				@Override
				protected void onPostExecute(TempData result) {
					// onPostExecute runs on the main thread, so the views and flags are changed
					// there.
					if (result.mResultCode == 1) {
						WeatherBean bean = result.mBean;
						// A bean with an empty temperature counts as no result: nothing is drawn
						// and mIsGettedWeather stays false, so later calls can retry.
						if (!HelpClass.isEmpty(bean.getTemp1())) {
							mIvWeather.setBackgroundDrawable(WeatherUtil
									.getWeatherImgId(bean.getWeather(),MainHomeLifeActivity.this));
							String city = result.mCity;
							// Style 0 shows the label from weather_show_city rather than the
							// requested city name.
							if (CONST.WEATHER_STYLE == 0) {
								city = getResources().getString(
										R.string.weather_show_city);
							}
							mTvWeather.setText(bean.getTemp1() + "\n" + city);

							mIsGettedWeather = true;
						}
					} else {
						Log.v(TAG, "Get Weather Fail");
					}
					
					mIsGettingWeather = false; 
				}

			}.execute(param);
		}
	}
	
	
	/**
	 * 关闭广播
	 */
	@Override
	protected void onDestroy() {
		Log.v(TAG,"onDestroy");
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries the weather on every resume until one fetch has shown a temperature.
		if (!mIsGettedWeather) {
			loadWeatherInfo(this.getRequestWeatherString());
		}
	}
	
	class AdvTask extends Task {

		public AdvTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				// preHandleAdvData parses and caches the reply; MSG_ADV_END is sent only when the
				// data changed and parsed, so an unchanged reply causes no redraw.
				String advJson = Protocol.getInstance(MainHomeLifeActivity.this).getJsonData("Adv_List?"+"cid="+CONST.CID);
				if (preHandleAdvData(advJson, true)) {
					mHandler.sendEmptyMessage(MSG_ADV_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class ChannelTask extends Task {

		public ChannelTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String channelJson = Protocol.getInstance(MainHomeLifeActivity.this)
						.getJsonData("Channel_List?"+"cid="+CONST.CID);
				// Same flow for channels: the grid is redrawn only for new, valid data.
				if (preHandleChannelData(channelJson, true)) {
					mHandler.sendEmptyMessage(MSG_CHANNEL_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 接收定位广播，按定位城市加载天气
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Acts only in GPS weather style; in style 0 the fixed city requested from onResume is
			// used.
			if(intent.getAction().equals("tsou.gps")
					&& CONST.WEATHER_STYLE == 1){
				loadWeatherInfo(Gps.sCity);
			}
		}
	};
	
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tsou.gps");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity closes only through the dialog's Yes
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
					getString(R.string.quit)).setMessage(getString(R.string.isQuit));
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				/**
				 * 点击确定退出
				 */
				public void onClick(DialogInterface dialog, int whichButton) {
					MainHomeLifeActivity.this.finish();
				}
			}).setNeutralButton(getString(R.string.no),
			/**
			 * 点击取消，不做任何操作
			 */
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).show();
			
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
