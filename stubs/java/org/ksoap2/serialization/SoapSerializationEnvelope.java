// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject as the body (one text
// element per parameter) and gives back the simple value of the answer.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** .NET style: the parameters are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String parameterNamespace = "";
        if (dotNet) {
            writer.setPrefix("", request.namespace);
            parameterNamespace = request.namespace;
        }
        writer.startTag(request.namespace, request.name);
        for (PropertyInfo property : request.properties) {
            // Unlike ksoap2, no xsi:type attribute is written on a parameter, as if implicitTypes
            // were always set.
            writer.startTag(parameterNamespace, property.getName());
            // a null value goes as an empty element
            if (property.getValue() != null) {
                writer.text(property.getValue().toString());
            }
            writer.endTag(parameterNamespace, property.getName());
        }
        writer.endTag(request.namespace, request.name);
    }

    /**
     * The text of the first child of the answer's element (or the element's own text when it has
     * no child element). A Fault throws an IOException holding its code and text.
     */
    public Object getResponse() throws IOException {
        Element answer = bodyIn == null ? null : firstElement(bodyIn);
        if (answer == null) {
            return null;
        }
        // Real ksoap2 throws a SoapFault, a subclass of IOException, and gives a simple value as a
        // SoapPrimitive; here it is a String.
        if ("Fault".equals(answer.getName()) && ENV.equals(answer.getNamespace())) {
            throw new IOException("SOAP fault " + childText(answer, "faultcode") + ": "
                    + childText(answer, "faultstring"));
        }
        Element value = firstElement(answer);
        return text(value != null ? value : answer);
    }

    private static Element firstElement(Element parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT) {
                return parent.getElement(i);
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT && name.equals(parent.getElement(i).getName())) {
                return text(parent.getElement(i));
            }
        }
        return null;
    }

    private static String text(Element element) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.isText(i)) {
                text.append(element.getText(i));
            }
        }
        return text.toString();
    }
}
