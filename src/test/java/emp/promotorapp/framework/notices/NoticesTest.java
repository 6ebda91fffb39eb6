/*
 * Exercises the notice list and detail, the message list and the LoveBabyHomeActivity article list
 * after signing in, each started directly with its intent. Rows are drawn by calling getView on
 * the list's adapter, taps go through performItemClick or performClick, and the screen opened next
 * is taken with next. Reads and comments are then confirmed in the backend rows through readBy,
 * comment and message. Unread counters come from MCApplication.noticeCount and the static
 * MCNotification.MessageCount, so counts are compared against values read during the test.
 */
package emp.promotorapp.framework.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.MCNotification;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.LoveBabyHomeActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.UI.NT_MessageListActivity;
import emp.promotorapp.framework.UI.NT_NoticeDetailBaseHttpActivity;
import emp.promotorapp.framework.UI.NT_NoticeListBaseHttpActivity;
import emp.promotorapp.framework.UI.OrderDetailActivity;

/**
 * Notices, messages and 爱婴家园 (data.json "Notices", "NoticeComments", "Messages"), each screen started with the
 * intent that MoreActivity starts it with (the more page belongs to issue 5).
 */
public class NoticesTest extends AppTest {

	@Before
	public void signIn() throws Exception {
		login("zhangli");
	}

	@Test
	public void noticeListMarksUnreadAndDetailIsReadAndTakesAComment() {
		Activity list = start(NT_NoticeListBaseHttpActivity.class, new Intent(app, NT_NoticeListBaseHttpActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.lv_notice);
		// The adapter is set only once the notice data has arrived, so its presence marks the load
		// as finished.
		waitFor(() -> lv.getAdapter() != null);
		// The three notices, newest first; the 爱婴家园 articles are not among them.
		assertEquals(3, lv.getAdapter().getCount());
		// Row 0 is the newest notice and is drawn unread, with a blue topic; row 2 is a read one
		// with a black topic.
		View unread = lv.getAdapter().getView(0, null, lv);
		assertEquals("月底门店盘点安排", text(unread, R.id.txt_Topic));
		assertEquals("否", text(unread, R.id.txt_HasRead));
		assertEquals(Color.BLUE, ((TextView) unread.findViewById(R.id.txt_Topic)).getCurrentTextColor());
		View read = lv.getAdapter().getView(2, null, lv);
		assertEquals("新品上市通知", text(read, R.id.txt_Topic));
		assertEquals("是", text(read, R.id.txt_HasRead));
		assertEquals(Color.BLACK, ((TextView) read.findViewById(R.id.txt_Topic)).getCurrentTextColor());
		assertEquals(2, MCApplication.getInstance().noticeCount);

		// Taps position 0, the notice whose backend ID is 3, as the readBy(3) check below shows.
		shadowOf(lv).performItemClick(0);
		Activity detail = next(list);
		assertEquals("公告", text(detail, R.id.txtTitle));
		assertEquals("月底门店盘点安排", text(detail, R.id.txt_topic));
		// The body goes into the WebView through loadDataWithBaseURL, so the shadow's last such
		// call holds the HTML.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_webView)).getLastLoadDataWithBaseURL().data
				.contains("闭店后盘点"));
		// Opening the detail marks the notice read in the backend by adding the user to its ReadBy
		// array.
		waitFor(() -> readBy(3).contains(new JsonPrimitive("zhangli")));
		// noticeCount falls from 2 to 1, so the opened notice was one of the two unread ones
		// counted when the list loaded.
		waitFor(() -> MCApplication.getInstance().noticeCount == 1);

		// The notice takes comments: an empty one is not sent, a written one is kept.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_Comment).getVisibility());
		// An empty comment: after idle(300) notice 3 still has no NoticeComments row, so nothing
		// was posted.
		detail.findViewById(R.id.bt_send).performClick();
		idle(300);
		assertNull(comment(3));
		((EditText) detail.findViewById(R.id.txt_Comment)).setText("已安排盘点人员");
		detail.findViewById(R.id.bt_send).performClick();
		// A successful post also clears the input box, which is checked last.
		waitFor(() -> "评论成功".equals(toast()));
		assertEquals("zhangli", comment(3).get("UserName").getAsString());
		assertEquals("已安排盘点人员", comment(3).get("CommentContent").getAsString());
		assertEquals("", text(detail, R.id.txt_Comment));
	}

	@Test
	public void noticeDetailByIdShowsTheNoticeOrNothing() {
		Activity detail = start(NT_NoticeDetailBaseHttpActivity.class,
				new Intent(app, NT_NoticeDetailBaseHttpActivity.class).putExtra("NoticeID", 1));
		// This detail fetches notice 1 itself from the NoticeID extra, so the topic appears only
		// after that load.
		waitFor(() -> "三月会员积分翻倍活动".equals(text(detail, R.id.txt_topic)));
		waitFor(() -> readBy(1).contains(new JsonPrimitive("zhangli")));
		// The header's 评论 sends the comment too.
		((EditText) detail.findViewById(R.id.txt_Comment)).setText("海报已张贴");
		// funBtn in the header posts the same text field that bt_send does.
		detail.findViewById(R.id.funBtn).performClick();
		waitFor(() -> comment(1) != null && "海报已张贴".equals(comment(1).get("CommentContent").getAsString()));

		// An id the stand-in does not know: it answers null, and nothing is shown.
		Activity unknown = start(NT_NoticeDetailBaseHttpActivity.class,
				new Intent(app, NT_NoticeDetailBaseHttpActivity.class).putExtra("NoticeID", 99));
		// For an unknown id the backend answers null; the screen shows the no-data toast and
		// leaves the topic empty.
		waitFor(() -> "未能查询到数据".equals(toast()));
		assertEquals("", text(unknown, R.id.txt_topic));

		// Without a notice or an id the screen closes.
		assertTrue(start(NT_NoticeDetailBaseHttpActivity.class, new Intent(app, NT_NoticeDetailBaseHttpActivity.class))
				.isFinishing());
	}

	@Test
	public void messageListMarksReadAndFollowsLinks() {
		Activity list = start(NT_MessageListActivity.class, new Intent(app, NT_MessageListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.listmessage);
		waitFor(() -> lv.getAdapter() != null);
		// Four messages: 0 is about a notice, 1 about an order, 2 about a member, and 3 is a plain
		// one whose detail and info sections are hidden.
		assertEquals(4, lv.getAdapter().getCount());
		View notice = lv.getAdapter().getView(0, null, lv);
		assertEquals("2024-03-05", text(notice, R.id.txt_InsertTime));
		assertEquals("新公告：月底门店盘点安排", text(notice, R.id.txt_message));
		// Row 0 shows yidu before the tap and weidu1 after it; row 3 already shows weidu1.
		assertEquals(R.drawable.yidu, icon(notice));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.ll_info).getVisibility());
		View plain = lv.getAdapter().getView(3, null, lv);
		assertEquals(R.drawable.weidu1, icon(plain));
		assertEquals(View.GONE, plain.findViewById(R.id.ll_detail).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.ll_info).getVisibility());

		// An unread message about a notice: marked read, and the notice opens.
		int count = MCNotification.MessageCount;
		// Passes the row view itself, so the icon change is seen on that same view without
		// redrawing.
		lv.performItemClick(notice, 0, 0);
		assertEquals(R.drawable.weidu1, icon(notice));
		Activity detail = next(list);
		waitFor(() -> "月底门店盘点安排".equals(text(detail, R.id.txt_topic)));
		assertEquals("Y", message(1).get("IsRead").getAsString());
		// Marking this message read lowers the counter by exactly one.
		assertEquals(count - 1, MCNotification.MessageCount);
		// Drawn again it shows read, and a second tap marks nothing.
		View again = lv.getAdapter().getView(0, null, lv);
		assertEquals(R.drawable.weidu1, icon(again));
		lv.performItemClick(again, 0, 0);
		// The second tap still starts the notice detail; taking that intent off the queue keeps
		// the next call to next from returning it in place of the order screen.
		shadowOf(list).getNextStartedActivity();
		idle(300);
		// Still one below the baseline: a message already read is not marked again.
		assertEquals(count - 1, MCNotification.MessageCount);

		// An order message opens the order.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		Activity order = next(list);
		assertTrue(order instanceof OrderDetailActivity);
		waitFor(() -> "EO20240301002".equals(text(order, R.id.sheetcodeTV)));
		assertEquals("Y", message(2).get("IsRead").getAsString());

		// A read message about a member opens the member's tabs with the phone, and is not marked again.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
		Intent member = shadowOf(list).getNextStartedActivity();
		assertEquals(MB_MemberTabActivity.class.getName(), member.getComponent().getClassName());
		assertEquals("13900000001", member.getStringExtra("MebmerPhone"));
		// The member message was already read, so count-2 comes only from the notice and order
		// taps, one each.
		assertEquals(count - 2, MCNotification.MessageCount);
	}

	@Test
	public void loveBabyListShowsCatalog201WithPicturesAndOpensANotice() {
		Activity list = start(LoveBabyHomeActivity.class, new Intent(app, LoveBabyHomeActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.lv_notice);
		waitFor(() -> lv.getAdapter() != null);
		// Only the two articles of catalog 201 appear; the notice list above excluded them.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新生儿护理小常识", text(row, R.id.tv_title));
		assertEquals("2024-03-02", text(row, R.id.tv_InsertTime));
		assertEquals("育婴顾问 李梅", text(row, R.id.tv_Author));
		assertEquals("新生儿每天需要睡眠16小时左右。", text(row, R.id.tv_content).trim());
		// The picture is downloaded by its GUID from the stand-in.
		ImageView image = (ImageView) row.findViewById(R.id.iv_image);
		// Only row 0's article has a picture; its ImageView fills in after the download, while row
		// 1 hides its ImageView.
		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_image).getVisibility());

		shadowOf(lv).performItemClick(0);
		Activity detail = next(list);
		assertEquals("爱婴家园", text(detail, R.id.txtTitle));
		// Articles open in the same detail screen with their own title and the topic line hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.txt_topic).getVisibility());
		// Opening an article marks it read in the same way as a notice, through the ReadBy array
		// of row ID 11.
		waitFor(() -> readBy(11).contains(new JsonPrimitive("zhangli")));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int icon(View row) {
		// Returns the resource id the row's icon was created from, which tells yidu from weidu1.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_message)).getDrawable()).getCreatedFromResId();
	}

	private com.google.gson.JsonArray readBy(int notice) {
		// The ReadBy array of the notice row with that ID, which opening the detail extends with
		// the user.
		return backend.find("Notices", "ID", notice).getAsJsonArray("ReadBy");
	}

	private JsonObject comment(int notice) {
		JsonObject found = null;
		// Scans the whole table and keeps the last match, so with several comments on one notice
		// the one appended most recently is returned; null when there is none.
		for (JsonElement e : backend.table("NoticeComments"))
			if (e.getAsJsonObject().get("NoticeID").getAsInt() == notice)
				found = e.getAsJsonObject();
		return found;
	}

	private JsonObject message(int id) {
		return backend.find("Messages", "MsgID", id);
	}
}
