/*
 * Message record with sender login and real name, content, a read flag, send time, and a key
 * type/value pair. It is not Serializable. Each getter returns its field unchanged except
 * getSendTime, which blanks the default date and trims other values to a date.
 */
package emp.promotorapp.framework.entity;

public class Message {
	private int MsgID = 0;
	private String Sender = "";
	private String SenderRealName = "";
	private String Content = "";
	/**
	 * The read flag is text rather than boolean and starts as "N". Nothing here restricts which
	 * strings may be stored.
	 */
	private String IsRead = "N";
	private String SendTime = "1900-01-01";
	private String KeyType = "";
	private String KeyValue = "";

	public void setKeyValue(String value) {
		this.KeyValue = value;
	}

	public String getKeyValue() {
		return this.KeyValue;
	}

	public void setKeyType(String value) {
		this.KeyType = value;
	}

	public String getKeyType() {
		return this.KeyType;
	}

	public void setSender(String value) {
		this.Sender = value;
	}

	public String getSender() {
		return this.Sender;
	}

	public void setSenderRealName(String value) {
		this.SenderRealName = value;
	}

	public String getSenderRealName() {
		return this.SenderRealName;
	}

	public void setContent(String value) {
		this.Content = value;
	}

	public String getContent() {
		return this.Content;
	}

	public void setIsRead(String value) {
		this.IsRead = value;
	}

	public String getIsRead() {
		return this.IsRead;
	}

	public void setSendTime(String value) {
		this.SendTime = value;
	}

	public String getSendTime() {
		// Any value containing "1900-01-01" yields "". Otherwise the first 10 characters are
		// returned, so a non-default send time must be at least 10 characters long.
		return this.SendTime.indexOf("1900-01-01") >= 0 ? "" : this.SendTime
				.substring(0, 10);
	}

	public void setMsgID(int value) {
		this.MsgID = value;
	}

	public int getMsgID() {
		return this.MsgID;
	}

}
