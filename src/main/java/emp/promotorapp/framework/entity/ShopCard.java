/*
 * Mutable shopping-cart entry for a gift: a row id, gift id, name, icon key, points per item,
 * number to buy, owning member id and available quantity. Every accessor stores or returns its
 * field unchanged, so no rule here ties buyNumber to AvailableQuantity. Strings default to null
 * and numbers to zero.
 */
package emp.promotorapp.framework.entity;

public class ShopCard {
    /**
     * Separate from giftID; both are plain ints with no uniqueness check here.
     */
    private int _id;
    private int giftID;
    private float giftPoint;//商品积分
    private String giftName;
    private String giftIconGUID;
    /**
     * Not checked here for being positive or for staying within AvailableQuantity.
     */
    private int buyNumber;
    private int memberId;
    private int AvailableQuantity=0;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getGiftID() {
        return giftID;
    }

    public void setGiftID(int giftID) {
        this.giftID = giftID;
    }

    public float getGiftPoint(){
        return  giftPoint;
    }
    public void setGiftPoint(float value)
    {
        giftPoint=value;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftIconGUID() {
        return giftIconGUID;
    }

    public void setGiftIconGUID(String giftIconGUID) {
        this.giftIconGUID = giftIconGUID;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }

    public int getAvailableQuantity() {
        return AvailableQuantity;
    }

    public void setAvailableQuantity(int value) {
        AvailableQuantity = value;
    }
}
