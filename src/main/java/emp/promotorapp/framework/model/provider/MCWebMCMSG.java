/*
 * Integer message codes that identify the requests sent to the remote server.
 * MCMSG_SENDTOREMOTESERVER is the base value 1000, and each specific request takes its own number
 * above it, from 1001 to 1030. The values 1020 and 1026 are not assigned here. Because the
 * constants are plain ints, the compiler will not catch a repeated value, so a new code must pick
 * an unused number. Code that dispatches on these values must match them exactly, and renumbering
 * one changes which request a stored or switched value refers to.
 */
package emp.promotorapp.framework.model.provider;

public class MCWebMCMSG
{
	public static final int MCMSG_SENDTOREMOTESERVER						= 1000;
	
	public static final int MCMSG_SENDTOREMOTESERVER_LOGIN					= 1001;
	public static final int MCMSG_SENDTOREMOTESERVER_GETPRODUCT				= 1002;//加载所有的产品信息
	public static final int MCMSG_SENDTOREMOTESERVER_SUBMITSALESIN			= 1003;//提交销量调查记录
	public static final int MCMSG_SENDTOREMOTESERVER_GETPROMOTORINRETAILER	= 1004;//获得市场列表
	public static final int MCMSG_SENDTOREMOTESERVER_GETCLIENTINFO			= 1005;//获取用户信息
	public static final int MCMSG_SENDTOREMOTESERVER_ADDMEMBER				= 1006;//增加会员
	public static final int MCMSG_SENDTOREMOTESERVER_FINDMEMBERBYTEL		= 1007;//根据手机号码查找会员
	public static final int MCMSG_SENDTOREMOTESERVER_POINTSCHARGE			= 1008;//积分充值
	public static final int MCMSG_SENDTOREMOTESERVER_UPDATEMEMBER			= 1009;//修改会员
	public static final int MCMSG_SENDTOREMOTESERVER_FINDMEMBERBYRETAILER	= 1010;//获得市场下面的会员
	public static final int MCMSG_SENDTOREMOTESERVER_GETCURRENTUSER			= 1011;
	public static final int MCMSG_SENDTOREMOTESERVER_GETADVIDEOS			= 1012;//获取促销视频
	public static final int MCMSG_SENDTOREMOTESERVER_GETCASEPRODUCTINFOBYPIECECODE	= 1013;
	public static final int MCMSG_SENDTOREMOTESERVER_LOGIN_GETNEWMSG		= 1014;
	public static final int MCMSG_SENDTOREMOTESERVER_GETRETAILERSELLOUTDETAILRESULTJSON	= 1015;//获取单品销量数据	
	public static final int MCMSG_SENDTOREMOTESERVER_GETRMAPKVERSION		= 1016;//获得apk版本号
	public static final int MCMSG_SENDTOREMOTESERVER_GETRMAPKUPDATEURL		= 1017;//获得apk更新地址
	public static final int MCMSG_SENDTOREMOTESERVER_GETEXCHANGEGIFTSJSON		= 1018;//获得兑换产品列表 
	public static final int MCMSG_SENDTOREMOTESERVER_RETAILEREXCHANGEGIFT = 1019;//兑换礼品
	public static final int MCMSG_SENDTOREMOTESERVER_GETPRODUCTINFOBYPRODUCTCODEJSON   =1021;
	public static final int MCMSG_SENDTOREMOTESERVER_EXCHANGECOUPON				= 1022;//优惠券兑换、使用
	public static final int MCMSG_SENDTOREMOTESERVER_GETPOINTSINFO				= 1023;//积分查询	
	public static final int MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL				= 1024;//数值奖品领用 
	public static final int MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX				= 1025;//复合奖品兑换  
	public static final int MCMSG_SENDTOREMOTESERVER_PUTIN_BATPUTINBYCODE		= 1027;//产品入库
	public static final int MCMSG_SENDTOREMOTESERVER_PUTIN_CONFIRMPUTIN			= 1028;//入库确认
	public static final int MCMSG_SENDTOREMOTESERVER_RECEIVEZERO				= 1029;
	public static final int MCMSG_SENDTOREMOTESERVER_GETMEMBERCOUNTS			= 1030;//获得市场下会员数量	
}
