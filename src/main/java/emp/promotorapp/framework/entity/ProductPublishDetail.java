/*
 * One line of a ProductPublish: a product id with minimum and maximum quantity, price, points,
 * packing names and a conversion factor, all plain fields behind getters and setters.
 * ProductPublish.ContainProduct reads getProduct from each line.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class ProductPublishDetail implements Serializable {

	public ProductPublishDetail() {
		this.Product = 0;
		this.MinQuantity = 0;
		this.MaxQuantity = 0;
		this.Price = 0f;
		this.Points = 0f;
		this.Remark = "";
		this.ProductName = "";
		this.PackingName_T = "";
		this.PackingName_P = "";
		// ConvertFactor defaults to 0 here, unlike Product, where it starts at 1.
		this.ConvertFactor = 0;
		this.IsCheck = false;
	}

	private float Points;
	private String Remark;
	private String ProductName;
	private String PackingName_T;
	private String PackingName_P;
	private int ConvertFactor;

	public String getRemark() {
		return this.Remark;
	}

	public void setRemark(String value) {
		this.Remark = value;
	}

	public int getConvertFactor() {
		return this.ConvertFactor;
	}

	public void setConvertFactor(int value) {
		this.ConvertFactor = value;
	}

	public float getPoints() {
		return this.Points;
	}

	public void setPoints(float value) {
		this.Points = value;
	}

	public void setProductName(String value) {
		this.ProductName = value;
	}

	public String getProductName() {
		return this.ProductName;
	}

	public void setPackingName_T(String value) {
		this.PackingName_T = value;
	}

	public String getPackingName_T() {
		return this.PackingName_T;
	}

	public void setPackingName_P(String value) {
		this.PackingName_P = value;
	}

	public String getPackingName_P() {
		return this.PackingName_P;
	}

	/**
	 * Nothing here checks that MinQuantity is no larger than MaxQuantity; both start at 0, and the
	 * setters store any int.
	 */
	private int MinQuantity;

	public void setMinQuantity(int value) {
		this.MinQuantity = value;
	}

	public int getMinQuantity() {
		return this.MinQuantity;
	}

	private int MaxQuantity;

	public void setMaxQuantity(int value) {
		this.MaxQuantity = value;
	}

	public int getMaxQuantity() {
		return this.MaxQuantity;
	}

	private int Product;

	public int getProduct() {
		return this.Product;
	}

	public void setProduct(int value) {
		this.Product = value;
	}

	private float Price;

	public float getPrice() {
		return this.Price;
	}

	public void setPrice(float value) {
		this.Price = value;
	}

	/**
	 * Public boxed Boolean with no accessor, set to false by the constructor; assigning null makes
	 * later unboxing throw.
	 */
	public Boolean IsCheck;

}
