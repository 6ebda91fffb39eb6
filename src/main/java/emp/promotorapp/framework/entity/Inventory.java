/*
 * Plain stock record for one product lot: product ID and name, lot number, on-hand quantity, unit
 * price, and the names and counts of the two packaging levels marked _T and _P. Unlike FreebieRule
 * and Gift it does not implement Serializable. Its accessors copy values in and out unchanged.
 */
package emp.promotorapp.framework.entity;

public class Inventory {
	// 产品ID
	private int Product = 0;
	// 批次号
	private String LotNumber = "";
	// 库存数量
	private int Quantity = 0;
	//单价
	private float Price;
	// 产品名称
	private String ProductName = "";
	// 采购包装名称
	private String PackingName_T = "";
	// 销售包装名称
	private String PackingName_P = "";
	// 采购包装数量
	private int Quantity_T = 0;
	// 销售包装数量
	private int Quantity_P = 0;

	/**
	 * 产品ID
	 */
	public void setProduct(int value) {
		this.Product = value;
	}

	/**
	 * 产品ID
	 */
	public int getProduct() {
		return this.Product;
	}

	/**
	 * 批次号
	 */
	public void setLotNumber(String value) {
		this.LotNumber = value;
	}

	/**
	 * 批次号
	 */
	public String getLotNumber() {
		return this.LotNumber;
	}

	/**
	 * 库存数量
	 */
	public void setQuantity(int value) {
		// Quantity, Quantity_T and Quantity_P are independent fields. No setter recomputes one
		// from the others, so callers must keep them consistent themselves.
		this.Quantity = value;
	}

	/**
	 * 库存数量
	 */
	public int getQuantity() {
		return this.Quantity;
	}
	/**
	 * 单价
	 */
	public void setPrice(float value) {
		// Price has no initializer, so it reads 0 until set. The other fields start from explicit
		// defaults.
		this.Price = value;
	}

	/**
	 * 单价
	 */
	public float getPrice() {
		return this.Price;
	}
	/**
	 * 产品名称
	 */
	public void setProductName(String value) {
		this.ProductName = value;
	}

	/**
	 * 产品名称
	 */
	public String getProductName() {
		return this.ProductName;
	}

	/**
	 * 采购包装名称
	 */
	public void setPackingName_T(String value) {
		this.PackingName_T = value;
	}

	/**
	 * 采购包装名称
	 */
	public String getPackingName_T() {
		return this.PackingName_T;
	}

	/**
	 * 销售包装名称
	 */
	public void setPackingName_P(String value) {
		this.PackingName_P = value;
	}

	/**
	 * 销售包装名称
	 */
	public String getPackingName_P() {
		return this.PackingName_P;
	}

	/**
	 * 采购包装数量
	 */
	public void setQuantity_T(int value) {
		this.Quantity_T = value;
	}

	/**
	 * 采购包装数量
	 */
	public int getQuantity_T() {
		return this.Quantity_T;
	}

	/**
	 * 销售包装数量
	 */
	public void setQuantity_P(int value) {
		this.Quantity_P = value;
	}

	/**
	 * 销售包装数量
	 */
	public int getQuantity_P() {
		return this.Quantity_P;
	}
}
