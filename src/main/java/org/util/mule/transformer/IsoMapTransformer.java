/*
 * Converts in both directions between a jPOS ISOMsg and a flat Map whose keys are a prefix plus
 * "f" plus the field number. doTransform picks the direction from the source type and wraps
 * failures in a TransformerException. The prefix comes from propertyPrefix when that is set.
 * Otherwise a rule string is evaluated against the incoming message by evalRegexMatch, which uses
 * eval to fill placeholders from ISO fields or Map keys. When converting to a Map, the chosen
 * prefix is also stored under iso_map_prefix.
 */
package org.util.mule.transformer;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpos.iso.ISOBinaryField;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOMsg;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractTransformer;
import org.mule.transformer.types.DataTypeFactory;
import org.util.convert.TotalConverter;

public class IsoMapTransformer extends AbstractTransformer
{
	/**
	 * When set, this fixed prefix serves both directions and the two regex rules are not
	 * consulted.
	 */
	private String propertyPrefix = null;
	private String isoToMapRegexPrefix;
	private String mapToIsoRegexPrefix;
	private String isoToMapPrefix;
	private String isoHeaderRegex = null;
	
    public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}
	public void setIsoToMapPrefix(String isoToMapPrefix) {
		this.isoToMapPrefix = isoToMapPrefix;
	}

	public void setIsoToMapRegexPrefix(String isoToMapRegexPrefix) {
		// Backslash continuations are removed once, here, so a rule can span several configuration
		// lines.
		this.isoToMapRegexPrefix = this.prepareProperty(isoToMapRegexPrefix);
	}
	public void setMapToIsoRegexPrefix(String mapToIsoRegexPrefix) {
		this.mapToIsoRegexPrefix = this.prepareProperty(mapToIsoRegexPrefix);
	}
	
	public String getIsoHeaderRegex() {
		return isoHeaderRegex;
	}
	public void setIsoHeaderRegex(String isoHeaderRegex) {
		this.isoHeaderRegex = isoHeaderRegex;
	}

	/**
     * Constructor used to create a new instance of this transformer object. The transformer accepts
     * any <code>Object</code> as source and returns an <code>Object</code>.
     */
    public IsoMapTransformer()
    {
        this.registerSourceType(DataTypeFactory.OBJECT);
        this.setReturnDataType(DataTypeFactory.OBJECT);
    }

    /**
     * Performs the transform operation.
     *
     * @param src     an ISOMsg or a Map to transform
     * @param encoding not used
     * @return a Map for an ISOMsg source, an ISOMsg for a Map source
     * @throws TransformerException if the source type is invalid or the conversion fails
     */
    public Object doTransform(Object src, String encoding) throws TransformerException
    {
		logger.debug("IsoMapTransformer[" + (this.getEndpoint() != null ? this.getEndpoint().getName() : null) + "-" + this.hashCode() + "].doTransform");
        Object outMsg = null;

        try
        {
            // ISOMsg is tested first. Anything that is neither an ISOMsg nor a Map is rejected.
            if(src instanceof ISOMsg)
            {
            	logger.debug("Transform Iso to Map");
        		ISOMsg inMsg = (ISOMsg)src;
            	outMsg = this.isoToMap(inMsg);
            }
            else if(src instanceof Map)
            {
            	logger.debug("Transform Map to Iso");
            	Map inMsg = (Map)src;
            	outMsg = this.mapToIso(inMsg);
            }
            else
            {
            	throw new TransformerException(this, new Exception("Invalid sourceType:" + src));
            }
        }
        catch (Exception e)
        {
			logger.error("", e);
            throw new TransformerException(this, e);
        }
        return outMsg;
    }
    
    @SuppressWarnings("unchecked")
	private Map isoToMap(ISOMsg inMsg) throws Exception
    {
    	// A rule that matches nothing yields null, and the conversion then stops with an
    	// exception.
    	String prefix = this.propertyPrefix != null ? this.propertyPrefix : this.evalRegexMatch(this.isoToMapRegexPrefix, inMsg);
    	if(prefix == null)throw new Exception("isoToMapRegexPrefix = null");
    	
    	Map outMsg = new HashMap();
		// Fields 0 through getMaxField inclusive are scanned, so field 0 (the MTI in jPOS) is
		// copied too.
		for (int i=0; i<=inMsg.getMaxField(); i++)
		{
		    if (inMsg.hasField(i))
		    {
		        ISOComponent c = inMsg.getComponent(i);
		        Object field;
		        // Binary fields keep their byte[] value; all others become strings through
		        // toString.
		        if (c instanceof ISOBinaryField)
		        {
		            field = (byte[])c.getValue();
		        }
		        else
		        {
		            field = c.getValue().toString();
		        }
		        // With prefix "req_", field 39 lands under "req_f39".
		        if(field != null)EsbUtil.setProperty(outMsg, prefix + "f" + i, field);
		    }
		}
		
		//ghi lai prefix
		EsbUtil.setProperty(outMsg, "iso_map_prefix", prefix);
		return outMsg;
    }
    
    private ISOMsg mapToIso(Map inMsg) throws Exception
    {
    	String prefix = this.propertyPrefix != null ? this.propertyPrefix : this.evalRegexMatch(this.mapToIsoRegexPrefix, inMsg);
    	if(prefix == null)throw new Exception("mapToIsoRegexPrefix = null");
    	ISOMsg outMsg = new ISOMsg();
		// The prefix is placed into the regex unquoted, so regex characters in it act as syntax.
		// With prefix "req_", the key "req_f39" sets field 39 and "req_f39x" is ignored.
		Pattern pField = Pattern.compile("^" + prefix + "f(\\d+)$");
		Matcher mField = pField.matcher("");
		
    	Iterator it = inMsg.keySet().iterator();
    	while(it.hasNext())
    	{
    		String key = (String)it.next();
    		mField.reset(key);
    		if(mField.find())
    		{
    			Object value = inMsg.get(key);

        		// Null values and values whose String.valueOf is empty are skipped, so no empty
        		// field is set.
        		if(value != null && !String.valueOf(value).equals("")){
        			// byte[] goes in as binary, a String as is, and any other object as its
        			// String.valueOf text.
        			if(value instanceof byte[])
    				{
        				outMsg.set(Integer.parseInt(mField.group(1)), (byte[])value);
    				}
    				else if(value instanceof String)
    				{
        				outMsg.set(Integer.parseInt(mField.group(1)), (String)value);
    				}
    				else
    				{
    					outMsg.set(Integer.parseInt(mField.group(1)), String.valueOf(value));
    				}
				}
    		}
    	}
		return outMsg;
    }
    
	private String prepareProperty(String property)
	{
		// Unlike EsbUtil.prepareProperty, this leaves a literal \n as is.
		return property.replaceAll("\\\\\\s+", "");
	}
	
	//regexPrefixExpr = "{SOURCE},in regex,out_string,in regex1,out_string1, ..."
	private String evalRegexMatch(String value, Object msg)
	{
		// A backslash-escaped comma is hidden as <COMMA> so it survives the split, and it is
		// restored in each part. The rule form is source,regex,value[,regex,value...][,default].
		value =  value.replaceAll("\\\\,", "<COMMA>");		
		// Limit -1 keeps empty trailing parts, so an empty default still counts.
		String[] params = value.split(",", -1);
		
		// Fewer than three parts means no regex/value pair exists, so null is returned.
		if(params == null || params.length < 3){
			logger.error("evalRegexMatch Error: Tham so loi:" + value);
			return null;
		}
		
		String sourceString = this.eval(params[0].replaceAll("<COMMA>", ","), msg);
		
		// Parts after the source are read as regex/value pairs. "{3},^00,A,B" returns A when field
		// 3 starts with 00, and otherwise reaches the lone B as the default. When the total part
		// count is odd there is no default, and null is returned.
		for(int i = 1;i < params.length;i += 2)
		{
			if(i >= params.length - 1)
			{
				return this.eval(params[i].replaceAll("<COMMA>", ","), msg);
			}

			boolean not = false;
			
			String pattern = params[i].replaceAll("<COMMA>", ",");
			// A leading ! inverts the test: the value is returned when the regex is not found, and
			// a match moves on to the next pair.
			if(pattern != null && pattern.length() > 0 && pattern.startsWith("!"))
			{
				pattern = pattern.substring(1);
				not = true;
			}
			
			// The value is expanded before the test, even when its pair does not apply.
			String returnValue = this.eval(params[i + 1].replaceAll("<COMMA>", ","), msg);
			Matcher m = Pattern.compile(pattern).matcher(sourceString);
			boolean found = m.find();
			
			if(found && !not)
			{
				String result = returnValue;
        		// Only $0 to $9 are recognised. Each becomes that group's text, or empty when the
        		// group took no part. A number above the pattern's group count makes m.group
        		// throw.
        		Matcher mReturnValue = Pattern.compile("\\$(\\d)").matcher(returnValue);
        		while(mReturnValue.find())
        		{
        			int group = Integer.parseInt(mReturnValue.group(1));
        			result = result.replace("$" + group, m.group(group) == null ? "" : m.group(group));
        		}
				return result;
			}
			else if(!found && not)
			{
				return returnValue;
			}
		}
		return null;
	}
	
    /**
     * Uses the same single-level {key} syntax as EsbUtil, but has no # properties or dotted-path
     * lookup.
     */
    private Pattern pEval = Pattern.compile("\\{([^{}]+)\\}");	
	/**
	 * Placeholders are read as ISO field names or Map keys; a Map value that is not a String is
	 * turned into one with String.valueOf.
	 */
	private String eval(String value, Object msg)
	{
		String result = value;
		Matcher m = pEval.matcher(value);
		
		while(m.find())
		{
			String propertyKey = m.group(1);
			String propertyValue;
			// _SYSDATE,format is checked first, so it is never treated as a field name.
			if(propertyKey.matches("^_SYSDATE,.+$"))
			{
				String propFormat = propertyKey.replaceFirst("^_SYSDATE,", "");
				propertyValue = TotalConverter.toString(new Date(), propFormat);
			}
			else
			{
				if(msg instanceof ISOMsg)
				{
					// ISO lookups pass the key text to ISOMsg.getString, such as "3" for field 3.
					propertyValue = ((ISOMsg) msg).getString(propertyKey);
				}
				else
				{
					Object v = ((Map)msg).get(propertyKey);
					propertyValue = v == null ? null : String.valueOf(v);
				}
			}
			// Missing fields and keys become an empty string.
			if(propertyValue == null){
				propertyValue = "";
			}
			result = result.replace("{" + propertyKey + "}", propertyValue);
		}
		return result;
	}
}
