/*
 * Starts a BaseIsoServer subclass on a free local port and talks to it through an
 * ObjectChannelClient to check that each request gets its own reply. The last test calls the
 * server's getString formatting directly. The server replies after delay milliseconds, so a test
 * can make a reply arrive after the client has stopped waiting.
 */
package org.util.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOSource;
import org.jpos.iso.packager.ISO87APackager;
import org.junit.Test;
import org.util.jpos.channel.ObjectChannel;
import org.util.jpos.client.BaseClient;
import org.util.jpos.client.ObjectChannelClient;
import org.util.jpos.map.IsoMapMsg;
import org.util.jpos.object.IsoObjectPackager;
import org.util.jpos.server.BaseIsoServer;
import org.util.test.TestObject;

public class IsoRequestReplyTest {

    /** Answers each TestObject after a delay, appending " answered" to s1. */
    static class Server extends BaseIsoServer {
        long delay;

        /**
         * Edits the value in place, then sends the same message back through the source it came in
         * on once the delay has passed.
         */
        public boolean process(ISOSource source, ISOMsg m) {
            try {
                TestObject to = (TestObject) m.getValue();
                to.setS1(to.getS1() + " answered");
                Thread.sleep(delay);
                source.send(m);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return true;
        }

        String text(ISOMsg m) {
            return getString(m);
        }
    }

    private static BaseClient connect(long delay) throws Exception {
        // Port 0 lets the operating system choose a free port. The socket is closed again so the
        // server can bind that port.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        Server server = new Server();
        server.delay = delay;
        server.setPackager(new IsoObjectPackager());
        server.setChannel(new ObjectChannel());
        server.setPort(port);
        server.run();
        BaseClient client = new ObjectChannelClient("127.0.0.1", port, new IsoObjectPackager());
        // The server may not be listening yet. init is tried up to 51 times, 100 ms apart (about 5
        // seconds), and then the last IOException is rethrown.
        for (int i = 0;; i++) {
            try {
                client.init();
                return client;
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static TestObject value(String s1) {
        TestObject to = new TestObject();
        to.setS1(s1);
        return to;
    }

    @Test
    public void requestReturnsTheServersReply() throws Exception {
        BaseClient client = connect(0);
        TestObject reply = (TestObject) client.request(value("sample user"), 5000);
        assertEquals("sample user answered", reply.getS1());
    }

    @Test
    public void lateReplyGivesNullAndIsNotHandedToTheNextRequest() throws Exception {
        BaseClient client = connect(1000);
        // The server waits 1000 ms but the client only 200, so request gives null. The second
        // request must then get its own reply, not the late one for first.
        assertNull(client.request(value("first"), 200));
        TestObject reply = (TestObject) client.request(value("second"), 5000);
        assertEquals("second answered", reply.getS1());
    }

    @Test
    public void getStringShowsValueOrFields() throws Exception {
        Server server = new Server();
        IsoMapMsg map = new IsoMapMsg();
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("a", "b");
        map.setValue(value);
        // For an IsoMapMsg the text is the value's toString. A plain ISOMsg lists its fields as
        // field_ plus a three-digit number, and null gives is null.
        assertEquals(map.getValue().toString(), server.text(map));

        ISOMsg iso = new ISOMsg("0200");
        iso.setPackager(new ISO87APackager());
        iso.set(11, "230885");
        assertTrue(server.text(iso).contains("field_011 = 230885"));
        assertEquals("is null", server.text(null));
    }
}
