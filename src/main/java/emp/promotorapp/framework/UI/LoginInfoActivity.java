/*
 * User centre screen showing who is signed in and their point balance. Without an AuthKey it
 * reveals the login and register buttons and asks the user to log in; with one it reads the stored
 * UserInfo, fills the name fields by account type and requests the balance from the server through
 * the sendRequest, getRequestContent and parseResponse cycle of BaseHttpActivity. The reply sets
 * the balance text. Clicks run the base class handler first, then open the login screen, the
 * notice list or go back.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 用户中心
 *
 */

public class LoginInfoActivity extends BaseHttpActivity {
    private static final int TYPE_GETBALANCE = 0X01;
    private RelativeLayout funBtnsLL;
    private Button navBack;
    private TextView userName;
    private TextView rtName;
    private TextView pointBlances;
    private TextView txt_noticecount;
    private Button mainLogin, mainRegister;
    private LinearLayout unLL4;

    UserInfo user;
    /**
     * Set back to 0 each time the screen resumes.
     */
    private int keyBackClickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logininfo);
        initView();

        if (TextUtils.isEmpty(AuthKey)) {
            funBtnsLL.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            funBtnsLL.setVisibility(View.GONE);

            // A signed-in session without stored user data closes the screen instead of showing
            // empty fields.
            user = (UserInfo) util.GetObjectValue("UserInfo");
            if (user == null) {
                finish();
            } else {
                // Type 1 shows only the staff name, 2 only the client name, 3 the promoter and
                // client names; any other value leaves both fields unchanged.
                switch (user.getAccountType()) {
                    case 1:
                        userName.setText(user.getStaffName());
                        break;
                    case 2:
                        rtName.setText(user.getClientName());
                        break;
                    case 3:
                        userName.setText(user.getPromotorName());
                        rtName.setText(user.getClientName());
                        break;
                }
                // The request is sent only after user is loaded, since building it reads the
                // client id from user.
                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(this, TYPE_GETBALANCE, 0);
            }
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int Type) {
        RemoteProcessCall rpc = super.getRequestContent(Type);
        if (null != rpc)
            return rpc;
        switch (Type) {
            case TYPE_GETBALANCE:
                rpc = new RemoteProcessCall();
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                rpc.Method = "GetRetailerBalance";
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("AuthKey", AuthKey);
                // The client id comes from the user read in onCreate, the only place that sends
                // this request.
                param.put("ClientID", user.getClientID());
                rpc.Params = param;
                break;
        }
        return rpc;
    }

    @Override
    public boolean parseResponse(int Type, Object response) {
        // The progress dialog is removed before anything else, so this happens on every reply, success or
        // not.
        this.removeDialog(DIALOG_PROGRESS);
        // The reply is read only when the base class has not handled it.
        if (!super.parseResponse(Type, response)) {
            SoapObject soap = (SoapObject) response;
            switch (Type) {
                case TYPE_GETBALANCE:
                    // The first property is shown with "分" appended; a reply of "120" displays as
                    // "120分".
                    pointBlances.setText(soap.getProperty(0).toString() + "分");
                    break;
            }

        }
        return true;
    }


    /**
     * 初始化页面
     */
    private void initView() {
        funBtnsLL = (RelativeLayout) findViewById(R.id.funBtnsLL);
        mainLogin = (Button) findViewById(R.id.mainLogin);
        mainRegister = (Button) findViewById(R.id.mainRegister);
        mainLogin.setOnClickListener(this);
        mainRegister.setOnClickListener(this);
        navBack = (Button) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);

        userName = (TextView) findViewById(R.id.userName);
        rtName = (TextView) findViewById(R.id.rtName);
        pointBlances = (TextView) findViewById(R.id.pointBlances);
        unLL4 = (LinearLayout) findViewById(R.id.unLL4);
        txt_noticecount = (TextView) findViewById(R.id.txt_noticecount);

        unLL4.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyBackClickCount = 0;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; buttons without a case here, such as the register button,
        // are left to it alone.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mainLogin:
                Intent intent = new Intent(this, LoginBaseActivity.class);
                startActivity(intent);
                break;
            case R.id.unLL4:
                // 通知公告
                this.openActivity(NT_NoticeListBaseHttpActivity.class);
                break;
            case R.id.navBack:
                this.onBackPressed();
                break;
        }
    }
}
