package org.repackage.ksoap2.serialization;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (not served here): writes the SOAP 1.1 request
 * (headers, method and parameters) and keeps the reply's result text.
 */
public class SoapSerializationEnvelope {
    public boolean dotNet;
    public Element[] headerOut;
    private SoapObject bodyOut;
    private Object response;

    /**
     * Ignores the version, unlike ksoap2, which picks envelope namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public String toXml() throws IOException {
        String env = "http://schemas.xmlsoap.org/soap/envelope/";
        KXmlSerializer xml = new KXmlSerializer();
        StringWriter out = new StringWriter();
        xml.setOutput(out);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", env);
        xml.startTag(env, "Envelope");
        xml.startTag(env, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                header.write(xml);
            }
        }
        xml.endTag(env, "Header");
        xml.startTag(env, "Body");
        xml.setPrefix("", bodyOut.namespace);
        xml.startTag(bodyOut.namespace, bodyOut.name);
        for (PropertyInfo p : bodyOut.properties) {
            // Values go out as String.valueOf text with no xsi:type attribute, unlike ksoap2's
            // default typed output.
            xml.startTag(dotNet ? bodyOut.namespace : "", p.name).text(String.valueOf(p.value)).endTag(dotNet ? bodyOut.namespace : "", p.name);
        }
        xml.endTag(bodyOut.namespace, bodyOut.name);
        xml.endTag(env, "Body");
        xml.endTag(env, "Envelope");
        xml.endDocument();
        return out.toString();
    }
}
