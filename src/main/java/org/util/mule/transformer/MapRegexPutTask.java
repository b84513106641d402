/*
 * Sets message map entries from rules that choose a value by testing regexes against expanded
 * text. The rules use the same source,regex,value[,default] form as IsoMapTransformer, but are
 * expanded by EsbUtil.evalPropertyValue. Rules arrive either as a Map of key to rule or as a List
 * mixing "key,rule" strings and such Maps. A null result is written, which removes the key, only
 * when removeIfNull is set. allowSubProperty lets dotted keys reach into nested maps.
 */
package org.util.mule.transformer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapRegexPutTask extends AbstractMapTransformTask 
{
	/**
	 * Holds a Map or a List after setProperties. Any other type is only logged, and the field
	 * keeps its previous value.
	 */
	private Object properties;
	private boolean allowSubProperty = false;
	private boolean removeIfNull = false;
	
	public MapRegexPutTask()
	{
		super();
	}

	public void setAllowSubProperty(boolean allowSubProperty) {
		this.allowSubProperty = allowSubProperty;
	}

	public void setRemoveIfNull(boolean removeIfNull) {
		this.removeIfNull = removeIfNull;
	}

	public void execute(Map outMsg) throws Exception
	{
		if(properties == null)
		{
			return;
		}
		if(properties instanceof Map)
		{
			this.process(outMsg, (Map)properties);
		}
		else if(properties instanceof List){
			Iterator it = ((List)properties).iterator();
			while(it.hasNext())
			{
				Object item = it.next();
				if(item instanceof String)
				{
					// The key is the text up to the first comma, and the rule is everything after
					// it. "out,{in},^1,A,B" gives key out and rule "{in},^1,A,B". With no comma
					// the rule is empty and evaluates to an empty string.
					String key = ((String)item).replaceFirst("^([^,]+).*$", "$1");
					String value = ((String)item).replaceFirst("^[^,]+,?(.*)$", "$1");
					value = this.evalRegexMatch(value, outMsg);
					if(value != null || removeIfNull)EsbUtil.setProperty(outMsg, key, value, allowSubProperty);
					logger.debug("key=" + key + ",value=" + value + ",allowSubProperty=" + allowSubProperty);
				}
				else if(item instanceof Map){
					// Map items are cleaned by prepareProperties here, on every execute.
					this.process(outMsg, EsbUtil.prepareProperties((Map)item));
				}
			}
		}
	}
	
	private void process(Map outMsg, Map properties) throws Exception
	{
		Iterator it = properties.keySet().iterator();
		while(it.hasNext())
		{
			Object key = it.next();
			Object value = properties.get(key);
			// Non-String values are stored unchanged.
			if(value instanceof String)value = this.evalRegexMatch((String)value, outMsg);
			if(value != null || removeIfNull)EsbUtil.setProperty(outMsg, key, value, allowSubProperty);
			logger.debug("key=" + key.toString() + ",value=" + value + ",allowSubProperty=" + allowSubProperty);
		}
	}
	
	private String evalRegexMatch(String value, Map mapMsg) throws Exception
	{
		value =  value.replaceAll("\\\\,", "<COMMA>");
		
		String[] params = value.split(",", -1);
		
		// A rule with no unescaped comma is plain placeholder text and is expanded directly.
		if(params != null && params.length == 1)return EsbUtil.evalPropertyValue(params[0].replaceAll("<COMMA>", ","), mapMsg);
		
		// Exactly two parts throws here, whereas IsoMapTransformer returns null for the same
		// input.
		if(params == null || params.length < 3){
			throw new Exception("evalRegexMatch Error: Tham so loi:" + value);
		}
		
		String sourceString = EsbUtil.evalPropertyValue(params[0].replaceAll("<COMMA>", ","), mapMsg);
		
		for(int i = 1;i < params.length;i += 2)
		{
			// An unpaired last part is the default. "{code},^00$,OK,FAIL" gives OK when code is 00
			// and FAIL otherwise.
			if(i >= params.length - 1)
			{
				return EsbUtil.evalPropertyValue(params[i].replaceAll("<COMMA>", ","), mapMsg);
			}

			boolean not = false;
			
			String pattern = params[i].replaceAll("<COMMA>", ",");
			// A leading ! means the value is returned only when the regex is not found.
			if(pattern != null && pattern.length() > 0 && pattern.startsWith("!"))
			{
				pattern = pattern.substring(1);
				not = true;
			}
			
			String returnValue = EsbUtil.evalPropertyValue(params[i + 1].replaceAll("<COMMA>", ","), mapMsg);
			Matcher m = Pattern.compile(pattern).matcher(sourceString);
			boolean found = m.find();
			
			if(found && !not)
			{
				String result = returnValue;
				// returnValue is null when its part is {_NULL}; substitution is then skipped and
				// null is returned.
				if(returnValue != null)
				{
					Matcher mReturnValue = Pattern.compile("\\$(\\d)").matcher(returnValue);
					while(mReturnValue.find())
					{
						int group = Integer.parseInt(mReturnValue.group(1));
						
						// the captured text is taken literally; a group that took no part gives ""
						result = result.replace("$" + group, m.group(group) == null ? "" : m.group(group));
					}
				}
				return result;
			}
			else if(!found && not)
			{
				return returnValue;
			}
		}
		// When no pair applied and there is no default, the result is null, which is stored only
		// with removeIfNull.
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public void setProperties(Object properties)
	{
		if(properties instanceof Map){
			this.properties = EsbUtil.prepareProperties((Map)properties);
		}
		else if(properties instanceof List){
			this.properties = EsbUtil.prepareProperties((List)properties);
		}
		else{
			logger.error("Invalid properties type:" + properties);
		}
	}
}
