/*
 * Mutable record for one line of a sale-in entry: product id and code, name, quantity, serial and
 * piece codes, price, points, point state and its display name, remark, order mode and discount
 * cost. Strings start as "" and numbers as zero, except OrderMode, which starts at 1. Each
 * accessor stores or returns its field unchanged, except getOrderMode, which turns the stored int
 * into a label.
 */
package emp.promotorapp.framework.entity;

public class SaleInDetail {
    private int Product=0;
    private int Quantity=0;
    private String SerialNo="";
    private String PieceCode="";
    private String ProductCode="";

    private float Price=0;
    private float Points=0;

    private int PointState=0;
    private String Remark="";
    private String ProductName="";
    /**
     * Stored independently of PointState: setPointState does not update it, so the two can
     * disagree unless both are set.
     */
    private String PointStateName="";
    private int OrderMode=1;//下单方式：1：购买，其他：赠送
    private  float DiscountCost=0;//折扣价格

    public void setProduct(int value){
        Product=value;
    }
    public int getProduct(){
        return Product;
    }
    public void setPointState(int value)
    {
        PointState=value;
    }
    public int getPointState(){
        return PointState;
    }
    public String getSerialNo(){
        return SerialNo;
    }

    public void setSerialNo(String value)
    {
        SerialNo=value;
    }

    public String getPieceCode() {
        return PieceCode;
    }

    public void setPieceCode(String value) {
        PieceCode = value;
    }
    public String getRemark(){
        return Remark;
    }
    public void setRemark(String value)
    {
        Remark=value;
    }

    public String getProductName(){
        return ProductName;
    }
    public void setProductName(String value){
        ProductName=value;
    }

    public String getPointStateName(){
        return PointStateName;
    }
    public void setPointStateName(String value){
        PointStateName=value;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float value) {
        Price=value;
    }

    public void setPoints(float value){
        Points=value;
    }
    public float getPoints() {
        return Points;
    }

    public void setOrderMode(int value){
        OrderMode=value;
    }

    /**
     * Returns a label, not the stored int. A value of 1 gives "购买", and any other value, such as 0
     * or 2, gives "赠送", so the int passed to setOrderMode cannot be read back exactly.
     */
    public String getOrderMode(){
        return  OrderMode==1 ?"购买":"赠送";
    }

    public void setDiscountCost(float value){
        DiscountCost=value;
    }

    public float getDiscountCost(){
        return DiscountCost;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String pdtcode) {
        this.ProductCode = pdtcode;
    }

    public int getQuantity(){
        return Quantity;
    }
    public void setQuantity(int quantity)
    {
        Quantity=quantity;
    }

}
