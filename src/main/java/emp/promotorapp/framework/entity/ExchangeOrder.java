package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 积分兑换订单
 */
public class ExchangeOrder implements Serializable
{
	//订单ID
	private int OrderID = 0;
	//订单状态
	private int State = 0;
	private String StateName = "";
	//收货人
	private String Consignee = "";
	//收货人手机
	private String Mobile = "";
	//收货人电话
	private String TeleNumber = "";
	//收货地址
	private String Address = "";
	//收货地址区域
	private int OfficialCity = 0;
	//备注
	private String AcceptRemark = "";
	//下单日期
	private String AcceptDate = "";
	//总积分
	private int TotalPoints = 0;
	//兑换明细
	private ArrayList<ExchangeOrderDetail> Items = new ArrayList<ExchangeOrderDetail>();
	//处理过程
	private ExchangeProcessHistory[] ProcessHistory = new ExchangeProcessHistory[0];

	public int getOrderID() {
		return OrderID;
	}
	public int getState() {
		return State;
	}
	public String getStateName() {
		return StateName;
	}
	public String getConsignee() {
		return Consignee;
	}
	public void setConsignee(String value) {
		this.Consignee = value;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String value) {
		this.Mobile = value;
	}
	public String getTeleNumber() {
		return TeleNumber;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String value) {
		this.Address = value;
	}
	public int getOfficialCity() {
		return OfficialCity;
	}
	public void setOfficialCity(int value) {
		this.OfficialCity = value;
	}
	public String getAcceptRemark() {
		return AcceptRemark;
	}
	/**
	 * 设置备注（AcceptRemark）
	 */
	public void setRemark(String value) {
		this.AcceptRemark = value;
	}
	public String getAcceptDate() {
		return AcceptDate;
	}
	public int getTotalPoints() {
		return TotalPoints;
	}
	public ArrayList<ExchangeOrderDetail> getItems() {
		return Items;
	}
	public ExchangeProcessHistory[] getProcessHistory() {
		return ProcessHistory;
	}
}
