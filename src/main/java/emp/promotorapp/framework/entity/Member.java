/*
 * Serializable member profile as registered through the app. It holds name, type, code, phones,
 * points, birthday, area IDs, address, email, review status, registering retailer and promoter,
 * CRM ID, referrer mobile, active dates, and a flag for whether registration created a new member.
 * Most getters return the stored value. Points, however, are truncated to int, and birthday and
 * active date are cut to their first 10 characters. Initial values are MemberType 1, Status 2 and
 * IsNewMemberWhenRegister 1.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class Member implements Serializable
{
	/**
	 * ID has no initializer, so it reads 0 until setID is called.
	 */
	private int ID;
	private String Name = "";// 会员姓名
	private int MemberType = 1;// 会员类型
	private String MemberCode = "";// 会员编码
	private String Mobile = "";// 手机号码
	private String TeleNum = "";// 固定电话
	private float MemberPoints = 0;// 会员积分
	private String Birthday = "1900-01-01";// 生日
	private int OfficailCity = 0;// 所在地区
	private String Address = "";// 联系地址
	private String Email = "";// 常用邮箱
	/**
	 * Starting at 2 means a new object counts as not yet reviewed. Nothing here limits the value
	 * to 1 or 2.
	 */
	private int Status = 2;// 审核状态 <1表示已审核 2 表示未审核>
	private int OrganizeCity = 0;// 组织所在区域
	private int RegistRetailer = 0;// 登记零售商
	/**
	 * Has no initializer, so it is null until set. It is written through
	 * setRegistRetailer(String), an overload of the int setter.
	 */
	private String RegistRetailerName;
	private int RegistPromotor = 0;// 登记人 促销员ID
	private int CRMID = 0;// 微信会员ID
	private String ReferrerMobile = "";// 推荐人会员手机
	private String LastActiveDate = "1900-01-01";// 有效会员期限
	private int IsNewMemberWhenRegister=1;//注册时创建了新会员

	/**
	 * ActiveDate has no initializer. setActiveDate must run before getActiveDate, which reads the
	 * value's length.
	 */
	private String ActiveDate;
	
	/**
	 * @return the id
	 */
	public int getID() {
		return ID;
	}
	/**
	 * @param id the id to set
	 */
	public void setID(int id) {
		this.ID = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public int getMemberType() {
		return MemberType;
	}
	public void setMemberType(int membertype) {
		this.MemberType = membertype;
	}
	public String getMemberCode() {
		return MemberCode;
	}
	public void setMemberCode(String membercode) {
		this.MemberCode = membercode;
	}
	
	public String getActiveDate() {
		// Values of 10 or more characters yield their first 10, so "yyyy-MM-dd HH:mm:ss" gives
		// "yyyy-MM-dd". Shorter values yield "".
		return this.ActiveDate.length() >= 10 ? this.ActiveDate.substring(0, 10) : "";
	}
	public void setActiveDate(String activeDate) {
		this.ActiveDate = activeDate;
	}
	
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		this.Mobile = mobile;
	}
	public String getTeleNum() {
		return TeleNum;
	}
	public void setTeleNum(String telenum) {
		this.TeleNum = telenum;
	}
	/**
	 * Stored as float but returned cast to int, which truncates toward zero. A stored 12.9 returns
	 * 12, and -3.7 returns -3.
	 */
	public int getMemberPoints() {
		return (int)MemberPoints;
	}
	public void setMemberPoints(float memberpoints) {
		this.MemberPoints = memberpoints;
	}
	public String getBirthday() {
		// The "1900-01-01" default is exactly 10 characters, so it is returned whole rather than
		// blanked. Only values shorter than 10 characters become "".
		return Birthday.length() >= 10 ? Birthday.substring(0,10) : "";
	}
	public void setBirthday(String birthday) {
		this.Birthday = birthday;
	}
	public int getOfficailCity() {
		return OfficailCity;
	}
	public void setOfficailCity(int officailcity) {
		this.OfficailCity = officailcity;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		this.Address = address;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		this.Email = email;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		this.Status = status;
	}
	public int getOrganizeCity() {
		return OrganizeCity;
	}
	public void setOrganizeCity(int organizecity) {
		this.OrganizeCity = organizecity;
	}
	public int getRegistRetailer() {
		return RegistRetailer;
	}
	public void setRegistRetailer(int registretailer) {
		this.RegistRetailer = registretailer;
	}
	public String getRegistRetailerName() {
		return this.RegistRetailerName;
	}
	/**
	 * The argument type picks the field: a String sets RegistRetailerName, while an int sets
	 * RegistRetailer.
	 */
	public void setRegistRetailer(String value) {
		this.RegistRetailerName = value;
	}
	/**
	 * Reads RegistPromotor, the value written by setRegistPromotor.
	 */
	public int getRegistPromotorr() {
		return RegistPromotor;
	}
	public void setRegistPromotor(int value) {
		this.RegistPromotor = value;
	}
	public int getCRMID() {
		return CRMID;
	}
	public void setCRMID(int crmid) {
		this.CRMID = crmid;
	}
	public String getReferrerMobile() {
		return ReferrerMobile;
	}
	public void setReferrerMobile(String value) {
		this.ReferrerMobile = value;
	}
	/**
	 * Returned unmodified, unlike getBirthday and getActiveDate, so the "1900-01-01" default comes
	 * back as is.
	 */
	public String getLastActiveDate() {
		return LastActiveDate;
	}
	public void setLastActiveDate(String lastactivedate) {
		this.LastActiveDate = lastactivedate;
	}
	
	/**
	 * Defaults to 1 and is stored as a plain int, not a boolean.
	 */
	public int getIsNewMemberWhenRegister()
	{
		return IsNewMemberWhenRegister;
	}
	public void setIsNewMemberWhenRegister(int value)
	{
		this.IsNewMemberWhenRegister=value;
	}
	
	
}
