package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 字典项
 */
public class DicDataItem implements Serializable
{
	private int ID = 0;
	private String Name = "";
	private String Value = "";

	public int getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		this.Value = value;
	}
}
