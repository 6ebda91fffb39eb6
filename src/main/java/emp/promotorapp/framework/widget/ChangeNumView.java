package emp.promotorapp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import emp.promotorapp.framework.R;

/**
 * 数量加减控件，最小为 1
 */
public class ChangeNumView extends LinearLayout implements View.OnClickListener {
	private int num = 1;
	private TextView numTV;
	private NumChangeListener numChangeListener;

	public interface NumChangeListener {
		void onNumChange(int num);
	}

	public ChangeNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.change_num, this, true);
		numTV = (TextView) findViewById(R.id.numTV);
		findViewById(R.id.btnMinus).setOnClickListener(this);
		findViewById(R.id.btnPlus).setOnClickListener(this);
		numTV.setText(String.valueOf(num));
	}

	public int getNum() {
		return num;
	}

	/** 只显示数量，不通知监听器 */
	public void setNum(int num) {
		this.num = num;
		numTV.setText(String.valueOf(num));
	}

	public void setNumChangeListener(NumChangeListener listener) {
		this.numChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMinus) {
			if (num <= 1) {
				return;
			}
			setNum(num - 1);
		} else {
			setNum(num + 1);
		}
		if (numChangeListener != null) {
			numChangeListener.onNumChange(num);
		}
	}
}
