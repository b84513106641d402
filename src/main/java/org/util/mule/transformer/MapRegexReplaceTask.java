/*
 * Rewrites map entries by regex replacement. Each configured value "source,regex,replacement" has
 * its source placeholders expanded, then String.replaceAll runs the regex on it, and the result is
 * stored under the same key.
 */
package org.util.mule.transformer;

import java.util.Iterator;
import java.util.Map;

public class MapRegexReplaceTask extends AbstractMapTransformTask {
	private Map properties;
	
	public MapRegexReplaceTask() {
		super();
	}

	public void execute(Map outMsg) throws Exception {
		if(this.properties == null){
			return;
		}
		Iterator it = properties.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			Object value = properties.get(key);
			if(value instanceof String)value = this.evalRegexReplace((String) value, outMsg);
			EsbUtil.setProperty(outMsg, key, value);
			logger.debug("key=" + key.toString() + ",value=" + value);
		}
	}
	
	private String evalRegexReplace(String value, Map mapMsg){
		value =  value.replaceAll("\\\\,", "<COMMA>");
		
		// Escaped commas are kept, and parts past the third are ignored.
		String[] params = value.split(",", -1);
		
		// Fewer than three parts gives null, which setProperty then treats as removing the key.
		if(params == null || params.length < 3){
			logger.error("evalRegexReplace Error: Tham so loi:" + value);
			return null;
		}
		String sourceString = params[0].replaceAll("<COMMA>", ",");
		String pattern = params[1].replaceAll("<COMMA>", ",");
		String replaceString = params[2].replaceAll("<COMMA>", ",");
		sourceString = EsbUtil.evalPropertyValue(sourceString, mapMsg);
		
		// The replacement follows Matcher rules, so $1 refers to a group. "{msisdn},^0,84" with
		// msisdn 0912 gives 84912.
		return sourceString.replaceAll(pattern, replaceString);
	}
	
	@SuppressWarnings("unchecked")
	public void setProperties(Map properties){
		this.properties = EsbUtil.prepareProperties(properties);
	}
}
