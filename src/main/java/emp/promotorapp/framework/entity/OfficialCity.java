/*
 * Region node in an area hierarchy: ID, name, parent SuperID, and a Level whose meanings are given
 * in its field comment. getContentValues packs all four fields into Android ContentValues under
 * keys identical to the field names, ready for a database row with matching columns.
 */
package emp.promotorapp.framework.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class OfficialCity implements Serializable
{
	private int ID;
	private String Name;
	private int SuperID;
	private int Level;// 级别 0表示中国 1表示省级区域 2表示市级区域
	
	public int getID()
	{
		return ID;
	}

	public void setID(int iD)
	{
		ID = iD;
	}

	public int getSuperID()
	{
		return SuperID;
	}

	public void setSuperID(int superID)
	{
		SuperID = superID;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public int getLevel()
	{
		return Level;
	}

	public void setLevel(int level)
	{
		Level = level;
	}

	public ContentValues getContentValues()
	{
		// Builds a new ContentValues on each call, so edits to the returned object do not affect
		// this city.
		ContentValues values = new ContentValues();
		values.put("ID", ID);
		values.put("Name", Name);
		values.put("SuperID", SuperID);
		values.put("Level", Level);
		return values;
	}
	
}
