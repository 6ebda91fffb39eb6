/*
 * Shows sales-volume lines as a grouped list in which product 0 marks a heading and other products
 * are items whose quantity is split into two packing units. When the state passed in is 1, tapping
 * an item opens an integer picker. The picked total is stored on the entry and divided by its
 * conversion factor into whole units and a remainder before the list redraws.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.dialog.NumberPickerDialog;
import emp.promotorapp.framework.entity.SalesVolumeDetail;

import java.util.ArrayList;

public class SalesVolumeDetailAdapter extends AdapterBase<SalesVolumeDetail> {

	public SalesVolumeDetailAdapter(Context context, ArrayList<SalesVolumeDetail> listProduct,int _state) {
		this.context = context;
		setList(listProduct);
		this.State = _state;
	}

	private Context context;

	/**
	 * A value of 1 enables editing of item rows; other values leave every row without a click
	 * listener.
	 */
	private int State = 0;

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
		holder.txt_product.setText(getList().get(position).getProductName());

		// When both parts are zero or less, the field shows 0. Otherwise both counts and packing
		// names are joined, so 2, box, 3 and piece give 2box3piece.
		if (getList().get(position).getQuantity_T() <= 0&& getList().get(position).getQuantity_P() <= 0) {
			holder.et_quantity.setText("0");
		} else {
			holder.et_quantity.setText(getList().get(position).getQuantity_T()
					+ getList().get(position).getPackingName_T()
					+ getList().get(position).getQuantity_P()
					+ getList().get(position).getPackingName_P());
		}

		// Product 0 rows are headings with blue text and a hidden quantity. Other rows are
		// indented by four spaces after their name was reset just above, so the indent does not
		// stack.
		if (getList().get(position).getProduct() == 0) {
			holder.txt_product.setTextColor(Color.rgb(0, 0, 255));
			holder.et_quantity.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.rgb(219, 238, 244));
		} else {
			holder.txt_product.setText("    " + holder.txt_product.getText().toString());
			holder.txt_product.setTextColor(Color.rgb(0, 0, 0));
			holder.et_quantity.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(android.R.color.white);
		}

		// Only rows with a positive product open the picker, which starts at 0, stops at 2000 and
		// takes whole numbers.
		if (State == 1 && getList().get(position).getProduct() > 0) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final NumberPickerDialog dialog = new NumberPickerDialog(
							context, new NumberPickerDialog.OnMyNumberSetListener() {

								@Override
								public void onNumberSet(String number, int mode) {
									// A total of 25 with a factor of 12 stores 25, then 2 whole
									// units and 1 left over. The factor must be non-zero, or the
									// division throws ArithmeticException.
									getList().get(position).setQuantity(
											Integer.parseInt(number));
									getList()
											.get(position)
											.setQuantity_T(
													Integer.parseInt(number)
															/ getList()
																	.get(
																			position)
																	.getConvertFactor());

									getList()
											.get(position)
											.setQuantity_P(
													Integer.parseInt(number)
															% getList()
																	.get(
																			position)
																	.getConvertFactor());

									notifyDataSetChanged();
								}
							}, "0", 0);
					dialog.setMax(2000);
					dialog.SetIsDecimal(false);
					dialog.show();
				}
			});
		} else {
			// A recycled item row's picker must not open on a heading.
			convertView.setOnClickListener(null);
		}
		int[] colorId = { Color.WHITE, Color.rgb(219, 238, 244) };
		// The background is finally set by position parity, replacing the colour chosen above, so
		// position 3 is light blue whatever kind of row it is.
		convertView.setBackgroundColor(colorId[position % 2]);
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
