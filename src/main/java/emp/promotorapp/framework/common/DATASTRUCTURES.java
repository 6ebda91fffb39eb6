package emp.promotorapp.framework.common;

import android.net.Uri;
import android.provider.BaseColumns;

public class DATASTRUCTURES {

	/*
	 * SharedPreferences名称SharePreferenceUtil
	 */
	public static final String PREFERENCESNAME = "MCSPreferences";

	/* 最后访问服务器的时间 */
	public static final String PREFERENCES_LASTACTIVETIME = "LastActiveTime";
	/* 最后访问服务器的AuthKey */
	public static final String PREFERENCES_AUTHKEY = "AuthKey";
	/* 最后登陆号的服务器地址IP */
	public static final String PREFERENCES_SERVERIP = "ServerIP";
	/* 最后登录号的用户名 */
	public static final String PREFERENCES_USERNAME = "UserName";
	/* 最后登陆号的登陆密码 */
	public static final String PREFERENCES_PASSWORD = "Password";
	/* 促销员信息 */
	public static final String PREFERENCES_USERINFO = "UserInfo";
	/* 服务器返回的服务器版本号 */
	public static final String PREFERENCES_SERVERVERISON = "ServerVerison";
	/* 终端上所使用的库存地点 */
	public static final String PREFERENCES_INVENTORYCODE = "InventoryCode";
	/* 终端对应的商场入库地点 */
	public static final String PREFERENCES_PUTINCODE = "PutINCode";
	/* 终端对应的商纳地点ID */
	public static final String PREFERENCES_INVENTORYID = "InventoryID";
	/* 是否正在下载APP */
	public static final String PREFERENCES_ISDOWNAPPING = "ISDownAPPIng";
	/*DialogImage*/
	public static final String PREFERENCES_DIALOGIMAGE = "DialogImage";
	/* 是否显示更新对话框 */
	public static final String PREFERENCES_ISSHOWUPDATEDIALOG = "IsShowUPdateDialog";
	/* PNT积分商品兑换列表信息 */
	public static final String PREFERENCES_PNTGIFTS = "PntGifts";
	/* PNT积分商品兑换列表下载时间 */
	public static final String PREFERENCES_PNTGIFTSGETTIME = "PntGiftsGetTime";
	/* 订单变更地址 */
	public static final String PREFERENCES_ORDERCHANGEADDRESS = "OrderChangeAddress";
	/* 广告列表 */
	public static final String PREFERENCES_ADVERTISEMENTLIST = "AdvertisementList";
	/* 会员信息 */
	public static final String PREFERENCES_MEMBER = "Member";
	//促销员导购卖场信息
	public static final String PREFERENCES_PMINRT = "PromotorInRetailer";
	//CM客户
	public static final String PREFERENCES_CMCLIENT = "CMClient";
	//SIGN客户
	public static final String PREFERENCES_PMSIGNCLIENT = "SignClient";
	//产品信息
	public static final String PREFERENCES_PRODUCTS = "Products";
	public static final String PREFERENCES_LASTREFRESHPDTTIME = "LastRefreshPDTTime";
	//下载产品间隔时间
	public static final String PREFERENCES_GETINFOTIME = "GetPDTInfoTime";

	/**
	 * Plain mutable holder for login input; with no constructor, the strings start as null and
	 * keeppwd as false until a caller fills them.
	 */
	public static final class LOGININF {
		public String username;
		public String password;
		public boolean keeppwd;
		public String DeviceCode;
	}

	// Product数据库说明

	public static final String DBPDT_PRODUCT_AUTHORITY = "emp.promotorapp.framework.model.provider.database.ProductContentProvider";

	/**
	 * Implementing BaseColumns gives this class the inherited _ID ("_id") and _COUNT names, and
	 * DEFAULT_SORT_ORDER relies on that "_id" column to list rows by descending row id.
	 */
	public static final class PDT_PRODUCTDBCOLUMNS implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DBPDT_PRODUCT_AUTHORITY + "/PDT_Product");

		/**
		 * By the Android convention, the "vnd.android.cursor.dir" type describes a cursor over
		 * many rows and the "vnd.android.cursor.item" type below describes a single row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.pdt_product";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.pdt_product";

		/**
		 * Passing this as the sort order returns the rows with the highest _id first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		/* 产品ID 唯一标志 */
		public static final String PRODUCT = "Product";
		/* 产品代码 */
		public static final String PRODUCTCODE = "ProductCode";
		/* 产品名称 */
		public static final String PRODUCTNAME = "ProductName";
		/* 品牌名*/
		public static final String BRANDNAME = "BrandName";
		/* 包装单位_T */
		public static final String PACKINGNAME_T = "PackingName_T";
		/* 包装单位_P */
		public static final String PACKINGNAME_P = "PackingName_P";
		/* 销售价格 */
		public static final String PRICE = "Price";
		/* 积分 */
		public static final String INTEGRALPOINTS = "IntegralPoints";
		/* PNT分数 */
		public static final String PNTPOINTS = "PNTPoints";
		/**
		 * 箱转换标准
		 */
		public static final String CONVERTFACTOR = "ConvertFactor";
	}
	
	// LOGINLOG数据库说明

	public static final String DBLOGINLOG_AUTHORITY = "emp.promotorapp.framework.model.provider.database.LoginlogContentProvider";

	/**
	 * Same layout as the product block: CONTENT_URI ends in /loginlog under DBLOGINLOG_AUTHORITY,
	 * and the three column names are stored in lower case, unlike the product columns.
	 */
	public static final class LOGINLOGDBCOLUMNS implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DBLOGINLOG_AUTHORITY + "/loginlog");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.loginlog";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.loginlog";

		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		/* 用户名 */
		public static final String USERNAME = "username";
		/* 登录时间 */
		public static final String LOGINTIME = "logintime";
		/* 是否保持密码 */
		public static final String KEEPPWD = "keeppwd";

	}
	//PlayVideo数据库说明

	public static final String DBPLAY_VIDEO = "emp.promotorapp.framework.model.provider.database.VideoContentProvider";

	/**
	 * The MIME subtypes and the URI path keep the mixed-case "Play_Video", so any code matching
	 * these types must use the same case.
	 */
	public static final class PLAY_VIDEODBCOLUMNS implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DBPLAY_VIDEO + "/Play_Video");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.Play_Video";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.Play_Video";

		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		public static final String GUID = "GUID";

		public static final String ATTNAME = "AttName";

		/**
		 * This column constant is the only one in the file named in mixed case, so it is
		 * referenced as PLAY_VIDEODBCOLUMNS.ExtName.
		 */
		public static final String ExtName = "ExtName";

		public static final String FILESIZE = "FileSize";

	}

	/**
	 * These codes are instance fields, not static ones, so reading them needs a MEMBERMANAGE
	 * instance; each new instance starts with the same three values.
	 */
	public static final class MEMBERMANAGE {
		public int MEMBER = 2000;// 会员管理符
		/**
		 * Field initializers run in declaration order, so MEMBER is already 2000 here and this
		 * reads 2001; ADDMEMBER below reads 2002 the same way.
		 */
		public int SEARCHMEMBER = MEMBER + 1;// 查询取得会员信息列表
		public int ADDMEMBER = MEMBER + 2;// 添加会员
	}

	// 会员积分信息实体类
	public static final class MemberPointsInfo {
		// 会员积分余额
		public float BalancePoints = (float) 0.00;
		// 总累计积分
		public float TotalAddUpPoints = (float) 0.00;
		// 已兑换积分
		public float TotalExchangePoints = (float) 0.00;

		// 当月积分
		public float ThisMonthPoints = (float) 0.00;

		// 上次累计积分日期
		public String LastAddUpDate = "1900-01-01";
	}

	// 会员信息实体类
	public static final class RTMemberInfo {
		// 总会员数
		public int RegistMemberCounts;
		// 本月新增会员数
		public int NewMemberCountsThisMonth;
		// 本月已交易过的会员数
		public int ActiveMemberThisMonth;
	}
}
