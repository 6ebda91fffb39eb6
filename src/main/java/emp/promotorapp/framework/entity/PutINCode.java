/*
 * Public-field holder; Result starts empty, ProductCode null, sortid 0 and IsSubmit false.
 */
package emp.promotorapp.framework.entity;

public class PutINCode {
    public PutINCode() {
        Result = "";
    }

    public int sortid;

    public String ProductCode;

    public String Result;

    public boolean IsSubmit;

}
