/*
 * Holds one points change record as a plain mutable bean. The constructor gives every field a
 * non-null default, and after that each field is read and written only through its getter and
 * setter pair, with no validation or derived values. Unlike most sibling entities it does not
 * implement Serializable.
 */
package emp.promotorapp.framework.entity;

public class PointsChangeDetail {

	/**
	 * Text fields start as empty strings and date fields as the same fixed placeholder text, so no
	 * getter returns null unless a caller has passed null to a setter.
	 */
	public PointsChangeDetail() {
		this.ID = 0;
		this.ChangeTime = "1900-01-01";
		this.ExpiryDate = "1900-01-01";
		this.CostPoints = 0f;
		this.RemnantPoints = 0f;
		// Flag is the only numeric field given a non-zero default; Points, Balance, CostPoints and
		// RemnantPoints all start at 0.
		this.Flag = 1;
		this.Points = 0f;
		this.Balance = 0f;

		this.Source = 0;
		this.Product = "";
		this.ProductCode = "";
		this.SupplyChainCode = "";
		this.ProductDate = "1900-01-01";
		this.Quantity = 0;
		this.RetailerCode = "";
		this.Remark = "";
	}

	private int ID;

	public int getID() {
		return ID;
	}

	public void setID(int value) {
		this.ID = value;
	}

	/**
	 * Dates are kept as raw strings, and these getters return them unchanged, placeholder
	 * included, unlike ProductPublish and RMSellOut, which trim and blank theirs.
	 */
	private String ChangeTime;

	public String getChangeTime() {
		return ChangeTime;
	}

	public void setChangeTime(String value) {
		this.ChangeTime = value;
	}

	private String ExpiryDate;

	public String getExpiryDate() {
		return ExpiryDate;
	}

	public void setExpiryDate(String value) {
		this.ExpiryDate = value;
	}

	/**
	 * Point amounts use float, which holds about seven significant digits; above 16,777,216 not
	 * every whole number can be stored, so large balances lose precision.
	 */
	private float CostPoints;

	public float getCostPoints() {
		return CostPoints;
	}

	public void setCostPoints(float value) {
		this.CostPoints = value;
	}

	private float RemnantPoints;

	public float getRemnantPoints() {
		return RemnantPoints;
	}

	public void setRemnantPoints(float value) {
		this.RemnantPoints = value;
	}

	private int Flag;

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int value) {
		this.Flag = value;
	}

	private float Points;

	public float getPoints() {
		return Points;
	}

	public void setPoints(float value) {
		this.Points = value;
	}

	private float Balance;

	public float getBalance() {
		return Balance;
	}

	public void setBalance(float value) {
		this.Balance = value;
	}

	private int Source;

	public int getSource() {
		return Source;
	}

	public void setSource(int source) {
		this.Source = source;
	}

	private String Product;

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		this.Product = product;
	}

	private String ProductCode;

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		this.ProductCode = productCode;
	}

	private String SupplyChainCode;

	public String getSupplyChainCode() {
		return SupplyChainCode;
	}

	public void setSupplyChainCode(String supplyChainCode) {
		this.SupplyChainCode = supplyChainCode;
	}

	private String ProductDate;

	public String getProductDate() {
		return ProductDate;
	}

	public void setProductDate(String productDate) {
		this.ProductDate = productDate;
	}

	private int Quantity;

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		this.Quantity = quantity;
	}

	private String RetailerCode;

	public String getRetailerCode() {
		return RetailerCode;
	}

	public void setRetailerCode(String retailerCode) {
		this.RetailerCode = retailerCode;
	}

	private String Remark;

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

}
