/*
 * Serializable product holding code, name and barcode. getFullName and setFullName read and write
 * the ProductName field, so "full name" and ProductName are the same value.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class PDT_Product implements Serializable
{
	private String ProductCode;
	private String ProductName;
	private String BarCode;
	
	public String getProductCode()
	{
		return this.ProductCode;
	}
	
	public String getFullName()
	{
		return this.ProductName;
	}
	
	public String getBarCode()
	{
		return this.BarCode;
	}

	public void setProductCode(String pdtcode)
	{
		this.ProductCode=pdtcode;
	}
	
	public void setFullName(String pdtname)
	{
		this.ProductName=pdtname;
	}
	
	public void setBarCode(String barcode)
	{
		this.BarCode=barcode;
	}
	
}
