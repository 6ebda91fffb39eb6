/*
 * Routes the app's business requests to three singleton providers: MCWebServiceProvider for server
 * calls, MCDBProvider for local storage and MCSWebDownLoadProvider for file downloads. Init sets
 * up all three. The other methods reach the same provider instances through their getInstatince
 * accessors. Most methods are asynchronous: each hands the provider a MODCallback adapter, which
 * post-processes the result and forwards it to the caller's MGRCallback. The adapter either passes
 * the result through unchanged, or AES-decrypts the text and parses it with Gson into an entity or
 * list, or maps negative numeric server codes to messages. The video methods instead return
 * MCDBProvider's result directly.
 */
package emp.promotorapp.framework.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.DONERESULT.ERRORCODE;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.MGRCallback;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.CMClient;
import emp.promotorapp.framework.entity.CaseProductInfo;
import emp.promotorapp.framework.entity.Inventory;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.PointsChangeDetail;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.entity.PromotorInRetailer;
import emp.promotorapp.framework.entity.PutIn;
import emp.promotorapp.framework.entity.RMSellOut;
import emp.promotorapp.framework.entity.RetailerSellOutDetailResut;
import emp.promotorapp.framework.model.provider.MCDBProvider;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;
import emp.promotorapp.framework.model.provider.MCWebServiceProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Besides the singleton, the only field is a log tag. Each request builds its own callback from
 * its own arguments, so no state is carried from one call to the next.
 */
public class Model 
{
	/**
	 * Tag passed to MCLog for this class's log lines.
	 */
	private final String TAG = "model.Model";
	/**
	 * Lazily created shared instance handed out by getInstatince.
	 */
	private static Model _this = null;
	
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static Model getInstatince()
	{
		if (_this == null)
		{
			_this = new Model();
		}
		return _this;
	}
	
	/**
	 * 初始化.
	 * @param context 上下文
	 * @param mgrcallback 回调
	 */
	public void Init(Context context, final MGRCallback mgrcallback)
	{
		// The database is initialised with the context, while the web-service and download
		// providers each get an adapter. mgrcallback can therefore receive one result from each of
		// those two providers, always with null data.
		MCLog.v(TAG, "Init");
		
    	// 初始化数据库
    	MCDBProvider.getInstatince().Init(context);
    	  		
    	// 初始化webservice
    	MCWebServiceProvider.getInstatince().Init(new MODCallback()
		{
			// Progress reports are dropped during initialisation.
			@Override
			public void onDownloadSize(int downloadSize)
			{
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Only the provider's code is reported; its data is replaced by null.
				mgrcallback.execute(code, null);
			}
		});
    	
    	// 初始化文件下载
    	MCSWebDownLoadProvider.getInstatince().Init(new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Same forwarding as the web-service adapter: code only, data null.
				mgrcallback.execute(code, null);
			}
		});
	}
	
	/**
	 * 清理资源.
	 */
	public void Deinit()
	{
	}
	
	// *****************************************业务处理区域******************************************************
	/**
	 * 账号登入接口
	 * @param logininf 登入信息（用户名、密码、是否保存密码）
	 * @param deviceid 登录设备ID
	 * @param mgrcallback 回调
	 */
	public void Login(final DATASTRUCTURES.LOGININF logininf, final String deviceid, final MGRCallback mgrcallback)
	{
		
		// 登入请求向服务器验证
		MCLog.v(TAG, "Login begin...");
		// The server checks the credentials first; nothing is written locally until it answers.
		MCWebServiceProvider.getInstatince().Login(logininf.username, logininf.password, 
                deviceid, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Credentials, the keep-password flag and the device ID are stored only on
				// SUCCESS, so a failed login leaves the local database as it was. The caller
				// always gets the server's code and data unchanged.
				MCLog.v(TAG, "Login end");
				// 登入成功则存入数据库中
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					// 存入数据库中
					MCDBProvider.getInstatince().Login(
							logininf.username, logininf.password,
							logininf.keeppwd, deviceid);
				}
				
				// 回调
				mgrcallback.execute(code, data);
			}
		});
	}
	
    /**
     * 通过条码获取暗码
     * @param AuthKey 授权码
     * @param PieceCode 产品条码
     * @param mgrcallback
     */
	public void GetCaseProductInfoByPieceCode(final String AuthKey, 
			                                  final String PieceCode, final MGRCallback mgrcallback)
	{
		// The response is AES-encrypted JSON for a single CaseProductInfo.
		MCWebServiceProvider.getInstatince().GetCaseProductInfoByPieceCode(AuthKey, PieceCode, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				
				// 我们得到数据要转换为jsontojava
				CaseProductInfo _info = null;
				
				// Parsing is attempted only on SUCCESS. Otherwise _info stays null and the failure
				// branch below is taken.
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						Type type = new TypeToken<CaseProductInfo>(){}.getType();
						
						String json = data.toString();
						// If decrypt returns null, parsing is skipped and _info stays null.
						json = new AESProvider().decrypt(json);
						if (json != null)
						{
							_info = gson.fromJson(json, type);
						}
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				
				// 失败
				if (_info == null ||_info.getProduct() == null)
				{
					// Every unsuccessful path ends here: a non-success code, a null decrypt, a
					// parse exception, or a parsed object whose product is null. The caller then
					// gets this specific code together with whatever _info holds, which may be a
					// productless object. Success is reported only when a product is present.
					mgrcallback.execute(ERRORCODE.FAILED_GETCASEPRODUCTINFOBYPIECECODEJSON, _info);
				 return;
				}
				
				// 成功
				mgrcallback.execute(code, _info);
			}
		});
	}
	     
	/**
	 * 提交入货
	 * @param Promotor 推广员ID
	 * @param ClientID 店铺ID
	 * @param SalesDate 入货日期
	 * @param Flag 标志
	 * @param Detailslist 条码列表
	 * @param mgrcallback
	 */
	public void SubmitSalesin(int Promotor,int ClientID,String SalesDate,int Flag,
							  String Detailslist,final MGRCallback mgrcallback)
	{
		// Pure pass-through: Detailslist goes to the provider as the same string, and the
		// provider's code and data reach the caller untouched.
		MCWebServiceProvider.getInstatince().SubmitSalesin(Promotor, 
				ClientID, SalesDate, Flag, Detailslist, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// 回调
				mgrcallback.execute(code, data);
			}
		});
	}

	/**
	 * 获取推广员所在的零售商
	 * @param Promotor 推广员ID
	 * @param mgrcallback 回调函数
	 */
	public void GetPromotorInRetailer(int Promotor, final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().GetPromotorInRetailer(Promotor, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Stays null unless parsing succeeds. The caller then gets the incoming code with
				// a null list, or FAILED if parsing threw.
				ArrayList<PromotorInRetailer> results = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic ArrayList element
						// type at runtime, so Gson builds PromotorInRetailer items rather than
						// untyped maps.
						Type type = new TypeToken<ArrayList<PromotorInRetailer>>(){}.getType();
						
						// 此接口返回的数据未加密
						String json = data.toString();
						// Gson returns null for empty input, so SUCCESS can reach the caller with
						// a null list.
						results = gson.fromJson(json, type);
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				// 回调
				mgrcallback.execute(code, results);
			}
		});
	}
	
	
	/**
	 * 获取店铺详细信息
	 * @param AuthKey 授权码
	 * @param ClientID 店铺ID
	 * @param mgrcallback 回调函数
	 */
	public void GetClientInfo(final String AuthKey, int ClientID, final MGRCallback mgrcallback)
	{
		// The response is AES-encrypted JSON for a single CMClient.
		MCWebServiceProvider.getInstatince().GetClientInfo(AuthKey, ClientID, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				CMClient c = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						Type type = new TypeToken<CMClient>(){}.getType();
						
						String json = data.toString();
						// There is no null check after decrypt here. Gson returns null for a null
						// string, so a failed decrypt still ends in the c == null branch.
						json = new AESProvider().decrypt(json);
						c = gson.fromJson(json, type);
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				
				// A missing client always becomes FAILED with null, whatever code arrived. A
				// parsed client is passed on with the incoming code, which on this path is
				// SUCCESS.
				if (c == null)
				{
					// 回调
					mgrcallback.execute(ERRORCODE.FAILED, null);
				}
				else
				{
					// 回调
					mgrcallback.execute(code, c);
				}
			}
		});
	}
	
	
	/**
     * 添加会员
     * @param AuthKey 授权码
     * @param JsonMember Json格式的会员信息
     * @param mgrcallback
     */
	public void AddMember(String AuthKey, String JsonMember, final MGRCallback mgrcallback)
	{
		MCLog.v(TAG, "AddMember-model");
		// JsonMember is sent as already-serialized text. The provider's code and data are
		// forwarded unchanged.
		MCWebServiceProvider.getInstatince().AddMember(AuthKey, JsonMember, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	
	}
	/**
     * 更新会员资料
     * @param AuthKey 授权码
     * @param JsonMember Json格式的会员信息
     * @param mgrcallback
     */
	public void UpdateMember(String AuthKey, String JsonMember, final MGRCallback mgrcallback)
	{
        MCLog.v(TAG, "AddMember-model");
		
		// Pass-through like AddMember: no decryption or result checking is done here.
		MCWebServiceProvider.getInstatince().UpdateMember(AuthKey, JsonMember, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
     * 根据手机号去获取会员信息
     * @param AuthKey 授权码
     * @param TeleNum 手机
     * @param mgrcallback
     */
	public void FindMemberByTeleNum(final String AuthKey,final String TeleNum, final MGRCallback mgrcallback)
	{
		// Looks up one member by phone number; the response is AES-encrypted JSON for a Member.
		MCWebServiceProvider.getInstatince().FindMemberByTeleNum(AuthKey,TeleNum, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Starts as a new Member rather than null. When the code is not SUCCESS, this
				// placeholder is what the ID check below examines.
				Member member = new Member();
				
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					Gson gson = new Gson();
					Type type = new TypeToken<Member>(){}.getType();
					
					try{
					String json = data.toString();
					json = new AESProvider().decrypt(json);
					
					member = gson.fromJson(json, type);}
					catch(Exception ex){
						// A decrypt or parse exception reports FAILED_FINDMEMBERBYTEL at once and
						// returns, so the ID check never runs.
						mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_FINDMEMBERBYTEL, null);
						return ;
					}
					MCLog.v(TAG, "hy"+code);
				}
				
				// A null result or an ID of 0 counts as not found and is reported with
				// FAILED_FINDMEMBERBYTEL and null. Only a member with a non-zero ID is forwarded,
				// with the incoming code.
				if(member == null ||member.getID()==0)
				{
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_FINDMEMBERBYTEL, null); 
				}
				else
				   mgrcallback.execute(code, member);
			}
		});
	}
	
	
	/**
     * 根据登记门店去查询会员信息
     * @param AuthKey 授权码
     * @param Retailer 登记门店
     * @param mgrcallback
     */
	public void FindMemberByRetailer(final String AuthKey,final String Retailer,final MGRCallback mgrcallback)
	{
		// Calls the provider's FindMemberByRegistRetailer and expects an encrypted JSON array of
		// members.
		MCWebServiceProvider.getInstatince().FindMemberByRegistRetailer(AuthKey, Retailer, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Starts as an empty list, so a non-success code reaches the size check with size
				// 0 and is reported as FAILED_FINDMEMBERBYTEL.
				ArrayList<Member> memberlist = new ArrayList<Member>();
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Member>>(){}.getType();
					
					try{
					 String json = data.toString();
					 json = new AESProvider().decrypt(json);
					
					memberlist = gson.fromJson(json, type);}
					catch(Exception ex){
						// Exceptions reuse the same failure code as the phone lookup and skip the
						// size check.
						mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_FINDMEMBERBYTEL, null);
						return ;
					}
					MCLog.v(TAG, "hy"+code);
				}
				
				// An empty array is treated as a failure rather than as zero members. For example,
				// a server reply of [] gives the caller FAILED_FINDMEMBERBYTEL with null, not
				// SUCCESS with an empty list.
				if(memberlist == null || memberlist.size()==0)
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_FINDMEMBERBYTEL,null);
				else
				   mgrcallback.execute(code, memberlist);
			}
		});
	}
	
	/**
     * 积分充值
     * @param AuthKey 授权码
     * @param products 产品代码列表
     * @param mgrcallback
     */
	public void PointsCharge(String AuthKey,String products,int clientid,int memberid, 
			                 final MGRCallback mgrcallback)
	{
		// Forwards the product code list, client ID and member ID. The result is passed back
		// without interpretation.
		MCWebServiceProvider.getInstatince().PointsCharge(AuthKey, products,clientid,memberid, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
	 * 获取广告视频
	 * @param AuthKey 授权码
	 * @param mgrcallback 回调函数
	 */
	public void GetADVideos(final String AuthKey, final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().GetADVideos(AuthKey, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				// Null unless parsing succeeds. A parse exception downgrades the code to FAILED,
				// and there is no empty check, so SUCCESS can arrive with a null or empty list.
				ArrayList<Attachment> listAtt = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{			
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Attachment>>(){}.getType();
						
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						listAtt = gson.fromJson(json, type);
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				
				mgrcallback.execute(code, listAtt);
			}
		});
	}
	
	/**
	  * 是否有新消息
	  * @param AuthKey
	  * @param mgrcallback
	  */
	public void LOGIN_GETNEWMSG(final String AuthKey, final MGRCallback mgrcallback)
	{
		// Pass-through; the provider's code and data go straight to the caller.
		MCWebServiceProvider.getInstatince().LOGIN_GETNEWMSG(AuthKey, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	
	}

	/**
	 * 下载文件
	 * @param dir 下载存储目录
	 * @param att 下载的附件
	 * @param mgrcallback 回调函数
	 */
	public void DownLoadFile(final String dir, final Attachment att, final MGRCallback mgrcallback)
	{
		// Downloads one attachment into dir through the download provider rather than the
		// web-service provider.
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(dir, att, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				// The only adapter in this class that forwards progress: each size report goes
				// straight to the caller's onDownloadSize.
				mgrcallback.onDownloadSize(downloadSize);
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
     * 获取销量详细
     * @param AuthKey 授权码
     * @param SellID 销售单ID
     * @param mgrcallback
     */
	public void GetRetailerSellOutDetailResultJson(final String AuthKey,
			                                       int SellID,
			                                       final MGRCallback mgrcallback)
	{
		// Fetches the detail lines of one sell-out record by SellID, as encrypted JSON.
		MCWebServiceProvider.getInstatince().GetRetailerSellOutDetailResultJson(AuthKey, SellID, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(ERRORCODE errorCode, Object data)
			{
				// Empty to start with, so a non-success code falls through to the size check and
				// is reported as FAILED_GETRETAILERSELLOUTDETAILRESULTJSON with null.
				ArrayList<RetailerSellOutDetailResut> rsdrlist = new ArrayList<RetailerSellOutDetailResut>();
				if (errorCode == DONERESULT.ERRORCODE.SUCCESS)
				{
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<RetailerSellOutDetailResut>>(){}.getType();
					try
					{
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						rsdrlist = gson.fromJson(json, type);
					}
					catch(Exception ex)
					{
						mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_GETRETAILERSELLOUTDETAILRESULTJSON,null);
						return ;
					}
				}
				// Null or empty results become the specific failure code. A non-empty list is
				// passed on with errorCode, which can only be SUCCESS here.
				if(rsdrlist == null || rsdrlist.size()==0)
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_GETRETAILERSELLOUTDETAILRESULTJSON, null);
				else
					mgrcallback.execute(errorCode, rsdrlist);
			}
		});
	}
	
	/**
	 * Needs no auth key. The provider's answer is forwarded unchanged.
	 */
	public void GetRMAPKVersion(final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().GetRMAPKVersion(new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	// 获取RM自动更新地址
	public void GetRMAPKUpdateURL(final MGRCallback mgrcallback)
	{
		// Same unauthenticated pass-through as the version query.
		MCWebServiceProvider.getInstatince().GetRMAPKUpdateURL(new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) 
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
     * 获取礼品产品列表
     * @param AuthKey
     * @param mgrcallback
     */
	public void GetExchangeGiftsJson(final String AuthKey,
			 								    final MGRCallback mgrcallback)
	{
		// The response is decrypted and parsed into a list of Product gift entries.
		MCWebServiceProvider.getInstatince().GetExchangeGiftsJson(AuthKey,new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE errorCode, Object data)
			{
				// Follows the same empty-start and size-check scheme as the sell-out detail
				// lookup. Its failures also carry FAILED_GETRETAILERSELLOUTDETAILRESULTJSON, so a
				// caller cannot tell the two requests apart by that code alone.
				ArrayList<Product> giftslist = new ArrayList<Product>();
				if (errorCode == DONERESULT.ERRORCODE.SUCCESS)
				{
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Product>>(){}.getType();
					try
					{
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						giftslist = gson.fromJson(json, type);
					}
					catch(Exception ex)
					{
						mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_GETRETAILERSELLOUTDETAILRESULTJSON,null);
						return ;
					}
				}
				if(giftslist == null || giftslist.size()==0)
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_GETRETAILERSELLOUTDETAILRESULTJSON, null);
				else
					mgrcallback.execute(errorCode, giftslist);
			}
		});
	}
	
	/**
     * 根据产品编码获取产品信息
     * @param AuthKey 授权码
     * @param ProductCode 产品编码
     * @param mgrcallback
     */
	public void GetProductInfoByProductCode(final String AuthKey,String ProductCode, final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().GetProductInfoByProductCode(AuthKey, ProductCode,new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			@Override
			public void execute(DONERESULT.ERRORCODE errorCode, Object data)
			{
				// A placeholder Product, not null: when the code is not SUCCESS, this object is
				// what the name check below examines.
				Product product = new Product();
				if (errorCode == DONERESULT.ERRORCODE.SUCCESS)
				{
					Gson gson = new Gson();
					Type type = new TypeToken<Product>(){}.getType();
					try
					{
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						product = gson.fromJson(json, type);
					}
					catch(Exception ex)
					{
						mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_GETPRODUCTINFOBYPRODUCTCODE,null);
						return ;
					}
				}
				// A null result or an empty full name counts as not found and is reported as
				// FAILED_GETPRODUCTINFOBYPRODUCTCODE with null. Otherwise the product goes out
				// with the incoming code.
				if(product == null || product.getFullName().equals(""))
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED_GETPRODUCTINFOBYPRODUCTCODE,null);
				else
					mgrcallback.execute(errorCode, product);
			}
		});
	}

	/**
     * 修改密码 
     * @param AuthKey  授权码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param mgrcallback
     */
	 public void ChangePassword(final String AuthKey, 
			 					final String oldPassword, final String newPassword,
			 					final MGRCallback mgrcallback)
	 {
	     // Both passwords go to the server as given. No local record is updated here, unlike
	     // Login, which stores credentials on success.
	     MCWebServiceProvider.getInstatince().ChangePassword(AuthKey, oldPassword, newPassword,new MODCallback()
		 {
			 @Override
			 public void onDownloadSize(int downloadSize)
			 {
				 	
			 }
			 @Override
			 public void execute(DONERESULT.ERRORCODE errcode, Object data)
			 {
				mgrcallback.execute(errcode, data);
			 }
		});
	}
	 
	 /**
      * 登出
      * @param AuthKey 授权码
      * @param mgrcallback 
      */
	 public void Logout(final String AuthKey, final MGRCallback mgrcallback)
	 {
	     // Only the server is told; the local database is left as it is.
	     MCWebServiceProvider.getInstatince().Logout(AuthKey, new MODCallback()
		 {
			 @Override
			 public void onDownloadSize(int downloadSize)
			 {
				 	
			 }
			 @Override
			 public void execute(DONERESULT.ERRORCODE errcode, Object data)
			 {
				mgrcallback.execute(errcode, data);
			 }
		});
	}
	 
	 /**
	  * 会员在门店兑换积分
	  * @param AuthKey 授权码
	  * @param Points      兑换积分
	  * @param mgrcallback 回调，返回兑换结果
	  */
	 public void RetailerExchangePoints(String AuthKey,float Points,int clientid,
			 	                                                     int memberid,final MGRCallback mgrcallback)
	 {
		 // Points travel as a float. The reply's data is read as the text of an integer result
		 // code.
		 MCWebServiceProvider.getInstatince().RetailerExchangePoints(AuthKey,Points,clientid,memberid,
				           new MODCallback()
		 {
			 @Override
			 public void onDownloadSize(int downloadSize)
			 {
				 	
			 }
			 @Override
			 public void execute(DONERESULT.ERRORCODE code, Object data)
			 {
				 // A null reply is reported with the incoming code and a fixed connection-failure
				 // message in place of data.
				 if(data == null)
			     {
					 mgrcallback.execute(code,"与服务器连接失败");
					 return ;
			     }
				 // Zero or positive forces SUCCESS whatever code arrived, and leaves data as the
				 // number text. For example, data "15" gives SUCCESS with "15".
				 if(Integer.valueOf(data.toString())>=0)
				 {
					code = ERRORCODE.SUCCESS;	
				 }
				 else
				 {
					 // A negative value keeps the incoming code and swaps data for a message: "-1"
					 // gives the insufficient-points text, and unlisted values such as "-7" give
					 // the generic exchange-failed text.
					 switch(Integer.valueOf(data.toString()))
		             {
					   case -3:data = "折扣金额不能大于总兑换积分及不能小于0";break;
					   case -104:data = "兑换积分值为0";break;
					   case -1:data = "积分分值不够 ";break;
					   case -2:data = "顾客ID无效";break;
					   case -110:data = "订单保存失败";break;
					   case -120:data = "订单确认签收失败" ;break;
					   default:data = "兑换失败";
				      }
			     }
				 mgrcallback.execute(code, data);
			 }
		});
	}
	// **********************************视频相关调用区域****************************************
	/**
	 * 
	 * 增加视频实体
	 * @param  att 增加的视频实体
	 * @return 执行的结果
	 */
	
	public ERRORCODE  AddVideo(Attachment att)
	{
		// Video records are kept only in the local database. These methods call MCDBProvider
		// directly and return its ERRORCODE, with no callback.
		return MCDBProvider.getInstatince().AddVideo(att);
	}
	
	/**
	 * 批量增加视频
	 * @param  listatts 视频列表
	 * @return 执行的结果
	 */
	public ERRORCODE  AddVideos(ArrayList<Attachment> listatts)
	{
		// The whole list goes to the provider in one call. How partial failures are reported is up
		// to MCDBProvider.
		return MCDBProvider.getInstatince().AddVideos(listatts);
	}
	
	/**
	 * 删除视频
	 * @param  Guid 对象guid
	 * @return 执行的结果
	 */
	public ERRORCODE  DeleteVideo(String Guid)
	{
		// Removes the stored record matching Guid.
		return MCDBProvider.getInstatince().DeleteVideo(Guid);
	}
	
	/**
	 * 查询视频
	 * @param  Guid 对象guid
	 * @return 查询到的视频
	 */
	public Attachment  QueryVideo(String Guid)
	{
		// Returns whatever MCDBProvider finds for Guid.
		return MCDBProvider.getInstatince().QueryVideo(Guid);
	}
	
	/**
	 * 查询所有本地视频
	 * @return 视频列表
	 */
	public ArrayList<Attachment>  QueryVideos()
	{
		// Lists every video record held locally.
		return MCDBProvider.getInstatince().QueryVideos();
	}
	
	/**
	 * 兑换优惠券
	 * @param AuthKey 授权码
	 * @param Mobile  兑换手机号码
	 * @param CouponCode 优惠卡号码
	 * @param GiftCode 兑换码
	 * @param mgrcallback
	 */
	public void ExchangeCoupon(String AuthKey,String Mobile,String CouponCode,
			                           String GiftCode,final MGRCallback mgrcallback)
	{
		// The reply's data is the text of an integer result code, handled the same way as
		// RetailerExchangePoints but with a coupon-specific table.
		MCWebServiceProvider.getInstatince().ExchangeCoupon(AuthKey, Mobile, CouponCode, GiftCode, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				// A null reply gets the fixed connection-failure message with the incoming code.
				if(data == null)
			    {
					mgrcallback.execute(code,"与服务器连接失败");
					return ;
				}
				// Non-negative forces SUCCESS with the numeric text left as data. A negative value
				// keeps the incoming code: for example, "-4" becomes the already-exchanged message
				// and "-9" the generic failure text.
				if(Integer.valueOf(data.toString())>=0)
					code = ERRORCODE.SUCCESS;
				else
		        switch(Integer.valueOf(data.toString()))
				{
				   case -11:data = "不符合兑换优惠券的条件 ";break;
				   case -12:data="门店编码无效";break;
				   case -10:data = "手机号码无效";break;
				   case -4:data = "已兑换";break;
				   case -3:data = "优惠券非本人使用";break;
				   case -5:data = "其他";break;
				   case -2:data = "优惠券已过期";break;
				   case -1:data = "兑换码不存在";break;
				   default:data = "兑换失败";
				}
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
	 * 新入库
	 * @param AuthKey
	 * @param WareHouse
	 * @param WareHouseCell
	 * @param Source
	 * @param mgrcallback
	 */
	public void PutIn_NewPutIn(String AuthKey,
			                   int WareHouse, int WareHouseCell, int Source,
			                   final MGRCallback mgrcallback)
	{
		// Forwards the warehouse, cell and source IDs. The provider's reply, whatever it holds,
		// goes back unchanged.
		MCWebServiceProvider.getInstatince().PutIn_NewPutIn(AuthKey, WareHouse, WareHouseCell, Source, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	

	/**
     * 批量入库（指定入哪个单据）
     * @param AuthKey 授权码
     * @param PutInID  入库单据ID
     * @param Codes    条码列表
     * @param Product  产品ID
     * @param LotNumber 批号
     * @param mgrcallback
     */
	public void PutIn_BatPutInByCode(String AuthKey,
											int PutInID, String Codes, int Product,
											String LotNumber, final MGRCallback mgrcallback)
	{
		// Adds the codes to the receipt identified by PutInID with the given product and lot
		// number. The reply is passed through untouched.
		MCWebServiceProvider.getInstatince().PutIn_BatPutInByCode(AuthKey, PutInID, Codes, Product, LotNumber, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
	 * 确认入库
	 * @param AuthKey 授权码
	 * @param PutInID 入库单据ID
	 * @param mgrcallback
	 */
	public void PutIn_ConfirmPutIn(String AuthKey,
										  int PutInID, final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().PutIn_ConfirmPutIn(AuthKey, PutInID, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				// On SUCCESS the provider's payload is discarded and replaced by a fixed success
				// text. A failure keeps the provider's own data.
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					data = "入库成功";
				}
				
				
				mgrcallback.execute(code, data);
			}
		});
	}

	/**
	 * 取消入库
	 * @param AuthKey 授权码
	 * @param PutInID 入库单据ID
	 * @param mgrcallback
	 */
	public void PutIn_CancelPutIn(String AuthKey,
										 int PutInID, final MGRCallback mgrcallback)
	{
		// Pass-through: the cancellation result is not interpreted here.
		MCWebServiceProvider.getInstatince().PutIn_CancelPutIn(AuthKey, PutInID, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
			}
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				
				mgrcallback.execute(code, data);
			}
		});
	}
	/**
    * 待确入库
    * @param AuthKey
    * @param mgrcallback 回调，返回待入列表
    */
	public void PutIn_GetNoConfirmPutIn(String AuthKey,
			                                    final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().PutIn_GetNoConfirmPutIn(AuthKey, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
			}
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				// There is no null check before the callback, so SUCCESS can reach the caller with
				// a null list, for example when decrypt yields nothing. Only a parse exception
				// changes the code, to FAILED.
				ArrayList<PutIn> _list = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<PutIn>>(){}.getType();
						
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						_list = gson.fromJson(json, type);
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}

				mgrcallback.execute(code, _list);
			}
		});
	}
	
	/**
    * 已确认入库
    * @param AuthKey
    * @param mgrcallback 回调，返回已入列表
    */
	public void PutIn_GetHadConfirmPutIn(String AuthKey,
			                                    final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().PutIn_GetHadConfirmPutIn(AuthKey, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
			}
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				ArrayList<PutIn> _list = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<PutIn>>(){}.getType();
						
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						_list = gson.fromJson(json, type);
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				
				// Unlike the pending-receipt query, a null list is always reported as FAILED. An
				// empty list still counts as success.
				if (_list == null)
				{
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED, _list);
				}
				else
				{
					mgrcallback.execute(code, _list);
				}
			}
		});
	}
	
	/**
	 * 获取当前门店库存
	 * @param AuthKey 授权码
	 * @param mgrcallback
	 */
	public void Inventory_GetCurrentClientInventoryJson(String AuthKey,
                                                        final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().Inventory_GetCurrentClientInventoryJson(AuthKey, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				ArrayList<Inventory> _list = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Inventory>>(){}.getType();
						
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						_list = gson.fromJson(json, type);	
					} catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				
				// A null inventory list is forced to FAILED. An empty but parsed list is passed on
				// with the incoming code.
				if (_list == null)
				{
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED, _list);
				}
				else
				{
					mgrcallback.execute(code, _list);
				}
			}
		});
	}
	
	/**
     * 获取销售列表
     * @param AuthKey 授权码
     * @param ClientID 门店ID
     * @param BeginDate 开始日期
     * @param EndDate 结束日期
     * @param mgrcallback
     */
	public void GetRetailerSellOutList(String AuthKey,int ClientID,
			                           String BeginDate, String EndDate,
			                           final MGRCallback mgrcallback)
	{
		// Dates are sent as the caller formats them. The reply is an encrypted JSON array of
		// RMSellOut.
		MCWebServiceProvider.getInstatince().GetRetailerSellOutList(AuthKey, ClientID, BeginDate, EndDate, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				ArrayList<RMSellOut> _list = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{			
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<RMSellOut>>(){}.getType();
						
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						_list = gson.fromJson(json, type);	
					} catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				
				// Same null rule as the inventory query: null gives FAILED, while an empty list is
				// still a success.
				if (_list == null)
				{
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED, _list);
				}
				else
				{
					mgrcallback.execute(code, _list);
				}
			}
		});
	}


    /**
     * 返回门店礼品兑换情况
     * @param AuthKey 授权码
     * @param PieceCode 产品码
     * @param clientid 店铺id
     * @param memberid 用户id
     * @param mgrcallback
     */
	public void RetailerExchangeGift(String AuthKey,String PieceCode,
			                                  int clientid, int memberid,
			                                  final MGRCallback mgrcallback)
	{
		// The reply's data is the text of an integer result code, interpreted as in the points
		// exchange but with a larger table.
		MCWebServiceProvider.getInstatince().RetailerExchangeGift(AuthKey, PieceCode, 
				                                              clientid,memberid, new MODCallback()
		{
			@Override
			public void onDownloadSize(int downloadSize)
			{
				 	
			}
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object errdata)
			{
				 // Unlike the points and coupon exchanges, a null reply is forwarded with null
				 // data, not a message.
				 if(errdata == null)
			     {
					 mgrcallback.execute(errcode,null);
					 return ;
			     }
				 // Non-negative forces SUCCESS with the numeric text as data. A negative value
				 // keeps the incoming code and replaces data with a message.
				 if(Integer.valueOf(errdata.toString())>=0)
					errcode = ERRORCODE.SUCCESS;
				 else
					 
		        switch(Integer.valueOf(errdata.toString()))
				{
				   case -3:errdata = "折扣金额不能大于总兑换积分及不能小于0";break;
				   case -104:errdata = "兑换积分值为0";break;
				   case -1:errdata = "积分分值不够 ";break;
				   case -2:errdata = "顾客ID无效";break;
				   // This case swaps in the number itself as text, so the caller sees "-101"
				   // rather than a description.
				   case -101:errdata = "-101";break;
				   case -4:errdata = "礼品编号错误";break;
				   case -102:errdata = "产品码不为可销售状态";break;
				   case -103:errdata = "产品码不为当前门店的存货";break;
				   case -105:errdata = "产品码无效";break;
				   case -106:errdata = "该产品仅限新客兑换一次";break;
				   case -110:errdata = "订单保存失败";break;
				   case -120:errdata = "订单确认签收失败" ;break;
				   case -111:errdata = "门店未开通此项业务功能";break;
				   default:errdata = "兑换失败";
				}
				mgrcallback.execute(errcode, errdata);
			}
		});
	}
	
    /**
     * 获取会员积分
     * @param AuthKey 授权码
     * @param MemberID 会员代码
     * @param mgrcallback
     */
	public void GetPointsInfo(String AuthKey, int MemberID,final MGRCallback mgrcallback)
	{
		// The points data is forwarded raw, without decryption or parsing.
		MCWebServiceProvider.getInstatince().GetPointsInfo(AuthKey, MemberID, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
     * 获取会员积分变动明细
     * @param AuthKey 授权码
     * @param MemberID 会员代码
     * @param BeginDate 开始日期
     * @param EndDate 结束日期
     * @param mgrcallback
     */
	public void GetPointsChangeListJson(String AuthKey, int MemberID, String BeginDate,
				                                 String EndDate,final MGRCallback mgrcallback)
	{
		MCWebServiceProvider.getInstatince().GetPointsChangeListJson(AuthKey, MemberID, BeginDate, EndDate, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				// Null unless decryption and parsing succeed. A parse exception sets FAILED before
				// the null check below.
				ArrayList<PointsChangeDetail> _list = null;
				if (code == DONERESULT.ERRORCODE.SUCCESS)
				{
					try
					{				
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<PointsChangeDetail>>(){}.getType();
						String json = data.toString();
						json = new AESProvider().decrypt(json);
						_list = gson.fromJson(json, type);
					}
					catch (Exception ex)
					{
						code = ERRORCODE.FAILED;
					}
				}
				// A null list is always FAILED. An empty change history is passed on as a success.
				if (_list == null)
				{
					mgrcallback.execute(DONERESULT.ERRORCODE.FAILED, _list);
				}
				else
				{
					mgrcallback.execute(code, _list);
				}
			}
		});
	}
	
	/**
     * 上传零售商门面照片
     * @param AuthKey 授权码
     * @param ClientID 店铺ID
     * @param PicName 图片源文件
     * @param Description 资源描述
     * @param PicData 图片数据
     * @param mgrcallback
     */
	public void UploadRetailerPicture(String AuthKey,int ClientID,String PicName,
			                                   String Description, String PicData, 
			                                   final MGRCallback mgrcallback)
	{
		// The picture data goes to the provider as a String, in the form the caller prepared.
		MCWebServiceProvider.getInstatince().UploadRetailerPicture(AuthKey, ClientID, PicName, 
				                             Description,PicData, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				// Success replaces the provider's data with a fixed upload-succeeded text.
				if(code == DONERESULT.ERRORCODE.SUCCESS)
				   data = "上传成功";
				else
				{
					// On failure, data is compared as text. Only -1 and -4 are replaced with
					// messages; anything else, a missing value too, is passed on as the provider
					// sent it.
					switch (String.valueOf(data))
					{
						case "-1":
							data = "会员店ID无效";
							break;
						case "-4":
							data = "照片格式不正确";
							break;
					}
				}
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
     * 设置店铺GPS值
     * @param AuthKey 授权码
     * @param ClientID 店铺ID
     * @param Latitude  纬度
     * @param Longitude 经度
     * @param mgrcallback
     */
	public void SetClientGPS(String AuthKey,int ClientID,Double Latitude,Double Longitude,
			                 final MGRCallback mgrcallback)
	{
		// Boxed Double coordinates are forwarded as given. The provider's result is returned
		// unchanged.
		MCWebServiceProvider.getInstatince().SetClientGPS(AuthKey, ClientID, Latitude, Longitude, new MODCallback()
		{
			
			@Override
			public void onDownloadSize(int downloadSize)
			{
				
			}
			
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data)
			{
				mgrcallback.execute(code, data);
			}
		});
	}
	
	/**
	 * 获取终端会员数
	 * @param AuthKey 授权码
	 * @param ClientID 店铺ID
	 * @param mgrcallback
	 */
	public void GetMemberCountsByRetailer(final String AuthKey,final int ClientID,final MGRCallback mgrcallback)
	{
	    // Pass-through of the member count reply for the store.
	    MCWebServiceProvider.getInstatince().GetMemberCountsByRetailer(AuthKey, ClientID,new MODCallback()
		{
			 @Override
			 public void onDownloadSize(int downloadSize)
			 {

			 }

			 @Override
			 public void execute(DONERESULT.ERRORCODE code, Object data)
			 {
				mgrcallback.execute(code, data);
			 }
		});
	}
	/**
     * 获取客户余额
     * @param AuthKey 授权码
     * @param ClientID 店铺ID
     * @param mgrcallback
     */
	public void GetBalance(final String AuthKey,final int ClientID,final MGRCallback mgrcallback)
	{
		// Pass-through of the balance reply; no parsing or decryption is done here.
		MCWebServiceProvider.getInstatince().GetBalance(AuthKey, ClientID,new MODCallback()
		{
			 @Override
			 public void onDownloadSize(int downloadSize)
			 {

			 }

			 @Override
			 public void execute(DONERESULT.ERRORCODE code, Object data)
			 {
				mgrcallback.execute(code, data);
			 }
		});
	}
}
