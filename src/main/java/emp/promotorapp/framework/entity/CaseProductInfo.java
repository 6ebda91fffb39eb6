/*
 * Pairs the product and the lot number found for one case code. Both start as null, and only
 * Product has a setter.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 箱码对应的产品及批号
 */
public class CaseProductInfo implements Serializable
{
	//产品
	private Product Product = null;
	//批号
	private LotNumber LotNumber = null;

	public Product getProduct() {
		return Product;
	}
	public void setProduct(Product value) {
		this.Product = value;
	}
	public LotNumber getLotNumber() {
		return LotNumber;
	}
}
