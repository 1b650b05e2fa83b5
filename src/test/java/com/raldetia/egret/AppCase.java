/*
 * Base for the app tests. Before each test it clears the SDK singletons and the saved-account
 * flag, starts a local HTTP server that records requests and answers from a map, then launches the
 * app through Start with the link a subclass gives. Helpers build server URLs, play a line, and
 * check that a line ends the process with status 0.
 */
package com.raldetia.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldetia.egret.sdk.UtilTools;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Launches the app afresh for each test, with the game's server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Start app;
    protected HttpServer server;
    /** The path and query of each request the server got. */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /** The body the server answers for a path; other paths get 404. */
    protected final Map<String, String> answers = new HashMap<>();

    @Before
    public void launch() throws Exception {
        // Clearing the static instances makes the launch build fresh managers instead of reusing
        // the previous test's.
        ReflectionHelpers.setStaticField(SDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EgretSDK.class, "instance", null);
        UtilTools.isLoadLuaAccData = true;
        // Port 0 lets the system pick a free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String body = answers.get(exchange.getRequestURI().getPath());
            // ISO-8859-1 maps each char to one byte, so binary bodies stored as strings, such as a
            // zip, come back unchanged.
            byte[] bytes = body == null ? new byte[0] : body.getBytes("ISO-8859-1");
            // A length of -1 tells the server there is no body, which also covers an empty 200
            // answer.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        app = Start.launch(link());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected String link() {
        return "";
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected String step(String line) {
        return app.step(line);
    }

    /** The step must end the process with status 0: System.exit is refused and seen. */
    protected void assertExits(String line) {
        // checkPermission allows everything so the step runs normally; only exit is refused, with
        // its status carried in the exception message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step(line);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
