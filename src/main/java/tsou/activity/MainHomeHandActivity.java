/*
 * Builds a home screen of content channels, an advert banner and a weather header, with the look
 * chosen by CONST.HOME_HAND_CHANNEL_STYLE and CONST.WEATHER_STYLE. onCreate picks a layout and
 * initView wires the views for that style. getData first reads cached JSON; each cache callback
 * parses it into mChannelBeanList or mAdvBeanList and posts a message to mHandler. The handler
 * renders the data and only then submits a server task, which parses, saves and posts again when
 * the text has changed. Weather is requested on resume until one request succeeds, when a header
 * city is picked, and on each "tsou.gps" broadcast.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import tsou.activity.adapter.AreaCityListAdapter;
import tsou.activity.adapter.BannerItemAdapter;
import tsou.activity.adapter.ChannelAdapter;
import tsou.activity.adapter.ChannelGalleryAdapter;
import tsou.activity.adapter.ChannelVerticalGridAdapter;
import tsou.activity.adapter.GridAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.AdvertisingBean;
import tsou.bean.ChannelBean;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.datacache.DataCacheManager;
import tsou.datacache.StringCacheListener;
import tsou.gps.Gps;
import tsou.protocol.Protocol;
import tsou.task.Task;
import tsou.task.TaskManager;
import tsou.utils.HelpClass;
import tsou.utils.Utils;
import tsou.weather.WeatherBean;
import tsou.weather.WeatherUtil;
import tsou.widget.BannerGallery;
import tsou.widget.PointIndicator;

public class MainHomeHandActivity extends Activity implements OnItemClickListener {
	private static final String TAG = "MainHomeHandActivity";
	
	/**
	 * Cache messages show cached data and then start the server fetch; server messages only show
	 * data.
	 */
	private static final int MSG_CHANNEL_END = 2;
	private static final int MSG_CACHE_CHANNEL_END = 3;
	private static final int MSG_ADV_END = 4;
	private static final int MSG_CACHE_ADV_END = 5;
	
	/**
	 * Six cell ids, one per slot of a GRID_COUNT_ROWS by GRID_COUNT_COLUMNS page, so its length
	 * must be at least their product.
	 */
	private static final int[] PAGE_GRID_RES_ID = { R.id.grid1, R.id.grid2,
		R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6 };
	
	private static final int GRID_COUNT_ROWS = 2;
	private static final int GRID_COUNT_COLUMNS = 3;
	
	/**
	 * The fixed grids above the channel gallery in style 2; the first this many channels go into
	 * them.
	 */
	private static final int[] GRID_RES_ID = { R.id.grid1, R.id.grid2 };
	
	private GridView mGridView;
	private Gallery mChannelGallery;
	private ListView mListView;
	private PopupWindow mPwHeaderCity;
	private Button mBtnHeaderCity;
	
	private ChannelAdapter mListAdapter;
	private ChannelVerticalGridAdapter mChannelVerticalGridAdapter;
	private ChannelGalleryAdapter mChannelGalleryAdapter;
	private BannerGallery mBannerGallery;
	private PointIndicator mPointIndicator;
	
	private GridAdapter[] mGridAdapter;
	
	private TextView mTvWeather;
	private ImageView mIvWeather;
	
	private AreaCityListAdapter mAreaCityListAdapter;
	
	/**
	 * Last raw channel JSON accepted, kept so an unchanged string is not parsed or saved again.
	 */
	private String mStrChannel = "";
	private List<ChannelBean> mChannelBeanList = new ArrayList<ChannelBean>();
	private ViewPager mPager;
	
	private ArrayList<View> mPageList = new ArrayList<View>();
	
	private String mStrAdv = "";
	private List<AdvertisingBean> mAdvBeanList = new ArrayList<AdvertisingBean>();
	
	private BannerItemAdapter mAdvAdapter;
	private TextView mAdvTitle;
	
	/**
	 * Only the first entry is read, as the header button's text before channel data arrives.
	 */
	private static final String[] HEADER_CITY = { "武汉", "襄樊", "荆州", "宜昌", "黄石", "咸宁",
			"黄冈", "鄂州" };
	
	/**
	 * Set only after weather with a temperature is shown; until then each onResume asks again.
	 */
	private boolean mIsGettedWeather = false;
	/**
	 * True while a weather request runs, so overlapping requests are dropped rather than queued.
	 */
	private boolean mIsGettingWeather = false;
	
	/**
	 * Area code passed when opening a channel; it stays null until style 3 data arrives or a city
	 * is picked.
	 */
	private String mArea;
	
	/**
	 * Created with the activity, so it runs on the main thread, and all rendering from cache and
	 * server data happens there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case MSG_CHANNEL_END: {
				handleChannelData();
			} break;
			case MSG_ADV_END: {
				handleAdvData();
			} break;
			// The server fetch starts only after the cache read has reported, whether or not it
			// found data.
			case MSG_CACHE_CHANNEL_END: {
				handleChannelData();
				getChannelDataFromServer();
			} break;
			case MSG_CACHE_ADV_END: {
				handleAdvData();
				getAdvDataFromServer();
			} break;
			default: {
			} break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registerBroadcastReceiver();
		new Gps(this).LocationGPS();
		
		// Style 0 is the paged grid, 2 is two grids plus a gallery, 3 is a vertical grid; style 1
		// and any other value use the list layout.
		if( CONST.HOME_HAND_CHANNEL_STYLE == 0 ) {
			setContentView(R.layout.activity_home_hand_grid_horizontal);
		} else if( CONST.HOME_HAND_CHANNEL_STYLE == 2 ) {
			setContentView(R.layout.activity_home_hand_grid_gallery);
		} else if( CONST.HOME_HAND_CHANNEL_STYLE == 3 ) {
			setContentView(R.layout.activity_home_hand_grid_vertical);
		} else {
			setContentView(R.layout.activity_home_hand_list);
		}
		
		initView();
		// Only cache reading starts here; the handler starts the server requests once each cache
		// read reports.
		getData();
	}
	
	private void initView() {
		final View oneWeatherHeader = findViewById(R.id.header_one_weather);
		final View multiWeatherHeader = findViewById(R.id.header_multi_weather);
		// Weather style 2 adds a city button and drop-down; the fields it creates are also used by
		// style 3 channel data.
		if( CONST.WEATHER_STYLE == 2 ) {
			multiWeatherHeader.setVisibility(View.VISIBLE);
			oneWeatherHeader.setVisibility(View.GONE);
			mIvWeather = (ImageView)multiWeatherHeader.findViewById(R.id.IV_multi_weather);
			mTvWeather = (TextView)multiWeatherHeader.findViewById(R.id.TV_multi_weather);
			
			mBtnHeaderCity = (Button)multiWeatherHeader.findViewById(R.id.btn_city);
			mBtnHeaderCity.setText(HEADER_CITY[0]);
			
			final View popCity = LayoutInflater.from(this).inflate(R.layout.popup_window_header_city, null);
			final ListView popCityListView = (ListView)popCity.findViewById(R.id.list);
			mAreaCityListAdapter = new AreaCityListAdapter(this);
			popCityListView.setAdapter(mAreaCityListAdapter);
			
			popCityListView.setOnItemClickListener(new OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					Adapter adapter = parent.getAdapter();
					ChannelBean data = (ChannelBean)adapter.getItem(position);
					// The picked city becomes the area for channel clicks and the city for a new
					// weather request.
					mArea = data.getArea();
					mBtnHeaderCity.setText(data.getTitle());
					mPwHeaderCity.dismiss();
					updateHeaderCityBtnView();
					
					loadWeatherInfo(data.getTitle());
				}
				
			});
			
			mPwHeaderCity = new PopupWindow(popCity, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPwHeaderCity.setFocusable(true);
			
			// Measuring with zero specs gives the button's natural width, so the popup is made
			// exactly as wide as the button.
			mBtnHeaderCity.measure(0, 0);
			mPwHeaderCity.setWidth(mBtnHeaderCity.getMeasuredWidth());
			mPwHeaderCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_city_popup_window_bg));
			mPwHeaderCity.setOutsideTouchable(true);
			mPwHeaderCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Closing by an outside touch also resets the button background.
					updateHeaderCityBtnView();
				}
			});   

			mBtnHeaderCity.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( mPwHeaderCity.isShowing() ) {
						mPwHeaderCity.dismiss();
					} else {
						mPwHeaderCity.showAsDropDown(v);
					}
					
					updateHeaderCityBtnView();
				}
			});
			
		} else {
			multiWeatherHeader.setVisibility(View.GONE);
			oneWeatherHeader.setVisibility(View.VISIBLE);
			mIvWeather = (ImageView)oneWeatherHeader.findViewById(R.id.IV_weather);
			mTvWeather = (TextView)oneWeatherHeader.findViewById(R.id.TV_weather);
		}
		
		View galleryView;
		// In style 1 the banner is inflated on its own so it can be added as a header of the
		// channel list; other layouts already contain it.
		if( CONST.HOME_HAND_CHANNEL_STYLE == 1 ) {
			galleryView = LayoutInflater.from(this).inflate(R.layout.gallery_main, null);
		} else {
			galleryView = findViewById(R.id.galleryAdv);
		}
		mBannerGallery = (BannerGallery)galleryView.findViewById(R.id.gallery);
		mBannerGallery.setSpacing(0);
		mBannerGallery.setSelection(0);
		mBannerGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The banner adapter is addressed with very large positions; its own copy folds the
				// position back into the list, while mAdvBeanList is refilled off the main thread.
				final AdvertisingBean data = (AdvertisingBean) mAdvAdapter.getItem(position);
				
				Intent intent = new Intent(MainHomeHandActivity.this, TsouWebActivity.class);
				intent.putExtra("Title", data.getTitle());
				intent.putExtra("Url", NETWORK_CONST.port_serve + "Adv_Page?id=" + data.getId());
				
				startActivity(intent);
			}
			
		});
		
		mBannerGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards the modulo below; the gallery can report a selection before any advert
				// has arrived. The adapter's copy is read, as mAdvBeanList changes off the main thread.
				if( mAdvAdapter.getRealCount() > 0 ) {
					position = position % mAdvAdapter.getRealCount();
					String title = ((AdvertisingBean)mAdvAdapter.getItem(position)).getTitle();
					mAdvTitle.setText(title);
					mPointIndicator.setSelection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		mAdvAdapter = new BannerItemAdapter(this);
		mBannerGallery.setAdapter(mAdvAdapter);
		
		mAdvTitle = (TextView)galleryView.findViewById(R.id.advertisement_title);
		mPointIndicator = (PointIndicator)galleryView.findViewById(R.id.pointIndicator);
		
		if( CONST.HOME_HAND_CHANNEL_STYLE == 1 ) {
			mListView = (ListView)findViewById(R.id.list);
			// The header makes the ListView wrap its adapter and shift item positions, which
			// onItemClick undoes.
			mListView.addHeaderView(galleryView);
			
			mListView.setOnItemClickListener(this);
			
			mListAdapter = new ChannelAdapter(this);
			mListView.setAdapter(mListAdapter);
		} else if( CONST.HOME_HAND_CHANNEL_STYLE == 2 ) {
			// Style 2 gets one GridAdapter per fixed grid view; handleChannelData fills them with
			// the first channels.
			mGridAdapter = new GridAdapter[GRID_RES_ID.length];
			for( int i = 0; i < GRID_RES_ID.length; i++ ) {
				mGridAdapter[i] = new GridAdapter(this, findViewById(GRID_RES_ID[i]));
			}
			
			mChannelGallery = (Gallery)findViewById(R.id.channelGallery);
			mChannelGallery.setSpacing(0);
			mChannelGallery.setSelection(0);
			mChannelGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adapter = parent.getAdapter();
					ChannelBean data = (ChannelBean)adapter.getItem(position);
					
					Skip.skipActivity(MainHomeHandActivity.this, data);
				}
				
			});
			
			mChannelGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					final int count = parent.getCount();
					final int pos = position;
					
					// keep the selection off the first and last item
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if( count >= 3 ) {
								if( pos <= 0 ) {
									mChannelGallery.setSelection(1, true);
								}

								if( pos >= (count -1) ) {
									mChannelGallery.setSelection((count - 2), true);
								}
							}
						}
						
					}, 500);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			mChannelGalleryAdapter = new ChannelGalleryAdapter(this);
			mChannelGallery.setAdapter(mChannelGalleryAdapter);
		} else if( CONST.HOME_HAND_CHANNEL_STYLE == 3 ) {
			mGridView = (GridView)findViewById(R.id.list);
			mGridView.setOnItemClickListener(this);
			
			mChannelVerticalGridAdapter = new ChannelVerticalGridAdapter(this);
			mGridView.setAdapter(mChannelVerticalGridAdapter);
		} else {
			// Any other style uses the pager, which initChannelPager fills once channels arrive.
			mPager = (ViewPager)findViewById(R.id.viewPager);
		}
	}
	
	/**
	 * Shows the pressed background while the popup is open and the normal one otherwise.
	 */
	private void updateHeaderCityBtnView() {
		if( mPwHeaderCity.isShowing() ) {
			mBtnHeaderCity.setBackgroundResource(R.drawable.header_city_spinner_btn_pop);
		} else {
			mBtnHeaderCity.setBackgroundResource(R.drawable.header_city_spinner_btn);
		}
	}
	
	/**
	 * Splits the channels into pages of six grid cells. With 14 channels the pages hold 6, 6 and
	 * 2; on the last page only grid1 and grid2 are made visible. Each call drops the old pages and
	 * sets a new adapter.
	 */
	private void initChannelPager() {
		mPageList.clear();
		
		int onePageCount = GRID_COUNT_ROWS * GRID_COUNT_COLUMNS;
		
		int totalCount = mChannelBeanList.size();
		int restCount = 0;
		int i = 0;
		int count = 0;
		while( i < totalCount ) {
			View page = LayoutInflater.from(this).inflate(R.layout.grid_horizontal_channel,null);
			restCount = totalCount - i;
			count = (onePageCount <= restCount ? onePageCount : restCount);
			
			for( int j = 0; j < count; j++ ) {
				View grid = page.findViewById(PAGE_GRID_RES_ID[j]);
				grid.setVisibility(View.VISIBLE);
				
				// A new adapter is bound to each cell view and filled with that cell's channel.
				GridAdapter adapter = new GridAdapter(this, grid);
				adapter.setChannelBean(mChannelBeanList.get(i + j));
			}
			
			mPageList.add(page);
			
			i += count;
		}
		
		mPager.setAdapter(new TabPagerAdapter());
	}

	private void getData() {
		getCacheData();
	}
	
	private void getChannelDataFromServer() {
		TaskManager.getInstance().submit(new ChannelTask(Task.TASK_PRIORITY_HEIGHT));
	}
	
	private void getAdvDataFromServer() {
		TaskManager.getInstance().submit(new AdvTask(Task.TASK_PRIORITY_HEIGHT));
	}
	
	private void getCacheData() {
		DataCacheManager.getInstance().getCacheString(DataCacheManager.CHANNEL_DATA, new StringCacheListener() {
			@Override
			public void onFinish(String string) {
				// Cached text is used only if no channel string has been accepted yet.
				if( HelpClass.isEmpty(mStrChannel) ) {
					preHandleChannelData(string, false);
				}
				
				mHandler.sendEmptyMessage(MSG_CACHE_CHANNEL_END);
			}
		});
		
		if( CONST.HAS_ADVERTISEMENT ) {
			DataCacheManager.getInstance().getCacheString(DataCacheManager.ADVERTISING_DATA, new StringCacheListener() {
				@Override
				public void onFinish(String string) {
					if( HelpClass.isEmpty(mStrAdv) ) {
						preHandleAdvData(string, false);
					}
					
					mHandler.sendEmptyMessage(MSG_CACHE_ADV_END);
				}
			});
		}
	}
	
	/**
	 * Accepts a non-empty string other than "[]" that differs from the last accepted one, then
	 * replaces the list with the parsed channels. mStrChannel and the cleared list are updated
	 * before parsing, so text that fails to parse leaves the list empty and the same text is later
	 * skipped. Returns true only when a list was parsed; only then is it saved, if asked.
	 */
	private boolean preHandleChannelData(String strChannel, boolean isSave) {
		boolean result = false;
		
		if( !HelpClass.isEmpty(strChannel) && !strChannel.equals("[]")
				&& !HelpClass.isEqual(mStrChannel, strChannel) ) {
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
			if( totalList == null ) {
				Log.v(TAG, "Invalid service data! Null!");
			} else {
				mChannelBeanList.addAll(totalList);
				
				if( isSave ) {
					DataCacheManager.getInstance().saveCacheStr(DataCacheManager.CHANNEL_DATA, strChannel);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Works like preHandleChannelData, but a parsed list with no adverts also counts as failure
	 * and is not saved.
	 */
	private boolean preHandleAdvData(String strAdv, boolean isSave) {
		boolean result = false;
		
		if( !HelpClass.isEmpty(strAdv) && !strAdv.equals("[]")
				&& !HelpClass.isEqual(mStrAdv, strAdv) ) {
			mStrAdv = strAdv;
			mAdvBeanList.clear();
			
			Type listType = new TypeToken<ArrayList<AdvertisingBean>>(){}.getType();
			Gson gson = new Gson();
			List<AdvertisingBean> totalList = null;
			try {
				totalList = gson.fromJson(strAdv, listType);
			} catch (JsonParseException e) {
				// Not JSON, such as an error page: treated as no data.
			}
			if( totalList == null || totalList.size() <= 0 ) {
				Log.v(TAG, "Invalid service data! Null!");
			} else {
				mAdvBeanList.addAll(totalList);
				
				if( isSave ) {
					DataCacheManager.getInstance().saveCacheStr(DataCacheManager.ADVERTISING_DATA, strAdv);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Fills the views of the current style from mChannelBeanList and does nothing on an empty
	 * list.
	 */
	private void handleChannelData() {
		final int count = mChannelBeanList.size();
		
		if( count <= 0 ) {
			Log.v(TAG, "getted service data error!");
		} else {
			if( CONST.HOME_HAND_CHANNEL_STYLE == 0 ) {
				initChannelPager();
			} else if( CONST.HOME_HAND_CHANNEL_STYLE == 2 ) {
				final int gridCount = mGridAdapter.length;
				
				// Needs at least as many channels as fixed grids; the full list goes to the
				// gallery adapter along with the grid count and the total.
				if( count >= gridCount ) {
					for( int i = 0; i < gridCount; i++ ) {
						mGridAdapter[i].setChannelBean(mChannelBeanList.get(i));
					}
					
					mChannelGalleryAdapter.setData(mChannelBeanList, gridCount, count);
				} else {
					Log.v(TAG, "getted service data error! count:" + count);
				}
			} else if( CONST.HOME_HAND_CHANNEL_STYLE == 3 ) {
				// In style 3 the vertical grid gets the list with start index 1; the first
				// channel's sons fill the city popup, and its first son sets the area and the
				// button text. This needs a non-empty son list and the views created for weather
				// style 2.
				mChannelVerticalGridAdapter.setData(mChannelBeanList, 1, mChannelBeanList.size());
				
				final ChannelBean data = mChannelBeanList.get(0);
				mAreaCityListAdapter.setData(data.getSon());
				final ChannelBean son = data.getSon().get(0);
				mArea = son.getArea();
				mBtnHeaderCity.setText(son.getTitle());
			} else {
				mListAdapter.setData(mChannelBeanList);
			}
		}
	}
	
	/**
	 * Hands the adverts to the banner and starts it at the middle of the int range.
	 */
	private void handleAdvData() {
		final int count = mAdvBeanList.size();
		
		if( count <= 0 ) {
			Log.v(TAG, "getted service data error!");
		} else {
			mAdvAdapter.setData(mAdvBeanList);
			mPointIndicator.setCount(count);
			
			int position = (Integer.MAX_VALUE /2);
			mBannerGallery.setSelection(position);
			mPointIndicator.setSelection(position);
			// Integer.MAX_VALUE / 2 is 1073741823; with 4 adverts the title shown is that of index
			// 3, and with 3 adverts it is that of index 0.
			position = position % count;
			String title = mAdvBeanList.get(position).getTitle();
			mAdvTitle.setText(title);
		}
	}
	
	/**
	 * Handles taps in the style 1 list and the style 3 grid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For a list, header rows are subtracted: with one banner header, a tap at position 1
		// opens item 0. getCount still includes the headers.
		if( !(parent instanceof GridView) && (parent instanceof ListView) ) {
			final ListView listView = (ListView)parent;
			int headerCount = listView.getHeaderViewsCount();
			position = position - headerCount;
			if( position < 0 || position >= listView.getCount() ) {
				Log.v(TAG, "Invalid position:" + position + " headerCount:" + headerCount);
				return;
			}
		}
		
		Adapter adapter = parent.getAdapter();
		// addHeaderView wraps the list's adapter, so the real channel adapter is unwrapped before
		// items are read.
		if( adapter instanceof HeaderViewListAdapter ) {
			adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		
		// mArea is set only by the style 3 data or by choosing a city; without one the page has no area.
		ChannelBean data = (ChannelBean)adapter.getItem(position);
		Skip.skipActivity(this, data, mArea);
	}

	
	/**
	 * Style 0 uses a fixed city resource, style 1 the last GPS city, and style 2 the button text.
	 * Any other style gives an empty city, which loadWeatherInfo then ignores.
	 */
	private String getRequestWeatherString() {
		final String city;
		
		if( CONST.WEATHER_STYLE == 0 ) {
			city = getResources().getString(R.string.weather_city);
		} else if( CONST.WEATHER_STYLE == 1 ) {
			city = Gps.sCity;
		} else if( CONST.WEATHER_STYLE == 2 ) {
			city = mBtnHeaderCity.getText().toString();
		} else {
			city = "";
		}
		
		return city;
	}
	
	/**
	 * Does nothing when offline, when the city is empty or when a request is running. A city
	 * picked during a running request is therefore not fetched.
	 */
	private void loadWeatherInfo(String city) {
		if( !Utils.isConnect(this) ) {
			Toast.makeText(MainHomeHandActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if( HelpClass.isEmpty(city) ) {
			Log.v(TAG, "weather city is empty!");
			return;
		}
		
		if( mIsGettingWeather ) {
			return;
		}
		
		// Carries the city and context to the background thread and the result code and bean back
		// to the main thread.
		class TempData {
			private int mResultCode = 0;
			private WeatherBean mBean;
			private String mCity;
			private Context mContext;
		}
		
		final TempData param = new TempData();
		param.mCity = city;
		param.mContext = this;
		
		mIsGettingWeather = true;
		
		new AsyncTask<TempData, Void, TempData>() {
			@Override
			protected TempData doInBackground(TempData... params) {
				final TempData result = params[0];
				final WeatherBean bean = WeatherUtil.getWeatherJosn(result.mCity, result.mContext);
				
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
				// A bean without a temperature counts as no weather, so onResume will ask again.
				if( result.mResultCode == 1 ) {
					final WeatherBean bean = result.mBean;
					if( !HelpClass.isEmpty(bean.getTemp1()) ) {
						mIvWeather.setBackgroundDrawable(WeatherUtil.getWeatherImgId(bean.getWeather(), MainHomeHandActivity.this));
						
						String city = result.mCity;
						if( CONST.WEATHER_STYLE == 0 ) {
							// Style 0 shows a display name from resources instead of the city used
							// for the request.
							city = getResources().getString(R.string.weather_show_city);
						}
						
						mTvWeather.setText(bean.getTemp1() + 
								"\n" + city);
						
						mIsGettedWeather = true;
					}
				} else {
					Log.v(TAG, "Get Weather Fail");
				}
				
				// Cleared on every outcome so that later requests can run.
				mIsGettingWeather = false;
			}
		}.execute(param);
	}
	
	/**
	 * Serves the prebuilt pages in mPageList; each page is added to the pager when needed and
	 * removed when released.
	 */
	class TabPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {  
			// The page given back, as mPageList may already hold a rebuilt set of pages.
			((ViewPager) container).removeView((View) object);  
		}  
		
		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			// Read live, so the count follows mPageList after initChannelPager rebuilds it.
			return mPageList.size();
		}

		@Override  
		public Object instantiateItem(View container, int position) {
			final View v = mPageList.get(position);
			((ViewPager) container).addView(v);  
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager is rebuilt only from fresh channel data.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/** getted adv data from server */
	class AdvTask extends Task {
		public AdvTask(int priority) {
			super(priority);
		}
		
		@Override
		protected void doTask() {
			try {
				String advJson = Protocol.getInstance(MainHomeHandActivity.this)
						.getJsonData("Adv_List?cid=" + CONST.CID);
				
				if( preHandleAdvData(advJson, true) ) {
					mHandler.sendEmptyMessage(MSG_ADV_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/** getted channel data from server */
	class ChannelTask extends Task {
		public ChannelTask(int priority) {
			super(priority);
		}
		
		@Override
		protected void doTask() {
			try {
				String channelJson = Protocol.getInstance(MainHomeHandActivity.this)
						.getJsonData("Channel_List?cid=" + CONST.CID);
				
				if( preHandleChannelData(channelJson, true) ) {
					mHandler.sendEmptyMessage(MSG_CHANNEL_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} 
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {  
		super.onResume();
		
		// Keeps asking for weather on each resume until one request has shown a temperature.
		if( !mIsGettedWeather ) {
			loadWeatherInfo(getRequestWeatherString());
		}
	}
	
	private void registerBroadcastReceiver() {  
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tsou.gps");  
        registerReceiver(mBroadcastReceiver, intentFilter);  
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the GPS weather style reacts, using the city held in Gps.sCity.
			if( action.equals("tsou.gps") ) {
				if( CONST.WEATHER_STYLE == 1 ) {
					loadWeatherInfo(Gps.sCity);
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and returns true so the key does not close the screen; only
        // the positive button finishes the activity.
        if( keyCode == KeyEvent.KEYCODE_BACK) {  
        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
        	.setTitle(getString(R.string.quit)).setMessage(getString(R.string.isQuit));  
            builder.setPositiveButton(getString(R.string.yes),  
                    new DialogInterface.OnClickListener() {  
                        @Override
						public void onClick(DialogInterface dialog,  
                                int whichButton) {
                        	finish();
                        }
                    })  
                    .setNeutralButton(getString(R.string.no),  
                            new DialogInterface.OnClickListener() {  
                                @Override
								public void onClick(DialogInterface dialog,  
                                        int whichButton) {  
                                    dialog.cancel();  
                                }  
                            }).show();  
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
}
