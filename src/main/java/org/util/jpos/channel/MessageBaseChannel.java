/*
 * Lets subclasses supply only the wire encoding, while this class handles the BaseChannel send and
 * receive paths. Send checks the connection, then calls doTransmit and flushes while holding the
 * output lock. Receive reads raw bytes through doReceive while holding the input lock, then sets
 * the packager and header and unpacks the bytes. Each path raises the TX or RX counter and
 * notifies observers only after the transfer succeeds. Exceptions other than ISO and IO exceptions
 * are wrapped in an ISOException.
 */
package org.util.jpos.channel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFilter;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;

public abstract class MessageBaseChannel extends BaseChannel {

    protected MessageBaseChannel() {
    }

    protected MessageBaseChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }

    protected MessageBaseChannel(ISOPackager p) throws IOException {
        super(p);
    }

    protected MessageBaseChannel(ISOPackager p, ServerSocket serverSocket) throws IOException {
        super(p, serverSocket);
    }

    @Override
    public void send(ISOMsg m) throws IOException, ISOException {
        try {
            if (!isConnected()) {
                throw new ISOException("unconnected ISOChannel");
            }
            // Holding serverOutLock across both the write and the flush keeps concurrent senders
            // from interleaving bytes of two messages on the stream.
            synchronized (serverOutLock) {
                doTransmit(m);
                serverOut.flush();
            }
            // Counting and observer notification come after the flush, so a write that throws is
            // neither counted nor reported.
            cnt[TX]++;
            setChanged();
            notifyObservers(m);
        } catch (ISOFilter.VetoException e) {
            throw e;
        } catch (ISOException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ISOException("unexpected exception", e);
        }
    }

    @Override
    public ISOMsg receive() throws IOException, ISOException {
        byte[] b = null;
        byte[] header = null;
        ISOMsg m = createMsg();
        try {
            if (!isConnected()) {
                throw new ISOException("unconnected ISOChannel");
            }
            // Only the read runs under serverInLock; packager choice and unpacking happen after
            // the lock is released.
            synchronized (serverInLock) {
                b = doReceive(serverIn, header);
            }
            m.setPackager(getDynamicPackager(header, b));
            m.setHeader(getDynamicHeader(header));
            // An empty frame, or one that shouldIgnore rejects, still returns a message with
            // packager and header set but no unpacked fields.
            if (b.length > 0 && !shouldIgnore(header)) {
                unpack(m, b);
            }
            m.setDirection(ISOMsg.INCOMING);
            cnt[RX]++;
            setChanged();
            notifyObservers(m);
        } catch (ISOException e) {
            throw e;
        } catch (Exception e) {
            throw new ISOException("unexpected exception", e);
        }
        return m;
    }

    /**
     * Must write one complete encoded message to serverOut; send already holds the output lock and
     * flushes afterwards.
     */
    protected abstract void doTransmit(ISOMsg m) throws ISOException, IOException;

    /**
     * Must read one message from dis and return bytes the chosen packager can unpack; send's
     * counterpart receive calls it under the input lock.
     */
    protected abstract byte[] doReceive(DataInputStream dis, byte[] header) throws IOException, ISOException;
}
