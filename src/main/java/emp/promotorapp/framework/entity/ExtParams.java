package emp.promotorapp.framework.entity;

/**
 * 登录时附带的终端信息，以JSON发送给服务器.
 */
public class ExtParams
{
	//APP版本号
	private String AppVersion = "";
	//设备型号
	private String DeviceMOdel = "";
	//系统版本
	private String OSVersion = "";
	//网络类型
	private String NetworkType = "";

	public void setAppVersion(String value) {
		this.AppVersion = value;
	}
	public void setDeviceMOdel(String value) {
		this.DeviceMOdel = value;
	}
	public void setOSVersion(String value) {
		this.OSVersion = value;
	}
	public void setNetworkType(String value) {
		this.NetworkType = value;
	}
}
