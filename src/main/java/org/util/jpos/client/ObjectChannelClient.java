package org.util.jpos.client;

import org.jpos.iso.ISOPackager;
import org.util.jpos.channel.ObjectChannel;

/**
 * Client that exchanges BaseValue objects over an ObjectChannel.
 */
public class ObjectChannelClient extends BaseClient {

    public ObjectChannelClient(String host, int port, ISOPackager packager) {
        super(new ObjectChannel(host, port, packager));
    }
}
