/*
 * Base for an ISO-8583 server that listens on a port through a jPOS ISOServer and a thread pool;
 * subclasses supply the request handling as the ISORequestListener. A channel and packager must be
 * set before run, which wires them together. It also keeps a table from session keys to the
 * sources that sent them, pruned by resetSources, and formats messages for logging through
 * getString.
 */
package org.util.jpos.server;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOServer;
import org.jpos.iso.ISOSource;
import org.jpos.util.ThreadPool;
import org.util.convert.TotalConverter;
import org.util.jpos.map.IsoMapMsg;
import org.util.jpos.object.IsoObjectMsg;

public abstract class BaseIsoServer implements Runnable, ISORequestListener {
    protected ISOPackager packager;
    protected int port = 8583;
    protected int maxThread = 10;
    protected int minThread = 5;
    /**
     * Hashtable is synchronized and rejects null keys and values, so a stored entry never has a
     * null source.
     */
    protected Map<String, ISOSource> sessionKeys = new Hashtable<String, ISOSource>();
    protected BaseChannel channel;
    private Logger logger = Logger.getLogger(getClass());

    public ISOPackager getPackager() {
        return packager;
    }

    public void setPackager(ISOPackager packager) {
        this.packager = packager;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMaxThread() {
        return maxThread;
    }

    public void setMaxThread(int maxThread) {
        this.maxThread = maxThread;
    }

    public int getMinThread() {
        return minThread;
    }

    public void setMinThread(int minThread) {
        this.minThread = minThread;
    }

    public Map getSessionKeys() {
        return sessionKeys;
    }

    public BaseChannel getChannel() {
        return channel;
    }

    public void setChannel(BaseChannel channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        // channel must be non-null here, or run throws NullPointerException.
        channel.setPackager(packager);
        ISOServer server = new ISOServer(port, channel, new ThreadPool(minThread, maxThread));
        server.addISORequestListener(this);
        // The server runs on its own thread, so run returns at once without waiting for
        // connections.
        Thread thread = new Thread(server);
        thread.start();
    }

    protected void resetSources() {
        Set keySet = sessionKeys.keySet();
        // Stale keys are collected first and removed in a second loop, because removing from the
        // map while iterating its key set would throw ConcurrentModificationException.
        List removes = new ArrayList();
        for (Object key : keySet) {
            ISOSource source = sessionKeys.get(key);
            if (!(source != null && source.isConnected())) {
                removes.add(key);
            }
        }

        for (Object obj : removes) {
            logger.info("remove session " + obj.toString());
            sessionKeys.remove(obj);
        }
    }

    protected String getString(ISOMsg isoMsg) {
        if (isoMsg != null) {
            if (isoMsg instanceof IsoMapMsg || isoMsg instanceof IsoObjectMsg) {
                // Value-carrying messages print their value; a null value throws
                // NullPointerException here.
                return isoMsg.getValue().toString();
            } else {
                try {
                    StringBuilder text = new StringBuilder();
                    text.append("pack message = ").append(new String(isoMsg.pack())).append("\n");
                    text.append("message detail : ").append("\n");
                    int maxField = isoMsg.getMaxField();
                    for (int i = 0; i <= maxField; i++) {
                        if (isoMsg.hasField(i)) {
                            text.append("field_").append(TotalConverter.padleft(i + "", 3, '0')).append(" = ").append(isoMsg.getString(i)).append("\n");
                        }
                    }
                    return text.toString();
                } catch (Exception e) {
                    // If packing fails, the error is logged and the method falls through to return
                    // "is null" even though the message exists.
                    logger.error(e);
                }
            }
        }
        return "is null";
    }
}
