/*
 * Models a sell-out sheet as a serializable bean. It holds member, retailer and promotor ids with
 * their paired names, state, delivery and balance settings, consignee details, and two lists:
 * Items of RMSellOutDetail and SubTotalItems of RMSellOutDetailSubTotal. The constructor gives
 * every field a non-null default, with both lists empty. The SellDate and PreArrivalDate getters
 * turn the constructor's placeholder into an empty string and otherwise trim to ten characters;
 * all other getters return stored values unchanged.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RMSellOut implements Serializable {

	public RMSellOut() {
		this.ID = 0;
		this.SheetCode = "";
		this.Member = 0;
		this.SellDate = "1900-01-01";
		this.Retailer = 0;
		this.SellClassify = 0;
		this.SellMode = 0;
		this.Promotor = 0;
		this.Remark = "";
		this.Items = new ArrayList<RMSellOutDetail>();
		// SubTotalItems is a separate list, and nothing in this class derives it from Items, so
		// each list is filled only through its own setter or the list its getter returns.
		this.SubTotalItems = new ArrayList<RMSellOutDetailSubTotal>();

		this.RetailerName = "";
		this.MemberName = "";
		this.MemberMobile = "";
		this.SellClassifyName = "";
		this.SellModeName = "";
		this.PromotorName = "";
		// State starts at 1, while the other numeric codes, DeliveryMode and BalanceMode among
		// them, start at 0.
		this.State = 1;
		this.StateName = "";
		this.DeliveryMode = 0;
		this.DeliveryModeName = "";

		this.BalanceMode = 0;
		this.BalanceModeName = "";
		this.ConsigneeOfficialCity = 0;
		this.ConsigneeOfficialCityName = "";
		this.ConsigneeAddress = "";
		this.ConsigneeName = "";
		this.ConsigneeMobile = "";
		this.ConsigneeTeleNum = "";
		// Uses the same placeholder as SellDate, so an unset pre-arrival date reads as "" through
		// getPreArrivalDate.
		this.PreArrivalDate = "1900-01-01";

	}

	public void setSubTotalItems(ArrayList<RMSellOutDetailSubTotal> value) {
		this.SubTotalItems = value;
	}

	/**
	 * Returns the held list itself rather than a copy, so changes made by the caller show up in
	 * this sheet.
	 */
	public ArrayList<RMSellOutDetailSubTotal> getSubTotalItems() {
		return this.SubTotalItems;
	}

	public void setID(int value) {
		this.ID = value;
	}

	public int getID() {
		return this.ID;
	}

	public void setMember(int value) {
		this.Member = value;
	}

	public int getMember() {
		return this.Member;
	}

	public void setRetailer(int value) {
		this.Retailer = value;
	}

	public int getRetailer() {
		return this.Retailer;
	}

	public void setSellClassify(int value) {
		this.SellClassify = value;
	}

	public int getSellClassify() {
		return this.SellClassify;
	}

	public void setSellMode(int value) {
		this.SellMode = value;
	}

	public int getSellMode() {
		return this.SellMode;
	}

	public void setPromotor(int value) {
		this.Promotor = value;
	}

	public int getPromotor() {
		return this.Promotor;
	}

	public String getSheetCode() {
		return SheetCode;
	}

	public void setSheetCode(String sheetcode) {
		SheetCode = sheetcode;
	}

	public String getSellDate() {
		// This is a containment check, not equality, so the placeholder followed by a time part
		// also returns "". Otherwise the first ten characters are kept: a value of the form
		// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd", and shorter text makes substring throw.
		if (this.SellDate.indexOf("1900-01-01") >= 0) {
			return "";
		} else {
			return this.SellDate.substring(0, 10);
		}
	}

	/**
	 * Stored as given; trimming and placeholder handling happen only on read, so the value set can
	 * differ from what getSellDate returns.
	 */
	public void setSellDate(String selldate) {
		SellDate = selldate;
	}

	public String getRemark() {
		return this.Remark;
	}

	public void setRemark(String value) {
		this.Remark = value;
	}

	public void setItems(ArrayList<RMSellOutDetail> value) {
		this.Items = value;
	}

	/**
	 * Live list; a null passed to setItems is returned here as null.
	 */
	public ArrayList<RMSellOutDetail> getItems() {
		return this.Items;
	}

	public String getRetailerName() {
		return this.RetailerName;
	}

	public void setRetailerName(String value) {
		this.RetailerName = value;
	}

	public String getMemberName() {
		return MemberName;
	}

	public void setMemberName(String value) {
		this.MemberName = value;
	}

	public String getMemberMobile() {
		return this.MemberMobile;
	}

	public void setMemberMobile(String value) {
		this.MemberMobile = value;
	}

	public String getSellClassifyName() {
		return this.SellClassifyName;
	}

	public void setSellClassifyName(String value) {
		this.SellClassifyName = value;
	}

	public String getSellModeName() {
		return SellModeName;
	}

	public void setSellModeName(String value) {
		this.SellModeName = value;
	}

	public String getPromotorName() {
		return this.PromotorName;
	}

	public void setPromotorName(String value) {
		this.PromotorName = value;
	}

	public int getState() {
		return this.State;
	}

	public void setState(int value) {
		this.State = value;
	}

	public void setStateName(String value) {
		this.StateName = value;
	}

	public String getStateName() {
		return this.StateName;
	}

	public int getDeliveryMode() {
		return this.DeliveryMode;
	}

	public void setDeliveryMode(int value) {
		this.DeliveryMode = value;
	}

	public int getBalanceMode() {
		return this.BalanceMode;
	}

	public void setBalanceMode(int value) {
		this.BalanceMode = value;
	}

	public String getDeliveryModeName() {
		return this.DeliveryModeName;
	}

	public void setDeliveryModeName(String value) {
		this.DeliveryModeName = value;
	}

	public String getBalanceModeName() {
		return this.BalanceModeName;
	}

	public void setBalanceModeName(String value) {
		this.BalanceModeName = value;
	}

	/**
	 * The consignee city is kept as an int id, with its name held separately in
	 * ConsigneeOfficialCityName; setting one does not update the other.
	 */
	public void setConsigneeOfficialCity(int value) {
		this.ConsigneeOfficialCity = value;
	}

	public int getConsigneeOfficialCity() {
		return this.ConsigneeOfficialCity;
	}

	public String getConsigneeOfficialCityName() {
		return this.ConsigneeOfficialCityName;
	}

	public void setConsigneeOfficialCityName(String value) {
		this.ConsigneeOfficialCityName = value;
	}

	public String getConsigneeAddress() {
		return this.ConsigneeAddress;
	}

	public void setConsigneeAddress(String value) {
		this.ConsigneeAddress = value;
	}

	public String getConsigneeName() {
		return this.ConsigneeName;
	}

	public void setConsigneeName(String value) {
		this.ConsigneeName = value;
	}

	public String getConsigneeMobile() {
		return ConsigneeMobile;
	}

	public void setConsigneeMobile(String value) {
		this.ConsigneeMobile = value;
	}

	public String getConsigneeTeleNum() {

		return this.ConsigneeTeleNum;
	}

	public void setConsigneeTeleNum(String value) {
		this.ConsigneeTeleNum = value;
	}

	public String getPreArrivalDate() {
		// Follows the same rule as getSellDate, so a pre-arrival date that was never set stays at
		// the placeholder and comes back as "".
		if (this.PreArrivalDate.indexOf("1900-01-01") >= 0) {
			return "";
		} else {
			return PreArrivalDate.substring(0, 10);
		}
	}

	public void setPreArrivalDate(String value) {
		this.PreArrivalDate = value;
	}

	/**
	 * Each id field has a name companion that is set independently, for example Retailer with
	 * RetailerName and State with StateName; nothing here keeps a pair in step.
	 */
	private int ID;
	private String SheetCode;
	private int Member;
	private String SellDate;
	private int Retailer;
	private int SellClassify;
	private int SellMode;
	private int Promotor;
	private String Remark;
	private ArrayList<RMSellOutDetail> Items;
	private ArrayList<RMSellOutDetailSubTotal> SubTotalItems;

	private String RetailerName;
	private String MemberName;
	private String MemberMobile;
	private String SellClassifyName;
	private String SellModeName;
	private String PromotorName;
	private int State;
	private String StateName;
	private int DeliveryMode;
	private String DeliveryModeName;

	private int BalanceMode;
	private String BalanceModeName;
	private int ConsigneeOfficialCity;
	private String ConsigneeOfficialCityName;
	private String ConsigneeAddress;
	private String ConsigneeName;
	private String ConsigneeMobile;
	private String ConsigneeTeleNum;
	private String PreArrivalDate;

}
