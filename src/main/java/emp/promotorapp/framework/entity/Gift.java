/*
 * Serializable description of a redeemable gift item: code, name, barcode, catalog and spec,
 * standard and actual price and points figures, a recommend flag, a purchase count, brand,
 * delivery area, and image references. Each accessor reads or writes its field directly, with no
 * conversion or defaulting. No field has an initializer, so reference fields start as null and
 * numeric fields as 0 or false until they are set.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class Gift implements Serializable {

	private int ID;
	private String Code;
	private String Name;
	private String Forage;
	private int Catalog;
	private String Description;
	private String Content;
	private String BarCode;
	private String Spec;
	/**
	 * Prices and points are held as float, so fractional amounts are kept but are subject to float
	 * rounding. Standard and actual figures are separate fields, and nothing here derives one from
	 * the other.
	 */
	private float StdPrice;
	private float StdPoints;
	private float IntegralPoints;
	private float ActPrice;
	private float ActPoints;
	private String InsertTime;
	/**
	 * The boolean getter follows the JavaBean isRecommend naming rather than getRecommend.
	 */
	private boolean Recommend;
	private int BuyCounts;
	private String Brand;// 品牌
	private String DeliveryArea;// 有效地区
	/**
	 * ImageGUID holds a single image reference as a string, while Atts holds an array of
	 * Attachment objects. The two are set independently, and nothing here keeps them consistent.
	 */
	private String ImageGUID;// 图片
	private Attachment[] Atts;// 图片

	public int getID() {
		return this.ID;
	}

	public void setID(int iD) {
		this.ID = iD;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		this.Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getForage() {
		return Forage;
	}

	public void setForage(String value) {
		this.Forage = value;
	}

	public int getCatalog() {
		return Catalog;
	}

	public void setCatalog(int catalog) {
		this.Catalog = catalog;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getBarCode() {
		return BarCode;
	}

	public void setBarCode(String barCode) {
		this.BarCode = barCode;
	}

	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		this.Spec = spec;
	}

	public float getStdPrice() {
		return StdPrice;
	}

	public void setStdPrice(float stdPrice) {
		this.StdPrice = stdPrice;
	}

	public float getStdPoints() {
		return StdPoints;
	}

	public void setStdPoints(float stdPoints) {
		this.StdPoints = stdPoints;
	}

	public float getIntegralPoints() {
		return IntegralPoints;
	}

	public void setIntegralPoints(float value) {
		this.IntegralPoints = value;
	}

	public float getActPrice() {
		return ActPrice;
	}

	public void setActPrice(float actPrice) {
		this.ActPrice = actPrice;
	}

	public float getActPoints() {
		return ActPoints;
	}

	public void setActPoints(float actPoints) {
		this.ActPoints = actPoints;
	}

	public String getInsertTime() {
		return InsertTime;
	}

	public void setInsertTime(String insertTime) {
		this.InsertTime = insertTime;
	}

	public boolean isRecommend() {
		return Recommend;
	}

	public void setRecommend(boolean recommend) {
		this.Recommend = recommend;
	}

	public int getBuyCounts() {
		return BuyCounts;
	}

	public void setBuyCounts(int buyCounts) {
		this.BuyCounts = buyCounts;
	}

	public String getBrand() {
		return Brand;
	}

	public void setBrand(String brand) {
		this.Brand = brand;
	}

	public String getDeliveryArea() {
		return DeliveryArea;
	}

	public void setDeliveryArea(String deliveryArea) {
		this.DeliveryArea = deliveryArea;
	}

	public String getImageGUID() {
		return ImageGUID;
	}

	public void setImageGUID(String imageGUID) {
		ImageGUID = imageGUID;
	}

	/**
	 * Returns the stored array itself. Changes a caller makes to its elements are visible through
	 * this object.
	 */
	public Attachment[] getAtts() {
		return Atts;
	}

	/**
	 * Stores the caller's array reference rather than a copy, so later edits to that array show
	 * through getAtts.
	 */
	public void setAtts(Attachment[] atts) {
		Atts = atts;
	}

}
