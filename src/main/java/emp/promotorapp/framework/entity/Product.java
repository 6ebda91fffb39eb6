/*
 * Describes a catalog product as a serializable bean carrying names, codes, packaging, several
 * price figures, point values and a list of attachments. The constructor gives every field a
 * non-null starting value, except ImageGUID, whose value comes from its field initializer, which
 * runs before the constructor body. Getters hand back the stored references directly, so the list
 * returned by getAtts is the list this object holds.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {

	public Product() {
		this.ID = 0;
		this.FullName = "";
		this.ShortName = "";
		this.Code = "";
		this.BarCode = "";
		this.BrandName = "";
		this.ClassifyName = "";
		this.GradeName = "";

		this.TrafficPackagingName = "";
		this.PackagingName = "";
		// ConvertFactor starts at 1 here, whereas ProductPublishDetail starts its own
		// ConvertFactor at 0.
		this.ConvertFactor = 1;
		this.FactoryPrice = 0f;
		this.TradePrice = 0f;
		this.NetPrice = 0f;
		this.StdPrice = 0f;
		// IsOpponent is a String, not a boolean, and starts as "1", so it must be compared as
		// text.
		this.IsOpponent = "1";
		this.Spec = "";
		this.Description = "";
		this.PNTPoints = 0f;
		this.IntegralPoints = 0f;

		// Each instance gets its own empty list, so adding attachments to one product never
		// touches another product built by this constructor.
		this.Atts = new ArrayList<Attachment>();
		this.IsCheck = false;
	}

	private String ImageGUID = "00000000-0000-0000-0000-000000000000";

	public String getImageGUID() {
		return ImageGUID;
	}

	/**
	 * Accepts any string, including null; no format check is made.
	 */
	public void setImageGUID(String value) {
		this.ImageGUID = value;
	}

	private float IntegralPoints;

	public float getIntegralPoints() {
		return IntegralPoints;
	}

	public void setIntegralPoints(float value) {
		this.IntegralPoints = value;
	}

	private float PNTPoints;

	public float getPNTPoints() {
		return PNTPoints;
	}

	public void setPNTPoints(float value) {
		this.PNTPoints = value;
	}

	/**
	 * Serializing a Product succeeds only if every element of this list is itself serializable,
	 * because ArrayList writes out each of its elements.
	 */
	private ArrayList<Attachment> Atts;

	public ArrayList<Attachment> getAtts() {
		return Atts;
	}

	/**
	 * Stores the given reference rather than a copy, so later changes through the caller's list
	 * show up here, and null is stored as given.
	 */
	public void setAtts(ArrayList<Attachment> value) {
		this.Atts = value;
	}

	private String TrafficPackagingName;

	public String getTrafficPackagingName() {
		return TrafficPackagingName;
	}

	public void setTrafficPackagingName(String value) {
		this.TrafficPackagingName = value;
	}

	private String PackagingName;

	public String getPackagingName() {
		return PackagingName;
	}

	public void setPackagingName(String packagingname) {
		PackagingName = packagingname;
	}

	private int ConvertFactor;

	public int getConvertFactor() {
		return ConvertFactor;
	}

	public void setConvertFactor(int value) {
		this.ConvertFactor = value;
	}

	private float FactoryPrice;

	public float getFactoryPrice() {
		return FactoryPrice;
	}

	public void setFactoryPrice(float value) {
		this.FactoryPrice = value;
	}

	private float TradePrice;

	public float getTradePrice() {
		return TradePrice;
	}

	public void setTradePrice(float value) {
		this.TradePrice = value;
	}

	private float NetPrice;

	public float getNetPrice() {
		return NetPrice;
	}

	public void setNetPrice(float netprice) {
		NetPrice = netprice;
	}

	private float StdPrice;

	public float getStdPrice() {
		return StdPrice;
	}

	public void setStdPrice(float stdprice) {
		StdPrice = stdprice;
	}

	private String IsOpponent;

	public String getIsOpponent() {
		return IsOpponent;
	}

	public void setIsOpponent(String isopponent) {
		IsOpponent = isopponent;
	}

	private String Spec;

	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		Spec = spec;
	}

	private String Description;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	private int ID;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	private String Code;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	private String FullName;

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String pdtname) {
		FullName = pdtname;
	}

	private String BarCode;

	public String getBarCode() {
		return BarCode;
	}

	public void setBarCode(String barcode) {
		BarCode = barcode;
	}

	private String ShortName;

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String shortname) {
		ShortName = shortname;
	}

	private String BrandName;

	public String getBrandName() {
		return BrandName;
	}

	public void setBrandName(String brandname) {
		this.BrandName = brandname;
	}

	private String ClassifyName;

	public String getClassifyName() {
		return ClassifyName;
	}

	public void setClassifyName(String classifyname) {
		ClassifyName = classifyname;
	}

	private String GradeName;

	public String getGradeName() {
		return GradeName;
	}

	public void setGradeName(String gradename) {
		GradeName = gradename;
	}

	/**
	 * Public boxed Boolean that is read and written directly, with no accessor. The constructor
	 * sets it to false; if null is assigned later, unboxing it throws NullPointerException.
	 */
	public Boolean IsCheck;
}
