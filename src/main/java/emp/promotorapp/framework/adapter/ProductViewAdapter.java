/*
 * Shows products as a grouped list in which entries with ID 0 are headings and the others are
 * items with an entered quantity. Quantities live in a table keyed by the product ID as text,
 * seeded to "0" for each product, and rows read it on every bind. When editing is enabled, tapping
 * an item opens an integer picker, and the result is written back to the table before the list
 * redraws.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.dialog.NumberPickerDialog;
import emp.promotorapp.framework.entity.Product;

import java.util.ArrayList;
import java.util.Hashtable;

public class ProductViewAdapter extends AdapterBase<Product> {

	public ProductViewAdapter(Context context, ArrayList<Product> listProduct) {
		this.context = context;
		setList(listProduct);
		 
	    
		ht_quantity.clear();
		
		for(Product p: listProduct)
		{
			// Each product ID is seeded with "0", and duplicate IDs share a single entry.
			ht_quantity.put(String.valueOf(p.getID()), "0");
		}
	}

	private Context context;

	private Hashtable<String, String> ht_quantity = new Hashtable<String, String>();

	/**
	 * Returns the live table, so callers see the quantities entered through the picker.
	 */
	public Hashtable<String, String> getht_quantity() {
		return ht_quantity;
	}

	/**
	 * Replacing the table changes what rows show on their next bind; a key missing from it then
	 * displays as 0.
	 */
	public void setht_quantity(Hashtable<String, String> value) {
		ht_quantity = value;
	}

	/**
	 * Only 0 makes item rows clickable; any other value leaves every row without a click listener.
	 */
	private int CurID;

	public void setCurID(int value) {
		CurID = value;
	}

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cm_salevolumeproduct_item, null);
			holder.txt_product = (TextView) convertView.findViewById(R.id.txt_product);
			holder.et_quantity = (TextView) convertView.findViewById(R.id.et_quantity);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_product.setText(getList().get(position).getShortName());
		
		 String value = ht_quantity.get(String.valueOf(getList().get(position).getID()));
		
		// A missing or empty entry is shown as 0.
		value =TextUtils.isEmpty(value)?"0":value;
		
		holder.et_quantity.setText(value);

	 
		if (getList().get(position).getID() == 0 ) {
			holder.txt_product.setTextColor(Color.rgb(0, 0, 255));
			holder.et_quantity.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.rgb(219, 238, 244));
		} else {
			// Item names are indented by four spaces. The text was reset from the product just
			// above, so rebinding does not stack the indent.
			holder.txt_product.setText("    " + holder.txt_product.getText().toString());
			holder.txt_product.setTextColor(Color.rgb(0, 0, 0));
			holder.et_quantity.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.WHITE);
		}

		// Only items with a positive ID open the picker, so headings and negative IDs stay
		// read-only.
		if (CurID == 0 && getList().get(position).getID() > 0) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 
					final NumberPickerDialog diaog = new NumberPickerDialog(
							context, new NumberPickerDialog.OnMyNumberSetListener() {

								@Override
								public void onNumberSet(String number, int mode) {
									// The picked value is stored as text under the row's ID, and
									// the list redraws to show it. The picker starts at 0, stops
									// at 2000 and accepts whole numbers only.
									ht_quantity.put(String.valueOf(getList()
											.get(position).getID()), number);
									notifyDataSetChanged();
								}
							}, "0", 0);
					diaog.setMax(2000);
					diaog.SetIsDecimal(false);
					diaog.show();

				}
			});
		} else {
			// A recycled item row's picker must not open on a heading.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	protected void onReachBottom() {
		
	}

	static class ViewHolder {
		public TextView txt_product;
		public TextView et_quantity;

	}
}
