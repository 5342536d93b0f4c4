/*
 * Builds the personal centre menu. Each row starts its own screen and passes extras such as Title,
 * Sign and a RequestStrList query prefix, while the logout row logs the user out and leaves the
 * menu. Which rows appear depends on User.isCompany() and CONST.HAS_SHOP, checked once in
 * initView.
 */
package tsou.activity;

import android.content.Intent;
import android.view.View;

import tsou.activity.hand.hubeilife.R;
import tsou.activity.list.CollectionListActivity;
import tsou.activity.list.MyCommentsListActivity;
import tsou.activity.list.ShopCartListActivity;
import tsou.activity.list.ShopOrderListActivity;
import tsou.bean.User;
import tsou.constant.CONST;

public class MainPersonalCenterActivity extends TsouActivity implements View.OnClickListener {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main_personal_center);
	}
	
	@Override
	protected void initData() {
		super.initData();
		mEnableBackIntercept = true;
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		// Every row wired here has a case in onClick; a row added without a case would do nothing
		// on tap, since the switch has no default.
		mTvHeaderTitle.setText(R.string.title_personal_center);
		findViewById(R.id.my_material).setOnClickListener(this);
		findViewById(R.id.my_message_comment).setOnClickListener(this);
		findViewById(R.id.my_goods_comment).setOnClickListener(this);
		findViewById(R.id.my_forum_comment).setOnClickListener(this);
		findViewById(R.id.my_collect).setOnClickListener(this);
		findViewById(R.id.change_password).setOnClickListener(this);
		findViewById(R.id.my_logout).setOnClickListener(this);
		View openShop=findViewById(R.id.openShop);
		openShop.setOnClickListener(this);
		View shopCart=findViewById(R.id.shopCart);
		shopCart.setOnClickListener(this);
		View shopOrder=findViewById(R.id.shopOrder);
		shopOrder.setOnClickListener(this);
		View companyInfo=findViewById(R.id.companyInfo);
		companyInfo.setOnClickListener(this);
		if(User.isCompany()){
			companyInfo.setVisibility(View.VISIBLE);//是公司成员，填写公司信息参数
		}else{
			companyInfo.setVisibility(View.GONE);
		}
		// Shop rows need CONST.HAS_SHOP, and publishing goods also needs a company user, so a
		// non-company user in a shop build sees cart and orders but no publish row.
		if(CONST.HAS_SHOP){
			if(User.isCompany()){
				openShop.setVisibility(View.VISIBLE);//是公司成员，才有发布商品参数
			}else{
				openShop.setVisibility(View.GONE);
			}
			shopCart.setVisibility(View.VISIBLE);
			shopOrder.setVisibility(View.VISIBLE);
		}else{
			openShop.setVisibility(View.GONE);
			shopCart.setVisibility(View.GONE);
			shopOrder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dispatches on the view id; rows hidden in initView are GONE and cannot be tapped, so the
	 * shop cases need no extra check here.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.my_material:
			Intent intentMaterial = new Intent(this, MyInfoActivity.class);
			intentMaterial.putExtra("Id", User.getUserId());
			startActivity(intentMaterial);
			break;
		case R.id.companyInfo:
			Intent intentCompanyInfo = new Intent(this, CompanyInfoActivity.class);
			startActivity(intentCompanyInfo);
			break;
		case R.id.openShop:
			Intent intentOpenShop = new Intent(this, PublishProductActivity.class);
			intentOpenShop.putExtra("Title", getResources().getString(R.string.open_shop));
			startActivity(intentOpenShop);
			break;
		case R.id.shopCart:
			Intent intentShopCart = new Intent(this, ShopCartListActivity.class);
			startActivity(intentShopCart);
			break;
		case R.id.shopOrder:
			Intent intentShopOrder = new Intent(this, ShopOrderListActivity.class);
			startActivity(intentShopOrder);
			break;
		// The three comment rows open the same list screen and differ only in Sign, the query
		// prefix (NewsDis_Local?, ProDis_Local?, BlogRe_Local?) and the title.
		case R.id.my_message_comment:
			Intent intentMessage = new Intent(this, MyCommentsListActivity.class);
			intentMessage.putExtra("Sign", "Message");
			intentMessage.putExtra("RequestStrList","NewsDis_Local?");
			intentMessage.putExtra("Title", getResources().getString(R.string.my_message_comment));
			startActivity(intentMessage);
			break;
		case R.id.my_goods_comment:
			Intent intentGoods = new Intent(this, MyCommentsListActivity.class);
			intentGoods.putExtra("Sign", "Goods");
			intentGoods.putExtra("RequestStrList","ProDis_Local?");
			intentGoods.putExtra("Title", getResources().getString(R.string.my_goods_comment));
			startActivity(intentGoods);
			break;
		case R.id.my_forum_comment:
			Intent intentForum = new Intent(this, MyCommentsListActivity.class);
			
			intentForum.putExtra("RequestStrList","BlogRe_Local?");
			intentForum.putExtra("Sign", "Forum");
			intentForum.putExtra("Title", getResources().getString(R.string.my_forum_comment));
			startActivity(intentForum);
			break;
		case R.id.my_collect:
			Intent intentCollect = new Intent(this, CollectionListActivity.class);
			intentCollect.putExtra("Title", getResources().getString(R.string.my_collect));
			startActivity(intentCollect);
			break;
		case R.id.change_password:
			Intent intentChange = new Intent(this, UpdatePasswordActivity.class);
			startActivity(intentChange);
			break;
		case R.id.my_logout:
			User.LogOut();
			// Inside MainActivity's tab host, the tab is switched to 0 and back to 1 rather than
			// starting a new screen. Outside it, the login screen opens with Sign=PersonalCenter
			// and this activity finishes, so Back does not return to it.
			if (getParent() instanceof MainActivity) {
				MainActivity.sTabHost.setCurrentTab(0);
				MainActivity.sTabHost.setCurrentTab(1);
			} else {
				Intent intent = new Intent(this, LoginOrRegister.class);
				intent.putExtra("Sign", "PersonalCenter");
				startActivity(intent);
				this.finish();
			}
			break;
		}
	}

}
