/*
 * Serializable record for one attachment, with getters and setters for GUID, name, extension and
 * size. IsFirstPicture has only a getter, so it stays false unless it is filled without the
 * setters. FileSize defaults to 0 and the strings to null, so callers must check them before use.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 附件. GUID stays null until set: callers test it against null.
 */
public class Attachment implements Serializable
{
	//附件GUID
	private String GUID = null;
	//附件名称（下载时为下载地址）
	private String AttName = null;
	//扩展名
	private String ExtName = null;
	//文件大小（KB）
	private int FileSize = 0;
	//是否首图
	private boolean IsFirstPicture = false;

	public String getGUID() {
		return GUID;
	}
	public void setGUID(String value) {
		this.GUID = value;
	}
	public String getAttName() {
		return AttName;
	}
	public void setAttName(String value) {
		this.AttName = value;
	}
	public String getExtName() {
		return ExtName;
	}
	public void setExtName(String value) {
		this.ExtName = value;
	}
	/**
	 * @return 文件大小（KB）
	 */
	public int getFileSize() {
		return FileSize;
	}
	public void setFileSize(int value) {
		this.FileSize = value;
	}
	public boolean getIsFirstPicture() {
		return IsFirstPicture;
	}
}
