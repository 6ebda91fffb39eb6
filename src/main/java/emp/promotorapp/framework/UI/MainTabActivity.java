/*
 * Hosts the app's main tabbed screen, in which a row of radio buttons, a TabHost and a ViewPager
 * are kept in step with each other. At startup it launches several activities through the
 * LocalActivityManager and shows their decor views as the pager's pages. A button check selects a
 * tab, a tab change moves the pager, and a swipe checks the matching button again. The "Mcode"
 * extra picks which activity fills the first page.
 */
package emp.promotorapp.framework.UI;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity  extends  BaseActivity{
	private static final String TAB0 = "tab0";
	private static final String TAB1 = "tab1";
	private static final String TAB2 = "tab2";
	private static final String TAB3 = "tab3";
	private static final String TAB4 = "tab4";
	private static final String TAB5 = "tab5";

	public RadioGroup mbtGroup;
	private RadioButton btnMain;
	private RadioButton btnMember;
	private RadioButton btnProduct;
	private RadioButton btnorder;
	private RadioButton btnRT;
	private RadioButton btnMore;
	public TabHost tabHost;
	/**
	 * Read from the launching intent's "Mcode" extra, default 0; only the value 5 changes
	 * anything, swapping the first page to MB_FindBaseActivity.
	 */
	private int Mcode;
	/**
	 * Index in this list equals pager position: 0 main, 1 member, 2 product, 3 cm.
	 */
	private List<View> pageList;
	private LocalActivityManager manager = null;
	private ViewPager pager = null;
	private TabHost.TabSpec tabSpec0;
	private TabHost.TabSpec tabSpec1;
	private TabHost.TabSpec tabSpec2;
	private TabHost.TabSpec tabSpec3;
	private TabHost.TabSpec tabSpec4;
	private TabHost.TabSpec tabSpec5;

	@Override
	public void onCreate(Bundle  savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		// The launching intent must carry a Bundle of extras, even if it lacks "Mcode".
		Mcode=this.getIntent().getExtras().getInt("Mcode", 0);
		
		iniViews();
		MCLog.v("MCode", String.valueOf(Mcode));

	}


	private void iniViews() {
		btnMain=(RadioButton) findViewById(R.id.btnMain);
		btnMember=(RadioButton) findViewById(R.id.btnMember);
		btnProduct=(RadioButton) findViewById(R.id.btnProduct);
		btnRT=(RadioButton) findViewById(R.id.btnRT);
		btnMore=(RadioButton) findViewById(R.id.btnMore);
		btnMember.setCompoundDrawablePadding(0);
		btnorder=(RadioButton) findViewById(R.id.btnorder);

        mbtGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tabHost = (TabHost) findViewById(R.id.rsmTabHost);

		pager = (ViewPager) findViewById(R.id.viewpager);
		// The TabHost needs this manager in setup, because tab content is given as intents that it
		// starts as embedded activities.
		manager = this.getLocalActivityManager();

		// 设置TabWidget
		tabHost.setup(manager);
		tabSpec0 = tabHost.newTabSpec(TAB0).setIndicator(TAB0);
		tabSpec1 = tabHost.newTabSpec(TAB1).setIndicator(TAB1);
		tabSpec2 = tabHost.newTabSpec(TAB2).setIndicator(TAB2);
		tabSpec3 = tabHost.newTabSpec(TAB3).setIndicator(TAB3);
		tabSpec4 = tabHost.newTabSpec(TAB4).setIndicator(TAB4);
		tabSpec5 = tabHost.newTabSpec(TAB5).setIndicator(TAB5);
		pageList = new ArrayList<View>();
		Intent MainIntent;
		if (Mcode==5){
			MainIntent = new Intent(MainTabActivity.this, MB_FindBaseActivity.class);
		}else{
			MainIntent = new Intent(MainTabActivity.this,MainInfoActivity.class);
		}
		// getView starts each activity right away, so all four pages are running before the first
		// one is shown.
		pageList.add(getView("main", MainIntent));
		Intent MemberIntent = new Intent(MainTabActivity.this,MB_MemberManageBaseActivity.class);
		pageList.add(getView("member", MemberIntent));
		Intent ProductIntent = new Intent(MainTabActivity.this,ProductManageBaseActivity.class);
		pageList.add(getView("product", ProductIntent));
		Intent CMIntent = new Intent(MainTabActivity.this,CM_ManageBaseActivity.class);
		pageList.add(getView("cm", CMIntent));

		//此空Activity不要开放
		Intent emptyintent = new Intent(MainTabActivity.this,EmptyActivity.class);
		// Each added tab gets the same EmptyActivity, so the tabs hold only the selection state
		// and the pager shows the real content.
		tabSpec0.setContent(emptyintent);
		tabSpec1.setContent(emptyintent);
		tabSpec2.setContent(emptyintent);
		tabSpec4.setContent(emptyintent);

		tabHost.addTab(tabSpec0);
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec4);

		// 设置默认选项卡
		btnMain.setChecked(true);
		tabHost.setCurrentTabByTag(TAB0);

		// 设置Tab被选中的时候定义的动作,切换TAB，并设置当前页
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// Tag-to-page map: TAB0→0, TAB1→1, TAB2→2, TAB4→3; any other tag leaves the pager
			// where it is.
			public void onTabChanged(String tabId) {
				if (TAB0.equals(tabId))
					pager.setCurrentItem(0);
				if (TAB1.equals(tabId))
					pager.setCurrentItem(1);
				if (TAB2.equals(tabId))
					pager.setCurrentItem(2);
				if (TAB4.equals(tabId))
					pager.setCurrentItem(3);
			}
		});

		// 初始化RadioButtonGroup事件
		mbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			/**
			 * 分别切换TAB
			 */
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps a checked button to a tab tag; the tab listener then moves the pager. For
				// example, btnRT gives TAB4, which gives page 3.
				switch (checkedId) {
				case R.id.btnMain:
					tabHost.setCurrentTabByTag(TAB0);
					break;
				case R.id.btnMember:
					tabHost.setCurrentTabByTag(TAB1);
					break;
				case R.id.btnProduct:
					tabHost.setCurrentTabByTag(TAB2);
					break;
				case R.id.btnorder:
					tabHost.setCurrentTabByTag(TAB3);
					break;
				case R.id.btnRT:
					tabHost.setCurrentTabByTag(TAB4);
					break;
				case R.id.btnMore:
					tabHost.setCurrentTabByTag(TAB5);
					break;
				default:
					break;
				}
			}
		});

		// ViewPage适配器
		pager.setAdapter(new TabPagerAdapter(pageList));
		// 注册事件
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Reverse direction: a swipe checks the page's button, which goes through
			// onCheckedChanged and the tab listener again. Page 3 checks btnRT because TAB4 is the
			// tab that leads to page 3.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					btnMain.setChecked(true);
					break;
				case 1:
					btnMember.setChecked(true);
					break;
				case 2:
					btnProduct.setChecked(true);
					break;
				case 3:
					btnRT.setChecked(true);
					break;
				
				default:
					break;
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The id is the key the embedded activity is registered under in the manager; the returned
	 * decor view is what the pager adds as a page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; any other key returns false and is not passed to the base
		// class.
		boolean res=false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back on the main button asks for confirmation to exit; on any other button it
				// returns to page 0 and consumes the key.
				if(btnMain.isChecked()){
					Tools.ShowFinishMessage(MainTabActivity.this, "请确认是否退出应用？");
				}else{
					btnMain.setChecked(true);
					pager.setCurrentItem(0);
				}
				res=true;
				break;
		}
		return res;
	}
	/**
	 * Serves pages from a fixed, prebuilt view list; each view is added to and removed from the
	 * pager as the same object, never rebuilt.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		private List<View> listPage;

		private TabPagerAdapter(List<View> listPage) {
			this.listPage = listPage;
		}


		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(listPage.get(position));

			return listPage.get(position);
		}


		public boolean isViewFromObject(View view, Object object) {

			// The object returned by instantiateItem is the page view itself, so identity is the
			// match.
			return view == object;
		}

		@Override
		public int getCount() {
			return listPage.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listPage.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
