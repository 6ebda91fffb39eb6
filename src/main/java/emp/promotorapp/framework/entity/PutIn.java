/*
 * Models a put-in sheet as a serializable bean: a header with sheet code, warehouse and cell ids,
 * source, state, and confirm and undo details, plus a list of PutInDetail lines. Id fields are
 * paired with name fields, which the constructor sets to empty strings; nothing here links an id
 * to its name. The two time getters trim the stored text to ten characters.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PutIn implements Serializable {

	public PutIn() {
		this.ID = 0;
		this.SheetCode = "";
		this.WareHouse = 0;
		this.WareHouseCell = 0;
		this.Source = 0;
		this.State = 0;
		this.ConfirmTime = "1900-01-01";
		this.ConfirmUser = "";
		this.UnPutInTime = "1900-01-01";
		this.UnPutInUser = "";
		this.Remark = "";
		// A fresh empty list per instance, so getItems never returns null unless setItems was
		// given null.
		this.Items = new ArrayList<PutInDetail>();

		this.WareHouseName = "";
		this.WareHouseCellName = "";
		this.ConfirmUserName = "";
		this.UnPutInUserName = "";

	}

	public void setID(int value) {
		this.ID = value;
	}

	public int getID() {
		return this.ID;
	}

	public void setSheetCode(String value) {
		this.SheetCode = value;
	}

	public String getSheetCode() {
		return this.SheetCode;
	}

	public void setWareHouse(int value) {
		this.WareHouse = value;
	}

	public int getWareHouse() {
		return this.WareHouse;
	}

	public void setWareHouseCell(int value) {
		this.WareHouseCell = value;
	}

	public int getWareHouseCell() {
		return this.WareHouseCell;
	}

	public void setSource(int value) {
		this.Source = value;
	}

	public int getSource() {
		return this.Source;
	}

	public void setState(int value) {
		this.State = value;

	}

	public int getState() {
		return this.State;
	}

	public void setConfirmTime(String value) {
		this.ConfirmTime = value;
	}

	public String getConfirmTime() {
		// Unlike ProductPublish, this getter does not blank the placeholder: the default is
		// exactly ten characters and comes back whole. A stored value needs at least ten
		// characters or substring throws, and a null value throws NullPointerException.
		return this.ConfirmTime.substring(0, 10);
	}

	public void setConfirmUser(String value) {
		this.ConfirmUser = value;
	}

	public String getConfirmUser() {
		return this.ConfirmUser;
	}

	public void setUnPutInTime(String value) {
		this.UnPutInTime = value;
	}

	public String getUnPutInTime() {
		// Trims the same way as getConfirmTime and has the same ten-character minimum.
		return this.UnPutInTime.substring(0, 10);
	}

	public void setUnPutInUser(String value) {
		this.UnPutInUser = value;
	}

	public String getUnPutInUser() {
		return this.UnPutInUser;
	}

	public void setRemark(String value) {
		this.Remark = value;
	}

	public String getRemark() {
		return this.Remark;
	}

	public void setItems(ArrayList<PutInDetail> value) {
		this.Items = value;
	}

	/**
	 * Returns the stored list itself, so callers that add lines change this sheet directly.
	 */
	public ArrayList<PutInDetail> getItems() {
		return this.Items;
	}

	public void setWareHouseName(String value) {
		this.WareHouseName = value;
	}

	public String getWareHouseName() {
		return this.WareHouseName;
	}

	public void setWareHouseCellName(String value) {
		this.WareHouseCellName = value;
	}

	public String getWareHouseCellName() {
		return this.WareHouseCellName;
	}

	public void setConfirmUserName(String value) {
		this.ConfirmUserName = value;
	}

	public String getConfirmUserName() {
		return this.ConfirmUserName;
	}

	public void setUnPutInUserName(String value) {
		this.UnPutInUserName = value;
	}

	public String getUnPutInUserName() {
		return this.UnPutInUserName;
	}

	/**
	 * The constructor assigns every one of these fields, so none is left at its Java default.
	 */
	private int ID;
	private String SheetCode;
	private int WareHouse;
	private int WareHouseCell;
	private int Source;
	private int State;
	private String ConfirmTime;
	private String ConfirmUser;
	private String UnPutInTime;
	private String UnPutInUser;
	private String Remark;
	private ArrayList<PutInDetail> Items;
	private String WareHouseName;
	private String WareHouseCellName;
	private String ConfirmUserName;
	private String UnPutInUserName;
}
