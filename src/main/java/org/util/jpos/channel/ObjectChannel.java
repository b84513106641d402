/*
 * Sends a message by packing it with the dynamic packager and writing the bytes with no length
 * prefix. Receiving lets an IsoObjectPackager read one message straight from the stream into an
 * IsoObjectMsg, then packs it back to bytes for the base class to unpack.
 */
package org.util.jpos.channel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.util.jpos.object.IsoObjectMsg;
import org.util.jpos.object.IsoObjectPackager;

public class ObjectChannel extends MessageBaseChannel {

	public ObjectChannel() {
		super();
	}

	public ObjectChannel(String host, int port, ISOPackager p) {
		super(host, port, p);
	}

	public ObjectChannel(ISOPackager p) throws IOException {
		super(p);
	}

	public ObjectChannel(ISOPackager p, ServerSocket serverSocket)
			throws IOException {
		super(p, serverSocket);
	}

	@Override
	protected void doTransmit(ISOMsg m) throws ISOException, IOException {
		m.setDirection(ISOMsg.OUTGOING);
		
		ISOPackager p = getDynamicPackager(m);
		m.setPackager(p);
		
		byte[] b = m.pack();
		serverOut.write(b, 0, b.length);
	}

	@Override
	protected byte[] doReceive(DataInputStream dis, byte[] header) throws IOException, ISOException {
		// No length header is read here; iop.unpack consumes the message from dis, and ic.pack()
		// returns it as bytes that receive() then unpacks with the channel's packager.
		IsoObjectPackager iop = new IsoObjectPackager();
		ISOComponent ic = new IsoObjectMsg();
		iop.unpack(ic, dis);
		return ic.pack();
	}
}
