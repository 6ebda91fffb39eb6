/*
 * Shows scanned product codes as a numbered list and offers a lookup for whether a code is already
 * in it. Each row shows its 1-based position and the code on alternating backgrounds. The row's
 * delete button gets a long-click handler bound to the row's position, but it is hidden on every
 * bind.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.PutINCode;

import java.util.ArrayList;

public class PutInCodesViewAdapter extends AdapterBase<PutINCode>{
	
public PutInCodesViewAdapter(Context context, ArrayList<PutINCode> listProduct) {
 
		this.context = context;
		setList(listProduct);
		
	}
	
	private Context context;

 
 
	/**
	 * Uses exact, case-sensitive equals against each entry's code. A null argument matches
	 * nothing, and an empty list gives false.
	 */
	public Boolean ISContain(String Code) {
		for(PutINCode m:getList())
		{
			if(m.ProductCode.equals(Code))
				return true;
		} 
		
		return false;
	}
	
	 
	@Override
	protected View getExView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pointitem, null);
			holder.txt_pointcode = (TextView) convertView
					.findViewById(R.id.tv_pointcode);
			holder.imgb_del = (ImageButton) convertView
					.findViewById(R.id.imgb_del);
			holder.tv_sortid = (TextView) convertView
					.findViewById(R.id.tv_sortid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbering starts at 1, so position 0 shows 1.
		holder.tv_sortid.setText(String.valueOf(position+1));
		holder.txt_pointcode.setText(getList().get(position).ProductCode);

		// The handler is replaced on every bind, so a recycled view removes the row it now shows
		// and not the one it was built for. Returning true consumes the long click.
		holder.imgb_del.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				remove(position);
				return true;
			}
		});

		holder.imgb_del.setVisibility(View.GONE);

		int[] colorId = { Color.WHITE, Color.rgb(219, 238, 244) };
		convertView.setBackgroundColor(colorId[position % 2]);

		return convertView;
	}

	@Override
	protected void onReachBottom() {
 
		
	}
	
	static class ViewHolder {
		public TextView txt_pointcode;

		public ImageButton imgb_del;
		
		public TextView tv_sortid;
	}

}
