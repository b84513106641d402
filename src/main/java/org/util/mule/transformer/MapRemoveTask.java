/*
 * Deletes the listed keys from the message map. With revert set, it instead keeps only the listed
 * keys and deletes all the rest. Nothing happens while keys is null.
 */
package org.util.mule.transformer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MapRemoveTask extends AbstractMapTransformTask
{
	private Set keys;
	/**
	 * When true, keys names the entries to keep rather than the ones to remove.
	 */
	private boolean revert = false;
	
	public MapRemoveTask()
	{
		super();
	}
	public void execute(Map mapMsg) throws Exception
	{
		if(keys != null)this.removeProperties(mapMsg, keys, revert);
	}
	private void removeProperties(Map msg, Set keys, boolean revert)
	{
		if(msg == null || keys == null)
		{
		}
		else if(!revert)
		{
			Iterator it = keys.iterator();
			while(it.hasNext())
			{
				Object key = it.next();
				msg.remove(key);
			}
		}
		else
		{
			// Keys to drop are gathered first and removed afterwards, because removing from a map
			// while iterating its key set would break that iteration.
			Iterator it = msg.keySet().iterator();
			Vector removedKeys = new Vector();
			while(it.hasNext())
			{
				Object key = it.next();
				if(!keys.contains(key))
				{
					removedKeys.add(key);
				}
			}
			for(int i = 0;i < removedKeys.size();i++)
			{
				msg.remove(removedKeys.elementAt(i));
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void setKeys(Set keys)
	{
		this.keys = keys;
	}

	public void setRevert(boolean revert)
	{
		this.revert = revert;
	}
}
