/*
 * Shows stock rows with product name, quantity and lot number, and shades alternate rows. Each new
 * row is inflated once and its views are kept in a ViewHolder tag for reuse when the row is
 * recycled.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.Inventory;

import java.util.ArrayList;

public class InventoryViewAdapter extends  AdapterBase<Inventory> {
	private Context context;
    public InventoryViewAdapter(Context context,ArrayList<Inventory> listProduct) {
        this.context = context;
        setList(listProduct);
    }
    static class ViewHolder {
		
        public TextView tv_ProductName;
        public TextView tv_Quantity;
        public TextView tv_lotnumber;

    }

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        if(convertView==null){
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.inventory_item,null);
        	holder.tv_ProductName=(TextView)convertView.findViewById(R.id.tv_ProductName);
        	holder.tv_Quantity=(TextView)convertView.findViewById(R.id.tv_Quantity);
        	holder.tv_lotnumber=(TextView)convertView.findViewById(R.id.tv_lotnumber);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_ProductName.setText(getList().get(position).getProductName());

        // The quantity text joins four fields with no separator, in the order Quantity_T,
        // PackingName_T, Quantity_P, PackingName_P; for example, 2, a T packing name, 5 and a P
        // packing name appear back to back as one string.
        holder.tv_Quantity.setText(getList().get(position).getQuantity_T()+getList().get(position).getPackingName_T()
        		                   +getList().get(position).getQuantity_P()+getList().get(position).getPackingName_P());
		holder.tv_lotnumber.setText(getList().get(position).getLotNumber());
        // position % 2 picks the colour: rows 0, 2 and 4 are white and rows 1, 3 and 5 are light
        // blue (219,238,244). The colour is set on every bind, so a recycled row takes the shade
        // of its new position.
        int[] colors={Color.WHITE,Color.rgb(219,238,244)};
        convertView.setBackgroundColor(colors[position%2]);//每行采用不同的背景色         
		return convertView;
	}

	@Override
	protected void onReachBottom() {
		
	}
    
}
