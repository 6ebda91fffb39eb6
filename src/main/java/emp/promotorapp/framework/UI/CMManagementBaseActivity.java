/*
 * Builds a customer-management screen from the customermanagement layout, finds its lv_Customers
 * list, and reads the CMlist string array as menu entries. It implements the list item-click
 * callback.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import emp.promotorapp.framework.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CMManagementBaseActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * List view taken from the layout in onCreate.
     */
    private ListView lv_Customers;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customermanagement);
        lv_Customers = (ListView) findViewById(R.id.lv_Customers);
        String[] listmenu = getResources().getStringArray(R.array.CMlist);
        List<Map<String, String>> menuitems = new ArrayList<Map<String, String>>();
        for (String s : listmenu) {
        }
        // SimpleAdapter maps, by array position, each row map's "ClientID" value into tv_id and
        // its "ClientName" value into tv_name of the item layout.
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                menuitems,
                R.layout.item,// XML实现
                new String[]{"ClientID", "ClientName"},
                new int[]{R.id.tv_id, R.id.tv_name});
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
