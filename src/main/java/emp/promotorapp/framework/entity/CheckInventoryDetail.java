package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 盘点明细. _T 为整件单位，_P 为零散单位.
 */
public class CheckInventoryDetail implements Serializable
{
	//产品ID
	private int Product = 0;
	private String ProductName = "";
	//账面数量
	private int BookQuantity_T = 0;
	private int BookQuantity_P = 0;
	//实盘数量
	private int ActCheckQuantity_T = 0;
	private int ActCheckQuantity_P = 0;
	//差异（零散单位）
	private int Difference = 0;
	private String PackingName_T = "";
	private String PackingName_P = "";

	public int getProduct() {
		return Product;
	}
	public String getProductName() {
		return ProductName;
	}
	public int getBookQuantity_T() {
		return BookQuantity_T;
	}
	public int getBookQuantity_P() {
		return BookQuantity_P;
	}
	public int getActCheckQuantity_T() {
		return ActCheckQuantity_T;
	}
	public int getActCheckQuantity_P() {
		return ActCheckQuantity_P;
	}
	public int getDifference() {
		return Difference;
	}
	public String getPackingName_T() {
		return PackingName_T;
	}
	public String getPackingName_P() {
		return PackingName_P;
	}
}
