/*
 * Serializable line of a sales-volume record: a product id and name, brand, price, a total
 * quantity, and two packing names, each with its own quantity, plus a conversion factor. All
 * accessors store and return fields unchanged. Nothing here computes Quantity from Quantity_T,
 * Quantity_P and ConvertFactor, so nothing in this class keeps them consistent.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

//计销量 Detail
public class SalesVolumeDetail implements Serializable{
    /**
     * The id that SalesVolume.ContainProduct and GetProduct compare against.
     */
    private int Product=0;
    private int Quantity=0;
    private float Price=0;

    private String ProductName="";
    private String PackingName_T="";
    private String PackingName_P="";
    private String BrandName="";
    private int Quantity_T=0;
    private int Quantity_P=0;
    /**
     * Defaults to 1 rather than 0, so a detail that never has it set still carries a non-zero
     * factor.
     */
    private int ConvertFactor=1;
    public String getBrandName() {
        return BrandName;
    }
    public void setBrandName(String brandname)
    {
        BrandName=brandname;
    }

    public int getConvertFactor(){
        return ConvertFactor;
    }

    public void setConvertFactor(int value){
        ConvertFactor=value;
    }

    public void setProductName(String value) {
        ProductName=value;
    }

    public String getProductName() {
        return ProductName;
    }


    public void setPackingName_T(String value) {
        PackingName_T=value;
    }

    public String getPackingName_T() {
        return PackingName_T;
    }

    public void setPackingName_P(String value) {
        PackingName_P=value;
    }

    public String getPackingName_P() {
        return PackingName_P;
    }


    public void setQuantity_T(int value){
        Quantity_T=value;
    }
    public int getQuantity_T() {
        return Quantity_T;
    }

    public void setQuantity_P(int value) {
        Quantity_P=value;
    }

    public int getQuantity_P() {
        return Quantity_P;
    }

    public int getProduct() {
        return Product;
    }

    public void setProduct(int value) {
        Product=value;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int value) {
        Quantity=value;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float value) {
        Price=value;
    }
}
