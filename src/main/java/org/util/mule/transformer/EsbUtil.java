/*
 * Shared helpers for map-shaped messages. They write and remove entries, optionally through dotted
 * paths into nested maps, and expand {placeholder} text against a message map, a properties file
 * or the current date. The task classes and MapFilter call evalPropertyValue to build strings,
 * while evalProperty can return the referenced object itself. prepareProperty and the
 * prepareProperties overloads clean configured values by removing backslash line continuations and
 * turning a literal \n into a newline. They write the results back into the same Map or List.
 */
package org.util.mule.transformer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.util.configuration.PropertiesFile;
import org.util.convert.TotalConverter;

public class EsbUtil
{
	private static Log logger = LogFactory.getLog(EsbUtil.class);
    /**
     * Configuration lookup for placeholders that start with #. It is fetched once, when the class
     * loads.
     */
    private static PropertiesFile props = PropertiesFile.getInstance();
    
    @SuppressWarnings("unchecked")
	public static void setProperty(Map map, Object key, Object value) throws Exception
    {
    	// In this form a dotted key is stored as one flat key and is never split into nested maps.
    	setProperty(map, key, value, false);
    }
    
    @SuppressWarnings("unchecked")
	public static void setProperty(Map map, Object key, Object value, boolean allowSubProperty) throws Exception
    {
    	if(map == null){
    		throw new Exception("Invalid message: null");
    	}
		// A null key is accepted only together with a null value, and then nothing happens.
		if(key == null)
		{
			if(value != null){
				throw new Exception("Invalid property key: null");
			}
		}
		else if(allowSubProperty && (key instanceof String) && ((String)key).matches("^([^.]+)[.](.+)$"))
		{
			String key1 = ((String)key).replaceFirst("^([^.]+).+$", "$1");
			String key2 = ((String)key).replaceFirst("^([^.]+)[.](.+)$", "$2");
			
			Object value1 = map.get(key1);
			if(value1 != null && !(value1 instanceof Map)){
				throw new Exception("Property '" + key1 + "' is not a Map object. Can't set value for subproperty");
			}
			else if(value1 == null && value != null)
			{
				// A missing intermediate map is created only for a real value, so removing "a.b"
				// when "a" is absent creates nothing.
				value1 = new HashMap();
				map.put(key1, value1);
			}
			
			if(value1 != null)setProperty((Map)value1, key2, value, allowSubProperty);
		}
		else
		{
			// Null means delete, so this method never stores a null value.
			if(value == null)
			{
				if(map.containsKey(key))map.remove(key);
			}
			else
			{
				map.put(key, value);
			}
		}
    }

    /**
     * Matches one {key} whose content has no braces.
     */
    private static Pattern pEval = Pattern.compile("\\{([^{}]+)\\}");
    public static String evalPropertyValue(String value, Map mapMsg)
    {
        // The literal text {_NULL} is the way to yield null instead of a string.
        if (value == null || value.equals("{_NULL}")) {
            return null;
        }
        String result = value;
        Matcher m = pEval.matcher(value);
        // Matches are found in the original text, and each replace swaps every occurrence of that
        // placeholder in the result.
        while (m.find()) {
            String propertyKey = m.group(1);
            String propertyValue = null;
            // Lookup order is #name from the properties file, then _SYSDATE,format as the current
            // time formatted by TotalConverter, then an exact map key, then a dotted path.
            if (propertyKey.startsWith("#")) {
                propertyValue = props.getString(propertyKey.substring(1));
            } else if (propertyKey.matches("^_SYSDATE,.+$")) {
                String propFormat = propertyKey.replaceFirst("^_SYSDATE,", "");
                propertyValue = TotalConverter.toString(new Date(), propFormat);
            } else if (mapMsg.containsKey(propertyKey)) {
                Object v = mapMsg.get(propertyKey);
                if (v != null) {
                    propertyValue = v.toString();
                }
            } else if (propertyKey.matches("^[^.]+[.].+$") &&
                    mapMsg.containsKey(propertyKey.replaceFirst("^([^.]+)[.].+$", "$1"))) {
                String k = propertyKey.replaceFirst("^([^.]+)[.](.+)$", "$1");
                Object v = mapMsg.get(k);
                if (v instanceof Map) {
                    propertyValue = evalPropertyValue("{" + propertyKey.replaceFirst("^([^.]+)[.](.+)$",
                            "$2") + "}", (Map) v);
                } else {
                    logger.debug("Kieu chua ho tro:" + v);
                }
            }
            // Unknown keys, null map values and failed lookups all become an empty string, so "Hi
            // {x}" with no x gives "Hi ".
            if (propertyValue == null) {
                propertyValue = "";
            }
            // Key and value are taken literally.
            result = result.replace("{" + propertyKey + "}", propertyValue);
        }
        return result;
    }

    /**
     * Works like evalPropertyValue, with two differences. A bare {_SYSDATE} gives a Date object,
     * and no {_NULL} shortcut is checked first.
     */
    public static Object evalProperty(Object value, Map mapMsg) {
        if (value == null) {
            return null;
        }
        Object result = value;
        if (value instanceof String) {
            String sValue = (String) value;
            Matcher m = pEval.matcher(sValue);
            while (m.find()) {
                String propertyKey = m.group(1);
                Object propertyValue = null;
                if (propertyKey.startsWith("#")) {
                    propertyValue = props.getString(propertyKey.substring(1));
                } else if (propertyKey.matches("^_SYSDATE,.+$")) {
                    String propFormat = propertyKey.replaceFirst("^_SYSDATE,", "");
                    propertyValue = TotalConverter.toString(new Date(), propFormat);
                } else if (propertyKey.matches("^_SYSDATE$")) {
                    propertyValue = new Date();
                } else if (mapMsg.containsKey(propertyKey)) {
                    propertyValue = mapMsg.get(propertyKey);
                } else if (propertyKey.matches("^[^.]+[.].+$") &&
                        mapMsg.containsKey(propertyKey.replaceFirst("^([^.]+)[.].+$", "$1"))) {
                    String k = propertyKey.replaceFirst("^([^.]+)[.](.+)$", "$1");
                    Object v = mapMsg.get(k);
                    logger.debug("propertyKey=" + propertyKey + ", k=" + k + ", v=" + v);
                    if (v instanceof Map) {
                        propertyValue = evalProperty("{" + propertyKey.replaceFirst("^([^.]+)[.](.+)$",
                                "$2") + "}", (Map) v);
                        logger.debug("propertyValue=" + propertyValue);
                    } else {
                        logger.debug("Kieu chua ho tro:" + v);
                    }
                }
                // When the text is exactly one placeholder, the looked-up object is returned as
                // is, possibly null or non-String. With amt holding Integer 5, "{amt}" gives 5,
                // while "x{amt}" gives "x5".
                if (sValue.equals("{" + propertyKey + "}")) {
                    result = propertyValue;
                } else {
                    if (propertyValue == null) {
                        propertyValue = "";
                    }
                    result = ((String) result).replace("{" + propertyKey + "}", propertyValue.toString());
                }
            }
        }
        return result;
    }

    public static String prepareProperty(String property)
	{
		// Deletes each backslash together with the whitespace run after it, then turns the two
		// characters \n into a newline. For example, "ab\   cd\n" becomes "abcd" followed by a
		// newline.
		return property.replaceAll("\\\\\\s+", "").replaceAll("\\\\n", "\n");
	}
    
	@SuppressWarnings("unchecked")
	public static Map prepareProperties(Map map)
	{
		// Null or empty input is returned unchanged. String values are replaced under the same
		// key, and other values are left alone.
		if(map != null && map.size() > 0)
		{
			//tach khoang trang
			Set keySet = map.keySet();
			for(Object key : keySet){
				Object value = map.get(key);
				if(value instanceof String){
					try{
						EsbUtil.setProperty(map, key, EsbUtil.prepareProperty((String)value));
					}catch(Exception e){
						// A failing write is logged, and the remaining keys are still processed.
						logger.error(e);
					}
				}
				
			}
		}
		return map;
	}
	
	@SuppressWarnings("unchecked")
	public static List prepareProperties(List list)
	{
		if(list != null && list.size() > 0)
		{
			for(Object obj : list)
			{
				// indexOf returns the first equal element, and that position receives the cleaned
				// text.
				int index = list.indexOf(obj);
				if(obj instanceof String)list.set(index, EsbUtil.prepareProperty((String)obj));
			}
		}
		return list;
	}
}
