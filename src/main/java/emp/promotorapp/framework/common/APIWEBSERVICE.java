package emp.promotorapp.framework.common;

import emp.promotorapp.framework.MCApplication;

/**
 * There are no methods and no constructor. The static constants need no instance, but the REMOTE_*
 * URLs exist only on an instance, and each new APIWEBSERVICE() reads ServerIP again at that
 * moment.
 */
public class APIWEBSERVICE {
	/**
	 * This field is static, so it is built once, when the class is first loaded, from IntranetIP
	 * and the RMIF2 path rather than from ServerIP and RMIF3. A later change to IntranetIP leaves
	 * this string as it was, although the field can be reassigned because it is not final. If
	 * IntranetIP is null at load time, Java string concatenation puts the text null where the host
	 * goes.
	 */
	public static String RMAPK_UpdateURL = "http://" + MCApplication.getInstance().IntranetIP + "/RMIF2/Update/YSLPMAPP.apk";
	/**
	 * This value is final and has no host in it, so unlike the URLs around it, it stays the same
	 * whichever server the app points at.
	 */
	public final static String REMOTE_NAMESPACE = "http://interface.vendor.example/DataInterface/";
	// 远程目标
	public String REMOTE_URL = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/RMIFService.asmx";
	public String REMOTE_LOGINURL = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/UserLogin.asmx";
	/**
	 * This is an instance field, so an object created before ServerIP changes keeps the old host.
	 * A new instance is needed to pick up the new one.
	 */
	public String REMOTE_UpdateURL = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/EBMUpdateService.asmx";
	/**
	 * All REMOTE_* endpoints share the RMIF3 path prefix, so moving the services to another prefix
	 * means editing every one of these lines.
	 */
	public String REMOTE_EBMIFSERVICE = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/EBMIFService.asmx";
	public String REMOTE_NOTICESERVICE = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/NoticeService.asmx";
	/**
	 * These fields are public and not final, so any holder of an instance can repoint one endpoint
	 * without touching the others.
	 */
	public String REMOTE_VCIFSERVICE = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/VCIFService.asmx";
	public String REMOTE_OfficialCityURL = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/OfficialCityService.asmx";
	/**
	 * This is a separate service path from REMOTE_UpdateURL, so the two URLs are not
	 * interchangeable.
	 */
	public String REMOTE_APPUPDATESERVICE = "http://" + MCApplication.getInstance().ServerIP + "/RMIF3/AppUpdateService.asmx";


	// 查询自己的用户及账号信息接口
	public static final String API_GETCURRENTUSER = "Login_GetCurrentUserJson";
	// 修改登录密码接口
	public static final String API_CHNAGEPASSWORD = "ChangePassword";
	// 服务器数据同步，获取服务器当前时间。
	public static final String API_GetServerSyncTimeStr = "GetServerSyncTimeStr";
	// 查询终端会员数量
	public static final String API_GETMEMBERCOUNTSBYRETAILER = "GetMemberCountsByRetailer";
	// 取会员积分信息
	public static final String API_GETPOINTSINFO = "GetPointsInfo";
	// 取会员积分余额
	public static final String API_GETMEMBERPOINTSBALANCE = "GetMemberPointsBalance";
	// 取会员积分变更历史
	public static final String API_GETPOINTSCHANGELIST = "GetPointsChangeListJson";
	// 查询终端零售信息接口
	public static final String API_GETRETAILERSELLOUTLIST = "GetRetailerSellOutListJson";
	// 查询终端零售详细信息接口
	public static final String API_GETRETAILERSELLOUTDETAILRESULTJSON = "GetRetailerSellOutDetailResultJson";
	// 取热门商品
	public static final String API_GETPRODUCT = "GetPopularProductsJson";
	// 终端零售
	public static final String API_POINTSCHARGE = "RetailerSellOut";
	// 终端零售退货
	public static final String API_RETAILERSELLOUTRETURN = "RetailerSellOutReturn";
	// 终端赠送
	public static final String API_RETAILERGIVENOUT = "RetailerGivenOut";
	// 已登录用户使用设备唯一编号，校验设备注册信息是否正确
	public static final String API_IMEI_CHECKLOGINAUTH = "IMEI_CheckLoginAuth";
	// 获取赠品库存信息
	public static final String API_GETGIFTINVENTORY = "GetGiftInventory";
	// 积分兑换
	public static final String API_RETAILEREXCHANGEPOINTS = "RetailerExchangePoints";
	// 赠品兑换
	public static final String API_RETAILEREXCHANGEGIFT = "RetailerExchangeGift";
	// 检测验证码
	public static final String API_VERIFYCODE = "VerifyCode";
	// 发送验证码
	public static final String API_SENDVERIFYCODE = "SendVerifyCode";
	// 重新发送验证码
	public static final String API_RESENDVERIFYCODE = "ReSendVerifyCode";
	// 登录接口
	public static final String API_APLOGIN = "Login";
	// 登录接口 加密提交账号密码
	public static final String API_APLoginEx = "LoginEx";
	// 开放用户登录
	public static final String API_APLOGINEX2 = "LoginEx2";
	// 申请接口加密秘钥
	public static final String API_ApplyAESEncryptKey = "ApplyAESEncryptKey";

	//发送验证码
	public static final String API_SENDVERIFYCODEWITHPARAM = "SendVerifyCodeWithParam";
	// 登出系统
	public static final String API_LOGOUT = "Logout";
	// 验证终端手机号码是否可以登陆APP系统
	public static final String API_ISACCOUNTOPEN = "IsAccountOpen";
	//获取所有产品列表信息
	public static final String API_GETALLPRODUCTLIST = "GetAllProductListJson";
	//根据条件，获取赠品列表信息
	public static final String API_GETGIFTSBYPOINTSSCOPEJSON = "GetGiftsByPointsScopeJson";
	//根据产品，取产品信息
	public static final String API_GETPRODUCTINFOBYPRODUCTCODE = "GetProductInfoByProductCodeJson";
	//根据酒码，取酒码信息
	public static final String API_GETCASEPRODUCTINFOBYPIECECODE = "GetCaseProductInfoByPieceCodeJson";
	//会员兑换券
	public static final String API_EXCHANGECOUPON = "ExchangeCoupon";

	//获取销售产品列表
	public static final String API_GETSALESPRODUCTLISTJSON = "GetSalesProductListJson";
	//终端获取库存接口
	public static final String API_CHECKINVENTORY_GETCODELIBBYPRODUCTJSON = "CheckInventory_GetCodeLibByProductJson";
	//PDA 系统盘点接口扫描过程
	public static final String API_CHECKINVENTORY_BATCHECKBYCODEJSON = "CheckInventory_BatCheckByCodeJson";
	//PDA 启动盘点接口
	public static final String API_CHECKINVENTORY_NEW = "CheckInventory_New";
	//查询某时间段内总获得积分、总消耗积分
	public static final String API_SALESVOLUMN_GETRETAILERSELLOUT_TOTALBYDATEJSON = "SalesVolumn_GetRetailerSellOut_TotalByDateJson";
	//按日期查询终端积分详细信息
	public static final String API_GETSALESVOLUMEBYCLIENTJSON = "GetSalesVolumeByClientJson";
	//按日期查询兑换券积分详细信息
	public static final String API_GETSALESVOLUMEBYSUPPLIERJSON = "GetSalesVolumeBySupplierJson";
	//获取终端的产品动销信息数据填报常量
	public static final String API_GETSALESVOLUME3SUBMITRULELISTJSON = "GetSalesVolume3SubmitRuleListJson";
	//查询指定的终端动销单个动销信息
	public static final String API_GETSALESVOLUMEBYVOLUMEIDJSON = "GetSalesVolumeByVolumeIDJson";
	//新增终端动销信息
	public static final String API_ADDSALESVOLUMEJSON = "AddSalesVolumeJson";
	//删除终端动销信息
	public static final String API_DELETESALESVOLUME = "DeleteSalesVolume";
	//查询终端宣传品信息
	public static final String API_GETPRODUCTPUBLISHLISTJSON = "GetProductPublishListJson";
	//新增终端宣传品信息
	public static final String API_ADDPRODUCTPUBLISHJSON = "AddProductPublishJson";
	//删除终端宣传品信息
	public static final String API_DELETEPRODUCTPUBLISH = "DeleteProductPublish";
	//更新终端宣传品信息
	public static final String API_UPDATEPRODUCTPUBLISHJSON = "UpdateProductPublishJson";
	//获取App关于信息
	public static final String API_GETAPPABOUTINFO = "GetAppAboutInfo";
	//获取最新版本信息
	public static final String API_GETLASTVERSIONINFOJSON = "GetLastVersionInfoJson";
	//提交评论
	public static final String API_ADDCOMMENT = "AddComment";
	//根据会员ID查询终端下所有兑换记录
	public static final String API_GETEXCHANGEORDERLISTBYMEMBERIDJSON = "GetExchangeOrderListByMemberIDJson";
	//根据终端ID取得终端下所有会员信息
	public static final String API_FINDMEMBERBYREGISTRETAILER = "FindMemberByRegistRetailerJson";
	/**
	 * Its text differs from the name above only by the _Page suffix, and the constant a caller
	 * picks decides which remote operation runs. PageIndex and PageSize, further down, are the
	 * only paging keys in this class.
	 */
	public static final String API_FINDMEMBERBYREGISTRETAILERJSON_PAGE = "FindMemberByRegistRetailerJson_Page";
	//按手机号码查询会员
	public static final String API_FINDMEMBERBYTELENUM = "FindMemberByTeleNumJson";
	//考勤功能接口 发送设备信息，绑定派出人员
	public static final String API_IMEI_BINDDEVICECODE = "IMEI_BindDeviceCode";
	//获取终端库存信息
	public static final String API_INVENTORY_GETCURRENTCLIENTINVENTORY = "Inventory_GetCurrentClientInventoryJson";
	//绑定会员，更新会员售点绑定信息
	public static final String API_ADDMEMBER = "AddMemberJson";
	//更新会员基本信息
	public static final String API_UPDATEMEMBER = "UpdateMemberJson";
	// IMEI_GetSendVerifyCodeMobile 接口
	public static final String API_IMEI_GETSENDVERIFYCODEMOBILE = "IMEI_GetSendVerifyCodeMobile";
	//注册系统APK新版本检查
	public static final String API_GETRMAPKVERSION = "GetRMAPKVersion";
	/**
	 * This value only names a remote operation. It is unrelated to RMAPK_UpdateURL, which is built
	 * locally from IntranetIP and involves no server call.
	 */
	public static final String API_GETRMAPKUPDATEURL= "GetRMAPKUpdateURL";
	//根据终端ID及产品编码查询终端当前产品库存操作
	public static final String API_GetInventoryStateByProductCode = "GetInventoryStateByProductCode";
	//获取App广告视频接口
	public static final String API_GETADVIDEOS = "GetADVideosJson";
	//获取广告列表
	public static final String API_GetAdvertisementListJson = "GetAdvertisementListJson";
	//获取终端信息
	public static final String API_GETCMCLIENTINFO = "GetClientInfoJson";
	//获取赠品计划活动列表
	public static final String API_GETGIFCATALOGS = "GetGiftCatalogsJson";
	//按赠品计划号、赠品状态查询终端赠品计划信息
	public static final String API_GETGIFTSBYCATALOG = "GetGiftsByCatalogJson";
	// 获取赠品赠送规则
	public static final String API_FEEBIE_GETFEEBIERULELISTJSON = "Freebie_GetFeebieRuleListJson";

	//取终端余额信息
	public static final String API_GETBALANCE= "GetRetailerBalance";

	//按分类查询公告列表
	public static final String API_GETNOTICELISTBYCATALOGJSON = "GetNoticeListByCatalogJson";
	//根据公告ID获取公告详细信息
	public static final String API_GETNOTICEBYNOTICEID = "GetNoticeByNoticeIDJson";
	//按分类查询最新公告
	public static final String API_GETNEWNOTICELISTBYCATALOG = "GetNewNoticeListByCatalog";

	//根据定位坐标，取县级及县级以上行政区域信息
	public static final String API_GETADDRESSBYGPS="GetAddressByGPS";
	//获取县级以上城市，对应的县或者地级市行政区域列表信息（行政区域定位编码查询）
	public static final String API_GETSUBCITYSBYSUPERJSON="GetSubCitysBySuperJson";
	//获取终端中的促销员
	public static final String API_GETPROMOTORINRETAILER="GetPromotorInRetailerJson";

	//客户换货单申请
	public static final String API_CUSTOMEREXCHANGEORDERAPPLY="CustomerExchangeOrderApply";
	//提交终端服务项目
	public static final String API_SETRETAILERSERVICEITEM="SetRetailerServiceItemJson";
	//终端取消换货单
	public static final String API_CANCEL_EXCHANGEORDER="CancelExchangeOrder";
	//终端修改换货单中的地址等信息
	public static final String API_CHANGE_EXCHANGEORDER_ADDRESS="ChangeExchangeOrderAddress";
	//获取客户最近订单地址
	public static final String API_GETCUSTOMERLASTORDERADDRESS="GetCustomerLastOrderAddress";

	//获取终端图片分类列表
	public static final String API_GETRETAILERPICTURECLASSIFYLISTJSON="GetRetailerPictureClassifyListJson";
	//获取附件下载地址
	public static final String API_GET_ATTACHEMENT_DOWNLOADURL="GetAttachmentDownloadURL";
	//上传终端文件
	public static final String API_UPLOADRETAILERPICTURE="UploadRetailerPicture";
	//设置终端GPS坐标
	public static final String API_SETCLIENTGPS="SetClientGPS";


	//新增出库单
    public static final String API_PUTOUT_NEWPUTOUT="PutOut_NewPutOut";
    //扫码出库
    public static final String API_PUTOUT_BATPUTOUTBYCODEJSON="PutOut_BatPutOutByCodeJson";
    //确认出库
    public static final String API_PUTOUT_CONFIRMPUTOUT="PutOut_ConfirmPutOut";
	//未确认入库单详细信息
    public static final String API_PUTIN_GETNOCONFIRMPUTIN="PutIn_GetNoConfirmPutInJson";
    //已入库单详细信息
    public static final String API_PUTIN_GETHADCONFIRMPUTIN="PutIn_GetHadConfirmPutInJson";
    //确认入库操作
    public static final String API_PUTIN_CONFIRMPUTIN="PutIn_ConfirmPutIn";
    //取消确认入库操作
    public static final String API_PUTIN_CANCELPUTIN="PutIn_CancelPutIn";
    //PDA新增入库单
    public static final String API_PUTIN_NEWPUTIN="PutIn_NewPutIn";
    //PDA扫描过程操作
    public static final String API_PUTIN_BATPUTINBYCODE="PutIn_BatPutInByCodeJson";
    //提交盘点单
    public static final String API_CHECKINVENTORY_CONFIRM ="CheckInventory_Confirm";
    //未提交盘点单详细信息
    public static final String API_CHECKINVENTORY_GETNOCONFIRMJSON="CheckInventory_GetNoConfirmJson";
    //已提交盘点单详细信息
    public static final String API_CHECKINVENTORY_GETHADCONFIRMEDJSON="CheckInventory_GetHadConfirmedJson";
    //撤销提交盘点单操作
    public static final String API_CHECKINVENTORY_UNCONFIRM ="CheckInventory_UnConfirm";
    //取消盘点单操作
    public static final String API_CHECKINVENTORY_CANCEL ="CheckInventory_Cancel";
    //获取商品码的对应的产品信息
    public static final String API_CHECKINVENTORY_GETCHECKJSON ="CheckInventory_GetCheckJson";
    //获取所有状态的盘点单
    public static final String API_CHECKINVENTORY_ALLSTATEJSON ="CheckInventory_AllStateJson";
    //PDA 判断是否能盘点,获取当天盘点过没
    public static final String API_CHECKINVENTORY_CANCHECKTODAY ="CheckInventory_CanCheckToday";
    //获取对应赠品,可兑换的的数量,空为都无法兑换
    public static final String API_FEEBIE_GETGIFT ="Freebie_GetGift";
    //获取所有状态的盘点单
    public static final String API_CHECKINVENTORY_ALLSTATEEXJSON ="CheckInventory_AllStateExJson";
    //终端发货接口（使用酒码）
    public static final String API_BEGINDELIVERY ="BeginDelivery";
    //获取每个payload对应兑换详情
    public static final String API_FEEBIE_GETSELLOUTDETAILUNGETGIFTJSON ="Freebie_GetSellOutDetailUnGetGiftJson";


	//根据订单ID获取零售信息
	public static final String API_GETRMSELLOUTBYORDERIDJSON ="GetRMSellOutByOrderIDJson";


	///open_apk_api 开放app接口
	public static final String API_GETNEWMESSAGECOUNT = "GetNewMessageCount";
	/**
	 * The operation names in this block have no descriptions. As with every API_* value, the
	 * string itself identifies the remote operation. Static final String fields are compile-time
	 * constants, so callers compiled against an old value keep it until they are rebuilt.
	 */
	public static final String API_GETMYNOTICELIST ="GetMyNoticeListJson";
	public static final String API_SETMESSAGEREAD ="SetMessageRead";
	public static final String API_GETSUPEROFFICIALCITYJSON ="GetSuperOfficialCityJson";
	public static final String API_GETCITYFULLNAME ="GetCityFullName";
	public static final String API_GETEXCHANGEGIFTSJSON = "GetExchangeGiftsJson";
	public static final String API_GETEXCHANGESTARTPOINT = "GetExchangeStartPoint";
	public static final String API_SETHASREAD = "SetHasRead";
	public static final String API_GETMYNEWNOTICECOUNT = "GetMyNewNoticeCount";
	public static final String API_GETMYMESSAGELISTJSON = "GetMyMessageListJson";
	public static final String API_GETORDERTASKCOUNTJSON = "GetOrderTaskCountJson";
	public static final String API_GETNEEDSIGNINORDERJSON = "GetNeedSignInOrderJson";
	public static final String API_GETNEEDPICKINGORDER = "GetNeedPickingOrderJson";
	public static final String API_GETNEEDDELIVERYORDERJSON = "GetNeedDeliveryOrderJson";
	public static final String API_GETNEEDTAKESELFORDERJSON = "GetNeedTakeSelfOrderJson";
	public static final String API_GETNEEDCONFIRMORDERJSON = "GetNeedConfirmOrderJson";
	/**
	 * ConfirmOrder, RefuseOrder, PickingOrder, UnPickingOrder, CancelOrder and SignInOrder are
	 * plain action names, without the Json suffix that most query names here carry.
	 */
	public static final String API_CONFIRMORDER = "ConfirmOrder";
	public static final String API_REFUSEORDER = "RefuseOrder";
	public static final String API_PICKINGORDER = "PickingOrder";
	public static final String API_UNPICKINGORDER = "UnPickingOrder";
	public static final String API_CANCELORDER = "CancelOrder";
	public static final String API_SIGNINORDER = "SignInOrder";
	/**
	 * Refuse reasons and cancel reasons are fetched under two separate names. The keys
	 * RefuseReason and CancelReason are likewise separate further down.
	 */
	public static final String API_GETORDERREFUSEREASONDICTJSON = "GetOrderRefuseReasonDictJson";
	public static final String API_GETORDERCANCELREASONDICTJSON = "GetOrderCancelReasonDictJson";
	/**
	 * This operation has its own AuthKey constant, PARAM_LOGIN_GETNEWMSG_AUTHKEY, which holds the
	 * same text as every other AuthKey constant.
	 */
	public static final String API_LOGIN_GETNEWMSG = "Login_GetNewMsg";
	/**
	 * The constant's name and its value differ: SUBMITSALESIN goes out as UploadSaleInJson, so
	 * search by value when tracing server calls.
	 */
	public static final String API_SUBMITSALESIN = "UploadSaleInJson";

	// -----------------------------Params-----------------------------------------
	public final static String PARAM_LOGIN_GETNEWMSG_AUTHKEY = "AuthKey";
	/**
	 * This holds the same text as PARAM_MOBILE and the other Mobile constants, so they produce
	 * identical keys. Changing one constant does not touch the others.
	 */
	public final static String PARAM_VERIFYCODE_MOBILE="Mobile";


	public final static String PARAM_APPCODE = "AppCode";

	/**
	 * This sends MemberID, the same text as PARAM_MemberID and the per-operation MEMBERID
	 * constants.
	 */
	public final static String PARAM_EMBERID= "MemberID";
	public final static String PARAM_TELENUM = "TeleNum";
	//产品ID
	public final static String PARAM_PRODUCTID="ProductID";
	//数据来源
	public final static String PARAM_DATASOURCE="DataSource";
	//实际送货人
	public final static String PARAM_ACTDELIVERYPERSON="ActDeliveryPerson";
	//实际送货人电话
	public final static String PARAM_ACTDELIVERYPERSONTEL="ActDeliveryPersonTel";

    //PDA新增入库单接口参数 WarehouseCell
	public final static String PARAM_PUTIN_NEWPUTIN_WAREHOUSECELL = "WareHouseCell";
	//盘点ID
	public final static String PARAM_CHECKID = "CheckID";
	//取消原因
	public final static String PARAM_CANCELREASON = "CancelReason";
	public final static String PARAM_CANCELREMARK = "CancelRemark";
	//订单ID
	public final static String PARAM_ORDERID ="OrderID";


	/**
	 * The POINTSCHARGE group follows the constant API_POINTSCHARGE, whose operation name is
	 * actually RetailerSellOut. The group prefix comes from the constant's name, not from the name
	 * sent.
	 */
	public final static String PARAM_POINTSCHARGE_AUTHKEY = "AuthKey";
	public final static String PARAM_POINTSCHARGE_CLIENTID = "ClientID";
	public final static String PARAM_POINTSCHARGE_MEMBERID = "MemberID";
	/**
	 * The constant is named PRODUCTS but sends PieceCodes, the same text as PARAM_PIECECODES, so
	 * the server receives the same key whichever of the two a caller uses.
	 */
	public final static String PARAM_POINTSCHARGE_PRODUCTS = "PieceCodes";


	/**
	 * This group repeats AuthKey under its own name. Every AuthKey constant in the class holds
	 * identical text, so any one of them builds the same request.
	 */
	public final static String PARAM_GETPOINTSINFO_AUTHKEY = "AuthKey";
	public final static String PARAM_GETPOINTSINFO_MEMBERID ="MemberID";

	public final static String PARAM_GETPOINTSCHANGELIST_AUTHKEY = "AuthKey";
	public final static String PARAM_GETPOINTSCHANGELIST_MEMBERID ="MemberID";
	/**
	 * BeginDate and EndDate are only key names. The date format, and whether the range includes
	 * its ends, are decided by the callers and the server, not here.
	 */
	public final static String PARAM_GETPOINTSCHANGELIST_BEGINDATE ="BeginDate";
	public final static String PARAM_GETPOINTSCHANGELIST_ENDDATE ="EndDate";



	/**
	 * These date-range keys have the same text as the pair in the points change group, so the two
	 * groups can share date-handling code without a key mismatch.
	 */
	public final static String PARAM_GETRETAILERSELLOUTLIST_AUTHKEY = "AuthKey";
	public final static String PARAM_GETRETAILERSELLOUTLIST_CLIENTID= "ClientID";
	public final static String PARAM_GETRETAILERSELLOUTLIST_BEGINDATE ="BeginDate";
	public final static String PARAM_GETRETAILERSELLOUTLIST_ENDDATE ="EndDate";

	public final static String PARAM_GETRETAILERSELLOUTDETAILRESULTJSON_AUTHKEY = "AuthKey";
	public final static String PARAM_GETRETAILERSELLOUTDETAILRESULTJSON_SELLID= "SellID";

	/**
	 * This group sends a single PieceCode, unlike POINTSCHARGE, which sends PieceCodes. The
	 * singular and plural keys are different strings.
	 */
	public final static String PARAM_RETAILEREXCHANGEGIFT_AUTHKEY = "AuthKey";
	public final static String PARAM_RETAILEREXCHANGEGIFT_PIECECODE = "PieceCode";
	public final static String PARAM_RETAILEREXCHANGEGIFT_CLIENTID = "ClientID";
	public final static String PARAM_RETAILEREXCHANGEGIFT_MEMBERID = "MemberID";

	/**
	 * ExchangeCoupon identifies the member by Mobile rather than MemberID, and it carries both
	 * GiftCode and CouponCode.
	 */
	public final static String PARAM_EXCHANGECOUPON_AUTHKEY = "AuthKey";
	public final static String PARAM_EXCHANGECOUPON_MOBILE = "Mobile";
	public final static String PARAM_EXCHANGECOUPON_GIFTCODE = "GiftCode";
	public final static String PARAM_EXCHANGECOUPON_COUPONCODE = "CouponCode";

	public final static String PARAM_RETAILEREXCHANGEPOINTS_AUTHKEY = "AuthKey";
	/**
	 * Points is a key only. Its unit and any bounds on its value are not set here.
	 */
	public final static String PARAM_RETAILEREXCHANGEPOINTS_POINTS = "Points";
	public final static String PARAM_RETAILEREXCHANGEPOINTS_CLIENTID = "ClientID";
	public final static String PARAM_RETAILEREXCHANGEPOINTS_MEMBERID = "MemberID";

	/**
	 * The new and old passwords go under two distinct keys. Swapping the two constants in a call
	 * would swap what the server sees, and nothing catches it at compile time because both are
	 * plain strings.
	 */
	public final static String PARAM_CHNAGEPASSWORD_NEWPW = "NewPassword";
	public final static String PARAM_CHNAGEPASSWORD_OLDPW = "OldPassword";

	public final static String PARAM_SENDVERIFYCODE_CLASSIFY= "Classify";

	public final static String PARAM_SENDVERIFYCODEWITHPARAM_MOBILE="Mobile";
	/**
	 * Classify appears both here and in the plain SENDVERIFYCODE group. The WithParam group adds
	 * Mobile and MessageParam on top of it.
	 */
	public final static String PARAM_SENDVERIFYCODEWITHPARAM_CLASSIFY= "Classify";
	public final static String PARAM_SENDVERIFYCODEWITHPARAM_MESSAGEPARAM= "MessageParam";

	public final static String PARAM_VERIFYCODE_CODE= "Code";
	/**
	 * VerifyID is defined twice, here and in the RESENDVERIFYCODE group, with identical text.
	 */
	public final static String PARAM_VERIFYCODE_VERIFYID= "VerifyID";

	public final static String PARAM_RESENDVERIFYCODE_VERIFYID= "VerifyID";

	public final static String PARAM_APLOGIN_USERNAME= "UserName";
	public final static String PARAM_APLOGIN_PASSWORD= "Password";
	/**
	 * DeviceCode also exists as PARAM_DeviceCode with the same text.
	 */
	public final static String PARAM_APLOGIN_DEVICECODE= "DeviceCode";
	//发送密文结果
	public final static String PARAM_APLOGIN_ENCRYPTPASSWORD= "EncryptPassword";
	/**
	 * This is the generic ClientID key. The many operation-specific ClientID constants hold
	 * exactly the same text.
	 */
	public final static String PARAM_CLIENTID= "ClientID";

	public final static String PARAM_AUTHKEY="AuthKey";
	/**
	 * Member is a different text from the JsonMember used by the ADDMEMBER and UPDATEMEMBER
	 * groups. They are not interchangeable, even though the constant names look alike.
	 */
	public final static String PARAM_MEMBER="Member";
	//参数名
	public final static String PARAM_GETCMCLIENTINFO_AUTHKEY="AuthKey";  //授权码
	public final static String PARAM_GETCMCLIENTINFO_CLIENTID="ClientID";  //终端编号

	public final static String PARAM_INVENTORY_GETCURRENTCLIENTINVENTORY_AUTHKEY = "AuthKey";

	public final static String PARAM_GETCURRENTUSER_AUTHKEY = "AuthKey";

	public final static String PARAM_GETMEMBERCOUNTSBYRETAILER_AUTHKEY = "AuthKey";
	public final static String PARAM_GETMEMBERCOUNTSBYRETAILER_CLIENTID = "ClientID";

	public final static String PARAM_GETPRODUCTINFOBYPRODUCTCODE_AUTHKEY = "AuthKey";
	/**
	 * This holds the same text as PARAM_ProductCode and PARAM_RETAILERSELLOUTRETURN_PRODUCTCODE.
	 */
	public final static String PARAM_GETPRODUCTINFOBYPRODUCTCODE_PRODUCTCODE = "ProductCode";

	//参数名
	public final static String PARAM_UPDATEMEMBER_AUTHKEY="AuthKey";  //授权码
	/**
	 * This key is identical to PARAM_ADDMEMBER_MEMBER below, so add and update send the member
	 * under the same key.
	 */
	public final static String PARAM_UPDATEMEMBER_MEMBER="JsonMember";  //会员信息

	public final static String PARAM_ADDMEMBER_AUTHKEY="AuthKey";  //授权码
	public final static String PARAM_ADDMEMBER_MEMBER="JsonMember";  //会员信息

	public final static String PARAM_DeviceCode = "DeviceCode";

	//常量
	public final static String PARAM_Exponent = "Exponent";
	public final static String PARAM_Modulus = "Modulus";

	public final static String PARAM_ProductCode = "ProductCode";

	public final static String PARAM_MOBILE="Mobile";
	public final static String PARAM_GUID="Guid";

	//按日期查询兑换券积分详细信息
	public final static String PARAM_GETSALESVOLUMEBYSUPPLIERJSON_AUTHKEY="AuthKey";
	public final static String PARAM_GETSALESVOLUMEBYSUPPLIERJSON_SUPPLIERID="SupplierID";
	/**
	 * Month is a key only. How a month is written is left to the caller.
	 */
	public final static String PARAM_GETSALESVOLUMEBYSUPPLIERJSON_MONTH="Month";

	//按日期查询终端积分详细信息
	public final static String PARAM_GETSALESVOLUMEBYCLIENTJSON_AUTHKEY="AuthKey";
	public final static String PARAM_GETSALESVOLUMEBYCLIENTJSON_CLIENTID="ClientID";
	/**
	 * This group sends the same Month key as the supplier group above but identifies the subject
	 * by ClientID instead of SupplierID.
	 */
	public final static String PARAM_GETSALESVOLUMEBYCLIENTJSON_MONTH="Month";

	//查询指定的终端动销单个动销信息
	public final static String PARAM_GETSALESVOLUMEBYVOLUMEIDJSON_AUTHKEY="AuthKey";
	public final static String PARAM_GETSALESVOLUMEBYVOLUMEIDJSON_VOLUMEID="VolumeID";

	//新增终端动销信息
	public final static String PARAM_ADDSALESVOLUMEJSON_AUTHKEY="AuthKey";
	public final static String PARAM_ADDSALESVOLUMEJSON_JSONVOLUME="JsonVolume";

	//删除终端动销信息
	public final static String PARAM_DELETESALESVOLUME_AUTHKEY="AuthKey";
	/**
	 * The delete operation uses the same VolumeID key as the single-record query, so one stored id
	 * can be passed to both.
	 */
	public final static String PARAM_DELETESALESVOLUME_VOLUMEID="VolumeID";

	//-----------------------PDA参数名------------------------------
	public final static String PARAM_RefuseMan = "RefuseMan";
	/**
	 * PARAM_RefuseMan and PARAM_REFUSEMAN both hold RefuseMan, so either builds the same request.
	 * Changing only one of them would split callers across two keys.
	 */
	public final static String PARAM_REFUSEMAN = "RefuseMan";
	public final static String PARAM_SIGNINMAN = "SignInMan";
	public final static String PARAM_SIGNINCODE = "SignInCode";
	public final static String PARAM_REFUSEREASON = "RefuseReason";
	public final static String PARAM_REFUSEREMARK = "RefuseRemark";
	public final static String PARAM_ACCEPTREMARK = "AcceptRemark";


	//评论内容
	public final static String PARAM_ADDCOMMENT_COMMENTCONTENT="CommentContent";

	//公告ID
	public final static String PARAM_NOTICE_NOTICEID="NoticeID";


	//公共片段信息
	public final static String PARAM_PAGEINDEX ="PageIndex";
	/**
	 * PageIndex and PageSize are shared paging keys. Whether the index starts at zero or one is
	 * decided by the server and the callers, not by this class.
	 */
	public final static String PARAM_PAGESIZE ="PageSize";

	public final static String PARAM_FINDMEMBERBYTELENUM_AUTHKEY="AuthKey";
	/**
	 * This key is TeleNum, as in PARAM_TELENUM, not Mobile, so the two phone keys are not
	 * interchangeable.
	 */
	public final static String PARAM_FINDMEMBERBYTELENUM_TELENUM="TeleNum";

	public final static String PARAM_FINDMEMBERBYREGISTRETAILER_AUTHKEY="AuthKey";
	/**
	 * Retailer is a different key from ClientID, which most other groups here use.
	 */
	public final static String PARAM_FINDMEMBERBYREGISTRETAILER_RETAILER="Retailer";


    public final static String PARAM_GETBALANCE_AUTHKEY ="AuthKey";
    /**
     * This is ClientID again, with the same text as PARAM_CLIENTID.
     */
    public final static String PARAM_GETBALANCE_CLIENTID="ClientID";



	public  final static String PARAM_GETADVIDEOS_AUTHKEY = "AuthKey";



	/**
	 * ExtParams is a general key. Its constant name does not tie it to any one operation.
	 */
	public  final static String PARAM_EXTPARAMS="ExtParams";
	public   final  static String PARMA_QUANTITYS="Quantitys";


	//行政区域
	public   final  static  String PARAM_OFFICIALCIDY_CITYID  ="CityID";
	public   final  static  String PARAM_OFFICIALCITY  ="OfficialCity";

	/**
	 * This holds the same text as PARAM_SUBMITSALESIN_PROMOTOR.
	 */
	public  final  static String PARAM_GETPROMOTORINRETAILER_PROMOTOR="Promotor";
	public  final static String PARAM_PIECECODES = "PieceCodes";
	/**
	 * JsonPublish and PublishID are the only publish keys in this class, to go with the add,
	 * update and delete publish operation names.
	 */
	public  final static String PARAM_JSONPUBLISH = "JsonPublish";
	public  final static String PARAM_PUBLISHID = "PublishID";

	//赠品规则
	public  final static  String PARAM_FREEBIERULE  =  "FreebieRule";

	public final static  String PARAM_GIFTID = "GiftID";
	/**
	 * ProductIDs is plural and a different string from ProductID above.
	 */
	public  final static String PARAM_PRODUCTSIDS ="ProductIDs";
	public final static String PARAM_RETAILERGIVENOUT_GIVENREMARK ="GivenRemark";
	/**
	 * This is ProductCode again, with the same text as PARAM_ProductCode.
	 */
	public final static String PARAM_RETAILERSELLOUTRETURN_PRODUCTCODE ="ProductCode";
	public final static String PARAM_RETAILERSELLOUTRETURN_RETURNREMARK ="ReturnRemark";
	public final static String PARAM_SETCLIENTGPS_AUTHKEY ="AuthKey";
	public final static String PARAM_SETCLIENTGPS_CLIENTID ="ClientID";
	/**
	 * Latitude and Longitude are separate keys. Passing them in the wrong order would go
	 * unnoticed, because both are plain strings.
	 */
	public final static String PARAM_SETCLIENTGPS_LATITUDE ="Latitude";
	public final static String PARAM_SETCLIENTGPS_LONGITUDE ="Longitude";

	//上传终端文件
	public final static String PARAM_UPLOADRETAILERPICTURE_AUTHKEY ="AuthKey";
	public final static String PARAM_UPLOADRETAILERPICTURE_CLIENTID ="ClientID";
	public final static String PARAM_UPLOADRETAILERPICTURE_DESCRIPTION ="Description";
	/**
	 * PicData and PicName go together. How the picture is encoded into PicData is left to the
	 * caller.
	 */
	public final static String PARAM_UPLOADRETAILERPICTURE_PICDATA ="PicData";
	public final static String PARAM_UPLOADRETAILERPICTURE_PICNAME ="PicName";

	//提交进货信息
	public final static String PARAM_SUBMITSALESIN_CLIENTID ="ClientID";
	/**
	 * The key text is sent exactly as written, including its casing.
	 */
	public final static String PARAM_SUBMITSALESIN_DETAILSLIST ="Detailslist";
	public final static String PARAM_SUBMITSALESIN_FLAG ="Flag";
	public final static String PARAM_SUBMITSALESIN_PROMOTOR ="Promotor";
	/**
	 * SalesDate is a key only. The date format comes from the caller.
	 */
	public final static String PARAM_SUBMITSALESIN_SALESDATE ="SalesDate";

    // PDA系统盘点扫描的酒码
	public final static String PARAM_CODES = "Codes";
	
	public final static String PARAM_ADDRESS = "Address";
	//PDA提交出库单接口参数
	public final static String PARAM_CONSIGNEE = "Consignee";
	public final static String PARAM_MemberID = "MemberID";
	/**
	 * This holds the same text as PARAM_PUTIN_NEWPUTIN_WAREHOUSE, while the cell key is the
	 * separate text WareHouseCell.
	 */
	public final static String PARAM_WAREHOUSE = "WareHouse";

	//PDA 启动盘点接口
	public final static String PARAM_CATALOG = "Catalog";

	//PDA扫描入库
	public final static String PARAM_PUTIN_BATPUTINBYCODE_AUTHKEY = "AuthKey";
	/**
	 * This is the same Codes text as PARAM_CODES, so the scan-in and inventory-check scans use one
	 * key name.
	 */
	public final static String PARAM_PUTIN_BATPUTINBYCODE_CODES = "Codes";
	public final static String PARAM_PUTIN_BATPUTINBYCODE_LOTNUMBER = "LotNumber";
	/**
	 * PutInID also appears in the CONFIRMPUTIN and CANCELPUTIN groups with identical text, so one
	 * stored id serves scanning, confirming and cancelling.
	 */
	public final static String PARAM_PUTIN_BATPUTINBYCODE_PUTINID = "PutInID";
	public final static String PARAM_PUTIN_BATPUTINBYCODE_PRODUCT = "Product";

	//确认入库操作
	public final static String PARAM_PUTIN_CONFIRMPUTIN_AUTHKEY = "AuthKey";
	public final static String PARAM_PUTIN_CONFIRMPUTIN_PUTINID = "PutInID";

	//取消确认入库操作
	public final static String PARAM_PUTIN_CANCELPUTIN_AUTHKEY = "AuthKey";
	public final static String PARAM_PUTIN_CANCELPUTIN_PUTINID = "PutInID";

	//PDA新增入库单
	public final static String PARAM_PUTIN_NEWPUTIN_AUTHKEY = "AuthKey";
	/**
	 * Source and WareHouse are the keys named for creating a put-in record. WareHouse has the same
	 * text as PARAM_WAREHOUSE.
	 */
	public final static String PARAM_PUTIN_NEWPUTIN_SOURCE = "Source";
	public final static String PARAM_PUTIN_NEWPUTIN_WAREHOUSE = "WareHouse";


	//未提交入库单详细信息
	public final static String PARAM_PUTIN_GETNOCONFIRMPUTIN_AUTHKEY = "AuthKey";

	//已提交入库单详细信息
	public final static String PARAM_PUTIN_GETHADCONFIRMPUTIN_AUTHKEY = "AuthKey";

	///open_apk_app

	public final static String PARAM_MSGID = "MsgID";
	/**
	 * MsgID and SuperID belong to the open app block, next to the message and city operation names
	 * listed earlier.
	 */
	public final static String PARAM_SUPERID = "SuperID";
	public final static String PARAM_GETEXCHANGEGIFTSJSON_AUTHKEY = "AuthKey";
	public final static String PARAM_REALNAME = "RealName";
	/**
	 * JsonServiceItems is the only service item key here, beside the API_SETRETAILERSERVICEITEM
	 * operation name.
	 */
	public final static String PARAM_JSONSERVICEITEMS = "JsonServiceItems";


	public final static String PARAM_GETCASEPRODUCTINFOBYPIECECODE_AUTHKEY= "AuthKey";
	/**
	 * This is the singular PieceCode again, as in the exchange gift group, not the plural
	 * PieceCodes.
	 */
	public final static String PARAM_GETCASEPRODUCTINFOBYPIECECODE_PIECECODE= "PieceCode";


}
