package com.meltalia.duanqu.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the SOAP envelope of one service action: the caller's identity in the header and each
 * property, in the order added, as a child of the action element in the body.
 */
public class RequestInfo {
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * @param user the account, or the mobile or e-mail before login
     * @param credential "userId|token" after login, else what the action asks for
     * @param address the endpoint URL the envelope is posted to
     * @param action the operation, e.g. "loadContent"
     * @param module the service's tag, e.g. "content"
     */
    public String getRequestXml(String user, String credential, String address, String action,
            String module) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\" xmlns:ns=\"urn:")
                .append(module).append("\">\n");
        xml.append("<soapenv:Header><wsa:To>").append(escape(address)).append("</wsa:To>")
                .append("<wsa:Action>urn:").append(action).append("</wsa:Action>")
                .append("<ns:user>").append(escape(user)).append("</ns:user>")
                .append("<ns:credential>").append(escape(credential)).append("</ns:credential>")
                .append("</soapenv:Header>\n");
        xml.append("<soapenv:Body><ns:").append(action).append(">");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            xml.append("<ns:").append(property.getKey()).append(">")
                    .append(escape(property.getValue()))
                    .append("</ns:").append(property.getKey()).append(">");
        }
        xml.append("</ns:").append(action).append("></soapenv:Body>\n</soapenv:Envelope>");
        return xml.toString();
    }

    private static String escape(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
