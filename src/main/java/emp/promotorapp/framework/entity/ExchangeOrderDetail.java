package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 兑换订单明细
 */
public class ExchangeOrderDetail implements Serializable
{
	//礼品名称
	private String ProductName = "";
	//单个积分
	private int Points = 0;
	//数量
	private int Quantity = 0;
	//图片GUID
	private String ImageGUID = "";

	public String getProductName() {
		return ProductName;
	}
	public int getPoints() {
		return Points;
	}
	public int getQuantity() {
		return Quantity;
	}
	public String getImageGUID() {
		return ImageGUID;
	}
}
