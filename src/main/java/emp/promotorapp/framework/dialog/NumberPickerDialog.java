/*
 * A dialog with a digit keypad that builds a number string in txt_inputNumber and passes it, with
 * the caller's mode, to the listener when 确定 is pressed. The first key press replaces the preset
 * number instead of appending to it. A digit that would go above mMax is refused with a toast, and
 * a dot is accepted only in decimal mode and only once.
 */
package emp.promotorapp.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;

/**
 * 数字键盘输入对话框
 */
public class NumberPickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * The order matters: a key's index in this array is the digit it types.
	 */
	private static final int[] DIGIT_IDS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3,
			R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

	private OnMyNumberSetListener mListener;
	private int mMode;
	private int mMax = Integer.MAX_VALUE;
	private boolean mIsDecimal = true;
	/**
	 * While true, the next key starts from an empty string instead of the shown text. It is
	 * cleared by the first key and set again by btn_clear.
	 */
	private boolean mFirstInput = true;
	private TextView txt_inputNumber;

	public interface OnMyNumberSetListener {
		void onNumberSet(String number, int mode);
	}

	public NumberPickerDialog(Context context, OnMyNumberSetListener listener, String number, int mode) {
		super(context);
		mListener = listener;
		mMode = mode;
		setTitle("请输入数量");
		setContentView(R.layout.number_picker_layout);
		txt_inputNumber = (TextView) findViewById(R.id.txt_inputNumber);
		txt_inputNumber.setText(number);
		for (int id : DIGIT_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btn_dot).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.btnPositive).setOnClickListener(this);
		findViewById(R.id.btnNeutral).setOnClickListener(this);
	}

	public void setMax(int max) {
		mMax = max;
	}

	/**
	 * Also disables the dot key; onClick checks the flag again anyway.
	 */
	public void SetIsDecimal(boolean isDecimal) {
		mIsDecimal = isDecimal;
		findViewById(R.id.btn_dot).setEnabled(isDecimal);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String text = mFirstInput ? "" : txt_inputNumber.getText().toString();
		if (id == R.id.btnPositive) {
			String number = txt_inputNumber.getText().toString();
			// An empty entry or a lone dot is sent as "0". A trailing dot, as in "5.", is sent as
			// it is.
			if (number.length() == 0 || number.equals(".")) {
				number = "0";
			}
			mListener.onNumberSet(number, mMode);
			dismiss();
			return;
		}
		if (id == R.id.btnNeutral) {
			dismiss();
			return;
		}
		mFirstInput = false;
		if (id == R.id.btn_clear) {
			// Clear shows 0 and turns first-input mode back on, so the next digit replaces it.
			txt_inputNumber.setText("0");
			mFirstInput = true;
			return;
		}
		if (id == R.id.btn_dot) {
			// A dot pressed first gives "0.", and a second dot is ignored.
			if (mIsDecimal && !text.contains(".")) {
				txt_inputNumber.setText(text.length() == 0 ? "0." : text + ".");
			}
			return;
		}
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			if (id == DIGIT_IDS[i]) {
				// A lone 0 is replaced, not followed: "0" plus 7 gives "7", while "0." plus 7
				// gives "0.7". With mMax 100, typing 1, 2, 3 stops at "12", because 123 is over
				// 100.
				String newText = text.equals("0") ? String.valueOf(i) : text + i;
				if (Double.parseDouble(newText) > mMax) {
					Toast.makeText(getContext(), "最大值为" + mMax, Toast.LENGTH_SHORT).show();
					return;
				}
				txt_inputNumber.setText(newText);
			}
		}
	}
}
