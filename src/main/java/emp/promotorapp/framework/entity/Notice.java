/*
 * Serializable notice with ID, topic, keyword, content, abstract, author, image reference, comment
 * permission, publish time, read flag, and an attachment list. Getters return fields directly,
 * except getInsertTime, which blanks the exact default date and trims other values.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable
{
	//消息ID
	private int ID = 0;
	//标题
	private String Topic = "";
	//关键字
	private String KeyWord = "";
	//内容
	private String Content = "";
	//可否评论
	private boolean CanComment = false;
	//发布时间
	private String InsertTime = "1900-01-01";
	//是否已读
	private boolean HasRead = false;
	//附件
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	//摘要
	private String Abstract = "";
	//发布人
	private String Author = "";
	//图片
	private String ImageGUID = "";

	public void setID(int value)
	{
		this.ID = value;
	}
	
	public int getID()
	{
		return this.ID;
	}
	
	public void setTopic(String value)
	{
		this.Topic = value;
	}
	
	public String getTopic()
	{
		return this.Topic;
	}
	
	public void setKeyWord(String value)
	{
		this.KeyWord = value;
	}
	
	public String getKeyWord()
	{
		return this.KeyWord;
	}
	
	public void setContent(String value)
	{
		this.Content = value;
	}
	
	public String getContent()
	{
		return this.Content;
	}
	
	public void setCanComment(boolean value)
	{
		this.CanComment = value;
	}
	
	/**
	 * The boolean getters here use the get prefix rather than is.
	 */
	public boolean getCanComment()
	{
		return this.CanComment;
	}
	
	public void setInsertTime(String value)
	{
		this.InsertTime = value;
	}
	
	public String getInsertTime()
	{
		// Uses equals, not indexOf, so only the exact string "1900-01-01" becomes "". A value such
		// as "1900-01-01 00:00:00" returns "1900-01-01", and any other value must be at least 10
		// characters long.
		return this.InsertTime.equals("1900-01-01") ? "" : this.InsertTime.substring(0, 10);
	}
	
	public void setHasRead(boolean value)
	{
		this.HasRead = value;
	}
	
	public boolean getHasRead()
	{
		return this.HasRead;
	}
	
	public void setAtts(ArrayList<Attachment> value)
	{
		this.Atts = value;
	}
	
	/**
	 * Returns the live list, which starts as an empty ArrayList until setAtts replaces it.
	 */
	public ArrayList<Attachment> getAtts()
	{
		return this.Atts;
	}
	
	public String getImageGUID()
	{
		return ImageGUID;
	}

	public void setImageGUID(String imageGUID)
	{
		ImageGUID = imageGUID;
	}

	public String getAbstract()
	{
		return Abstract;
	}

	public void setAbstract(String value)
	{
		this.Abstract = value;
	}

	public String getAuthor()
	{
		return Author;
	}

	public void setAuthor(String value)
	{
		this.Author = value;
	}
	
}
