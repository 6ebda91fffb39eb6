/*
 * Models a published product offer: a header with topic, time window, type, state and supplier,
 * plus a list of ProductPublishDetail lines. The date getters trim the stored text to its first
 * ten characters and report the constructor's placeholder as an empty string. ContainProduct scans
 * the lines for a product id.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductPublish implements Serializable {

	public ProductPublish() {
		this.PublishID = 0;
		this.Supplier = 0;
		this.Topic = "";
		this.BeginTime = "1900-01-01";
		this.EndTime = "1900-01-01";
		this.Type = 1;
		this.State = 1;
		this.Description = "";
		this.SupplierName = "";
		this.TypeName = "";
		this.StateName = "";

		// Starts with an empty list so that ContainProduct can iterate over a freshly built object
		// without a null check.
		this.Items = new ArrayList<ProductPublishDetail>();
	}

	private String Topic;
	private String Description;
	private String SupplierName;
	private String TypeName;
	private String StateName;

	public void setTopic(String value) {
		this.Topic = value;
	}

	public String getTopic() {
		return this.Topic;
	}

	public void setDescription(String value) {
		this.Description = value;
	}

	public String getDescription() {
		return this.Description;
	}

	public void setSupplierName(String value) {
		this.SupplierName = value;
	}

	public String getSupplierName() {
		return this.SupplierName;
	}

	public void setTypeName(String value) {
		this.TypeName = value;
	}

	public String getTypeName() {
		return this.TypeName;
	}

	public void setStateName(String value) {
		this.StateName = value;
	}

	public String getStateName() {
		return this.StateName;
	}

	private String EndTime;

	public void setEndTime(String Value) {
		this.EndTime = Value;
	}

	public String getEndTime() {
		// Any value that contains the placeholder anywhere, with or without a trailing time part,
		// comes back as "". Other values need at least ten characters, so a value of the form
		// "yyyy-MM-dd HH:mm:ss" yields just "yyyy-MM-dd".
		if (this.EndTime.indexOf("1900-01-01") >= 0) {
			return "";
		} else {
			return this.EndTime.substring(0, 10);
		}
	}

	private String BeginTime;

	public void setBeginTime(String Value) {
		this.BeginTime = Value;
	}

	public String getBeginTime() {
		// Follows the same rule as getEndTime. A null value stored through setBeginTime throws
		// NullPointerException here.
		if (this.BeginTime.indexOf("1900-01-01") >= 0) {
			return "";
		} else {
			return this.BeginTime.substring(0, 10);
		}
	}

	private int State;

	public void setState(int value) {
		this.State = value;

	}

	public int getState() {
		return this.State;
	}

	private int Type;

	public void setType(int value) {
		this.Type = value;
	}

	public int getType() {
		return this.Type;
	}

	private int PublishID;

	public void setPublishID(int value) {
		this.PublishID = value;
	}

	public int getPublishID() {

		return this.PublishID;
	}

	private int Supplier;

	public void setSupplier(int value) {
		this.Supplier = value;
	}

	public int getSupplier() {
		return this.Supplier;
	}

	private ArrayList<ProductPublishDetail> Items;

	public ArrayList<ProductPublishDetail> getItems() {
		return this.Items;
	}

	public void setItems(ArrayList<ProductPublishDetail> value) {
		this.Items = value;
	}

	public Boolean ContainProduct(int Product) {
		// Linear scan that returns true at the first line whose product id equals the argument.
		// With lines for products 5 and 7, ContainProduct(7) returns true on the second pass and
		// ContainProduct(9) returns false. If setItems stored null, the loop throws.
		for (ProductPublishDetail m : Items) {
			if (m.getProduct() == Product)
				return true;
		}
		return false;
	}
}
