/*
 * Holds connection settings for one SOAP service per instance. Each ws* method fills the
 * namespace, URL, SOAP action, method name and the UserName/Password header values for one
 * service. Callers create a fresh WsConfig, call one selector, then read the fields. Three field
 * sets exist: the upper-case ones set by wsCheckDBVersion, wsSingleSignIn and wsSignOut; the
 * _BINUSIANID ones set only by wsSaveBinusianUser; and the lower-case public ones set by
 * wsSaveOnlineUser. Each URL comes from StringUtil.hexToASCII on a stored hex string unless the
 * system property "ws.url" is set.
 */
package cyrivan.itdivision.binusmobile.module;

import cyrivan.itdivision.binusmobile.util.StringUtil;

/**
 * Holds the url, namespace, soap action, method name and header credentials
 * of a web service; call one of the ws* methods to select the service.
 */

public class WsConfig {

    /**
     * A mutable static flag shared by every instance.
     */
    public static boolean showDebugLog = false;
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public String api;
    public String pass_text;
    public String user_text;
    public String completeSoapAction;
    public String serviceNamespace;
    public String soapMethod;
    public String url;
    private String disguisedURL_BINUSIANID;
    private String disguisedurl;


    String disguisedPassText;
    /**
     * Package-private, so only classes in this package, such as the modules, read these fields
     * directly.
     */
    String NAMESPACE;
    String NAMESPACE_BINUSIANID;
    String SOAP_ACTION;
    String SOAP_ACTION_BINUSIANID;
    String METHOD_NAME;
    String METHOD_NAME_BINUSIANID;

    String URL;
    String URL_BINUSIANID;
    String disguisedURL;

    public void wsCheckDBVersion(){
        NAMESPACE = "urn:checkDBVersion";
        disguisedURL = "687474703a2f2f3230322e35382e3138312e3136362f42696e75734d6f62696c652f636865636b444256657273696f6e2e706870";
        // Every selector reads the same "ws.url" key, so setting that property points all services
        // at one URL.
        URL = System.getProperty("ws.url", StringUtil.hexToASCII(disguisedURL));
        SOAP_ACTION = "urn:checkDBVersion#checkDBVersion";
        METHOD_NAME = "checkDBVersion";
        user_text = "wsclient";
        disguisedPassText = "736563726574";
        // The header password is rebuilt from hex text with StringUtil.hexToASCII each time a
        // selector runs.
        pass_text = StringUtil.hexToASCII(disguisedPassText);
    }

    public void wsSingleSignIn(){
        NAMESPACE = "urn:singleSignIn";
        disguisedURL = "687474703a2f2f3230322e35382e3138312e3136362f42696e75734d6f62696c652f73696e676c655369676e496e2e706870";
        URL = System.getProperty("ws.url", StringUtil.hexToASCII(disguisedURL));
        SOAP_ACTION = "urn:singleSignIn#singleSignIn";
        METHOD_NAME = "singleSignIn";
        user_text = "BiMobSignIn";
        disguisedPassText = "62214e75734d3062694c655369676e496e";
        pass_text = StringUtil.hexToASCII(disguisedPassText);
    }

    public void wsSaveBinusianUser(){
        NAMESPACE_BINUSIANID = "urn:saveBinusianUser";
        disguisedURL_BINUSIANID = "687474703a2f2f3230322e35382e3138312e3136362f42696e75734d6f62696c652f7361766542696e757369616e557365722e706870";
        URL_BINUSIANID = System.getProperty("ws.url", StringUtil.hexToASCII(disguisedURL_BINUSIANID));
        SOAP_ACTION_BINUSIANID = "urn:saveBinusianUser#saveBinusianUser";
        METHOD_NAME_BINUSIANID = "saveBinusianUser";
        user_text = "BiMobSignIn";
        disguisedPassText = "62214e75734d3062694c655369676e496e";
        pass_text = StringUtil.hexToASCII(disguisedPassText);
    }

    public void wsSignOut(){
        NAMESPACE = "urn:singleSignIn";
        disguisedURL = "687474703a2f2f3230322e35382e3138312e3136362f42696e75734d6f62696c652f7369676e4f75742e706870";
        URL = System.getProperty("ws.url", StringUtil.hexToASCII(disguisedURL));
        SOAP_ACTION = "urn:signOut#signOut";
        // NAMESPACE is the same one wsSingleSignIn uses, while SOAP_ACTION and METHOD_NAME name
        // the sign-out call. LogOutModule builds its request from these.
        METHOD_NAME = "signout";
        user_text = "BiMobSignIn";
        disguisedPassText = "62214e75734d3062694c655369676e496e";
        pass_text = StringUtil.hexToASCII(disguisedPassText);
    }

    public void wsSaveOnlineUser(){
        disguisedurl = "687474703a2f2f3230322e35382e3138312e3136352f42696e75734d6f62696c652f736176654f6e6c696e65557365722f736176654f6e6c696e65557365722e706870";
        url = System.getProperty("ws.url", StringUtil.hexToASCII(disguisedurl));
        // The namespace is derived from the URL. For a URL U, serviceNamespace is "U?wsdl" and
        // completeSoapAction is "U?wsdl#saveOnlineUser".
        serviceNamespace = url + "?wsdl";
        soapMethod = "saveOnlineUser";
        completeSoapAction = serviceNamespace+"#"+soapMethod;
        user_text = "BiMobSaveUser";
        disguisedPassText = "62214e75734d3062694c655334763355736572";
        pass_text = StringUtil.hexToASCII(disguisedPassText);

    }
    /**
     * Replaces api with its hexToASCII decoding and returns it. No other field is changed.
     */
    public String wsCalendar(){
        api = "43616c336e64347242316e75734d3042696c33";
        api = StringUtil.hexToASCII(api);
        return api;
    }

}
