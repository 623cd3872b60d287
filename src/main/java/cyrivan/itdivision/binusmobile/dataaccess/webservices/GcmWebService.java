/*
 * Registers a device's push address with a SOAP service through ksoap2. It sends the device, user,
 * OS type, OS version and push address as SOAP 1.1 properties, with an AuthSoapHeader holding a
 * user name and password. It returns the trimmed response text, or a fixed failure message when
 * the call throws.
 */
package cyrivan.itdivision.binusmobile.dataaccess.webservices;

import cyrivan.itdivision.binusmobile.module.WsConfig;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class GcmWebService {

    WsConfig ws = new WsConfig();

    public String updatePushAddress(String macAddress, String binusianId, String OSTypeId, String OSVersion, String pushAddress) {
        // Called before the request is built. The namespace, method, URL and action read
        // afterwards all come from this same ws instance.
        ws.wsSaveOnlineUser();
        SoapObject request = new SoapObject(ws.serviceNamespace, ws.soapMethod);

        request.addProperty("deviceID",     macAddress);
        request.addProperty("binusianId",   binusianId);
        request.addProperty("OSTypeId",     OSTypeId);
        request.addProperty("OSVersion", OSVersion);
        request.addProperty("pushAddress", pushAddress);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;

        // The single header element nests UserName and Password as child elements in the service
        // namespace.
        Element[] header = new Element[1];
        header[0] = new Element().createElement(ws.serviceNamespace, "AuthSoapHeader");

        Element userName = new Element().createElement(ws.serviceNamespace, "UserName");
        userName.addChild(Node.TEXT, ws.user_text);
        header[0].addChild(Node.ELEMENT, userName);

        Element password = new Element().createElement(ws.serviceNamespace, "Password");
        password.addChild(Node.TEXT, ws.pass_text);
        header[0].addChild(Node.ELEMENT, password);

        envelope.headerOut = header;
        envelope.encodingStyle = SoapSerializationEnvelope.XSD;
        HttpTransportSE httpTrans = new HttpTransportSE(ws.url);
        httpTrans.debug = true;

        // Every exception, network or parsing alike, becomes the same failure string, so callers
        // can tell it from a server reply only by its text.
        try {
            httpTrans.call(ws.completeSoapAction, envelope);
            return envelope.getResponse().toString().trim();
        } catch (Exception e) {
            return "connection to " + ws.soapMethod + " failed";
        }
    }
}
