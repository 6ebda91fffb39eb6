/*
 * Serializable holder for one banner, read through getters only; the defaults keep the strings
 * from being null.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 首页广告条
 */
public class Advertisement implements Serializable
{
	//关联公告ID，0表示无
	private int NoticeID = 0;
	//点击打开的网址
	private String URL = "";
	//图片地址
	private String ImageURL = "";

	public int getNoticeID() {
		return NoticeID;
	}
	public String getURL() {
		return URL;
	}
	public String getImageURL() {
		return ImageURL;
	}
}
