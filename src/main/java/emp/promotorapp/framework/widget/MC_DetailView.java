package emp.promotorapp.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 明细视图：对象字段 FieldName 与 id 为 prefix+FieldName 的子控件相互绑定
 */
public class MC_DetailView extends LinearLayout {

	public MC_DetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	/** 把对象各字段的值显示到对应控件 */
	public void SetData(Object obj, String prefix) {
		for (Field f : getFields(obj.getClass())) {
			TextView tv = findFieldView(prefix, f);
			if (tv == null) {
				continue;
			}
			Object value = getValue(obj, f);
			tv.setText(value == null ? "" : String.valueOf(value));
		}
	}

	/** 用控件中的文字生成一个新对象 */
	public <T> T GetData(Class<T> cls, String prefix) {
		T obj;
		try {
			obj = cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (Field f : getFields(cls)) {
			TextView tv = findFieldView(prefix, f);
			if (tv == null) {
				continue;
			}
			try {
				setValue(obj, f, convert(tv.getText().toString(), f.getType()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/** 打开或关闭表格中输入框的编辑 */
	public void SetEnable(TableLayout table, boolean enable) {
		setEditEnable(table, enable);
	}

	private void setEditEnable(ViewGroup group, boolean enable) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				child.setEnabled(enable);
			} else if (child instanceof ViewGroup) {
				setEditEnable((ViewGroup) child, enable);
			}
		}
	}

	private List<Field> getFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private TextView findFieldView(String prefix, Field f) {
		int id = getResources().getIdentifier(prefix + f.getName(), "id", getContext().getPackageName());
		if (id == 0) {
			return null;
		}
		View v = findViewById(id);
		return v instanceof TextView ? (TextView) v : null;
	}

	private Object getValue(Object obj, Field f) {
		try {
			try {
				Method getter = obj.getClass().getMethod("get" + f.getName());
				return getter.invoke(obj);
			} catch (NoSuchMethodException e) {
				f.setAccessible(true);
				return f.get(obj);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void setValue(Object obj, Field f, Object value) {
		try {
			try {
				Method setter = obj.getClass().getMethod("set" + f.getName(), f.getType());
				setter.invoke(obj, value);
			} catch (NoSuchMethodException e) {
				f.setAccessible(true);
				f.set(obj, value);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Object convert(String text, Class<?> type) {
		if (type == String.class) {
			return text;
		}
		text = text.trim();
		if (text.length() == 0) {
			text = "0";
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		}
		return text;
	}
}
