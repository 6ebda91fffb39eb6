package emp.promotorapp.framework.entity;

import java.util.ArrayList;

public class SellOutList {
    private String SalesDate="";
    private ArrayList<SellOutSum> Items = new ArrayList<SellOutSum>();

    public String getSalesDate() {
        // Any value containing "1900", or shorter than a date (such as the default ""), reads as "".
        return  SalesDate.indexOf("1900")>=0||SalesDate.length()<10?"":SalesDate.substring(0,10);
    }

    public void setSalesDate(String value){
        SalesDate=value;
    }


    public ArrayList<SellOutSum> getItems() {
        return Items;
    }

    public void setItems(ArrayList<SellOutSum> value) {
        Items = value;
    }
}
