/*
 * Mutable summary row of sell-out figures: a sales date, the brand, classify, grade and packaging
 * names, a total quantity, a money amount and a factory money amount. Names default to "" and the
 * sums to zero. Only getSalesDate transforms its field; the other accessors store and return
 * values unchanged.
 */
package emp.promotorapp.framework.entity;

public class SellOutSum {
    private String SalesDate = "";
    private String BrandName = "";
    private String ClassifyName="";
    private String GradeName="";
    private String PackagingName = "";
    /**
     * The three sums are stored as given; nothing here adds up lines or checks them against each
     * other.
     */
    private int SumQuantity;
    private float SumMoney;
    private float SumFactoryMoney;

    public  String getSalesDate()
    {
        // Any value containing "1900", or shorter than a date (such as the "" default), reads as "".
        // Otherwise the first 10 characters are returned.
        return  SalesDate.indexOf("1900")>=0||SalesDate.length()<10?"":SalesDate.substring(0,10);
    }

    /**
     * Stored as given with no check. Trimming and the "1900" test happen only when the value is
     * read. A null value makes getSalesDate throw NullPointerException.
     */
    public  void setSalesDate(String value)
    {
        SalesDate =value;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String value) {
        BrandName = value;
    }

    public String getClassifyName() {
        return ClassifyName;
    }

    public void setClassifyName(String value) {
        ClassifyName = value;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String value) {
        GradeName = value;
    }

    public String getPackagingName() {
        return PackagingName;
    }

    public void setPackagingName(String value) {

        PackagingName = value;
    }

    public int getSumQuantity() {
        return SumQuantity;
    }

    public void setSumQuantity(int value) {
        SumQuantity = value;
    }

    public float getSumMoney() {
        return SumMoney;
    }

    public void setSumMoney(float value) {
        SumMoney = value;
    }

    public float getSumFactoryMoney() {
        return SumFactoryMoney;
    }

    public void setSumFactoryMoney(float value) {
        SumFactoryMoney = value;
    }
}
