package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 兑换订单处理过程
 */
public class ExchangeProcessHistory implements Serializable
{
	//处理时间
	private String ProcessTime = "";
	//处理说明
	private String Description = "";

	public String getProcessTime() {
		return ProcessTime;
	}
	public String getDescription() {
		return Description;
	}
}
