/*
 * Serializable record of one points entry, holding a code, an add date and an add type, all stored
 * as unchanged strings. The code accessors are named getPintCode and setPintCode but read and
 * write pointcode.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

/**
 * Silences the missing serialVersionUID warning. Serialization then relies on the default UID
 * computed from the class structure.
 */
@SuppressWarnings("serial")
public class Points implements Serializable
{
    private String pointcode;
    private String adddate;
    private String addtype;

    public String getPintCode ()
    {
        return pointcode;
    }

    public void setPintCode (String code)
    {
        this.pointcode = code;
    }

    public String getAddDate ()
    {
        return adddate;
    }

    public void setAddDate(String date)
    {
        this.adddate = date;
    }
    public String getAddType ()
    {
        return addtype;
    }

    public void setAddType (String type)
    {
        this.addtype = type;
    }

}
