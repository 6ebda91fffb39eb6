/*
 * Lists products. Rows with ID 0 are blue, shaded headings with no checkbox; other rows are
 * indented and carry a checkbox that mirrors the product's IsCheck flag. Tapping a row's ll_check
 * area flips IsCheck and redraws the list, and getCheckList then collects the checked products in
 * list order. The flag lives on the Product objects, so selections survive view recycling.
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
import emp.promotorapp.framework.entity.Product;

import java.util.ArrayList;

public class ManageProductAdapter extends AdapterBase<Product> {

private Context context;
	
	public ManageProductAdapter(Context context,ArrayList<Product> _list) {
		this.context=context;
		this.setList(_list);
	}

	 static class ViewHolder{
		 public TextView txt_product;
		public TextView et_quantity;
		public CheckBox ibt_del;
		public LinearLayout ll_check;
	 }

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
		if(convertView==null){
    		holder=new ViewHolder();
    		convertView = inflater.inflate(R.layout.cm_publishdetailitem, null);
    		holder.txt_product=(TextView)convertView.findViewById(R.id.txt_product);
    		holder.et_quantity=(TextView)convertView.findViewById(R.id.et_quantity);
    		holder.ibt_del=(CheckBox)convertView.findViewById(R.id.cbx_check);
    		holder.ll_check=(LinearLayout)convertView.findViewById(R.id.ll_check);
    		convertView.setTag(holder);
    	}else{
    		holder=(ViewHolder) convertView.getTag();
    	}
		// The name is set fresh on each bind before the indent is added, so the four spaces do not
		// pile up on recycled rows.
		holder.txt_product.setText(getList().get(position).getShortName());
		// The quantity view is always hidden in this list.
		holder.et_quantity.setVisibility(View.GONE);
    	// An ID of 0 marks a heading row.
    	if (getList().get(position).getID() == 0) {
			
			holder.txt_product.setTextColor(Color.rgb(0,0,255));
			holder.ibt_del.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.rgb(219,238,244));
			
		} else {
			holder.txt_product.setText("    " + holder.txt_product.getText().toString());
			holder.txt_product.setTextColor(Color.rgb(0,0,0));
			convertView.setBackgroundColor(Color.WHITE);
			
			holder.ibt_del.setChecked(getList().get(position).IsCheck);
			holder.ibt_del.setVisibility(View.VISIBLE);
			
			// position is final, so the listener toggles the product this row was bound for; each
			// bind of an ordinary row replaces the previous listener.
			holder.ll_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getList().get(position).IsCheck = !getList().get(position).IsCheck;
	                // Redrawing sets the checkbox from IsCheck instead of relying on the
	                // CheckBox's own toggled state.
	                notifyDataSetChanged();
				}
			});
			
			
		}
		return convertView;
	}

	@Override
	protected void onReachBottom() {
		
	}
	
	/**
	 * Returns a new list, which is empty when nothing is checked. The loop does not test ID, so a
	 * heading row is included only if its IsCheck is true.
	 */
	public ArrayList<Product> getCheckList() {
		ArrayList<Product> items = new ArrayList<Product>();
		for (Product m : getList()) {
			if (m.IsCheck) {
				items.add(m);
			}
		}

		return items;
	}
}
