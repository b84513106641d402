/*
 * Bundles the header, length part and element part of one message. None of the three is checked,
 * so a getter may return null.
 */
package org.util.jpos.message;

import org.jpos.iso.header.BaseHeader;

public class MessageCustomize {

    private BaseHeader baseHeader;
    private MessageLength dataLength;
    private MessageElement dataElement;

    public MessageCustomize(BaseHeader baseHeader, MessageLength dataLength, MessageElement dataElement) {
        this.baseHeader = baseHeader;
        this.dataLength = dataLength;
        this.dataElement = dataElement;
    }

    /**
     * Being private, it keeps outside code from creating an instance with all three parts unset.
     */
    private MessageCustomize() {
    }

    public BaseHeader getBaseHeader() {
        return baseHeader;
    }

    public MessageLength getDataLength() {
        return dataLength;
    }

    public MessageElement getDataElement() {
        return dataElement;
    }
}
