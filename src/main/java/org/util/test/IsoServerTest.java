/*
 * A test server on port 23080 that takes an object-carrying ISO message and changes the
 * TestObject's s1 field. It then waits 15 seconds and sends the same message back if the client is
 * still connected.
 */
package org.util.test;

import java.io.IOException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOSource;
import org.util.jpos.channel.ObjectChannel;
import org.util.jpos.object.IsoObjectMsg;
import org.util.jpos.object.IsoObjectPackager;
import org.util.jpos.server.BaseIsoServer;

public class IsoServerTest extends BaseIsoServer {

    public boolean process(ISOSource source, ISOMsg m) {
	try {
	    System.out.println(m instanceof IsoObjectMsg);
	    Object to = m.getValue();
	    System.out.println(to.toString());
	    ((TestObject) to).setS1("on come yeah oh");
	    m.setValue(to);
	    // This 15000 ms delay is longer than the 10000 ms request timeout in IsoClientTest.main.
	    Thread.sleep(15000);
	    if (source.isConnected()) {
		source.send(m);
	    } else {
		System.out.println("disconnected");
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (ISOException e) {
	    e.printStackTrace();
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
	// Returns true whether or not the reply was sent.
	return true;
    }

    public static void main(String[] args) {
	IsoServerTest server = new IsoServerTest();
	server.setPackager(new IsoObjectPackager());
	server.setChannel(new ObjectChannel());
	server.setPort(23080);
	server.run();
    }
}
