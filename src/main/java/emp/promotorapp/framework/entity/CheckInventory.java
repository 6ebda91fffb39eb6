package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 盘点单. State: 1 盘点中, 2 已盘点, 8 已撤销, 9 已取消.
 */
public class CheckInventory implements Serializable
{
	//盘点单号
	private int ID = 0;
	//状态
	private int State = 0;
	private String StateName = "";
	//仓库（客户）名称
	private String WareHouseName = "";
	//盘点日期
	private String InsertTime = "";
	//未扫码上传的差异数量
	private int Difference = 0;
	//明细
	private ArrayList<CheckInventoryDetail> Items = new ArrayList<CheckInventoryDetail>();

	public int getID() {
		return ID;
	}
	public int getState() {
		return State;
	}
	public String getStateName() {
		return StateName;
	}
	public String getWareHouseName() {
		return WareHouseName;
	}
	public String getInsertTime() {
		return InsertTime;
	}
	public int getDifference() {
		return Difference;
	}
	public ArrayList<CheckInventoryDetail> getItems() {
		return Items;
	}
}
