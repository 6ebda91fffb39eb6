/*
 * Builds a store-management hub: tappable rows open sub-screens for store details, photo upload,
 * service items, the publish list and managed products. A "more" button opens MoreActivity. Both
 * the back key and the navBack view return to MainTabActivity with "Mcode" 0. Each time the screen
 * starts it warns when no auth key is present.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;

public class CM_ManageBaseActivity extends BaseActivity {
    private LinearLayout rightFunLL;
    private Button funBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_manage);
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so rightFunLL is already bound here; an AuthKey that is
        // null or empty triggers the login toast.
        if (TextUtils.isEmpty(AuthKey)) {
            rightFunLL.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the back key is handled, and it returns true to consume the event. Every other key
     * returns false, which leaves the event unhandled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.setClass(this, MainTabActivity.class);
                intent.putExtra("Mcode", 0);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                // MainTabActivity, so going back does not pile up new instances.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                flag = true;
                finish();
                break;
            default:
                break;
        }
        return flag;
    }

    private void initView() {
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
        rightFunLL.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtTitle)).setText("门店管理");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(this);
        funBtn.setText("更多");
        findViewById(R.id.navBack).setOnClickListener(this);
        getButton(R.id.btn_uploadimange, R.id.ll_uploadimange, R.drawable.rtmanage_press, R.drawable.rtmanage);
        getButton(R.id.bt_RTDetail, R.id.ll_RTDetail, R.drawable.tabe_rt_press, R.drawable.tabe_rt);
        getButton(R.id.btn_serviceitem, R.id.ll_serviceitem, R.drawable.rtmanage_press, R.drawable.rtmanage);
        getButton(R.id.btn_publishlist, R.id.ll_publishlist, R.drawable.icon_3_n_press, R.drawable.icon_3_n);
        getButton(R.id.btn_runpdtlist, R.id.ll_runpdtlist, R.drawable.icon_3_n_press, R.drawable.icon_3_n);
    }

    /**
     * Click and touch listeners are attached to the surrounding LinearLayout rather than the
     * button, so a tap anywhere in the row counts. The button and the two drawable IDs go to the
     * touch listener, which receives the pressed drawable first and then the normal one.
     */
    private void getButton(int button, int ll, int FocusedBG, int NormalBG) {
        Button btn;
        btn = (Button) findViewById(button);
        findViewById(ll).setOnClickListener(this);
        findViewById(ll).setOnTouchListener(new MCS_LLStyleOnTouchListener(btn, FocusedBG, NormalBG));
    }

    /**
     * Row taps arrive with the container IDs registered in getButton, not the inner button IDs.
     * That is why those IDs are the ones matched here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.funBtn:
                openActivity(MoreActivity.class);
                break;
            case R.id.ll_RTDetail:
                Intent i_cmdetail = new Intent(this, CM_ClientDetailBaseActivity.class);
                startActivity(i_cmdetail);
                break;
            case R.id.ll_uploadimange:
                Intent i_sendphoto = new Intent(this, CM_SendPhotoBaseActivity.class);
                startActivity(i_sendphoto);
                break;
            case R.id.ll_serviceitem:
                openActivity(CM_SetServicesItemActivity.class);
                break;
            case R.id.ll_publishlist:
                openActivity(CM_ProductPublishListActivity.class);
                break;
            case R.id.ll_runpdtlist:
                openActivity(CM_ManageProductActivity.class);
                break;
            // Mirrors the back-key path in onKeyDown, then finishes this screen.
            case R.id.navBack:
                Intent intent = new Intent();
                intent.setClass(this, MainTabActivity.class);
                intent.putExtra("Mcode", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
