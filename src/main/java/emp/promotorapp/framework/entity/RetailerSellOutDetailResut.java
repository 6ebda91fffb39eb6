/*
 * Serializable holder for one line of a retailer sell-out detail result: product code and name,
 * serial number, points, a point state and a remark. Every field starts at the Java default (null
 * strings, zero numbers). The plain getters and setters read and write the fields with no checks
 * or conversions.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class RetailerSellOutDetailResut  implements Serializable {
    private String ProductCode;
    private String ProductName;
    private String SerialNo;
    private float Points;
    /**
     * PointState is a bare int, and no values for it are defined or checked here.
     */
    private int PointState;
    private String Remark;

    public String getProductCode()
    {
        return this.ProductCode;
    }

    public String getProductName()
    {
        return this.ProductName;
    }

    public String getSerialNo() {
        return this.SerialNo;
    }

    public float getPoints()
    {
        return this.Points;
    }
    public int getPointState() {
        return this.PointState;
    }
    public String getRemark()
    {
        return this.Remark;
    }
    public void setProductCode(String Value)
    {
        this.ProductCode = Value;
    }

    public void setProductName(String Value)
    {
        this.ProductName = Value;
    }

    public void setSerialNo(String Value)
    {
        this.SerialNo = Value;
    }

    public void setPoints(float Value)
    {
        this.Points = Value;
    }

    public void setPointState(int Value)
    {
        this.PointState = Value;
    }

    public void setRemark(String Value)
    {
        this.Remark = Value;
    }

}
