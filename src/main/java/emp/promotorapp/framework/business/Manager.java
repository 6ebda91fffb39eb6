/*
 * Lets screens call Model through one shared Manager, which has no state of its own. Each method
 * fetches the single Model, set up in MCApplication.onCreate, and calls the Model method of the
 * same name with the arguments unchanged. toMGRCallback wraps the screen's UICallback in a new
 * MGRCallback for each call, so every request reports back to its own callback. The two
 * Get...Adapter methods only build the gift and points-charge list adapters.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.graphics.Bitmap;

import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MGRCallback;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.entity.RetailerSellOutDetailResut;
import emp.promotorapp.framework.model.Model;

import java.util.ArrayList;

/**
 * UI facade over Model: each call goes to the Model method of the same name, and Model's result
 * reaches the screen's UICallback unchanged.
 */
public class Manager {
	private static Manager _this = null;

	/**
	 * The instance is created on the first call and kept afterwards; since it holds no state, one
	 * instance serves every screen.
	 */
	public static Manager getInstatince() {
		if (_this == null) {
			_this = new Manager();
		}
		return _this;
	}

	/**
	 * Passes the Model result and the download progress on to the UI callback.
	 */
	private MGRCallback toMGRCallback(final UICallback uicallback) {
		// A new wrapper per call keeps requests apart. uicallback must be non-null, as both
		// methods call it directly.
		return new MGRCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object data) {
				uicallback.execute(code, data);
			}

			@Override
			public void onDownloadSize(int downloadsize) {
				uicallback.onDownloadSize(downloadsize);
			}
		};
	}

	// 下载文件
	public void DownLoadFile(String dir, Attachment att, UICallback uicallback) {
		// PNTGiftViewAdapter sets the attachment's AttName to the preview URL before calling this.
		// Once SUCCESS arrives, it looks for the file as dir/GUID.ext.
		Model.getInstatince().DownLoadFile(dir, att, toMGRCallback(uicallback));
	}

	// 取消入库
	public void PutIn_CancelPutIn(String AuthKey, int PutInID, UICallback uicallback) {
		Model.getInstatince().PutIn_CancelPutIn(AuthKey, PutInID, toMGRCallback(uicallback));
	}

	// 待确入库
	public void PutIn_GetNoConfirmPutIn(String AuthKey, UICallback uicallback) {
		Model.getInstatince().PutIn_GetNoConfirmPutIn(AuthKey, toMGRCallback(uicallback));
	}

	// 已确认入库
	public void PutIn_GetHadConfirmPutIn(String AuthKey, UICallback uicallback) {
		Model.getInstatince().PutIn_GetHadConfirmPutIn(AuthKey, toMGRCallback(uicallback));
	}

	// 修改密码
	public void ChangePassword(String AuthKey, String oldPassword, String newPassword,
			UICallback uicallback) {
		Model.getInstatince().ChangePassword(AuthKey, oldPassword, newPassword,
				toMGRCallback(uicallback));
	}

	// 会员在门店兑换礼品
	public void RetailerExchangeGift(String AuthKey, String PieceCode, int clientid,
			int memberid, UICallback uicallback) {
		Model.getInstatince().RetailerExchangeGift(AuthKey, PieceCode, clientid, memberid,
				toMGRCallback(uicallback));
	}

	// 会员在门店兑换积分
	public void RetailerExchangePoints(String AuthKey, float Points, int clientid,
			int memberid, UICallback uicallback) {
		Model.getInstatince().RetailerExchangePoints(AuthKey, Points, clientid, memberid,
				toMGRCallback(uicallback));
	}

	// 获取会员积分
	public void GetPointsInfo(String AuthKey, int MemberID, UICallback uicallback) {
		Model.getInstatince().GetPointsInfo(AuthKey, MemberID, toMGRCallback(uicallback));
	}

	// 根据产品编码获取产品信息
	public void GetProductInfoByProductCode(String AuthKey, String ProductCode,
			UICallback uicallback) {
		Model.getInstatince().GetProductInfoByProductCode(AuthKey, ProductCode,
				toMGRCallback(uicallback));
	}

	// 获取礼品产品列表
	public void GetExchangeGiftsJson(String AuthKey, UICallback uicallback) {
		Model.getInstatince().GetExchangeGiftsJson(AuthKey, toMGRCallback(uicallback));
	}

	// 获取终端会员数
	public void GetMemberCountsByRetailer(String AuthKey, int ClientID, UICallback uicallback) {
		Model.getInstatince().GetMemberCountsByRetailer(AuthKey, ClientID,
				toMGRCallback(uicallback));
	}

	// 登出
	public void Logout(String AuthKey, UICallback uicallback) {
		Model.getInstatince().Logout(AuthKey, toMGRCallback(uicallback));
	}

	// 添加会员
	public void AddMember(String AuthKey, String JsonMember, UICallback uicallback) {
		// The member arrives already serialized to JSON by the caller and is passed on as is, like
		// in UpdateMember.
		Model.getInstatince().AddMember(AuthKey, JsonMember, toMGRCallback(uicallback));
	}

	// 更新会员资料
	public void UpdateMember(String AuthKey, String JsonMember, UICallback uicallback) {
		Model.getInstatince().UpdateMember(AuthKey, JsonMember, toMGRCallback(uicallback));
	}

	// 根据手机号获取会员信息
	public void FindMemberByTeleNum(String AuthKey, String TeleNum, UICallback uicallback) {
		Model.getInstatince().FindMemberByTeleNum(AuthKey, TeleNum, toMGRCallback(uicallback));
	}

	// 根据登记门店查询会员
	public void FindMemberByRetailer(String AuthKey, String Retailer, UICallback uicallback) {
		Model.getInstatince().FindMemberByRetailer(AuthKey, Retailer, toMGRCallback(uicallback));
	}

	// 获取当前门店库存
	public void Inventory_GetCurrentClientInventoryJson(String AuthKey, UICallback uicallback) {
		Model.getInstatince().Inventory_GetCurrentClientInventoryJson(AuthKey,
				toMGRCallback(uicallback));
	}

	// 获取销量详细
	public void GetRetailerSellOutDetailResultJson(String AuthKey, int SellID,
			UICallback uicallback) {
		Model.getInstatince().GetRetailerSellOutDetailResultJson(AuthKey, SellID,
				toMGRCallback(uicallback));
	}

	// 积分充值
	public void PointsCharge(String AuthKey, String products, int clientid, int memberid,
			UICallback uicallback) {
		// products is a string built by the caller and forwarded unchanged, together with the
		// client and member IDs.
		Model.getInstatince().PointsCharge(AuthKey, products, clientid, memberid,
				toMGRCallback(uicallback));
	}

	// 获取销售列表
	public void GetRetailerSellOutList(String AuthKey, int ClientID, String BeginDate,
			String EndDate, UICallback uicallback) {
		// BeginDate and EndDate are forwarded as given; no format is checked here.
		Model.getInstatince().GetRetailerSellOutList(AuthKey, ClientID, BeginDate, EndDate,
				toMGRCallback(uicallback));
	}

	// 获取会员积分变动明细
	public void GetPointsChangeListJson(String AuthKey, int MemberID, String BeginDate,
			String EndDate, UICallback uicallback) {
		Model.getInstatince().GetPointsChangeListJson(AuthKey, MemberID, BeginDate, EndDate,
				toMGRCallback(uicallback));
	}

	// 获取店铺详细信息
	public void GetClientInfo(String AuthKey, int ClientID, UICallback uicallback) {
		Model.getInstatince().GetClientInfo(AuthKey, ClientID, toMGRCallback(uicallback));
	}

	// 礼品页的适配器; listbitmap 为该页已加载过的图片, 可为 null
	public PNTGiftViewAdapter GetPNTGiftViewAdapter(Context context, String dir,
			ArrayList<Product> listgifts, ArrayList<Bitmap> listbitmap) {
		// With a null listbitmap the adapter starts its own empty list. Passing back an earlier
		// adapter's getBitmaps reuses the pictures already decoded.
		return new PNTGiftViewAdapter(context, dir, listgifts, listbitmap);
	}

	// 积分充值结果的适配器
	public PointsChargeResultViewAdapter GetPointsChargeResultViewAdapter(Context context,
			ArrayList<RetailerSellOutDetailResut> listresults) {
		// The result list is handed to the adapter as it is.
		return new PointsChargeResultViewAdapter(context, listresults);
	}
}
