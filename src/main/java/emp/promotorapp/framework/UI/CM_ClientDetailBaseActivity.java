/*
 * Loads the logged-in user's store details from the server on a background thread and shows them
 * in an MC_DetailView. A progress dialog is opened before the thread starts and closed in the
 * callback on either outcome. On success the result is cast to CMClient and handed to the detail
 * view with the "ClientInfo_" prefix. On failure a short toast is shown instead.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.CMClient;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.widget.MC_DetailView;

/**
 * Function：门店资料
 */

public class CM_ClientDetailBaseActivity extends BaseActivity {

    private LinearLayout rightFunLL;
    private Button funBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_clientdetail);
        // Declared final because the anonymous callback below captures it to fill in the data.
        final MC_DetailView mc_detail = (MC_DetailView) findViewById(R.id.mc_detail);
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
        ((TextView) findViewById(R.id.txtTitle)).setText("门店资料");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
        // The UserInfo stored under the key "UserInfo" supplies the client ID that selects which
        // store is requested.
        final UserInfo user = (UserInfo) util.GetObjectValue("UserInfo");
        // The dialog is removed first thing in execute, so it closes whether the call succeeds or
        // fails.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        new Thread(new Runnable() {
            public void run() {
                Manager.getInstatince().GetClientInfo(AuthKey, user.getClientID(), new UICallback() {

                    public void onDownloadSize(int i) {
                    }

                    public void execute(DONERESULT.ERRORCODE code, Object obj) {
                        removeDialog(DIALOG_PROGRESS);
                        if (code == DONERESULT.ERRORCODE.SUCCESS) {
                            // The result object is cast to CMClient only when the code is SUCCESS.
                            CMClient cm = (CMClient) obj;
                            mc_detail.SetData(cm, "ClientInfo_");
                        } else
                            Toast.makeText(CM_ClientDetailBaseActivity.this, "信息获取失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }).start();

    }


}
