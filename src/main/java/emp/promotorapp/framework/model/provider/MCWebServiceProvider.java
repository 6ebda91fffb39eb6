/*
 * Sends SOAP requests to remote web services on one background Looper thread and reports the reply
 * to the caller's MODCallback on the thread that built the provider. Each public request method
 * fills a parameter map and passes it to domethod with an endpoint, an operation name, a
 * reply-handling message code and a fallback error code. domethod posts the request to rpcHandler.
 * The transport thread builds the envelope, makes the call, picks a check by message code and
 * hands the value to one of the Receive methods. Those choose the error code and post a
 * WebServiceReturn to UIHandler, which runs the callback. Requests are accepted only once the
 * transport thread has set bInitialized.
 */
package emp.promotorapp.framework.model.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DATASTRUCTURES.MemberPointsInfo;
import emp.promotorapp.framework.common.DATASTRUCTURES.RTMemberInfo;
import emp.promotorapp.framework.common.DONERESULT.ERRORCODE;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class MCWebServiceProvider {

    final private String TAG="model.provider.MCWebServiceProvider";
    private WebServiceTransport transport;


    // 标记 WEBSERVICE对象是否已经初始化
    private Boolean bInitialized = false;
    /**
     * Shared instance handed out by getInstatince; null until its first call.
     */
    private static MCWebServiceProvider _this = null;
    /**
     * Namespace of every SoapObject built here and, with the operation name appended, the
     * SOAPAction passed to the transport's call.
     */
    private static final String REMOTE_NAMESPACE="http://mmp.vendor.example/DataInterface/";

    /**
     * new Handler() binds UIHandler to the constructing thread's Looper, so that thread must
     * already have one, and all callbacks later run on it. The transport thread then starts and
     * sets bInitialized on its own schedule, so a request sent straight after construction can
     * still be refused by domethod.
     */
    public MCWebServiceProvider(){

        if (UIHandler == null) {
            UIHandler = new Handler() {
                public void handleMessage(Message msg) {
                    WebServiceReturn wsr = (WebServiceReturn) msg.obj;
                    // Runs the caller's callback with the code and value a Receive method chose.
                    wsr.callback.execute(wsr.Errcode, wsr.OValue);
                }
            };
        }

        transport = new WebServiceTransport();
        transport.start();
        // Logs the id of the constructing thread, the thread that UIHandler delivers callbacks on.
        Log.v("ThreadID6", String.valueOf(Thread.currentThread().getId()));
    }

    /**
     * The first call constructs the provider, which binds callbacks to the calling thread and
     * starts the transport thread; later calls return that same instance.
     */
    public static MCWebServiceProvider getInstatince() {
        if (_this == null) {
            _this = new MCWebServiceProvider();
        }
        return _this;
    }

    /**
     * Reports SUCCESS to the callback at once, on the calling thread, in both branches whatever
     * bInitialized holds; it does not wait for the transport thread.
     */
    public void Init(MODCallback callback) {
        MCLog.v(TAG, "Init");
            if (bInitialized) {
                callback.execute(ERRORCODE.SUCCESS, null);
            } else {
                callback.execute(ERRORCODE.SUCCESS, null);
            }

    }

    /**
     * Marks the reply SUCCESS when its text is non-empty and is neither the word null nor
     * anyType{}, ksoap2's text for an empty element; otherwise defaultErrorCode stays. Example: ""
     * with FAILED stays FAILED, while "42" becomes SUCCESS. The value reaches the callback
     * unchanged.
     */
    private void ReceiveResult( final RemoteProcessCallObject rpcObj, Object value, ERRORCODE defaultErrorCode) {

        ERRORCODE errorcode = defaultErrorCode;

        if (  value!=null && !TextUtils.isEmpty( value.toString())
            && !value.toString().equals( "null")
            && !value.toString().equals( "anyType{}" )) {
            errorcode = ERRORCODE.SUCCESS;
        }

        WebServiceReturn wsr = new WebServiceReturn();
        wsr.callback = rpcObj.callback;
        wsr.Errcode = errorcode;
        wsr.OValue = value;

        // Posting through UIHandler, rather than calling back here, moves the callback off the
        // transport thread onto the thread that built the provider.
        Message toUI = UIHandler.obtainMessage();
        toUI.obj = wsr;
        toUI.what = 0;
        UIHandler.sendMessage(toUI);
    }

    /**
     * Marks SUCCESS when the value is not the string -1002 and its text parses as a float of zero
     * or more, so 0 and 3.5 succeed and -5 keeps defaultErrorCode. A null value or unparsable text
     * throws inside the try and is reported as FAILED with the value replaced by the string -5.
     * Otherwise the value passes on as given, so an Integer -5 from the transport reaches the
     * callback as an Integer.
     */
    private void ReceiveNumeral( final RemoteProcessCallObject rpcObj, Object value, ERRORCODE defaultErrorCode ) {

        ERRORCODE errorcode = defaultErrorCode;

        try {
            if ( !value.equals("-1002") && Float.valueOf( value.toString() ) >= 0 ) {
                errorcode = ERRORCODE.SUCCESS;
            }
        }
        catch ( Exception e ) {
            errorcode = ERRORCODE.FAILED;
            value = "-5";
        }

        WebServiceReturn wsr = new WebServiceReturn();
        wsr.callback = rpcObj.callback;
        wsr.Errcode = errorcode;
        wsr.OValue = value;

        Message toUI = UIHandler.obtainMessage();
        toUI.obj = wsr;
        toUI.what = 0;
        UIHandler.sendMessage(toUI);
    }

    /**
     * A null value or the codes -100 and -1002 count as empty: the value becomes the string 0 and
     * defaultErrorCode stays. Any other value is decrypted only to test for content. FAILED is set
     * when decryption yields null or an empty JSON array [], or when the raw text is null or
     * anyType{}; SUCCESS is set otherwise. The callback gets the original, still encrypted value,
     * not the decrypted text.
     */
    private void ReceiveAESPComplex(final RemoteProcessCallObject rpcObj, Object value, ERRORCODE defaultErrorCode) {
        ERRORCODE errorcode = defaultErrorCode;
        if (value == null || (value.equals("-100") || value.equals("-1002"))) {
            value = "0";
        } else {
            errorcode = ERRORCODE.SUCCESS;
            AESProvider aesProvider = new AESProvider();
            String Aesvalue = aesProvider.decrypt(value.toString());//AES解密获取数据（跟返回值在同一层面上）

            if (Aesvalue == null || Aesvalue.equals("[]")
                    || value.toString().equals("null")
                    || value.toString().equals("anyType{}")){
                errorcode = ERRORCODE.FAILED;
            }
        }
        WebServiceReturn wsr = new WebServiceReturn();
        wsr.callback = rpcObj.callback;
        wsr.Errcode = errorcode;
        wsr.OValue = value;
        Message toUI = UIHandler.obtainMessage();
        toUI.obj = wsr;
        toUI.what = 0;
        UIHandler.sendMessage(toUI);
    }

    /**
     * Works like ReceiveAESPComplex except for the check after decryption: a null decryption
     * result leaves SUCCESS, and FAILED is set only when decryption returns text and that text is
     * [] or the raw value reads null or anyType{}. It also receives built objects such as
     * RTMemberInfo and MemberPointsInfo, and their toString text is what gets decrypted.
     */
    private void ReceiveComplex(final RemoteProcessCallObject rpcObj, Object value, ERRORCODE defaultErrorCode) {
        ERRORCODE errorcode = defaultErrorCode;
        if (value == null || (value.equals("-100") || value.equals("-1002"))) {
            value = "0";
        } else {

            errorcode = ERRORCODE.SUCCESS;
            AESProvider aesProvider = new AESProvider();

            String Aesvalue = aesProvider.decrypt(value.toString());//AES解密获取数据（跟返回值在同一层面上）


            if (Aesvalue != null && (Aesvalue.equals("[]")
                    || value.toString().equals("null")
                    || value.toString().equals("anyType{}"))) {
                errorcode = ERRORCODE.FAILED;
            }

        }

        WebServiceReturn wsr = new WebServiceReturn();
        wsr.callback = rpcObj.callback;
        wsr.Errcode = errorcode;
        wsr.OValue = value;

        Message toUI = UIHandler.obtainMessage();
        toUI.obj = wsr;
        toUI.what = 0;
        UIHandler.sendMessage(toUI);
    }

    /**
     * Delivers WebServiceReturn messages to callbacks; assigned in the constructor and bound to
     * the constructing thread's Looper.
     */
    private Handler UIHandler = null;

    /**
     * One queued request: endpoint URL, SOAP operation name, its properties, the callback, and the
     * error code reported when the reply fails its check.
     */
    private class RemoteProcessCallObject {
        String REMOTE;
        String Method;
        Map<String, Object> Params;
        MODCallback callback;
        ERRORCODE errcode;
    }

    /**
     * A finished reply that travels from the transport thread to UIHandler as Message.obj.
     */
    private class WebServiceReturn {
        MODCallback callback;
        ERRORCODE Errcode;
        Object OValue;
    }

    public void Deinit() {

    }

    /**
     * Handler on the transport thread's Looper, created in WebServiceTransport.run; every request
     * reaches the network through it.
     */
    private Handler rpcHandler;

    /**
     * Queues one request for the transport thread. While bInitialized is still false it instead
     * reports FAILED_WEBSERVICE_INITIALIZED at once on the calling thread and sends nothing.
     * msgwhat travels as Message.what and later picks the reply check in the transport's switch.
     * errcode is the code most checks report for an empty or negative reply.
     */
    private void domethod(String Remote,String method, int msgwhat,
                          ERRORCODE errcode, Map<String, Object> Params,
                          MODCallback callback) {
        if (!bInitialized) {
            callback.execute(
                    ERRORCODE.FAILED_WEBSERVICE_INITIALIZED,
                    null);
        } else {
            RemoteProcessCallObject rpcObj = new RemoteProcessCallObject();
            rpcObj.Method = method;
            rpcObj.Params = Params;
            rpcObj.callback = callback;
            rpcObj.REMOTE=Remote;
            rpcObj.errcode = errcode;

            Message msg = Message.obtain();
            msg.what = msgwhat;
            msg.obj = rpcObj;
            // Requests are handled one at a time in the order sent, because they share the
            // transport thread's single message queue.
            rpcHandler.sendMessage(msg);
        }
    }

    /**
     * Background thread that owns a Looper, so blocking SOAP calls hold up this thread rather than
     * the caller's.
     */
    private class WebServiceTransport extends Thread {
        private Looper _thisLooper = null;

        public WebServiceTransport() {

        }

        @Override
        public void run() {
            // Looper.prepare has to run before the Handler below is created, since new Handler()
            // binds to the current thread's Looper.
            Looper.prepare();

            _thisLooper = Looper.myLooper();

            // From here on domethod queues requests instead of reporting
            // FAILED_WEBSERVICE_INITIALIZED.
            bInitialized = true;

            rpcHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Sets the JVM-wide http.keepAlive property to false before every call, which
                    // stops HttpURLConnection from reusing pooled connections.
                    System.setProperty("http.keepAlive", "false");
                    final RemoteProcessCallObject rpcObj = (RemoteProcessCallObject) msg.obj;

                    SoapObject soapObj = new SoapObject(REMOTE_NAMESPACE,
                            rpcObj.Method);
                    // A null or empty Params map, as sent by GetProducts, GetRMAPKVersion and
                    // GetRMAPKUpdateURL, yields an operation with no properties. Otherwise
                    // properties are added in HashMap iteration order, which is unspecified.
                    if (rpcObj.Params != null && !rpcObj.Params.isEmpty()) {
                        Iterator<Map.Entry<String, Object>> it = rpcObj.Params
                                .entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> e = it.next();
                            soapObj.addProperty(e.getKey(),
                                    e.getValue());
                        }
                    }
                    MyAndroidHttpTransport rpc;
                    // A new transport per request, aimed at the endpoint the public method chose,
                    // with 15000 passed as its timeout.
                    rpc = new MyAndroidHttpTransport(rpcObj.REMOTE, 15000);
                    // With ksoap2's debug flag on, the transport keeps the request and response
                    // text for inspection.
                    rpc.debug = true;

                    // 封装的对象
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapSerializationEnvelope.VER11);
                    envelope.bodyOut = soapObj;
                    // 传入.NET平台的WebService需要设置的属性
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObj);
                    // 对输出的参数进行编码，指定成UTF-8
                    envelope.encodingStyle = "UTF-8";

                    SoapObject object = null;

                    // Network and XML parse errors are written to a file and not rethrown; the
                    // null bodyIn check below then reports them.
                    try {
                        rpc.call(REMOTE_NAMESPACE + rpcObj.Method, envelope);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Tools.saveInfo2File("执行超时，"+rpcObj.Method+","+rpcObj.REMOTE+"------");
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        Tools.saveInfo2File("执行报错，"+rpcObj.Method+","+rpcObj.REMOTE+"------");
                    }
                    if (envelope.bodyIn == null) {
                        // Example: after a timeout bodyIn is null, so ReceiveNumeral sees -5,
                        // which is below zero, and the callback gets FAILED with -5.
                        ReceiveNumeral(rpcObj, -5, ERRORCODE.FAILED);
                    } else {
                        Object response = null;
                        // getResponse throws SoapFault when the server returns a fault. Then
                        // response and object both stay null, and the else branch at the end
                        // reports FAILED with -5.
                        try {
                            response =  envelope.getResponse();
                            object = (SoapObject) envelope.bodyIn;
                        } catch (SoapFault e) {
                            e.printStackTrace();
                            Tools.saveInfo2File("执行报错，"+rpcObj.Method+","+rpcObj.REMOTE+"------");
                        }

                        if (response != null) {
                            MCLog.v(TAG,
                                    response.toString());

                            // msg.what is the msgwhat chosen by the public method and selects how
                            // the reply is checked. 1025 is encrypted payloads, 1024 and 1014
                            // numeric results, 1029 result codes, 1030 and 1023 multi-field
                            // records, 1017 the update URL, and 1001, 1027 and 1028 status checks.
                            switch (msg.what) {
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_GETRMAPKUPDATEURL: {
                                    // 更新地址指向外网时，若当前连的是内网则换成内网地址
                                    String updateurl = response.toString();
                                    if(updateurl.indexOf(MCApplication.getInstance().ServerIP)<0){
                                        String outnetip = MCApplication.getInstance().outnetip;
                                        String IntranetIP = MCApplication.getInstance().IntranetIP;
                                        if(MCApplication.getInstance().ServerIP.equals(IntranetIP)){
                                            // replaceFirst reads outnetip as a regular expression
                                            // and swaps only its first match. The rewritten URL,
                                            // or the server's URL when no rewrite applied, then
                                            // goes through ReceiveComplex with SUCCESS as default.
                                            updateurl = updateurl.replaceFirst(outnetip, IntranetIP);
                                            response = updateurl;
                                        }

                                    }
                                    ReceiveComplex(rpcObj, response,
                                            ERRORCODE.SUCCESS);
                                }
                                break;
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_LOGIN: {
                                    try {

                                        // A login reply with fewer than two properties throws here
                                        // and reports FAILED with an empty value, once. Otherwise
                                        // execution continues into the status check below.
                                        object.getProperty(1);
                                    } catch (Exception e) {

                                        ReceiveResult(rpcObj, "",
                                                ERRORCODE.FAILED);
                                        break;
                                    }
                                }
                                // 继续执行下面的结果检查
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_PUTIN_BATPUTINBYCODE:
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_PUTIN_CONFIRMPUTIN:

                                    try {
                                        // Property 0 is the status code and must parse as an int.
                                        // A missing or non-numeric status reports FAILED with an
                                        // empty value. A status of zero or more reports SUCCESS
                                        // with property 1 when it holds a value, else with the
                                        // status; a negative one reports the request's code.
                                        if (Integer.valueOf(object.getProperty(0).toString()) >= 0) {
                                            // Example: status 0 with JSON in property 1 gives
                                            // SUCCESS with the JSON. Status 2 with property 1
                                            // reading anyType{} gives SUCCESS with 2. Status -3
                                            // gives the request's code with -3, since
                                            // ReceiveNumeral rejects negatives.
                                            if (object.getPropertyCount() > 1 && !TextUtils.isEmpty(object.getProperty(1).toString())
                                                    && !object.getProperty(1).toString().equals("anyType{}")&&
                                                    !object.getProperty(1).toString().equals("null")) {
                                                ReceiveResult(rpcObj, object.getProperty(1).toString(), rpcObj.errcode);
                                            } else {
                                                ReceiveNumeral(rpcObj, object.getProperty(0).toString(), rpcObj.errcode);
                                            }
                                        } else {
                                            ReceiveNumeral(rpcObj, object.getProperty(0).toString(), rpcObj.errcode);
                                        }

                                    } catch (Exception e) {
                                        ReceiveResult(rpcObj, "",
                                                ERRORCODE.FAILED);
                                    }

                                    break;

                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL:

                                    // Empty replies become the Integer -5, which ReceiveNumeral
                                    // reports with the request's own error code rather than
                                    // FAILED; a reply such as 0 or 17 reports SUCCESS with that
                                    // value.
                                    response = (response == null || response.toString().equals("null") || response.toString().equals("anyType{}")) ? -5 : response;
                                    ReceiveNumeral(rpcObj, response,
                                            rpcObj.errcode);
                                    break;
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX:
                                    // Encrypted JSON replies: the callback receives the still
                                    // encrypted text, and the codes -100 and -1002 become 0 with
                                    // the request's error code.
                                    ReceiveAESPComplex(rpcObj, response,rpcObj.errcode);
                                    break;

                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_LOGIN_GETNEWMSG:


                                    // Same mapping as the numeric case, but an empty or negative
                                    // reply reports FAILED_LOGIN_GETNEWMSG whatever code the
                                    // request carried.
                                    response = (response == null || response.toString().equals("null") || response.toString().equals("anyType{}")) ? -5 : response;
                                    ReceiveNumeral(rpcObj, response, ERRORCODE.FAILED_LOGIN_GETNEWMSG);
                                    break;

                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVEZERO: {
                                    // Any non-empty reply reports SUCCESS with the server's result
                                    // code (Logout 1; ChangePassword 1, -1 or -100). An empty one
                                    // maps to -5 and reports FAILED_LOGIN_GETNEWMSG.
                                    if (response != null && !response.toString().equals("null") && !response.toString().equals("anyType{}")) {
                                        ReceiveResult(rpcObj, response.toString(), ERRORCODE.FAILED_LOGIN_GETNEWMSG);
                                    } else {
                                        ReceiveNumeral(rpcObj, -5, ERRORCODE.FAILED_LOGIN_GETNEWMSG);
                                    }

                                }
                                break;

                                // Expects property 0 to be a status of zero or more, followed by
                                // three integer counts in properties 1 to 3 that are copied into
                                // RTMemberInfo in that order. A negative status or empty reply
                                // reports -5 with the request's code. A missing property or
                                // non-integer text throws and reports FAILED with -5. The filled
                                // object then passes through ReceiveComplex.
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_GETMEMBERCOUNTS: {
                                    try {
                                        if (response != null && !response.toString().equals("null") && !response.toString().equals("anyType{}")
                                                && Integer.valueOf(object.getProperty(0).toString()) >= 0) {

                                            RTMemberInfo rtmbinfo = new RTMemberInfo();
                                            rtmbinfo.RegistMemberCounts = Integer.valueOf(object.getProperty(1).toString());
                                            rtmbinfo.NewMemberCountsThisMonth = Integer.valueOf(object.getProperty(2).toString());
                                            rtmbinfo.ActiveMemberThisMonth = Integer.valueOf(object.getProperty(3).toString());

                                            ReceiveComplex(rpcObj, rtmbinfo, ERRORCODE.SUCCESS);
                                        } else {
                                            ReceiveNumeral(rpcObj, -5, rpcObj.errcode);
                                        }
                                    } catch (Exception e) {
                                        ReceiveNumeral(rpcObj, -5, ERRORCODE.FAILED);
                                    }
                                }
                                break;
                                // Succeeds only when property 0 is exactly the text 0, so 00 or
                                // 0.0 count as errors. Properties 1 to 4 are parsed as floats and
                                // property 5 is kept as text, filling MemberPointsInfo in that
                                // order. Any other status or an empty reply gives -5 with the
                                // request's code; parse failures or missing properties give FAILED
                                // with -5.
                                case MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_GETPOINTSINFO: {
                                    try {
                                        if (response != null && !response.toString().equals("null")
                                                && !response.toString().equals("anyType{}")) {
                                            String responseCode = object.getProperty(0).toString();
                                            if (responseCode.equals("0")) {
                                                MemberPointsInfo pointsinfo = new MemberPointsInfo();
                                                pointsinfo.BalancePoints = Float.valueOf(object.getProperty(1).toString());
                                                pointsinfo.TotalAddUpPoints = Float.valueOf(object.getProperty(2).toString());
                                                pointsinfo.TotalExchangePoints = Float.valueOf(object.getProperty(3).toString());
                                                pointsinfo.ThisMonthPoints = Float.valueOf(object.getProperty(4).toString());
                                                pointsinfo.LastAddUpDate = object.getProperty(5).toString();

                                                ReceiveComplex(rpcObj, pointsinfo, ERRORCODE.SUCCESS);
                                            } else {
                                                ReceiveNumeral(rpcObj, -5, rpcObj.errcode);
                                            }
                                        } else {
                                            ReceiveNumeral(rpcObj, -5, rpcObj.errcode);
                                        }

                                    } catch (Exception e) {
                                        ReceiveNumeral(rpcObj, -5, ERRORCODE.FAILED);
                                    }


                                }
                                break;
                                // Any message code not listed above goes through ReceiveComplex
                                // with the request's error code.
                                default: {

                                    ReceiveComplex(rpcObj, response, rpcObj.errcode);

                                }
                                break;
                            }

                        } else {
                            // response is null here after a SoapFault or when the body holds no
                            // result; both report FAILED with -5.
                            MCLog.v(TAG,
                                    "envelope.getResponse() is null ");
                            ReceiveNumeral(rpcObj, -5, ERRORCODE.FAILED);
                        }
                    }
                }

            };

            // Runs the message loop; run returns only if this Looper is quit.
            Looper.loop();
        }

        /**
         * Returns the Looper captured in run; null until run has stored it.
         */
        public Looper getLooper() {
            return _thisLooper;
        }
    }


    /**
     * Like every public request below, this only builds its property map and queues it; the
     * endpoint, operation, message code and fallback error passed to domethod decide the rest.
     * Here the encrypted JSON reply reaches the callback as encrypted text, with
     * FAILED_GETADVIDEOS when it is empty.
     */
    public void GetADVideos(String AuthKey,MODCallback callback) {
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetADVideosJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED_GETADVIDEOS,
                Params, callback);
    }

    /**
     * The member travels as one JSON string. The reply is read as a number: zero or more is
     * SUCCESS, and a negative or empty reply reports FAILED_ADDMEMBER.
     */
    public void AddMember(String AuthKey,String JsonMember ,MODCallback callback) {

        MCLog.v(TAG, "AddMember begin...");
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("JsonMember",JsonMember);
        domethod(new APIWEBSERVICE().REMOTE_URL,"AddMemberJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL, ERRORCODE.FAILED_ADDMEMBER,
                Params, callback);
    }

    /**
     * Same numeric reply handling as AddMember under FAILED_UPDATEMEMBER; its log line reads the
     * same as AddMember's.
     */
    public void UpdateMember(String AuthKey,String JsonMember ,MODCallback callback) {

        MCLog.v(TAG, "AddMember begin...");
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("JsonMember",JsonMember);
        domethod(new APIWEBSERVICE().REMOTE_URL,"UpdateMemberJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL, ERRORCODE.FAILED_UPDATEMEMBER,
                Params, callback);
    }

    /**
     * Sent to the login endpoint. The reply takes the login path, which needs at least two
     * properties and then applies the shared status check, reporting FAILED_LOGIN for a negative
     * status.
     */
    public void Login(String accountno, String password,String deviceid, MODCallback callback) {

        MCLog.v(TAG, "Login begin...");
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("UserName", accountno);
        Params.put("EncryptPassword",password);
        Params.put("DeviceCode",deviceid);
        domethod(new APIWEBSERVICE().REMOTE_LOGINURL,"LoginEx", MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_LOGIN, ERRORCODE.FAILED_LOGIN, Params,
                callback);
    }

    /**
     * Empty replies report FAILED_LOGIN_GETNEWMSG through the RECEIVEZERO case, not the
     * ERRORCODE.FAILED passed here, since that case does not read the request's code.
     */
    public void Logout(String AuthKey, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey", AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_LOGINURL,"Logout", MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVEZERO, ERRORCODE.FAILED,
                Params, callback);

    }

    /**
     * The passwords go into the map as given; the result code returns through the same RECEIVEZERO
     * handling as Logout.
     */
    public void ChangePassword(String AuthKey, String oldPassword, String newPassword, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("OldPassword", oldPassword);
        Params.put("NewPassword", newPassword);
        domethod(new APIWEBSERVICE().REMOTE_LOGINURL,"ChangePassword", MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVEZERO, ERRORCODE.FAILED,
                Params, callback);

    }

    /**
     * Encrypted JSON reply from the login endpoint, with FAILED_GETCURRENTUSER when empty.
     */
    public void GetCurrentUser(String AuthKey, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_LOGINURL,"Login_GetCurrentUserJson", MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,
                ERRORCODE.FAILED_GETCURRENTUSER, Params, callback);
    }

    /**
     * Passes null properties, so the handler builds an operation with an empty body.
     */
    public void GetProducts( MODCallback callback) {
        MCLog.v(TAG, "GetProducts begin...");
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetPopularProductsJson", MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,
                ERRORCODE.FAILED_GETPRODUCT, null, callback);

    }

    /**
     * Numeric reply under FAILED_SUBMITSALESIN; Detailslist is sent as one string property
     * alongside the integer fields.
     */
    public void SubmitSalesin(int Promotor, int ClientID,String SalesDate, int Flag,String Detailslist, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("Promotor", Promotor);
        Params.put("ClientID",ClientID);
        Params.put("SalesDate", SalesDate);
        Params.put("Flag",Flag);
        Params.put("Detailslist",Detailslist);
        domethod(new APIWEBSERVICE().REMOTE_URL,"UploadSaleInJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL, ERRORCODE.FAILED_SUBMITSALESIN, Params, callback);

    }

    /**
     * Encrypted JSON reply, with FAILED_GETPROMOTORINRETAILER when empty.
     */
    public void GetPromotorInRetailer(int Promotor, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("Promotor", Promotor);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetPromotorInRetailerJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED_GETPROMOTORINRETAILER,
                Params, callback);

    }

    public void FindMemberByTeleNum(String AuthKey,String TeleNum, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("TeleNum", TeleNum);
        domethod(new APIWEBSERVICE().REMOTE_URL,"FindMemberByTeleNumJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,ERRORCODE.FAILED_FINDMEMBERBYTEL,
                Params,callback);
    }

    public void FindMemberByRegistRetailer(String AuthKey,String Retailer, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("Retailer", Retailer);
        domethod(new APIWEBSERVICE().REMOTE_URL,"FindMemberByRegistRetailerJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,ERRORCODE.FAILED_FINDMEMBERBYRETAILER,
                Params,callback);
        // Written right after queuing, whether domethod sent the request or refused it.
        Tools.saveInfo2File("获取会员列表提交参数-----------");
    }


    public void GetClientInfo(String AuthKey,int ClientID, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ClientID", ClientID);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetClientInfoJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,ERRORCODE.FAILED_GETCMCLIENTINFO,
                Params,callback);
    }

    public void GetCaseProductInfoByPieceCode(String AuthKey,String PieceCode, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("PieceCode", PieceCode);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetCaseProductInfoByPieceCodeJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,ERRORCODE.FAILED_GETCASEPRODUCTINFOBYPIECECODEJSON,
                Params,callback);
    }

    /**
     * The reply is read as a number of zero or more; see the LOGIN_GETNEWMSG case.
     */
    public void LOGIN_GETNEWMSG(String AuthKey,MODCallback callback){
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_LOGINURL, "Login_GetNewMsg",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_LOGIN_GETNEWMSG, ERRORCODE.FAILED_LOGIN_GETNEWMSG, Params, callback);
    }

    public void GetRetailerSellOutDetailResultJson(String AuthKey,int SellID,MODCallback callback){
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("SellID", SellID);
        domethod(new APIWEBSERVICE().REMOTE_URL, "GetRetailerSellOutDetailResultJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED_GETRETAILERSELLOUTDETAILRESULTJSON, Params, callback);

    }

    /**
     * Read through the numeric check under FAILED_GETRMAPKVERSION, from the update endpoint with
     * an empty map.
     */
    public void GetRMAPKVersion(MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        domethod(new APIWEBSERVICE().REMOTE_UpdateURL,"GetRMAPKVersion",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED_GETRMAPKVERSION,
                Params,callback);
    }

    /**
     * Routed to the update-URL case, which may swap the external address for the intranet one
     * before returning.
     */
    public void GetRMAPKUpdateURL(  MODCallback callback) {
        Map<String, Object> Params = new HashMap<String, Object>();
        domethod(new APIWEBSERVICE().REMOTE_UpdateURL,"GetRMAPKUpdateURL",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_GETRMAPKUPDATEURL,ERRORCODE.FAILED_GETRMAPKUPDATEURL,
                Params,callback);
    }

    public void GetExchangeGiftsJson(String AuthKey,MODCallback callback){
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_URL, "GetExchangeGiftsJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED_GETEXCHANGEGIFTSJSON, Params, callback);

    }

    public void GetProductInfoByProductCode(String AuthKey,String ProductCode,MODCallback callback){
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ProductCode",ProductCode);
        domethod(new APIWEBSERVICE().REMOTE_URL, "GetProductInfoByProductCodeJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED_GETPRODUCTINFOBYPRODUCTCODE, Params, callback);

    }

    /**
     * Points are sent as decimal text, so 12.5f becomes 12.5, while the ids go as ints.
     */
    public void RetailerExchangePoints(String AuthKey, float Points,int clientid,int memberid, MODCallback callback){
        Map<String,Object> Params =new HashMap<String,Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("Points",String.valueOf(Points));
        Params.put("ClientID",clientid);
        Params.put("MemberID",memberid);
        domethod(new APIWEBSERVICE().REMOTE_URL,"RetailerExchangePoints",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED_RETAILEREXCHANGEGIFT,
                Params,callback);
    }

    /**
     * All four values go as strings; the numeric check reports FAILED_EXCHANGECOUPON for a
     * negative or empty reply.
     */
    public void ExchangeCoupon(String AuthKey, String Mobile, String CouponCode, String GiftCode, MODCallback callback){
        Map<String,Object> Params =new HashMap<String,Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("Mobile",Mobile);
        Params.put("CouponCode",CouponCode);
        Params.put("GiftCode", GiftCode);
        domethod(new APIWEBSERVICE().REMOTE_URL,"ExchangeCoupon",MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL, ERRORCODE.FAILED_EXCHANGECOUPON,
                Params, callback);
    }

    /**
     * Numeric reply with ERRORCODE.FAILED as fallback; the later PutIn calls identify their record
     * by a PutInID.
     */
    public void PutIn_NewPutIn(String AuthKey, int WareHouse,int WareHouseCell, int Source, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey", AuthKey);
        Params.put("WareHouse",WareHouse);
        Params.put("WareHouseCell",WareHouseCell);
        Params.put("Source",Source);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"PutIn_NewPutIn",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL, ERRORCODE.FAILED,
                Params, callback);

    }

    /**
     * Uses the shared status check, so a status of zero or more with a filled property 1 reports
     * SUCCESS with that text.
     */
    public void PutIn_BatPutInByCode(String AuthKey, int PutInID,String Codes, int Product,String LotNumber, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey", AuthKey);
        Params.put("PutInID",PutInID);
        Params.put("Codes", Codes);
        Params.put("Product",Product);
        Params.put("LotNumber",LotNumber);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"PutIn_BatPutInByCodeJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_PUTIN_BATPUTINBYCODE, ERRORCODE.FAILED,
                Params, callback);

    }

    /**
     * Confirm shares that status check, under ERRORCODE.FAILED.
     */
    public void PutIn_ConfirmPutIn(String AuthKey, int PutInID, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("PutInID",PutInID);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"PutIn_ConfirmPutIn",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_PUTIN_CONFIRMPUTIN, ERRORCODE.FAILED,
                Params, callback);

    }

    /**
     * Unlike confirm, cancel uses the plain numeric check.
     */
    public void PutIn_CancelPutIn(String AuthKey, int PutInID, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("PutInID",PutInID);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"PutIn_CancelPutIn",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL, ERRORCODE.FAILED,
                Params, callback);

    }

    public void PutIn_GetNoConfirmPutIn( String AuthKey, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"PutIn_GetNoConfirmPutInJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED,
                Params, callback);

    }

    public void PutIn_GetHadConfirmPutIn( String AuthKey, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"PutIn_GetHadConfirmPutInJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED,
                Params, callback);

    }

    public void Inventory_GetCurrentClientInventoryJson(String AuthKey, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        domethod(new APIWEBSERVICE().REMOTE_EBMIFSERVICE,"Inventory_GetCurrentClientInventoryJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED,
                Params, callback);

    }

    public void GetRetailerSellOutList( String AuthKey, int ClientID, String BeginDate, String EndDate, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ClientID",ClientID);
        Params.put("BeginDate",BeginDate);
        Params.put("EndDate",EndDate);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetRetailerSellOutListJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX, ERRORCODE.FAILED,
                Params, callback);

    }

    public void RetailerExchangeGift(String AuthKey, String PieceCode,int clientid,int memberid, MODCallback callback){
        Map<String,Object> Params =new HashMap<String,Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("PieceCode",PieceCode);
        Params.put("ClientID",clientid);
        Params.put("MemberID",memberid);
        domethod(new APIWEBSERVICE().REMOTE_URL,"RetailerExchangeGift",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED_RETAILEREXCHANGEGIFT, Params,callback);
    }

    /**
     * The products string is sent under the PieceCodes property of the RetailerSellOut operation.
     */
    public void PointsCharge(String AuthKey, String products,int clientid,int memberid, MODCallback callback){
        Map<String,Object> Params =new HashMap<String,Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("PieceCodes",products);
        Params.put("ClientID",clientid);
        Params.put("MemberID",memberid);
        domethod(new APIWEBSERVICE().REMOTE_URL,"RetailerSellOut",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED_POINTSCHARGE, Params,callback);

    }

    /**
     * Routed to the points-info case, which fills a MemberPointsInfo.
     */
    public void GetPointsInfo(String AuthKey, int MemberID, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("MemberID", MemberID);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetPointsInfo",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_GETPOINTSINFO,ERRORCODE.FAILED,
                Params,callback);
    }

    public void GetPointsChangeListJson(String AuthKey,int MemberID,String BeginDate,String EndDate,MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("MemberID", MemberID);
        Params.put("BeginDate",BeginDate);
        Params.put("EndDate",EndDate);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetPointsChangeListJson",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVECOMPLEX,ERRORCODE.FAILED,
                Params,callback);
    }


    public void UploadRetailerPicture(String AuthKey,int ClientID,String PicName,String Description,String PicData,MODCallback callback){
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ClientID", ClientID);
        Params.put("PicName",PicName);
        Params.put("Description",Description);
        Params.put("PicData",PicData);
        domethod(new APIWEBSERVICE().REMOTE_URL,"UploadRetailerPicture",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED,
                Params,callback);
    }

    /**
     * Coordinates are sent as text through String.valueOf, so a null Double goes as the string
     * null.
     */
    public void SetClientGPS(String AuthKey,int ClientID,Double Latitude, Double Longitude, MODCallback callback) {
        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ClientID",ClientID);
        Params.put("Latitude",String.valueOf(Latitude));
        Params.put("Longitude",String.valueOf(Longitude));
        domethod(new APIWEBSERVICE().REMOTE_URL,"SetClientGPS",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED,
                Params,callback);
    }

    /**
     * Routed to the member-count case, which fills an RTMemberInfo.
     */
    public void GetMemberCountsByRetailer(String AuthKey,int ClientID, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ClientID",ClientID);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetMemberCountsByRetailer",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_GETMEMBERCOUNTS,ERRORCODE.FAILED,
                Params,callback);
    }

    /**
     * The balance comes back through the numeric check, so a negative balance reports
     * ERRORCODE.FAILED.
     */
    public void GetBalance(String AuthKey,int ClientID,MODCallback callback){
        Map<String,Object> Params =new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("ClientID",ClientID);
        domethod(new APIWEBSERVICE().REMOTE_URL,"GetRetailerBalance",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED,
                Params,callback);
    }

    /**
     * Sent to the login endpoint; numeric reply with ERRORCODE.FAILED as fallback.
     */
    public void AppRunExceptionLog( String AuthKey,String DeviceCode,String ExceptionInfo, MODCallback callback) {

        Map<String, Object> Params = new HashMap<String, Object>();
        Params.put("AuthKey",AuthKey);
        Params.put("DeviceCode",DeviceCode);
        Params.put("ExceptionInfo",ExceptionInfo);

        domethod(new APIWEBSERVICE().REMOTE_LOGINURL,"AppRunExceptionLog",
                MCWebMCMSG.MCMSG_SENDTOREMOTESERVER_RECEIVENUMERAL,ERRORCODE.FAILED,
                Params,callback);
    }


}
