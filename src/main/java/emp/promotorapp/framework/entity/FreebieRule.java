/*
 * Holds one buy-and-gift promotion rule as a serializable value: the product to buy and how many,
 * the gift product and how many to give, an active date range, a state with its display name, and
 * a remark. The date and gift-quantity getters normalize what is stored before returning it, so
 * what a setter stores can differ from what the matching getter returns.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class FreebieRule implements Serializable
{
	private int ID = 0;//买赠规则ID
	private String Topic = "";//买赠好礼活动主题
	/**
	 * "1900-01-01" is the unset-date marker; getBeginDate and getEndDate check for it, so both
	 * dates read as empty until real values are set.
	 */
	private String BeginDate = "1900-01-01";	//开始日期
	private String EndDate = "1900-01-01";		//结束日期
	private int State = 0;						//活动状态
	private String StateName = "";	
	private int BuyProduct = 0;	//买的产品（品注）
	private String BuyProductName = "";
	private int BuyQuantity = 0;//买几个，不设置随便买几个都送
	private int GetGift = 0;//赠的商品
	private String GetGiftName = "";
	private String Remark = "";//买赠好礼规定和备注
	/**
	 * Starts at 1, and getGetQuantity also reports 1 when this is set to 0.
	 */
	private int GetQuantity = 1;
	
	/**
	 * @return 买赠规则ID
	 */
	public int getID() {
		return ID;
	}
	public void setID(int value) {
		this.ID = value;
	}
	/**
	 * @return 买赠好礼活动主题
	 */
	public String getTopic() {
		return Topic;
	}
	public void setTopic(String value) {
		this.Topic = value;
	}
	/**
	 * @return 开始日期
	 */
	public String getBeginDate() {
		// Any value containing the 1900-01-01 marker reads as "". Any other value is cut to its
		// first 10 characters, so "yyyy-MM-dd HH:mm:ss" gives "yyyy-MM-dd". A non-marker value
		// must therefore be at least 10 characters long, or substring throws.
		return BeginDate.indexOf("1900-01-01") >= 0 ? "" : BeginDate.substring(0, 10);
	}
	public void setBeginDate(String value) {
		this.BeginDate = value;
	}
	/**
	 * @return 结束日期
	 */
	public String getEndDate() {
		// Same marker-or-truncate rule as getBeginDate, applied to EndDate.
		return EndDate.indexOf("1900-01-01") >= 0 ? "" : EndDate.substring(0, 10);
	}
	public void setEndDate(String value) {
		this.EndDate = value;
	}
	/**
	 * @return 活动状态
	 */
	public int getState() {
		return State;
	}
	public void setState(int value) {
		this.State = value;
	}
	public String getStateName() {
		return StateName;
	}
	public void setStateName(String value) {
		this.StateName = value;
	}
	/**
	 * @return 买的产品（品注）
	 */
	public int getBuyProduct() {
		return BuyProduct;
	}
	public void setBuyProduct(int value) {
		this.BuyProduct = value;
	}
	public String getBuyProductName() {
		return BuyProductName;
	}
	public void setBuyProductName(String value) {
		this.BuyProductName = value;
	}
	/**
	 * @return 买几个，不设置随便买几个都送
	 */
	public int getBuyQuantity() {
		return BuyQuantity;
	}
	public void setBuyQuantity(int value) {
		this.BuyQuantity = value;
	}
	/**
	 * @return 赠的商品
	 */
	public int getGetGift() {
		return GetGift;
	}
	public void setGetGift(int value) {
		this.GetGift = value;
	}
	public String getGetGiftName() {
		return GetGiftName;
	}
	public void setGetGiftName(String value) {
		this.GetGiftName = value;
	}
	/**
	 * @return 买赠好礼规定和备注
	 */
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String value) {
		this.Remark = value;
	}
	/**
	 * @return 赠品数量
	 */
	public int getGetQuantity() {
		// A stored 0 is reported as 1 and a stored 3 as 3. Negative values pass through unchanged,
		// because only exact zero is remapped.
		return GetQuantity == 0 ? 1 : GetQuantity;
	}
	public void setGetQuantity(int value) {
		this.GetQuantity = value;
	}
}
