/*
 * Hosts the member system as a TabHost of eight embedded activities that are switched from a
 * bottom RadioGroup. iniViews builds all tab specs and listeners once, then shows either the tab
 * named by the incoming "TAB" extra or tab0. Most radio buttons switch tabs directly. The two
 * exchange buttons instead open a two-option PopupWindow, whose MyOnClickListener picks one of
 * four tabs and highlights the owning button. mPop holds the single current popup, so each new
 * popup or direct tab switch can dismiss it, and removeback clears both highlights on every group
 * change.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Exchange.IntefralExchangeDirActivity;
import emp.promotorapp.framework.UI.Exchange.MyExchangeOrderActivity;

/**
 * 会员系统
 */
public class MB_MemberTabActivity extends BaseActivity {

    /**
     * These tags double as indicator labels, so setCurrentTabByTag calls and any "TAB" extra must
     * use these exact strings.
     */
    private static final String TAB0 = "tab0";
    private static final String TAB1 = "tab1";// 积分充值
    private static final String TAB2 = "tab2";// 线上积分兑换
    private static final String TAB3 = "tab3";// 积分兑换单详细
    private static final String TAB4 = "tab4";// 积分变更
    private static final String TAB5 = "tab5";// 退货
    private static final String TAB6 = "tab6";// 兑换单历史
    private static final String TAB7 = "tab7";// 获得赠品

    public TabHost tabHost;

    public RadioGroup mbtGroup;
    private RadioButton btnMain;
    private RadioButton bt_addpoint;
    private RadioButton bt_Exchange;
    private RadioButton bt_Exchangedetail;
    private RadioButton bt_SalesReturn;
    private RadioButton bt_shopExchange;
    private RadioButton bt_getgift;

    private TabHost.TabSpec tabSpec0;
    private TabHost.TabSpec tabSpec1;
    private TabHost.TabSpec tabSpec2;
    private TabHost.TabSpec tabSpec3;

    private TabHost.TabSpec tabSpec4;
    private TabHost.TabSpec tabSpec5;
    private TabHost.TabSpec tabSpec6;
    private TabHost.TabSpec tabSpec7;

    /**
     * At most one popup is kept: each showPopUp call replaces it, and dimissPop hides it.
     */
    PopupWindow mPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_tab);

        iniViews();
    }

    /**
     * The null check covers the time before any exchange button has been checked, when no popup
     * exists yet.
     */
    private void dimissPop() {
        if (mPop != null) {
            if (mPop.isShowing()) {
                mPop.dismiss();
            }
        }
    }

    /**
     * index chooses both the layout (3 uses the second sub-layout) and the horizontal slot. The
     * display is split into five equal columns and the popup starts at column index-1. For
     * example, on a 1080px display uintwidth is 216, so index 2 starts at x=216 and index 3 at
     * x=432. The height is two group heights plus 10px.
     */
    private void showPopUp(View v, int index) {
        dimissPop();
        View view;
        if (index == 3) {
            view = getLayoutInflater().inflate(R.layout.mb_membertabsub2, null);
        } else {
            view = getLayoutInflater().inflate(R.layout.mb_membertabsub, null);
        }
        int uintwidth = getWindowManager().getDefaultDisplay().getWidth() / 5;

        RadioButton bt_sub1 = (RadioButton) view.findViewById(R.id.rbt_sub1);
        RadioButton bt_sub2 = (RadioButton) view.findViewById(R.id.rbt_sub2);
        mPop = new PopupWindow(view, uintwidth, v.getHeight() * 2 + 10);
        bt_sub1.setOnClickListener(new MyOnClickListener(index));
        bt_sub2.setOnClickListener(new MyOnClickListener(index));

        int[] location = new int[2];
        v.getLocationOnScreen(location);// 获取按钮屏幕位置
        // Only the y from getLocationOnScreen is kept; x is overwritten with the column offset for
        // this index.
        location[0] = (index - 1) * uintwidth;
        // Gravity 0 places the popup by raw window coordinates, its full height above the radio group.
        mPop.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - (v.getHeight() * 2 + 10));
    }

    /**
     * 页面控件初始化
     */
    private void iniViews() {
        btnMain = (RadioButton) findViewById(R.id.btnMain);
        bt_addpoint = (RadioButton) findViewById(R.id.bt_addpoint);
        bt_Exchange = (RadioButton) findViewById(R.id.bt_Exchange);
        bt_Exchangedetail = (RadioButton) findViewById(R.id.bt_Exchangedetail);
        bt_SalesReturn = (RadioButton) findViewById(R.id.bt_SalesReturn);
        bt_shopExchange = (RadioButton) findViewById(R.id.bt_shopExchange);
        bt_getgift = (RadioButton) findViewById(R.id.bt_getgift);
        mbtGroup = (RadioGroup) findViewById(R.id.radioGroup);

        tabHost = (TabHost) findViewById(R.id.rsmTabHost);

        // Passing the LocalActivityManager is required before adding tabs whose content is an
        // Intent; without it, addTab rejects activity content.
        tabHost.setup(getLocalActivityManager());
        tabSpec0 = tabHost.newTabSpec(TAB0).setIndicator(TAB0);
        tabSpec1 = tabHost.newTabSpec(TAB1).setIndicator(TAB1);
        tabSpec2 = tabHost.newTabSpec(TAB2).setIndicator(TAB2);
        tabSpec3 = tabHost.newTabSpec(TAB3).setIndicator(TAB3);
        tabSpec4 = tabHost.newTabSpec(TAB4).setIndicator(TAB4);
        tabSpec5 = tabHost.newTabSpec(TAB5).setIndicator(TAB5);
        tabSpec6 = tabHost.newTabSpec(TAB6).setIndicator(TAB6);
        tabSpec7 = tabHost.newTabSpec(TAB7).setIndicator(TAB7);

        // Tab0 reuses the launching intent, so all of its extras reach MB_MemberDetailActivity,
        // retargeted and with MMcode set to 2003.
        Intent intent = getIntent();
        intent.setClass(this, MB_MemberDetailActivity.class);
        intent.putExtra("MMcode", 2003);

        tabSpec0.setContent(intent);

        tabSpec1.setContent(new Intent(this, PointsChargeBaseActivity.class));

        tabSpec2.setContent(new Intent(this, IntefralExchangeDirActivity.class));
        tabSpec3.setContent(new Intent(this, ExchangeDetailBaseActivity.class));
        tabSpec4.setContent(new Intent(this, PointsChangeListBaseActivity.class));
        tabSpec5.setContent(new Intent(this, MB_MemberSalesReturnActivity.class));
        Intent ordersIntent = new Intent(this, MyExchangeOrderActivity.class);
        ordersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabSpec6.setContent(ordersIntent);
        Intent freebieIntent = new Intent(this, PDT_FeebieRuleActivity.class);
        freebieIntent.putExtra("ISMB", true);
        tabSpec7.setContent(freebieIntent);

        tabHost.addTab(tabSpec0);
        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
        tabHost.addTab(tabSpec3);
        tabHost.addTab(tabSpec4);
        tabHost.addTab(tabSpec5);
        tabHost.addTab(tabSpec6);
        tabHost.addTab(tabSpec7);

        // btnMain is checked before the group listener is attached, so this does not fire
        // onCheckedChanged; the starting tab is set explicitly below instead.
        btnMain.setChecked(true);
        // A tag that matches no tab is ignored by TabHost, which leaves the first added tab (tab0)
        // showing.
        if (getIntent().getStringExtra("TAB") != null) {
            // 如果传值跳进来则根据TAB设置当前页
            tabHost.setCurrentTabByTag(getIntent().getStringExtra("TAB"));
        } else {
            tabHost.setCurrentTabByTag(TAB0);
        }

        mbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Every check change first clears both exchange highlights; the popup path
                // re-applies one only after a sub-option is clicked.
                removeback();
                switch (checkedId) {

                case R.id.btnMain:
                    dimissPop();
                    tabHost.setCurrentTabByTag(TAB0);

                    break;
                case R.id.bt_addpoint:

                    tabHost.setCurrentTabByTag(TAB1);
                    dimissPop();
                    break;
                case R.id.bt_Exchange:

                    // The exchange buttons only open the popup; the tab changes later, when a
                    // popup option is chosen.
                    showPopUp(group, 2);
                    break;
                case R.id.bt_Exchangedetail:
                    showPopUp(group, 3);
                    break;
                case R.id.bt_SalesReturn:
                    dimissPop();
                    tabHost.setCurrentTabByTag(TAB5);
                    break;
                case R.id.bt_getgift:
                    dimissPop();
                    tabHost.setCurrentTabByTag(TAB7);
                    break;
                default:
                    break;
                }

            }
        });
    }

    /**
     * Only the two exchange buttons ever receive a highlight background, so only they need
     * resetting.
     */
    private void removeback() {
        bt_Exchange.setBackgroundColor(Color.TRANSPARENT);
        bt_Exchangedetail.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Carries the popup's index (2 or 3), so the same two sub-button ids map to different tabs.
     * With index 3, sub1 goes to tab6 and sub2 to tab4; otherwise sub1 goes to tab2 and sub2 to
     * tab3.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int tabIndex) {
            index = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Moving the check to btnMain unchecks the exchange button, so tapping it again raises
            // a new check change and reopens the popup. This also fires onCheckedChanged for
            // btnMain, which shows tab0 and clears highlights, before the switch below selects the
            // real tab and sets the highlight.
            btnMain.setChecked(true);
            switch (v.getId()) {

            case R.id.rbt_sub1:
                if (index == 3) {
                    bt_Exchange.setBackgroundColor(Color.TRANSPARENT);
                    bt_Exchangedetail.setBackgroundResource(R.drawable.abs__tab_unselected_pressed_holo);
                    tabHost.setCurrentTabByTag(TAB6);
                } else {
                    bt_Exchange.setBackgroundResource(R.drawable.abs__tab_unselected_pressed_holo);
                    bt_Exchangedetail.setBackgroundColor(Color.TRANSPARENT);
                    tabHost.setCurrentTabByTag(TAB2);
                }

                break;

            case R.id.rbt_sub2:
                if (index == 3) {
                    bt_Exchangedetail.setBackgroundResource(R.drawable.abs__tab_unselected_pressed_holo);
                    bt_Exchange.setBackgroundColor(Color.TRANSPARENT);
                    tabHost.setCurrentTabByTag(TAB4);
                } else {
                    bt_Exchangedetail.setBackgroundColor(Color.TRANSPARENT);
                    bt_Exchange.setBackgroundResource(R.drawable.abs__tab_unselected_pressed_holo);
                    tabHost.setCurrentTabByTag(TAB3);
                }

                break;
            default:
                break;
            }
            // dimissPop checks isShowing, so calling it after btnMain's listener may already have
            // dismissed the popup does no harm.
            dimissPop();
        }
    }

}
