/*
 * Serializable store record read through getters only. Strings default to empty and ServiceItems
 * to an empty list. getServiceItems hands out the live list, so changing it changes this record.
 * PostCode and ClientCode are held but have no getter.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 门店资料
 */
public class CMClient implements Serializable
{
	//门店全称
	private String FullName = "";
	//门店编号
	private String ClientCode = "";
	//地址
	private String Address = "";
	//邮编
	private String PostCode = "";
	//电话
	private String TeleNum = "";
	//是否RMS门店，1为是
	private int IsRMSClient = 0;
	//服务项目
	private List<DicDataItem> ServiceItems = new ArrayList<DicDataItem>();

	public String getFullName() {
		return FullName;
	}
	public String getAddress() {
		return Address;
	}
	public String getTeleNum() {
		return TeleNum;
	}
	public int getIsRMSClient() {
		return IsRMSClient;
	}
	public List<DicDataItem> getServiceItems() {
		return ServiceItems;
	}
}
