/*
 * Serializable profile of a user account: an identity string and user name, account type, staff
 * id, name and position, client id, name and type, and promotor id and name. Every accessor stores
 * or returns its field unchanged with no checks. An instance that is never filled in reports ids
 * of 0 and names of "".
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class UserInfo  implements Serializable {
    /**
     * Only this field and UserName have no initializer, so they stay null until their setters run.
     */
    private   String aspnetUserId;//AspnetUserID
    private   String UserName;
    /**
     * Starts at 1, while every other int field starts at 0; no values are checked.
     */
    private   int    AccountType=1;
    private   int   StaffID=0;
    private   String   StaffName="";
    private   int StaffPosition = 0;
    private   int ClientID=0;//终端ID
    private   String ClientName="";
    private   int ClientType=0;
    /**
     * Independent of StaffID; setting one does not change the other.
     */
    private   int   PromotorID = 0;//业务员PromotorID
    private   String PromotorName = "";//业务员姓名

    public String getPromotorName(){
        return  PromotorName;
    }
    public void setPromotorName(String value)
    {
        PromotorName=value;
    }

    public int getPromotorID(){
        return PromotorID;
    }
    public void setPromotorID(int value)
    {
        PromotorID=value;
    }

    public String getaspnetUserId()
    {
        return  aspnetUserId;
    }
    public void setaspnetUserId(String aspnetuserid)
    {
        aspnetUserId=aspnetuserid;
    }
    public String getUserName()
    {
        return  UserName;
    }
    public void setUserName(String username)
    {
        UserName=username;
    }

    public int getAccountType(){
        return AccountType;
    }
    public void setAccountType(int accounttype)
    {
        AccountType=accounttype;
    }

    public int getStaffID() {
        return StaffID;
    }

    public void setStaffID(int staffid) {
        StaffID=staffid;
    }

    public String getStaffName() {
        return StaffName;
    }

    public void setStaffName(String saffname) {
        StaffName=saffname;
    }

    public int getStaffPosition() {
        return StaffPosition;
    }

    public void setStaffPosition(int staffposition) {
        StaffPosition=staffposition;
    }

    public int getClientID() {
        return ClientID;
    }

    public void setClientID(int clientid) {
        ClientID=clientid;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientname) {
        ClientName=clientname;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int clienttype) {
        ClientType=clienttype;
    }

}
