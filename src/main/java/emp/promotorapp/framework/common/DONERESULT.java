package emp.promotorapp.framework.common;

/**
 * Holder for the result codes passed to the execute callbacks.
 */
public class DONERESULT {
	/**
	 * ImageTool treats only SUCCESS as success. Every other value, including CANCEL, leaves the
	 * image untouched.
	 */
	public enum ERRORCODE {
		SUCCESS,
		FAILED,
		CANCEL,
		FAILED_MANAGER_INITIALIZED,	// 系统初始化失败
		FAILED_MODEL_INITIALIZED, // 基本动作的初始化失败。
		FAILED_DBPROVIDER_INITIALIZED, // DB接口的初始化失败。
		FAILED_WEBSERVICE_INITIALIZED, // WebService的初始化失败。
		
		FAILED_LOGIN, // 登陆失败，
		
		FAILED_GETPRODUCT, // 下载产品信息 失败。
		
		FAILED_SUBMITSALESIN, // 提交销售数据失败。
		
		FAILED_GETPROMOTORINRETAILER, // 获取促销员商纳时返回 失败。
		
		FAILED_GETCMCLIENTINFO, // 取得导购卖场客户列表信息返回失败。
		
		FAILED_ADDMEMBER, // 添加会员失败。
		
		FAILED_FINDMEMBERBYTEL, // 根据电话查询会员信息时的失败。
		
		FAILED_FINDMEMBERBYRETAILER, // 根据卖场查询会员信息时的失败。
		
		FAILED_POINTSCHARGE, // 会员积分充值失败。
		
		FAILED_UPDATEMEMBER,// 会员信息更新失败。
		
		FAILED_GETCURRENTUSER, // 查询现在正导购的用户返回失败。
		
		FAILED_GETADVIDEOS, // 取得广告信息失败。
		
		FAILED_GETCASEPRODUCTINFOBYPIECECODEJSON,//通过箱条码取得多个(箱中个数)的产品明细(产品代码1  产品名1 产品代码2  产品名2)信息
		
		FAILED_LOGIN_GETNEWMSG, //获取登录返回服务器消息失败
		
		
		FAILED_GETRETAILERSELLOUTDETAILRESULTJSON,//根据卖场ID查询当天卖场销售明细失败
		
		FAILED_GETRMAPKVERSION,//取得APK版本失败
		
		FAILED_GETRMAPKUPDATEURL,//获取APK更新地址失败
		
		FAILED_UPDATEAPP,//更新APP失败
		
		FAILED_GETEXCHANGEGIFTSJSON, // 取得积分商品兑换列表失败
		
		FAILED_RETAILEREXCHANGEGIFT, // 导购卖场积分商品兑换失败
		
		FAILED_GETPRODUCTINFOBYPRODUCTCODE, // 根据产品代码获得产品信息
		
		FAILED_EXCHANGECOUPON //积分额兑换优惠券失败
	}
}
