/*
 * Applies the parent style and then always turns on fake bold, both when drawing and when
 * measuring. This way the measured width matches the drawn text.
 */
package emp.promotorapp.framework.common;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * 粗体显示的文字样式（用假粗体，不依赖字体是否有粗体）
 */
public class MyBoldStyleSpan extends StyleSpan {

	public MyBoldStyleSpan(int style) {
		super(style);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setFakeBoldText(true);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		super.updateMeasureState(paint);
		paint.setFakeBoldText(true);
	}
}
