/*
 * Shows notices as list rows with title, insert time, author, a plain-text abstract and an
 * optional picture. Pictures are drawn by ImageTool.setGifImage from the directory given to the
 * constructor, sized to nine tenths of the screen width. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.ImageTool;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.entity.Notice;

import java.util.ArrayList;

public class LoveBabyAdapter extends AdapterBase<Notice> {

	private Context context;
	private String dir;
	public LoveBabyAdapter(Context context,ArrayList<Notice> _list,String _dir) {
		this.context=context;
		this.dir=_dir;
		this.setList(_list);
	}

	static class ViewHolder{
		public TextView tv_title;
		public TextView tv_InsertTime;
		public TextView tv_content;
		public TextView tv_Author;
		public ImageView iv_image;
	}
	
	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        if(convertView==null){
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.lovebaby_item,null);
        	holder.iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
        	holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
        	holder.tv_InsertTime=(TextView)convertView.findViewById(R.id.tv_InsertTime);
        	holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
        	holder.tv_Author=(TextView)convertView.findViewById(R.id.tv_Author);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Any GUID other than the fixed value below shows the picture. That value hides the view
        // with GONE, so it takes no space. Setting VISIBLE on the other branch matters when a
        // recycled row had the view hidden.
        if(!getList().get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000")){
        	holder.iv_image.setVisibility(View.VISIBLE);
        	DisplayMetrics metric = Tools.GetMetrics(context);
        	// The target width uses integer math: a screen 1080 pixels wide gives 1080*90/100 =
        	// 972.
        	ImageTool.setGifImage(dir, holder.iv_image, getList().get(position).getImageGUID(), metric.widthPixels*90/100);
        }else
        	holder.iv_image.setVisibility(View.GONE);
        holder.tv_title.setText(getList().get(position).getTopic());
        holder.tv_InsertTime.setText(getList().get(position).getInsertTime());
        holder.tv_Author.setText(getList().get(position).getAuthor());
        // Html.fromHtml parses the abstract's markup and toString drops the styling, so tags are
        // not shown as text and entities become characters.
        String content = Html.fromHtml(getList().get(position).getAbstract()).toString();
        holder.tv_content.setText(content);
		return convertView;
	}

	@Override
	protected void onReachBottom() {
		
	}

}
