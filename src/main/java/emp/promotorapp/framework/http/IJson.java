/*
 * Contract between a caller and HttpThread. The caller builds each request in getRequestContent
 * and then receives either the parsed body or an error label, always keyed by the same request
 * type. The integer constants are server response codes that callers compare against. Like all
 * interface fields, they are implicitly public, static and final.
 */
package emp.promotorapp.framework.http;

import org.ksoap2.serialization.SoapObject;

public interface IJson {
    /**
     * RESPONSE_MODIFYPW_RELOGIN uses the same value, -100, so a code of -100 matches both
     * constants.
     */
    public static int RESPONSE_SESSION_INVALID = -100;
    public static int RESPONSE_OK = 0;
    public static int RESPONSE_LOGIN_FAIL = -1001;
    public static int RESPONSE_ADD_ERROR = -1224;

    public static int RESPONSE_MODIFYPW_FAIL = -1025;
    public static int RESPONSE_MODIFYPW_RELOGIN = -100;
    public static int RESPONSE_R_CHECKCODEFIAL = -1040;
    public static int RESPONSE_R_LOGINNAME_E = -1045;
    public static int RESPONSE_R_CREATE_LOGIN_FAIL = -1046;
    public static int RESPONSE_R_CONNECT_FAIL = -1047;
    public static int RESPONSE_R_MOBILE_REGISTERED = -1030;
    public static int RESPONSE_R_NOSTAFFMSG = -1031;
    public static int RESPONSE_R_MANYSTAFFMSG = -1032;
    public static int RESPONSE_R_NAMEMOBILEMATE = -1033;
    public static int RESPONSE_R_SMSSENDFAIL = -1034;
    public static int RESPONSE_R_OBTAINSTAFFMSGFAIL = -1035;
    public static int RESPONSE_SENDSMS_SENDFIAL = -1100;
    public static int RESPONSE_SENDSMS_NOCLASS = -1101;
    public static int RESPONSE_SENDSMS_EMPTYCLASS = -1102;
    public static int RESPONSE_CHECKCODE_CODEERROE = -1115;
    public static int RESPONSE_COMFIRM_F_ADD_S1 = -1531;
    public static int RESPONSE_COMFIRM_F_ADD_S2 = -1532;
    public static int RESPONSE_COMFIRM_F_ADD_S3 = -1536;
    public static int RESPONSE_COMFIRM_F_ADD_S4 = -1537;
    public static int RESPONSE_BARCCODE_INVALIDE = -1535;
    public static int RESPONSE_DOCTORCODE_EMPTY = -1521;
    public static int RESPONSE_CUSTOMER_BABY_FAIL = -1512;
    public static int RESPONSE_CUSTOMER_UPDATE_FAIL = -1511;
    public static int RESPONSE_CUSTOMER_ID_NOEXIST = -1510;
    /**
     * RESPONSE_DOCDORCODE_INVALIDE also uses -1507, so both names match the same code.
     */
    public static int RESPONSE_CUSTOMER_DOCTOR_ERROR = -1507;
    public static int RESPONSE_CUSTOMER_FILA = -1505;
    public static int RESPONSE_CUSTOMER_EXIST_MOBILE = -1504;
    public static int RESPONSE_CUSTOMER_EXIST_FAMILYPHONE = -1503;
    public static int RESPONSE_CUSTOMER_MOBILEFORMAT = -1502;
    public static int RESPONSE_CUSTOMER_FAMILYFORMAT = -1501;
    public static int RESPONSE_CUSTOMER_EMPTY_MOBILE = -1500;
    public static int RESPONSE_CUSTOMER_BABYFILA = -1506;
    public static int RESPONSE_DOCDORCODE_INVALIDE = -1507;
    public static int RESPONSE_INTEGRAL_VERIFY_ERROE = -1222;
    public static int RESPONSE_NO_INTEGRAL = -1223;
    public static int RESPONSE_NO_INTEGRALRULE = -1221;


    /**
     * Called on the worker thread before any network activity. A null return makes the request end
     * in onHttpError instead of a call.
     */
    RemoteProcessCall getRequestContent(int RequestType);

    /**
     * Runs on the worker thread, not the UI thread. sobj is null when the response envelope had no
     * body.
     */
    void onParseResponse(int RequestType, SoapObject sobj);

    /**
     * HttpThread never calls this form. It reports errors only through the two-argument version.
     */
    void onHttpError(String msg);

    /**
     * msg is one of HttpThread's fixed labels, and type is the request type that failed.
     */
    void onHttpError(String msg, int type);
}
