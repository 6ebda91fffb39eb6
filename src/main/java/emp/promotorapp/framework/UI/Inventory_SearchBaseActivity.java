/*
 * Shows the current client's product stock as a list loaded once when the screen opens. onCreate
 * shows a cancellable progress dialog and asks Manager for the inventory with the session AuthKey;
 * the callback closes the dialog, then fills the list with an InventoryViewAdapter on success or
 * shows a toast on failure. The function button and back button use this activity as their click
 * listener, so their clicks are handled by BaseActivity's onClick.
 */
package emp.promotorapp.framework.UI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.InventoryViewAdapter;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Inventory;

import java.util.ArrayList;

/**
 * 商户终端 终端操作 库存查询
 *
 */

public class Inventory_SearchBaseActivity extends BaseActivity {
    private Button funBtn;
    private LinearLayout rightFunLL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_search);
        this.rightFunLL = (LinearLayout)findViewById(R.id.rightFunLL);
        ((TextView)findViewById(R.id.txtTitle)).setText("产品库存");
        this.funBtn = (Button)findViewById(R.id.funBtn);
        this.funBtn.setOnClickListener(this);
        this.findViewById(R.id.navBack).setOnClickListener(this);
        // Declared final so the callback can reach the list and the dialog after onCreate returns.
        final ListView list_inventory = (ListView) findViewById(R.id.list_inventory);
        final ProgressDialog myDialog = ProgressDialog.show(this, "请稍候片刻...", "数据获取中...", true);
        myDialog.setCancelable(true);
        Manager.getInstatince().Inventory_GetCurrentClientInventoryJson(AuthKey, new UICallback() {

            @Override
            public void onDownloadSize(int size) {

            }

            @Override
            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                try {
                    // The dialog is only dismissed while the activity is not finishing and the
                    // dialog is still showing, since the user may already have closed either.
                    if (Inventory_SearchBaseActivity.this != null && !Inventory_SearchBaseActivity.this.isFinishing()
                            && myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Inventory> list = (ArrayList<Inventory>) obj;
                        InventoryViewAdapter adapter = new InventoryViewAdapter(Inventory_SearchBaseActivity.this, list);
                        list_inventory.setAdapter(adapter);
                    } else {
                        Toast.makeText(Inventory_SearchBaseActivity.this, "库存信息获取失败。", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){

                }

            }
        });
    }
}
