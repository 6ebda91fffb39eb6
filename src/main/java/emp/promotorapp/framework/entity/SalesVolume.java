/*
 * Serializable header of a sales-volume record. It holds ids for client, supplier, promotor,
 * account month and inserting staff, their display names, the sales and insert dates, and a list
 * of SalesVolumeDetail lines. Both dates default to the "1900-01-01" sentinel, which their getters
 * report as "". ContainProduct and GetProduct both scan the detail list in order by product id and
 * stop at the first match.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;

//计销量 Model
public class SalesVolume implements Serializable {
    private int VolumeID=0;
    private int Client=0;
    private int Supplier=0;
    private int Promotor=0;
    private int AccountMonth=0;
    private String SalesDate="1900-01-01";
    private String InsertTime="1900-01-01";
    private int InsertStaff=0;

    private String ClientName="";
    private String SupplierName="";
    private String PromotorName="";

    private ArrayList<SalesVolumeDetail> Products = new ArrayList<SalesVolumeDetail>();

    public void setClientName(String value){
        ClientName=value;
    }
    public String getClientName() {
        return ClientName;
    }

    public void setSupplierName(String value) {
        SupplierName = value;
    }


    public String getSupplierName() {
        return SupplierName;
    }

    public void setPromotorName(String value) {
        PromotorName = value;
    }


    public String getPromotorName() {
        return PromotorName;
    }
    public void setVolumeID(int value){
        VolumeID=value;
    }
    public int getVolumeID() {
        return VolumeID;
    }

    public void setClient(int value) {
        Client=value;
    }

    public int getClient() {
        return Client;
    }

    public void setSupplier(int value) {
        Supplier=value;
    }

    public int getSupplier() {
        return Supplier;
    }

    public void setPromotor(int value) {
        Promotor=value;
    }

    public int getPromotor() {
        return Promotor;
    }

    public void setAccountMonth(int value) {
         AccountMonth=value;
    }

    public int getAccountMonth() {
        return AccountMonth;
    }

    public  void setSalesDate(String Value)
    {
        SalesDate=Value;
    }

    public String getSalesDate()
    {
        // Any value containing "1900-01-01" reads as "". Otherwise the first 10 characters are
        // kept, so "yyyy-MM-dd HH:mm:ss" gives "yyyy-MM-dd". A non-sentinel value shorter than 10
        // characters throws StringIndexOutOfBoundsException, and null throws NullPointerException.
        return SalesDate.indexOf("1900-01-01")>=0?"":SalesDate.substring(0,10);
    }

    public  void setInsertTime(String Value)
    {
        InsertTime=Value;
    }

    public String    getInsertTime()
    {
        return InsertTime.indexOf("1900-01-01")>=0?"":InsertTime.substring(0,10);
    }

    public void setInsertStaff(int value) {
        InsertStaff=value;
    }

    public int getInsertStaff() {
        return InsertStaff;
    }

    public ArrayList<SalesVolumeDetail> getProducts() {
        return Products;
    }

    /**
     * Replaces the list reference itself, so later changes made through the caller's list show up
     * here.
     */
    public void setProducts(ArrayList<SalesVolumeDetail> value) {
        Products = value;
    }

    /**
     * Returns true at the first detail whose product id equals the argument, and false for an
     * empty list. Duplicate product ids are not prevented here.
     */
    public Boolean ContainProduct(int Product) {
        for(SalesVolumeDetail m: Products) {
            if (m.getProduct() == Product){
                return  true  ;
            }
        }
        return  false;
    }

    /**
     * Returns the matching detail object itself, so changes to it show in the list. Returns null
     * when no line matches.
     */
    public SalesVolumeDetail GetProduct(int Product) {
        for(SalesVolumeDetail m: Products) {
            if (m.getProduct() == Product){
                return  m;
            }
        }
        return  null;
    }
}
