/*
 * One product line of an RMSellOut: product id, quantity, serial number, product code, price,
 * points, a point state and a remark, plus two name fields. The constructor sets every field to a
 * non-null default.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class RMSellOutDetail implements Serializable {

	public RMSellOutDetail() {
		
		this.Product=0;
		// Quantity starts at 0 and is never checked, so zero or negative values are accepted.
		this.Quantity=0;
		this.SerialNo="";
		this.ProductCode="";
		this.Price=0f;
		this.Points=0f;
		this.PointState=0;
		this.Remark="";
		
		this.ProductName="";
		this.PointStateName="";
		
	}
	
	private int Product;
	public int getProduct() {
		return this.Product;
	}
	public void setProduct(int value) {
		this.Product = value;
	}

	private int Quantity;
	public int getQuantity() {
		return this.Quantity;
	}
	public void setQuantity(int value) {
		this.Quantity = value;
	}
	
	private String SerialNo;
	public String getSerialNo() {
		return this.SerialNo;
	}
	public void setSerialNo(String value) {
		this.SerialNo= value;
	}
	
	private String ProductCode;
	public String getProductCode() {
		return this.ProductCode;
	}
	public void setProductCode(String value) {
		this.ProductCode= value;
	}
	
	private float Price;
	public float getPrice() {
		return this.Price;
	}
	public void setPrice(float value) {
		this.Price= value;
	}
	
	private float Points;
	public float getPoints() {
		return this.Points;
	}
	public void setPoints(float value) {
		this.Points= value;
	}
	
	private int PointState;
	public int getPointState() {
		return this.PointState;
	}
	public void setPointState(int value) {
		this.PointState= value;
	}

	private String Remark;
	public String getRemark() {
		return this.Remark;
	}
	public void setRemark(String value) {
		this.Remark= value;
	}
	
	/**
	 * Public, unlike the earlier fields, so code can write it directly or through setProductName;
	 * both reach the same storage.
	 */
	public String ProductName;
	public String getProductName() {
		return this.ProductName;
	}
	public void setProductName(String value) {
		this.ProductName= value;
	}
	
	/**
	 * Also public. PointState and this name are stored separately, so changing one leaves the
	 * other as it was.
	 */
	public String PointStateName;
	public String getPointStateName() {
		return this.PointStateName;
	}
	public void setPointStateName(String value) {
		this.PointStateName= value;
	}
	
}
