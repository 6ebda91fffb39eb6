/*
 * Serializable record of one production lot: lot code, product and manufacturer IDs with their
 * display names, production date, state, quality-report code, remark, and two owned lists. The
 * lists hold quality-report attachments and MaterialDetail entries. Both lists start as empty
 * ArrayLists, so getAtts and getItems return a usable list until a setter replaces it. Both
 * getters hand out the live list, so callers can add entries in place. The setters swap the list
 * reference rather than copying.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class LotNumber implements Serializable
{
	//批号ID
	private int ID = 0;
	//产品ID
	private int PrStringoduct = 0;
	//批号
	private String LotNumberCode;
	//生产日期
	private String ProductionDate = "1900-01-01";
	//制造商ID
	private int Manufacturer = 0;
	//状态
	private int State = 0;
	//质量报告编号
	private String QualityReportCode;
	//说明及备注
	private String Remark;
	//产品名称
	private String ProductName;
	//制造商名称
	private String ManufacturerName;
	//质量报告文件
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	//进货数据包
	private ArrayList<MaterialDetail> Items = new ArrayList<MaterialDetail>();
	
	public int getID()
	{
		return ID;
	}

	public String getLotNumberCode()
	{
		return LotNumberCode;
	}

	public int getPrStringoduct()
	{
		return PrStringoduct;
	}

	/**
	 * Returns the stored text as is, including the "1900-01-01" default when it was never set.
	 * This differs from FreebieRule's date getters, which blank that marker.
	 */
	public String getProductionDate()
	{
		return ProductionDate;
	}

	public int getManufacturer()
	{
		return Manufacturer;
	}

	public int getState()
	{
		return State;
	}

	public String getQualityReportCode()
	{
		return QualityReportCode;
	}

	public String getRemark()
	{
		return Remark;
	}

	public String getProductName()
	{
		return ProductName;
	}

	public String getManufacturerName()
	{
		return ManufacturerName;
	}

	/**
	 * Returns the live list, so adding to it changes this lot directly.
	 */
	public ArrayList<Attachment> getAtts()
	{
		return Atts;
	}

	/**
	 * Returns the live list of MaterialDetail entries, so appending items modifies this lot.
	 */
	public ArrayList<MaterialDetail> getItems()
	{
		return Items;
	}

	public void setID(int value)
	{
		this.ID = value;	
	}

	public void setLotNumberCode(String value)
	{
		this.LotNumberCode = value;	
	}

	public void setPrStringoduct(int value)
	{
		this.PrStringoduct = value;	
	}

	public void setProductionDate(String value)
	{
		this.ProductionDate = value;	
	}

	public void setManufacturer(int value)
	{
		this.Manufacturer = value;	
	}

	public void setState(int value)
	{
		this.State = value;	
	}

	public void setQualityReportCode(String value)
	{
		this.QualityReportCode = value;	
	}

	public void setRemark(String value)
	{
		this.Remark = value;	
	}
	
	public void setProductName(String value)
	{
		this.ProductName = value;	
	}

	public void setManufacturerName(String value)
	{
		this.ManufacturerName = value;	
	}

	/**
	 * Replaces the list reference. A list obtained earlier from getAtts is no longer attached to
	 * this lot.
	 */
	public void setAtts(ArrayList<Attachment> value)
	{
		this.Atts = value;	
	}

	/**
	 * Replaces the Items list reference, with the same detach effect as setAtts.
	 */
	public void setItems(ArrayList<MaterialDetail> value)
	{
		this.Items = value;	
	}
	
}
