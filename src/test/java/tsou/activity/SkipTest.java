/*
 * Checks where the More screen and Skip.skipActivity send the user by catching each Intent they
 * start and reading its target class and extras. clickRow clicks a row of the screen's list and
 * returns the Intent that click started. The first row goes to the login screen until the seeded
 * user logs in, and to the personal centre after that. A channel bean opens TsouWebActivity at a
 * Channel_Page URL, and an area code is added to that URL when one is given.
 */
package tsou.activity;

import static org.junit.Assert.*;
import static tsou.activity.ScreensTest.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;
import tsou.constant.NETWORK_CONST;

public class SkipTest extends AppTestCase {

	/**
	 * Builds the row's view through the adapter with no recycled view, so the click does not
	 * depend on which rows the ListView has laid out; pos serves as both the position and the item
	 * id.
	 */
	private static Intent clickRow(Activity a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.list);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return nextStarted(a);
	}

	@Test
	public void moreScreenOpensPersonalCentreByLoginAndSettings() {
		Activity a = start(MainMoreActivity.class, null);
		assertEquals(2, rows(a));
		assertEquals("个人中心", row(a, 0, R.id.title));
		assertEquals("设置", row(a, 1, R.id.title));
		Intent i = clickRow(a, 0);
		assertEquals(LoginOrRegister.class.getName(), i.getComponent().getClassName());
		assertEquals("PersonalCenter", i.getStringExtra("Sign"));
		// The same activity, started before the login, must now open the personal centre, so the
		// login state is checked on each click and not when the screen starts.
		logInSeededUser();
		assertEquals(MainPersonalCenterActivity.class.getName(), clickRow(a, 0).getComponent().getClassName());
		assertEquals(MainSettingActivity.class.getName(), clickRow(a, 1).getComponent().getClassName());
	}

	@Test
	public void otherChannelOpensItsPageWithAndWithoutArea() {
		Activity a = start(MainMoreActivity.class, null);
		ChannelBean news = new Gson().fromJson("{id:'2',title:'本地新闻',type:'news',typeid:'2'}", ChannelBean.class);
		Skip.skipActivity(a, news);
		Intent i = nextStarted(a);
		assertEquals(TsouWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("本地新闻", i.getStringExtra("Title"));
		// The URL is port_serve, then Channel_Page?id= and the bean's id, here 2; passing "420100"
		// as the area adds &area=420100 after that.
		assertEquals(NETWORK_CONST.port_serve + "Channel_Page?id=2", i.getStringExtra("Url"));
		Skip.skipActivity(a, news, "420100");
		assertEquals(NETWORK_CONST.port_serve + "Channel_Page?id=2&area=420100", nextStarted(a).getStringExtra("Url"));
	}
}
