/*
 * Writes each configured entry into the message map, expanding placeholders in String values
 * against that same map first. Entries are applied in the configured map's order, and a null
 * result removes the key.
 */
package org.util.mule.transformer;

import java.util.Map;
import java.util.Set;

public class MapPutTask extends AbstractMapTransformTask
{
	private Map properties;
	
	public MapPutTask()
	{
		super();
	}

	public void execute(Map outMsg) throws Exception
	{
		Set keySet = properties.keySet();
		for(Object key : keySet)
		{
			Object value = properties.get(key);
			if(value instanceof String)value = EsbUtil.evalPropertyValue((String)value, outMsg);
			EsbUtil.setProperty(outMsg, key, value);
			logger.debug("key=" + key.toString() + ",value=" + value);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void setProperties(Map properties) {
		// Values are cleaned once, when they are set, not on each execute.
		this.properties = EsbUtil.prepareProperties(properties);
	}
}
