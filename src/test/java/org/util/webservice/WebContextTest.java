/*
 * Tests WebContext as a JAX-RPC endpoint base, once end to end through Axis on an embedded Jetty
 * server and twice by calling init directly. The end-to-end test relies on Spring's listener and
 * the classpath webapp's configuration to supply the application context and the Probe service;
 * the direct tests build the container objects as dynamic proxies.
 */
package org.util.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServletEndpointContext;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.GenericWebApplicationContext;

/** WebContext as a JAX-RPC endpoint in Axis 1.4, served by Jetty on loopback. */
public class WebContextTest {

    /**
     * Reports what init left behind: the Spring bean named greeting, the inherited localAddress
     * and whether the onInit hook ran, joined with a bar.
     */
    public static class Probe extends WebContext {
        private boolean initialised;

        @Override
        protected void onInit() {
            initialised = true;
        }

        public String info() {
            return getApplicationContext().getBean("greeting") + "|" + localAddress + "|" + initialised;
        }
    }

    @Test
    public void endpointSeesWhatInitSet() throws Exception {
        Server server = new Server();
        // No port is set, so Jetty binds a free one, read back after start with getLocalPort.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.setResourceBase(getClass().getResource("/webapp").toExternalForm());
        context.addEventListener(new ContextLoaderListener());
        context.addServlet(AxisServlet.class, "/services/*");
        server.setHandler(context);
        server.start();
        try {
            Call call = (Call) new Service().createCall();
            call.setTargetEndpointAddress("http://127.0.0.1:" + connector.getLocalPort() + "/services/Probe");
            call.setOperationName(new QName("Probe", "info"));
            // Expected value joins the greeting bean, the loopback address the call arrived on,
            // and true from onInit.
            assertEquals("hello from spring|127.0.0.1|true", call.invoke(new Object[0]));
        } finally {
            server.stop();
        }
    }

    @Test
    public void initOutsideACall() throws Exception {
        Object spring = new GenericWebApplicationContext();
        // Answers any getAttribute with the Spring context and every other method with null.
        Object servlet = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
                (p, m, args) -> m.getName().equals("getAttribute") ? spring : null);
        // as JAX-RPC has it, there is no message context outside a call
        Object endpoint = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletEndpointContext.class },
                (p, m, args) -> {
                    if (m.getName().equals("getMessageContext")) throw new IllegalStateException("no call");
                    // Every other method, getServletContext included, yields the servlet proxy.
                    return servlet;
                });
        Probe probe = new Probe();
        probe.init(endpoint);
        // init must get past the failing message context: localAddress stays null while onInit
        // still runs.
        assertNull(probe.localAddress);
        assertTrue(probe.initialised);
    }

    @Test
    public void initRefusesOtherContexts() {
        try {
            // Any argument that is not a ServletEndpointContext is refused with a ServiceException
            // whose message quotes it in brackets.
            new WebContext().init("not a servlet context");
            fail();
        } catch (ServiceException e) {
            assertEquals("web context needs ServletEndpointContext context, not [not a servlet context]", e.getMessage());
        }
    }
}
