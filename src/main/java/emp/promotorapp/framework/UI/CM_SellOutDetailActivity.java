/*
 * Shows the individual sales of one day, passed in by the sales list screen as a serializable list
 * under "listsell", with one row per sale. Each row shows the member's name and mobile, and below
 * them one line per product with its points, plus a points subtotal that the row view rebuilds
 * from the sale's items each time the row is drawn.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.RMSellOut;
import emp.promotorapp.framework.entity.RMSellOutDetail;
import emp.promotorapp.framework.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CM_SellOutDetailActivity extends BaseHttpActivity {

    private ArrayList<RMSellOut> listsell;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_selloutdetail);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        View navBack = findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        user = (UserInfo) util.GetObjectValue("UserInfo");
        ListView lv_selllist = (ListView) findViewById(R.id.lv_selllist);
        listsell = (ArrayList<RMSellOut>) getIntent().getSerializableExtra("listsell");
        // The title takes the first sale's date, so the list must hold at least one sale; the list
        // screen opens this screen only when its list is non-empty.
        txtTitle.setText(listsell.get(0).getSellDate() + "扫码销售");

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // The sales that get a row, in row order, so each row shows its own sale.
        final List<RMSellOut> rowsell = new ArrayList<RMSellOut>();
        for (RMSellOut m : listsell) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("MemberName", m.getMemberName());
            map.put("Moblie", m.getMemberMobile());
            // Keeps the first ten characters of the date text, so the date text needs at least ten
            // characters.
            map.put("SellDate", m.getSellDate().substring(0, 10));
            int total = 0;
            if (m.getItems().size() > 0) {
                for (RMSellOutDetail dm : m.getItems()) {
                    total += dm.getPoints();
                }
            }
            // A sale whose item points sum below zero gets no row: items of 5 and -8 give -3, and
            // the sale is left out. A sale with no items totals 0 and still gets a row.
            if (total >= 0) {
                map.put("Points", "小计:" + formatter.format(total) + "分");
                list.add(map);
                rowsell.add(m);
            }
        }
        SimpleAdapter listImageItemAdapter = new SimpleAdapter(this, list, R.layout.cm_selloutitem, new String[]{"MemberName", "Points", "Moblie"}, new int[]{R.id.txt_membername, R.id.txt_points, R.id.txt_Mobile}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                LinearLayout ll_detail = (LinearLayout) row.findViewById(R.id.ll_detail);
                // Clears product lines left in a recycled row view before this sale's lines are
                // added.
                ll_detail.removeAllViews();
                TextView txt_points = (TextView) row.findViewById(R.id.txt_points);
                // The subtotal from the map is replaced by one that counts only items with
                // non-negative points. Items of 5, -2 and 3 show 小计 8 here, though the row was
                // kept on a total of 6. If no item qualifies, the text stays blank.
                txt_points.setText("");
                float subtotal = 0;
                for (RMSellOutDetail m : rowsell.get(position).getItems()
                ) {
                    if (m.getPoints() < 0) continue;
                    LinearLayout productLine = (LinearLayout) LayoutInflater.from(CM_SellOutDetailActivity.this).inflate(R.layout.cm_sellchargepdt_item, null);
                    ((TextView) productLine.findViewById(R.id.txt_product)).setText(m.getProductName());
                    ((TextView) productLine.findViewById(R.id.txt_code)).setText(m.getProductCode());
                    ((TextView) productLine.findViewById(R.id.txt_point)).setText(formatter.format(m.getPoints()) + "分");
                    ll_detail.addView(productLine);
                    subtotal += m.getPoints();
                    txt_points.setText("小计:" + formatter.format(subtotal) + "分");
                }
                return row;
            }

            ;
        };
        lv_selllist.setAdapter(listImageItemAdapter);
    }
}
