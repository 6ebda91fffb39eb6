package emp.promotorapp.framework;

/**
 * 消息通知计数
 */
public class MCNotification {
	// 未读消息数
	public static int MessageCount = 0;
}
