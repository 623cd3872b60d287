// Stand-in for ksoap2's SoapEnvelope: the SOAP 1.1 frame (Envelope, Header, Body). It writes the
// header elements and leaves the body's content to the subclass; it reads the answer's Body.
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    public String encodingStyle;

    /** The Body element of the answer, filled by parse(). */
    public Element bodyIn;

    /** Only SOAP 1.1 is written, whatever the version. */
    public SoapEnvelope(int version) {
    }

    /**
     * Real ksoap2 also keeps the answer's header elements in a headerIn field; this stub has none
     * and drops them.
     */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        if (headerOut != null) {
            writer.startTag(ENV, "Header");
            for (Element header : headerOut) {
                header.write(writer);
            }
            writer.endTag(ENV, "Header");
        }
        writer.startTag(ENV, "Body");
        if (encodingStyle != null) {
            writer.attribute(ENV, "encodingStyle", encodingStyle);
        }
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Reads the answer from a namespace-aware parser; the Header is skipped. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            new Element().parse(parser);
            // kdom leaves the parser just after the header's end tag
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.nextTag();
            }
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = new Element().createElement(ENV, "Body");
        bodyIn.parse(parser);
    }
}
