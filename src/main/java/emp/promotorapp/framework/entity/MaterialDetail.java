/*
 * Serializable record of one raw-material item, the element type of LotNumber's Items list. It
 * holds material and origin-country IDs with display names, departure, arrival and customs-release
 * dates, a customs entry code, a remark, and attachments. The date fields default to "1900-01-01",
 * and their getters return the stored text unchanged, so callers must recognize that default
 * themselves. Atts starts as an empty list, which getAtts exposes directly.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialDetail implements Serializable
{
	//原材料项目ID
	private int Material = 0;
	//原产地
	private int OriginCountry = 0;
	//运输离开日期
	private String DepartureDate = "1900-01-01";
	//FDA到达日期
	private String ArrivalDate = "1900-01-01";
	//报关单号
	private String EntryCustomsCode = "";
	//报关放行日期
	private String ExitCustomsDate = "1900-01-01";
	//备注
	private String Remark;
	//项目名称
	private String MaterialName;
	//原产地名称
	private String OriginCountryName;	
	//原材料附件
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	
	public int getMaterial()
	{
		return Material;
	}

	public int getOriginCountry()
	{
		return OriginCountry;
	}

	public String getDepartureDate()
	{
		// Returns the raw stored text, so the "1900-01-01" default is returned as is rather than
		// blanked.
		return DepartureDate;
	}
	
	public String getArrivalDate()
	{
		return ArrivalDate;
	}

	public String getEntryCustomsCode()
	{
		return EntryCustomsCode;
	}
	
	public String getExitCustomsDate()
	{
		return ExitCustomsDate;
	}
	
	/**
	 * Remark has no initializer, so this returns null until setRemark runs. EntryCustomsCode, by
	 * contrast, starts as "".
	 */
	public String getRemark()
	{
		return Remark;
	}
	
	/**
	 * MaterialName and OriginCountryName are null until set. Setting the matching ID does not fill
	 * them in.
	 */
	public String getMaterialName()
	{
		return MaterialName;
	}
	
	public String getOriginCountryName()
	{
		return OriginCountryName;
	}
	
	/**
	 * Returns the live attachment list, which starts empty.
	 */
	public ArrayList<Attachment> getAtts()
	{
		return Atts;
	}
	
	public void setMaterial(int material)
	{
		this.Material = material;
	}

	public void setOriginCountry(int origincountry)
	{
		this.OriginCountry = origincountry;
	}

	public void setDepartureDate(String departuredate)
	{
		this.DepartureDate = departuredate;
	}
	
	public void setArrivalDate(String arrivaldate)
	{
		this.ArrivalDate = arrivaldate;
	}

	public void setEntryCustomsCode(String entrycustomscode)
	{
		this.EntryCustomsCode = entrycustomscode;
	}
	
	public void setExitCustomsDate(String exitcustomsdate)
	{
		this.ExitCustomsDate = exitcustomsdate;
	}
	
	public void setRemark(String remark)
	{
		this.Remark = remark;
	}
	
	public void setMaterialName(String materialname)
	{
		this.MaterialName = materialname;
	}
	
	public void setOriginCountryName(String origincountryname)
	{
		this.OriginCountryName = origincountryname;
	}
	
	/**
	 * Stores the given list reference, replacing the initial empty list.
	 */
	public void setAtts(ArrayList<Attachment> atts)
	{
		this.Atts = atts;
	}
	
}
