package org.util.jpos.client;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOMsg;

/**
 * Request/reply client over one jPOS channel: each request waits for the reply that carries its
 * message key; a reply that comes after its request gave up is dropped.
 */
public abstract class BaseClient implements Runnable {
    protected BaseChannel channel;
    private Map<Object, ISOMsg[]> waiting = new Hashtable<Object, ISOMsg[]>();
    private Logger logger = Logger.getLogger(getClass());

    protected BaseClient(BaseChannel channel) {
        this.channel = channel;
    }

    /**
     * Connects the channel and starts reading replies.
     */
    public void init() throws Exception {
        channel.connect();
        Thread reader = new Thread(this, "client-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends the value and returns the value of its reply, or null when none came within timeout.
     */
    public Object request(Object value, long timeout) throws Exception {
        ISOMsg msg = channel.getPackager().createISOMsg();
        msg.setValue(value);
        Object key = msg.getKey();
        ISOMsg[] slot = new ISOMsg[1];
        waiting.put(key, slot);
        try {
            synchronized (slot) {
                channel.send(msg);
                long end = System.currentTimeMillis() + timeout;
                long left = timeout;
                while (slot[0] == null && left > 0) {
                    slot.wait(left);
                    left = end - System.currentTimeMillis();
                }
            }
        } finally {
            waiting.remove(key);
        }
        return slot[0] == null ? null : slot[0].getValue();
    }

    public void run() {
        while (channel.isConnected()) {
            try {
                ISOMsg reply = channel.receive();
                ISOMsg[] slot = waiting.get(reply.getKey());
                if (slot == null) {
                    logger.warn("no request waits for " + reply.getKey());
                    continue;
                }
                synchronized (slot) {
                    slot[0] = reply;
                    slot.notifyAll();
                }
            } catch (Exception e) {
                logger.error(e);
                break;
            }
        }
    }
}
