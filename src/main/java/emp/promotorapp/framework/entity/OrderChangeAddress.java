/*
 * Request object with public fields and no checks, carrying an order ID plus the new delivery
 * area, address, consignee, mobile and problem description.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class OrderChangeAddress implements Serializable {
	/**
	 * 订单ID
	 */
	public int OrderID;
	/**
	 * 新收货地址区域
	 */
	public int OfficialCity;
	/**
	 * 新收货人地址
	 */
	public String Address;
	/**
	 * 新收货人姓名
	 */
	public String Consignee;
	/**
	 * 新收货人电话
	 */
	public String Mobile;
	/**
	 * 问题描述
	 */
	public String AcceptRemark;
}
