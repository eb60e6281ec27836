package com.meltalia.duanqu.util;

import android.content.Context;

import com.meltalia.duanqu.data.handler.DuanQuParser;
import com.meltalia.duanqu.data.handler.ParserJsonHandle;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Posts a request envelope to a service and returns the text of the reply's return element, the
 * JSON the callers read, or null when nothing came back.
 */
public class RequestExecutor {

    public static String requestAndParse(Context context, String url, String xml) {
        String reply = new SoapClient().postSoapRequest(context, url, xml);
        if (reply == null) {
            return null;
        }
        ParserJsonHandle handle = new ParserJsonHandle();
        DuanQuParser parser = DuanQuParser.getDuanQuParser();
        // The parser is one shared instance, and a SAX parser parses one document at a time.
        synchronized (parser) {
            parser.parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), handle);
        }
        return handle.getReturnValue();
    }

    public static String post(Context context, String url, String xml) {
        return requestAndParse(context, url, xml);
    }

    public static String execute(Context context, String url, String xml) {
        return requestAndParse(context, url, xml);
    }

    public static String postRequest(Context context, String url, String xml) {
        return requestAndParse(context, url, xml);
    }

    public static String sendRequest(Context context, String url, String xml) {
        return requestAndParse(context, url, xml);
    }
}
