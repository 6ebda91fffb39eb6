/*
 * Lists publish-detail lines with a checkbox each, so a subset of them can be picked. Each row
 * shows the product name and price, and its checkbox reflects the entry's IsCheck flag. When the
 * state is 1, tapping the check area flips that flag and redraws the list. getCheckList then
 * collects the flagged entries, while IsContain and refresh let callers test for a product and
 * swap the list.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.ProductPublishDetail;

import java.util.ArrayList;

public class ProductPublishDetailAdapter extends AdapterBase<ProductPublishDetail> {

	public ProductPublishDetailAdapter(Context context,ArrayList<ProductPublishDetail> detailist,int state)
	{
		this.context = context;
		setList(detailist);
		_state = state;
	}
	
	private Context context;
	
	/**
	 * Set from the constructor and by SetState; a value of 1 makes the check area toggle rows.
	 */
	private int _state=0;
	
	/**
	 * Rows already on screen pick up a new state only when they are next bound.
	 */
	public void SetState(int State)
	{
		_state=State;
	}
	
	/**
	 * Linear scan comparing the product ID of every entry; it returns false on an empty list.
	 */
	public Boolean IsContain(int productID)
	{
		for(ProductPublishDetail m:getList())
		{
			if(m.getProduct()==productID)
				return true;
		}
		return false;
	}
 
	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cm_publishdetailitem, null);
			holder.txt_product = (TextView) convertView.findViewById(R.id.txt_product);
			holder.et_quantity = (TextView) convertView.findViewById(R.id.et_quantity);
			holder.ibt_del = (CheckBox) convertView.findViewById(R.id.cbx_check);
			holder.ll_check=(LinearLayout) convertView.findViewById(R.id.ll_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_product.setText(getList().get(position).getProductName());
		// The view named for quantity is filled with the entry's price, turned into text by string
		// concatenation.
		holder.et_quantity.setText(getList().get(position).getPrice()+"");
		holder.et_quantity.setTextColor(Color.BLUE);
		// The checkbox is driven from the model on each bind, so a recycled row shows the flag of
		// its current entry rather than the previous one.
		holder.ibt_del.setChecked(getList().get(position).IsCheck);
		if(_state==1)
		{
			holder.ll_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the flag in the model rather than the checkbox, then refreshes so
					// the checkbox is redrawn from the flag.
					getList().get(position).IsCheck=!getList().get(position).IsCheck;
					notifyDataSetChanged();
				}
			});
		}
		
		int[] colorId = { Color.WHITE, Color.rgb(219, 238, 244) };
		convertView.setBackgroundColor(colorId[position % 2]);
		
		return convertView;
	}

	@Override
	protected void onReachBottom() {
		
	}
	 
	public void refresh(ArrayList<ProductPublishDetail> detailist)
	{
		  setList(detailist);
	}
	
	/**
	 * Returns a new list of the checked entries in list order. The list is empty when none are
	 * checked, and its entries are the same objects the adapter holds.
	 */
	public ArrayList<ProductPublishDetail> getCheckList()
	{
		ArrayList<ProductPublishDetail> items=new ArrayList<ProductPublishDetail>();
		for(ProductPublishDetail m:getList())
		{
			if(m.IsCheck)
				items.add(m);
		}
		return items;
	}
	
	static class ViewHolder {
		public TextView txt_product;
		public TextView et_quantity;	
		public CheckBox ibt_del;
		public LinearLayout ll_check;
	}
}
