package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * 礼品目录
 */
public class GiftCatalog implements Serializable
{
	//目录ID
	private String ID = "";
	private String Name = "";
	private String Description = "";
	//图片GUID
	private String ImageGUID = "";

	public String getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getDescription() {
		return Description;
	}
	public String getImageGUID() {
		return ImageGUID;
	}
}
