/*
 * Screen for looking up, viewing, creating and editing a member record. onCreate reads an int mode
 * code and an optional phone number from the intent extras. When a phone number is given,
 * GetMember loads the member through Manager and getPoints then fills the points table. Otherwise
 * setMode lays the screen out for a new member, a member cached in preferences, or a search. Add
 * and update read the form through mc_detail using the "Member_" prefix, check it with
 * VerifyMember, turn it into JSON with Gson, encrypt it with AESProvider and send it with AuthKey.
 * The member field holds the loaded record that edits and later reloads work from.
 */
package emp.promotorapp.framework.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MyBoldStyleSpan;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.widget.MC_DetailView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MB_MemberDetailActivity extends BaseActivity implements View.OnTouchListener {
	private EditText et_Birthday;
	private EditText Member_ReferrerMobile;
	private EditText Member_Mobile;
	private EditText Member_TeleNum;
	private Button bt_Submit;
	private Button bt_Update;
	private TextView tv_balancepoint;
	private TextView tv_sumpoint;
	private TextView tv_addpoints;
	private TextView tv_rgdate;
	private TextView tv_rgclient;
	private RadioButton radioYES;
	private RadioButton radioNO;
	private MC_DetailView mc_detail;
	private LinearLayout lay_search;
	private TableLayout tb_memberstate;
    private TableLayout tb_detail;
	private TextView config_hidden;
    private LinearLayout rightFunLL;
    private ToggleButton funBtn;

	/**
	 * Stays 0 when there are no extras. 2001 lays out a new-member form, 2003 shows the cached
	 * member read-only, and any other value shows the search layout; onRestart skips its reload
	 * only for 2001.
	 */
	private int MMcode;
	/**
	 * Preference store whose "Member" entry GetMember and AddMember write and setMode's 2003 case
	 * reads back.
	 */
	private SharePreferenceUtil util;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberdetail);
		MCApplication.getInstance().addActivity(this);
		util = new SharePreferenceUtil(this, "MCSPreferences");

		initView();
		// config_hidden doubles as the search key: whatever phone number it holds is what
		// GetMember queries.
		if (getIntent().getExtras() != null) {
			MMcode = getIntent().getExtras().getInt("MMcode", 0);
			if (getIntent().getExtras().getString("MebmerPhone")!=null) {
                config_hidden.setText(getIntent().getExtras().getString("MebmerPhone"));
            }
		}

		// setMode runs only when no phone number arrived, so the GetMember path never applies the
		// MMcode layouts.
		if (!TextUtils.isEmpty(config_hidden.getText())) {
			// 根据电话号码获取会员信息并显示
			GetMember();
		} else {
			setMode();
		}

		// An alpha of 0 makes the detail view's background fully transparent.
		mc_detail.getBackground().setAlpha(0);
		bt_Submit.setOnClickListener(clicklistener);
		bt_Update.setOnClickListener(clicklistener);
	}

	private void setMode(){
		switch (MMcode) {
			case 2001:
                mc_detail.setVisibility(View.VISIBLE);
				bt_Update.setVisibility(View.GONE);
				tb_memberstate.setVisibility(View.GONE);
				// textView is assigned in initView, which onCreate runs before setMode, so it is
				// already set here.
				textView.setText("新增会员");
				radioYES.setChecked(true);
				setBoldText(radioYES);
				break;
			case 2003:
				// The "Member" entry must already be cached, because its mobile number is read
				// right after this.
				member = (Member) util.GetObjectValue("Member");
				UserInfo info = (UserInfo) util.GetObjectValue("UserInfo");
				config_hidden.setText(member.getMobile());
				mc_detail.SetData(member,"Member_");
                radioYES.setEnabled(false);
                radioNO.setEnabled(false);
				// AddMember and UpdateMember store 1 for the yes button and 2 for no; any value
				// below 2, including 0, shows yes.
				if (member.getIsNewMemberWhenRegister() < 2) {
					radioYES.setChecked(true);
					setBoldText(radioYES);
				} else {
					radioNO.setChecked(true);
					setBoldText(radioNO);
				}
				tv_rgclient.setText(member.getRegistRetailerName());
				getPoints();
                mc_detail.setVisibility(View.VISIBLE);
				bt_Submit.setVisibility(View.GONE);
				tb_memberstate.setVisibility(View.VISIBLE);
                rightFunLL.setVisibility(View.VISIBLE);
				// The fields stay locked until funBtn is switched on.
				mc_detail.SetEnable(tb_detail,false);

				bt_Update.setVisibility(View.GONE);
				break;
			default:
				lay_search.setVisibility(View.VISIBLE);
				bt_Submit.setVisibility(View.GONE);
				bt_Update.setVisibility(View.GONE);
				break;
		}
	}

	private void initView() {
		et_Birthday = (EditText) findViewById(R.id.Member_Birthday);
		// The birthday field is filled only through the date picker that onTouch opens.
		et_Birthday.setOnTouchListener(this);
		Member_ReferrerMobile = (EditText) findViewById(R.id.Member_ReferrerMobile);
		Member_Mobile = (EditText) findViewById(R.id.Member_Mobile);
		Member_TeleNum = (EditText) findViewById(R.id.Member_TeleNum);

		bt_Submit = (Button) findViewById(R.id.bt_Submit);
		bt_Update = (Button) findViewById(R.id.bt_Update);

		tv_balancepoint = (TextView) findViewById(R.id.tv_balancepoint);// 该变量是当前积点
		tv_sumpoint = (TextView) findViewById(R.id.tv_sumpoint);
		tv_addpoints = (TextView) findViewById(R.id.tv_addpoints);
		tv_rgdate = (TextView) findViewById(R.id.tv_rgdate);
		tv_rgclient = (TextView) findViewById(R.id.tv_rgclient);
		radioYES = (RadioButton) findViewById(R.id.radioYES);
		radioNO = (RadioButton) findViewById(R.id.radioNO);
		// Both radio buttons share one listener that restyles whichever one changes state.
		radioNO.setOnCheckedChangeListener(changelistener);
		radioYES.setOnCheckedChangeListener(changelistener);

		mc_detail = (MC_DetailView) findViewById(R.id.mc_detail);
		tb_memberstate = (TableLayout) findViewById(R.id.tb_memberstate);
        tb_detail = (TableLayout) findViewById(R.id.tb_detail);
		config_hidden = (TextView) findViewById(R.id.config_hidden);
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		textView = (TextView)findViewById(R.id.txtTitle);
		textView.setText("会员资料");
		funBtn = (ToggleButton) findViewById(R.id.funBtn);
		// funBtn switches edit mode on and off: it unlocks the detail table and shows the update
		// button, then applies the field locks below.
		funBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				funBtn.setChecked(isChecked);
				mc_detail.SetEnable(tb_detail, isChecked);
				bt_Update.setVisibility((isChecked)?View.VISIBLE:View.GONE);
				// Mobile and telephone stay locked even in edit mode, after SetEnable has just
				// unlocked the whole table.
				Member_Mobile.setEnabled(false);
				Member_TeleNum.setEnabled(false);
				SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// ActiveDate must be in yyyy-MM-dd form. On a ParseException the birthday and
					// referrer rules below are skipped, but the mobile and telephone locks have
					// already been applied.
					Date ActiveDate = sDate.parse(member.getActiveDate());
					Calendar cd = Calendar.getInstance();
					// cd becomes now minus three days. For a member activated five days ago, cd
					// falls two days after ActiveDate, compareTo returns a positive value, and
					// both fields are locked.
					cd.add(Calendar.DATE, -3);
					// 注册超过三天或非普通会员时，生日及推荐人号码不可修改
					if ((cd.getTime().compareTo(ActiveDate) > 0) || (member.getMemberType() > 1)) {
						et_Birthday.setEnabled(false);
						Member_ReferrerMobile.setEnabled(false);
					}
					// An empty birthday or the sentinel string unlocks the birthday again, even
					// when the rule above has just locked it.
					if (TextUtils.isEmpty(member.getBirthday())||member.getBirthday().equals("1900-01-01")) {
						et_Birthday.setEnabled(true);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.navBack).setOnClickListener(clicklistener);
	}

	// 用于获取用户输入的DatePicker对象
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 获取Calendar对象的一个实例
		Calendar cd = Calendar.getInstance();
		// The picker opens on the current date.
		Date date = new Date(System.currentTimeMillis());
		cd.setTime(date);
		// Only ACTION_DOWN opens the dialog. Returning true consumes every touch, so the field
		// never takes focus or brings up the keyboard.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/* 弹出生日的输入界面 */
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Builds year-MM-dd with zero padding. monthOfYear starts at 0, so month index
					// 2 with day 5 gives "-03-05".
					et_Birthday.setText(new StringBuilder().append(year).append("-")
							.append((String.valueOf(monthOfYear + 1).length() == 1) ? ("0" + String.valueOf(monthOfYear + 1))
									: String.valueOf(monthOfYear + 1)).append("-").append((String.valueOf(dayOfMonth).length() == 1) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth)).toString());
				}
			}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DATE)).show();
			break;
		}
		return true;
	}
	/**
	 * Replaced by GetMember and by setMode's 2003 case, and changed in place by UpdateMember;
	 * until then it is an empty Member.
	 */
	private Member member = new Member();
	/**
	 * A checked button gets its first two characters spanned, size 16 and blue text; an unchecked
	 * one gets size 15 and black text. The span range means the button text needs at least two
	 * characters.
	 */
	private CompoundButton.OnCheckedChangeListener changelistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(buttonView.getText());
				ssb.setSpan(new MyBoldStyleSpan(Typeface.NORMAL), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				buttonView.setText(ssb);
				buttonView.setMovementMethod(LinkMovementMethod.getInstance());
				buttonView.setTextSize(16);
				buttonView.setTextColor(Color.BLUE);
			} else {
				SpannableStringBuilder ssb = new SpannableStringBuilder(buttonView.getText());
				buttonView.setText(ssb);
				buttonView.setTextSize(15);
				buttonView.setTextColor(Color.BLACK);
			}

		}
	};
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each view registered with this listener, navBack included, must be a Button, or this
			// cast fails.
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.bt_Submit:
				// Both submit paths ask for confirmation first; passing null for the cancel button
				// just closes the dialog.
				new AlertDialog.Builder(MB_MemberDetailActivity.this)
						.setIcon(R.drawable.question)
						.setTitle("是否确定提交")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										AddMember();
									}
								}).setNegativeButton("取消", null).show();
				break;
			case R.id.bt_Update:
				new AlertDialog.Builder(MB_MemberDetailActivity.this)
						.setIcon(R.drawable.question)
						.setTitle("是否确定提交")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										UpdateMember();
									}
								}).setNegativeButton("取消", null).show();
				break;
            default:
                break;
			}
		}
	};

	private void AddMember() {

        // This local variable hides the field of the same name, so the callback below updates and
        // caches this new object and leaves the field alone.
        Member member = mc_detail.GetData(Member.class, "Member_");
		if (VerifyMember(member)) {
            member.setIsNewMemberWhenRegister((radioYES.isChecked())?1:2);
            // LastActiveDate is given the birthday value.
            member.setLastActiveDate(member.getBirthday());
			Gson gson = new Gson();
			String jsonmember = new AESProvider().encrypt(gson.toJson(member));
			final ProgressDialog progressDialog = ProgressDialog.show(this, "请稍候片刻...", "数据提交中...", true);
			// Nothing here cancels the request; cancelling only hides the dialog.
			progressDialog.setCancelable(true);
			Manager.getInstatince().AddMember(AuthKey, jsonmember, new UICallback() {

				@Override
				public void onDownloadSize(int progress) {

				}

				@Override
				public void execute(DONERESULT.ERRORCODE errcode, Object DataObj) {
					progressDialog.dismiss();
					if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                        // On success DataObj holds the new ID as a numeric string. With today as its
                        // ActiveDate (the edit toggle reads it) it is cached under "Member" before the
                        // member tab screen starts.
                        member.setID(Integer.valueOf(DataObj.toString()));
                        member.setActiveDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
						util.setObjectValue("Member", member);
						Intent is = new Intent(MB_MemberDetailActivity.this,
								MB_MemberTabActivity.class);
						startActivity(is);
						Toast.makeText(MB_MemberDetailActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
					} else {
						// A null DataObj is treated as a network failure. A retry calls AddMember
						// again, which reads the form afresh and checks it again.
						if (DataObj == null) {
							new AlertDialog.Builder(MB_MemberDetailActivity.this).setIcon(R.drawable.question).setTitle("因网络原因，提交失败。是否重试？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AddMember();
								}
							}).setNegativeButton("取消", null).show();
						} else {
                            // Here DataObj must be a numeric string. Only -1, -2 and -3 produce a
                            // message; any other code shows nothing.
                            if(Integer.valueOf(DataObj.toString())==-1)
                            {
                               Tools.ShowmessageDialog(MB_MemberDetailActivity.this,"提交失败，该会手机或座机号码已注册。");
                            }
                            else if(Integer.valueOf(DataObj.toString())==-2)
                            {
                                Tools.ShowmessageDialog(MB_MemberDetailActivity.this,"提交失败，消费者号码不符合规范。");
                            }
                            else if(Integer.valueOf(DataObj.toString())==-3)
                            {
                                Tools.ShowmessageDialog(MB_MemberDetailActivity.this,"提交失败，推荐人号码不符合要求。");
                            }
						}
					}
					// The keyboard is hidden after every result, whether it succeeded or failed.
					hideKeyboard();
				}
			});

		}
	}

	/**
	 * Birthday, mobile and name must all be non-empty, and each getter must return a non-null
	 * string. A mobile number shorter than 11 characters fails, so 10 digits are rejected while
	 * longer numbers pass. Each failure shows exactly one dialog.
	 */
	private Boolean VerifyMember(Member member) {

		Boolean b = !(member.getBirthday().equals("") ||
                member.getMobile().equals("") || member.getName().equals(""));
		if (b) {
            if (member.getMobile().length()<11){
                Tools.ShowmessageDialog(this,"手机号码需求为11位！");
                b = false;
            }

		} else {
			Tools.ShowmessageDialog(this,"请注意填写必填项！");
		}
		return b;
	}

	private void UpdateMember() {
		Member newmember = mc_detail.GetData(Member.class, "Member_");
        // The ID comes from the loaded member, so the update is aimed at that record.
        newmember.setID(member.getID());
		// An empty telephone number defaults to the mobile number, and this happens before the
		// check.
		if ("".equals(newmember.getTeleNum())) {
            newmember.setTeleNum(newmember.getMobile());
        }
		if (VerifyMember(newmember)) {
			// Only these six fields and the flag are copied onto the loaded member; every other
			// field, such as ActiveDate, is sent as it was loaded.
			member.setName(newmember.getName());
			member.setMobile(newmember.getMobile());
			member.setBirthday(newmember.getBirthday());
			member.setTeleNum(newmember.getTeleNum());
			member.setAddress(newmember.getAddress());
			member.setReferrerMobile(newmember.getReferrerMobile());
			member.setIsNewMemberWhenRegister((radioYES.isChecked())?1:2);
			Gson gson = new Gson();
			String jsonmember = new AESProvider().encrypt(gson.toJson(member));
			final ProgressDialog progressDialog = ProgressDialog.show(this, "请稍候片刻...", "数据提交中...", true);
			progressDialog.setCancelable(true);
			Manager.getInstatince().UpdateMember(AuthKey, jsonmember, new UICallback() {

				@Override
				public void onDownloadSize(int progress) {

				}

				@Override
				public void execute(DONERESULT.ERRORCODE errcode, Object DataObj) {
					progressDialog.dismiss();
					if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
						new AlertDialog.Builder(MB_MemberDetailActivity.this).setMessage("提交成功").setNeutralButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					} else {
						if (DataObj == null) {
							new AlertDialog.Builder(MB_MemberDetailActivity.this).setIcon(R.drawable.question).setTitle("因网络原因，提交失败。是否重试？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// A retry rereads the form, so any edits made in the meantime
									// are sent.
									UpdateMember();
								}
							}).setNegativeButton("取消", null).show();
						} else {
							String Err = "提交失败!";
							// Codes -2, -3 and -4 get specific texts; any other code keeps the
							// generic failure text.
							switch (Integer.valueOf(DataObj.toString())) {
							case -2:
								Err = "推荐人号码错误!";
								break;
							case -3:
								Err = "推荐人号码不存在!";
								break;
							case -4:
								Err = "推荐人号码不符合规则!";
								break;
                            }
							Tools.ShowmessageDialog(MB_MemberDetailActivity.this,Err);
						}
					}
					hideKeyboard();
				}
			});

		}
	}

	/**
	 * Title view, set up in initView and renamed by setMode for a new member.
	 */
	TextView textView;
	/**
	 * Applies the same checked style as changelistener directly, so it shows even when setChecked
	 * leaves the state unchanged and the listener does not fire.
	 */
	private void setBoldText(RadioButton buttonView) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(buttonView.getText());
		ssb.setSpan(new MyBoldStyleSpan(Typeface.NORMAL), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		buttonView.setText(ssb);
		buttonView.setMovementMethod(LinkMovementMethod.getInstance());
		buttonView.setTextSize(16);
		buttonView.setTextColor(Color.BLUE);
	}

	private void GetMember() {

		// The progress dialog stays up after a successful load and is closed by getPoints'
		// callback.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		Manager.getInstatince().FindMemberByTeleNum(AuthKey, config_hidden.getText().toString(), new UICallback() {

			@Override
			public void onDownloadSize(int progress) {

			}

			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object DataObj) {
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					// A successful result must be a Member. It becomes the working record for
					// editing, for the points query and for onRestart.
					member = (Member) DataObj;
					mc_detail.SetData(DataObj,"Member_");
					mc_detail.setVisibility(View.VISIBLE);
					bt_Submit.setVisibility(View.GONE);
					tb_memberstate.setVisibility(View.VISIBLE);
					radioYES.setEnabled(false);
					radioNO.setEnabled(false);

					if (member.getIsNewMemberWhenRegister() < 2) {
						radioYES.setChecked(true);
						setBoldText(radioYES);
					} else {
						radioNO.setChecked(true);
						setBoldText(radioNO);
					}

					tv_rgclient.setText(member.getRegistRetailerName());
					// The cache entry is what setMode's 2003 case reads when the screen is opened
					// without a phone number.
					util.setObjectValue("Member", member);
					getPoints();
				} else {
					try {
						// On failure getPoints is not called, so the progress dialog has to be
						// removed here.
						removeDialog(DIALOG_PROGRESS);
					} catch (Exception e) {
					}
                    // The not-found toast appears only while online, so an offline failure shows
                    // nothing.
                    if (isConnectInternet()){
                        Toast.makeText(MB_MemberDetailActivity.this, "未查询到符合条件的会员", Toast.LENGTH_SHORT).show();
                    }
				}
				config_hidden.requestFocus();
			}

		});
	}

	private void getPoints() {
		// The query uses member's ID, so member must already be loaded or cached.
		Manager.getInstatince().GetPointsInfo(AuthKey, member.getID(), new UICallback() {
					@Override
					public void onDownloadSize(int progress) {

					}

					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object DataObj) {
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							DATASTRUCTURES.MemberPointsInfo pointsinfo = (DATASTRUCTURES.MemberPointsInfo) DataObj;
							tv_balancepoint.setText(String.valueOf(pointsinfo.BalancePoints));
							tv_sumpoint.setText(String.valueOf(pointsinfo.TotalAddUpPoints));
							tv_addpoints.setText(String.valueOf(pointsinfo.ThisMonthPoints));
							// LastAddUpDate must be at least 10 characters long. Its first 10
							// characters, the date part, are shown unless they equal the sentinel,
							// in which case tv_rgdate is left unchanged.
							if (!pointsinfo.LastAddUpDate.substring(0,10).equals("1900-01-01")) {
								tv_rgdate.setText(pointsinfo.LastAddUpDate.substring(0,10));
							}

						}
						// This runs on both success and failure and closes the dialog that
						// GetMember opened. Any exception is ignored, because the 2003 path calls
						// this without having shown the dialog.
						try {
							removeDialog(DIALOG_PROGRESS);
						} catch (Exception e) {
						}
					}

				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On coming back to this screen the member is looked up again by its mobile number so the
		// data is fresh; the new-member mode keeps its form as it is.
		if (MMcode != 2001) {
			config_hidden.setText(member.getMobile());
			GetMember();
		}
	}
}
