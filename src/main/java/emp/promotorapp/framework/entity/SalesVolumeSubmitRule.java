/*
 * Serializable submission rule holding a submit day (default 1) and a begin and end date, both
 * defaulting to "1900-01-01". The date getters return "" for that sentinel and otherwise the first
 * 10 characters, so a shorter value that is not the sentinel throws.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

//提交规则
public class SalesVolumeSubmitRule implements Serializable {
    private int SubmitDay = 1;
    private String BeginDate = "1900-01-01";
    private String EndDate = "1900-01-01";

    public void setBeginDate(String value) {
        BeginDate = value;
    }

    public String getBeginDate() {
        return BeginDate.indexOf("1900-01-01") >= 0 ? "" : BeginDate.substring(0, 10);
    }

    public void setEndDate(String value) {
        EndDate = value;
    }

    public String getEndDate() {
        return EndDate.indexOf("1900-01-01") >= 0 ? "" : EndDate.substring(0, 10);
    }

    public void setSubmitDay(int value) {
        SubmitDay = value;
    }

    public int getSubmitDay() {
        return SubmitDay;
    }
}
