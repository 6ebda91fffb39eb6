/*
 * One line of a PutIn: product id, price, points, a quantity plus two further quantities with
 * matching packing names, and a remark, each behind a getter and setter with no checks.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class PutInDetail implements Serializable {

	public PutInDetail() {
		this.Product = 0;
		this.Price = 0f;
		this.Points = 0f;
		this.Quantity = 0;
		this.Remark = "";
		this.ProductName = "";
		this.PackingName_T = "";
		this.PackingName_P = "";
		// Quantity, Quantity_T and Quantity_P are stored independently, and no code here computes
		// one from the others, so setting one leaves the others unchanged.
		this.Quantity_T = 0;
		this.Quantity_P = 0;
	}

	/**
	 * Product holds an integer id rather than a Product object; the name is carried separately in
	 * ProductName.
	 */
	public void setProduct(int value) {
		this.Product = value;
	}

	public int getProduct() {
		return this.Product;
	}

	public void setPrice(float value) {
		this.Price = value;
	}

	public float getPrice() {
		return this.Price;
	}

	public void setPoints(float value) {
		this.Points = value;
	}

	public float getPoints() {
		return this.Points;
	}

	public void setQuantity(int value) {
		this.Quantity = value;
	}

	public int getQuantity() {
		return this.Quantity;
	}

	public void setRemark(String value) {
		this.Remark = value;
	}

	public String getRemark() {
		return this.Remark;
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

	public void setQuantity_T(int value) {
		this.Quantity_T = value;
	}

	public int getQuantity_T() {
		return this.Quantity_T;
	}

	public void setQuantity_P(int value) {
		this.Quantity_P = value;
	}

	public int getQuantity_P() {
		return this.Quantity_P;
	}

	/**
	 * The constructor sets every one of these fields, so none is left at a Java default such as
	 * null.
	 */
	private int Product;
	private float Price;
	private float Points;
	private int Quantity;
	private String Remark;
	private String ProductName;
	private String PackingName_T;
	private String PackingName_P;
	private int Quantity_T;
	private int Quantity_P;

}
