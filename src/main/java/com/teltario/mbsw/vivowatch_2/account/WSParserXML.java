/*
 * Flattens an XML reply into a map from element name to trimmed text, then reads the status and
 * the sign-in fields from that map. Both public readers share read, so the same rules apply to
 * each. Names are matched without regard to nesting, a missing field becomes an empty string, and
 * a reply that fails to parse gives an empty map.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Reads the account web service's XML replies: a result element holding the status
 * (a WSResultCode name) and, for sign-in, login, cus_id and ticket.
 */
public class WSParserXML {

    public static WSResultCode ReadCommonXML(String xml) {
        return resultCode(read(xml));
    }

    public static WSLoginResponseInfo ReadLoginXML(String xml) {
        HashMap<String, String> values = read(xml);
        WSLoginResponseInfo info = new WSLoginResponseInfo();
        info.setResultCode(resultCode(values));
        info.getInfo().login = value(values, "login");
        info.getInfo().cus_id = value(values, "cus_id");
        info.getInfo().ticket = value(values, "ticket");
        return info;
    }

    public static WSLoginResponseInfo ReadSSOLoginXML(String xml) {
        return ReadLoginXML(xml);
    }

    private static String value(HashMap<String, String> values, String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    private static WSResultCode resultCode(HashMap<String, String> values) {
        try {
            // valueOf throws on a missing status (null) or on an unknown name. For example,
            // <result><status>FOO</status></result> gives {status=FOO}. That throws, and because
            // the map is not empty the result is UNKOWN_ERROR.
            return WSResultCode.valueOf(values.get("status"));
        } catch (Exception e) {
            return values.isEmpty() ? WSResultCode.EXCEPTION : WSResultCode.UNKOWN_ERROR;
        }
    }

    /** Each element's text by element name; empty when the text is not XML. */
    private static HashMap<String, String> read(String xml) {
        HashMap<String, String> values = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // name tracks the innermost open element. Because it is cleared at each end tag, text
            // that follows a child's end tag inside its parent is dropped. A later element with
            // the same name overwrites an earlier one.
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    values.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            // Values read before a parse error are dropped as well. So null input and broken text
            // both reach resultCode as an empty map, which gives EXCEPTION.
            values.clear();
        }
        return values;
    }
}
