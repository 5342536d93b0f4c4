/*
 * Turns a channel into an Intent and starts it from the given Context. A CUSTOM channel with the
 * CUSTOM_PERSONAL typeid goes to the personal centre when a user is logged in. Otherwise it goes
 * to LoginOrRegister with "Sign" set to "PersonalCenter". Any other CUSTOM channel opens settings,
 * and every non-CUSTOM channel opens its Channel_Page in TsouWebActivity.
 */
package tsou.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tsou.bean.ChannelBean;
import tsou.bean.User;
import tsou.constant.NETWORK_CONST;
import tsou.constant.TYPE_CONST;
import tsou.utils.UtilString;

/**
 * Opens the screen of a channel: the personal centre or settings for CUSTOM channels, else the
 * channel's page.
 */
public class Skip {
	private static final String TAG = "Skip";

	public static void skipActivity(Context context, ChannelBean data) {
		// Passing null leaves the area parameter out of the page URL.
		skipActivity(context, data, null);
	}

	public static void skipActivity(Context context, ChannelBean data, String area) {
		Intent intent = new Intent();
		if (TYPE_CONST.CUSTOM.equals(data.getType())) {
			if (TYPE_CONST.CUSTOM_PERSONAL.equals(data.getTypeid())) {
				if (User.isUserLogined()) {
					intent.setClass(context, MainPersonalCenterActivity.class);
				} else {
					intent.setClass(context, LoginOrRegister.class);
					intent.putExtra("Sign", "PersonalCenter");
				}
			} else {
				intent.setClass(context, MainSettingActivity.class);
			}
		} else {
			// For example, id 12 with area "Wuhan" gives port_serve + "Channel_Page?id=12&area="
			// followed by the encoded area.
			String url = NETWORK_CONST.port_serve + "Channel_Page?id=" + data.getId();
			if (area != null) {
				url += "&area=" + UtilString.UTF_8(area);
			}
			intent.setClass(context, TsouWebActivity.class);
			intent.putExtra("Title", data.getTitle());
			intent.putExtra("Url", url);
		}
		Log.v(TAG, "skip to " + intent.getComponent());
		context.startActivity(intent);
	}
}
