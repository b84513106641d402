/*
 * Base for the map tasks. It creates a logger named after the concrete subclass and holds a filter
 * object that the shown code only stores and returns.
 */
package org.util.mule.transformer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractMapTransformTask implements IMapTransformTask
{
	protected Log logger;
	protected Object filter = null;
	
	public AbstractMapTransformTask()
	{
		// getClass gives the runtime subclass, so log lines carry the name of the actual task.
		this.logger = LogFactory.getLog(this.getClass());		
	}
	
	public Object getFilter() {
		return this.filter;
	}

	public void setFilter(Object filter) {
		this.filter = filter;
	}

	public void setLogger(Log logger) {
		this.logger = logger;
	}
}
