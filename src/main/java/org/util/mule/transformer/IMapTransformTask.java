/*
 * Contract for a step that changes a Map message in place and carries a filter object.
 */
package org.util.mule.transformer;

import java.util.Map;

public interface IMapTransformTask
{
	public void execute(Map msg) throws Exception;
	public void setFilter(Object filter) throws Exception;
	public Object getFilter() throws Exception;
}
