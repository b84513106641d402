/*
 * Holds a BaseValue in place of ISO fields, packed by IsoObjectPackager and keyed by the value's
 * session key.
 */
package org.util.jpos.object;

import org.jpos.iso.ISOMsg;

public class IsoObjectMsg extends ISOMsg{
    private BaseValue value  = null;
    
    public IsoObjectMsg() {
        packager = new IsoObjectPackager();
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object obj) {
        // Other objects are ignored, keeping the previous value.
        if(obj instanceof BaseValue){
            value = (BaseValue)obj;
        }
    }

    @Override
    public Object getKey() {
        return value == null ? null : value.getSessionKey();
    }
}
