package org.util.mule.filter;

import java.util.Map;
import java.util.regex.Pattern;

import org.mule.api.MuleMessage;
import org.mule.api.routing.filter.Filter;
import org.util.mule.transformer.EsbUtil;

/**
 * Accepts a message when the pattern is found anywhere in the evaluated source text; setNot
 * inverts the outcome, so a missing pattern with not set accepts everything.
 */
public class MapFilter implements Filter
{
	private Pattern pattern;
	private String source;
	private boolean not = false;
	
	/**
	 * Perform matching on a message
	 * 
	 * @param message the message to perform the operation on
	 * @return the result of the operation
	 */
	public boolean accept(MuleMessage message) {
		if(message == null)return false;
		Object payload = message.getPayload();
		// The payload must be a Map, or this cast throws ClassCastException.
		Map mapMsg = (Map)payload;
		
		StringBuilder content = new StringBuilder();

		if (source != null) {
			content.append(EsbUtil.evalPropertyValue(source, mapMsg));
		}

		// With no source the content is empty, so only a pattern that matches the empty string can
		// be found.
		boolean result = (pattern != null && pattern.matcher(content.toString()).find());
		return not ? ! result : result;
	}

	/**
	 * @return the pattern
	 */
	public String getPattern() {
		return this.pattern == null ? null : this.pattern.pattern();
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern != null ? Pattern.compile(pattern) : null;
	}

	/**
	 * @param sourceString The source to match
	 */
	public void setSource(String sourceString) {
		this.source = sourceString;
	}

	public void setNot(boolean not) {
		this.not = not;
	}

}
