/*
 * Serializable holder for the server's version data, exposed through getters only. Strings default
 * to empty and version numbers to 0, so an unfilled record reads as version 0 with no download
 * address.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 服务器上的APP版本信息
 */
public class AppVersion implements Serializable
{
	//版本名称
	private String VersionName = "";
	//当前版本号
	private int CurrentVersion = 0;
	//最低可用版本号
	private int MiniVersion = 0;
	//发布说明
	private String PublishRemark = "";
	//下载地址
	private String AppDownloadURL = "";

	public String getVersionName() {
		return VersionName;
	}
	public int getCurrentVersion() {
		return CurrentVersion;
	}
	public int getMiniVersion() {
		return MiniVersion;
	}
	public String getPublishRemark() {
		return PublishRemark;
	}
	public String getAppDownloadURL() {
		return AppDownloadURL;
	}
}
