/*
 * Runs a local JDK HttpServer and points the app's service URLs at it through the duanqu.server
 * system property. The handler records each request's path and body in seen and answers with one
 * fixed SOAP envelope whose return element holds JSON. One test checks the sent XML and the parsed
 * reply end to end, the other that a stopped server gives null.
 */
package com.meltalia.duanqu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnDuanquLoginInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

/** A request built by RequestInfo goes out through RequestExecutor and its reply is read with Gson. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void startListener() throws Exception {
        // Port 0 lets the system pick a free port, read back at the end of this method.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Two entries per request, path then body, so the first request's body is seen.get(1).
            seen.add(exchange.getRequestURI().getPath());
            seen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The JSON sits as text inside XML, so its & is written as &amp; and must come back as
            // a plain & once the reply is read.
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
                    + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<localLoginResponse><return>{\"result\":200,\"msg\":\"ok &amp; in\","
                    + "\"object\":{\"userId\":7,\"nickName\":\"\u661f\",\"apiUserId\":\"13800000000\"}}"
                    + "</return></localLoginResponse></soapenv:Body></soapenv:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            // The length counts UTF-8 bytes, not characters, because the reply holds a non-ASCII
            // character.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The tests call getServiceUrl only after this is set, and the path check below expects
        // the URL to reach this server.
        System.setProperty("duanqu.server", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopListener() {
        server.stop(0);
        // Cleared so later tests do not build URLs for the stopped server.
        System.clearProperty("duanqu.server");
    }

    @Test
    public void requestReachesTheServiceAndTheReplyIsRead() throws Exception {
        String url = ServiceLocator.getServiceUrl("userService");
        RequestInfo request = new RequestInfo();
        request.addProperty("mobile", "13800000000");
        // The password holds XML special characters; parsing the sent body below must give it back
        // unchanged.
        request.addProperty("password", "a<b & \"c'");
        String xml = request.getRequestXml("13800000000", "guest", url, "localLogin", "user");

        String json = new RequestExecutor().post(RuntimeEnvironment.getApplication(), url, xml);
        // trim drops whitespace around the JSON before Gson reads it.
        ReturnDuanquLoginInfo reply = GsonFactory.getGson().fromJson(json.trim(), ReturnDuanquLoginInfo.class);

        assertEquals(200, reply.getResult());
        assertEquals("ok & in", reply.getMsg());
        assertEquals(7, reply.getObject().getUserId());
        assertEquals("\u661f", reply.getObject().getNickName());
        assertEquals("13800000000", reply.getObject().getApiUserId());
        assertEquals("/services/userService", seen.get(0));
        Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(seen.get(1).getBytes(StandardCharsets.UTF_8)));
        // The action is urn: followed by the method name given to getRequestXml.
        assertEquals("urn:localLogin", sent.getElementsByTagName("wsa:Action").item(0).getTextContent());
        assertEquals("a<b & \"c'", sent.getElementsByTagName("ns:password").item(0).getTextContent());
    }

    @Test
    public void noReplyGivesNull() {
        // Stopping first makes the post fail; requestAndParse then gives null rather than
        // throwing.
        server.stop(0);
        String url = ServiceLocator.getServiceUrl("userService");
        String xml = new RequestInfo().getRequestXml("guest", "guest", url, "getVerificationCode", "user");
        assertNull(RequestExecutor.requestAndParse(RuntimeEnvironment.getApplication(), url, xml));
    }
}
