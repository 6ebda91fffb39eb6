/*
 * Lists sell-out orders. Each row shows the sheet code, consignee, sell date, state, total amount,
 * item count and a nested list of products. The nested list gets a new EShopOrderProductAdapter on
 * each bind, sharing this adapter's image directory and download prefix, so product pictures
 * follow that adapter's cache, file and download steps. Totals are worked out from the order's
 * detail items at bind time.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.RMSellOut;
import emp.promotorapp.framework.entity.RMSellOutDetail;
import emp.promotorapp.framework.widget.ListViewUtility;

import java.util.ArrayList;

public class OrderAdapter extends AdapterBase<RMSellOut>{
	private Context context;
	private String PreImageDownPath="";
	private String imageDir;
    public OrderAdapter(Context context,ArrayList<RMSellOut> listorder,String _imageDir,String _PreImageDownPath) {
        this.context = context;
        PreImageDownPath=_PreImageDownPath;
        imageDir=_imageDir;
        setList(listorder);
    }

    
    static class OrderViewHolder{
    	TextView AcceptDateTV;				//配送日期
        TextView orderStateTV; 			//订单状态
        TextView totalPointsTV;			//总金额
        TextView sheetcodeTV;			//提货笺号
        TextView tv_giftcount;//商品数量
        TextView memberNameTV;			//联系人
        TextView membermobileTV;		//手机号码
        
        ListView productList;
        
    }
    
	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder viewHolder= null;
		if(convertView==null){
			viewHolder=new OrderViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.orderitem, null);
    		viewHolder.AcceptDateTV=(TextView)convertView.findViewById(R.id.AcceptDateTV);
    		viewHolder.tv_giftcount=(TextView)convertView.findViewById(R.id.tv_giftcount);
    		viewHolder.orderStateTV=(TextView)convertView.findViewById(R.id.orderStateTV);
    		viewHolder.totalPointsTV=(TextView)convertView.findViewById(R.id.totalPointsTV);
    		viewHolder.productList=(ListView)convertView.findViewById(R.id.order_giftlist);
    		viewHolder.sheetcodeTV=(TextView)convertView.findViewById(R.id.sheetCodeTV);
    		viewHolder.memberNameTV=(TextView)convertView.findViewById(R.id.memberNameTV);
    		viewHolder.membermobileTV=(TextView)convertView.findViewById(R.id.membermobileTV);
    		convertView.setTag(viewHolder);
    	}else{
    		viewHolder=(OrderViewHolder) convertView.getTag();
    	}
		RMSellOut Order=getList().get(position);
    	// A fresh adapter on each bind means a recycled row shows only the current order's
    	// subtotal items, and its pending-download map starts empty.
    	EShopOrderProductAdapter adapter=new EShopOrderProductAdapter(context,PreImageDownPath,imageDir,Order.getSubTotalItems());
    	viewHolder.productList.setAdapter(adapter);
    	// Called after setAdapter so the height is worked out from the new adapter's rows inside
    	// this outer list row.
    	new ListViewUtility().setListViewHeightBasedOnChildren(viewHolder.productList);
    	viewHolder.sheetcodeTV.setText(Order.getSheetCode());
    	viewHolder.memberNameTV.setText( Order.getConsigneeName());
    	viewHolder.membermobileTV.setText( Order.getConsigneeMobile());
    	// The amount and count come from getItems, not from the subtotal list shown in the nested
    	// list. For example, items priced 12.5 x 2 and 3 x 1 give 12.5*2 + 3*1 = 28.0 and a count
    	// of 3, shown as "28.0元" and "共3件商品".
    	float sumamont=0;
    	int count=0;
    	for(RMSellOutDetail m:Order.getItems()){
    		sumamont+=m.getPrice()*m.getQuantity();
    		count+=m.getQuantity();
    	}
    	viewHolder.AcceptDateTV.setText(Order.getSellDate());
        // Appending an empty string turns the state name into text; a null name shows as "null".
        viewHolder.orderStateTV.setText(Order.getStateName()+"");
        viewHolder.totalPointsTV.setText(sumamont+"元");
        viewHolder.tv_giftcount.setText("共"+count+"件商品");
		return convertView;
	}
	@Override
	protected void onReachBottom() {
		
	}
	

}
