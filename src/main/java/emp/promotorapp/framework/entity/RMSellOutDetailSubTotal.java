/*
 * Holds a subtotal row for RMSellOut: product id and name, quantity, price and an image id, as
 * plain get/set fields with non-null defaults.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class RMSellOutDetailSubTotal  implements Serializable {
	public RMSellOutDetailSubTotal() {
		this.Product = 0;
		this.ProductName = "";
		this.Quantity = 0;
		this.Price = 0f;
		// ImageGUID starts empty here, unlike Product, whose field initializer gives it a fixed
		// GUID-shaped string.
		this.ImageGUID = "";
	}

	private String ImageGUID;

	public String getImageGUID() {
		return this.ImageGUID;
	}

	public void setImageGUID(String imageGUID) {
		this.ImageGUID = imageGUID;
	}

	private String ProductName;

	public String getProductName() {
		return this.ProductName;
	}

	public void setProductName(String value) {
		this.ProductName = value;
	}

	private float Price;

	public float getPrice() {
		return this.Price;
	}

	public void setPrice(float value) {
		this.Price = value;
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
}
