/*
 * Serializable description of a product offered as a points gift: ID, full and short names, code,
 * barcode, brand, classification, packaging, grade, suggested retail price, spec, description,
 * points value and attachments. Every string field starts as "", the numeric fields as 0, and Atts
 * as an empty list. Getters therefore return non-null values until a setter stores null. Each
 * accessor is a one-line direct read or write.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * StdPrice and PNTPoints are float, so fractional amounts are kept, subject to float rounding.
 */
public class PNTGift implements Serializable
{
	//ID
	private int ID = 0;
	//产品中文名称
	private String FullName = "";
	//产品简名
	private String ShortName = "";
	//产品编号
	private String Code = "";
	//条形码
	private String BarCode = "";
	//品牌
	private String BrandName = "";
	//分类
	private String ClassifyName = "";
	//包装规格
	private String PackagingName = "";
	//等级
	private String GradeName = "";
	//建议零售价
	private float StdPrice = 0;
	//规格
	private String Spec = "";
	//产品功能描述
	private String Description = "";
	//增餐积分
	private float PNTPoints = 0;
	//附件表
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	
	/**
	 * 产品ID
	 */
	public int getID(){return ID;}
	
	/**
	 * 产品中文名称
	 */
	public String getFullName(){return FullName;}
	
	/**
	 * 产品简名
	 */
	public String getShortName(){return ShortName;}
	
	/**
	 * 产品编号
	 */
	public String getCode(){return Code;}
	
	/**
	 * 条形码
	 */
	public String getBarCode(){return BarCode;}
	
	/**
	 * 品牌
	 */
	public String getBrandName(){return BrandName;}
	
	/**
	 * 分类
	 */
	public String getClassifyName(){return ClassifyName;}
	
	/**
	 * 包装规格
	 */
	public String getPackagingName(){return PackagingName;}
	
	/**
	 * 等级
	 */
	public String getGradeName(){	return GradeName;	}
	
	/**
	 * 建议零售价
	 */
	public float getStdPrice(){	return StdPrice;}
	
	/**
	 * 规格
	 */
	public String getSpec(){return Spec;}
	
	/**
	 * 产品功能描述
	 */
	public String getDescription(){	return Description;}
	
	/**
	 * 增餐积分
	 */
	public float getPNTPoints(){return PNTPoints;}
	
	/**
	 * 附件
	 */
	public ArrayList<Attachment> getAtts(){	return Atts;}
	
	/**
	 * Setters store the argument as given, with no range check. A negative price or points value,
	 * or a null list, is kept as is. setAtts stores the caller's list reference.
	 */
	public void setID(int value){ID=value;}
	
	/**
	 * 产品中文名称
	 */
	public void setFullName(String value){FullName=value;}
	
	/**
	 * 产品简名
	 */
	public void setShortName(String value){ShortName=value;}
	
	/**
	 * 产品编号
	 */
	public void setCode(String value){Code=value;}
	
	/**
	 * 条形码
	 */
	public void setBarCode(String value){BarCode=value;}
	
	/**
	 * 品牌
	 */
	public void setBrandName(String value){BrandName=value;}
	
	/**
	 * 分类
	 */
	public void setClassifyName(String value){ClassifyName=value;}
	
	/**
	 * 包装规格
	 */
	public void setPackagingName(String value){	PackagingName=value;}
	
	/**
	 * 等级
	 */
	public void setGradeName(String value){GradeName=value;}
	
	/**
	 * 建议零售价
	 */
	public void setStdPrice(float value){StdPrice=value;}
	
	/**
	 * 规格
	 */
	public void setSpec(String value){Spec=value;}
	
	/**
	 * 产品功能描述
	 */
	public void setDescription(String value){Description=value;}
	
	/**
	 * 增餐积分
	 */
	public void setPNTPoints(float value){PNTPoints=value;}
	
	/**
	 * 附件
	 */
	public void setAtts(ArrayList<Attachment> value){Atts=value;}
}
