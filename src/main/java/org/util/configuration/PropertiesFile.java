/*
 * Loads a properties configuration, first from the given path on the file system and otherwise as
 * a class-path resource, and caches one instance per requested name. After loading, the
 * configuration is bound to its file with a reload-on-change strategy and auto-save, so reads see
 * later file edits and property changes are written back. The UTF-8 getters re-decode stored
 * strings as UTF-8. Load failures in the constructor are only logged, which leaves an empty
 * configuration.
 */
package org.util.configuration;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Load properties from config.properties file
 *
 */
public class PropertiesFile extends PropertiesConfiguration {
	
	private static Log logger = LogFactory.getLog(PropertiesFile.class);
	/**
	 * Paths dir: "/", ""
	 */
	private static final String[] SEARCH_PATH = new String[] { "/", "" };
	
	/**
	 * Config properties file
	 */
	private static final String PROPS_RESOURCE_DEFAULT = "config.properties";

    /**
     * Keyed by the exact name passed to getInstance. null and "" both load the default file but
     * are cached under separate keys.
     */
    private static Map instances = new HashMap();
	/**
	 * Config properties file
	 */
	private String propsFile = PROPS_RESOURCE_DEFAULT;
	/**
	 * Initialize
	 */
	public PropertiesFile(String propsFileName) {
		// If nothing is found or loading fails, the object still exists with no properties.
		loadProperties(propsFileName);
	}
	
	public void loadProperties() {
		loadProperties(PROPS_RESOURCE_DEFAULT);
	}
	
	public void loadProperties(String propsFileName) {
        try {
			// Both null and empty fall back to config.properties.
			if(propsFileName == null || propsFileName.equals("")) propsFileName = PROPS_RESOURCE_DEFAULT;
			File file = new File(propsFileName);
			if(!file.exists()) {
				File found = null;
			    Class<?> c = this.getClass();
				// The loop tries "/name" first, which resolves from the class-path root. It then
				// tries "name", which Class.getResource resolves relative to the runtime class's
				// package, and it stops at the first hit.
				for (int i = 0; i < SEARCH_PATH.length && found == null; ++i) {
					// Also kept for the log and error messages in loadProperties(File).
					propsFile = SEARCH_PATH[i] + propsFileName;
					URL url = c.getResource(propsFile);
		            if(url != null){
		            	// The URL's path part becomes a File so that setFile and the reloading
		            	// strategy have a file to watch.
		            	found = new File(url.getFile()); //get file from url.file
		            }
					logger.debug("is="+found);
				}
				if(found != null) {
					logger.info("Load property file from:" + found.getAbsolutePath());
            		loadProperties(found);					
				}
				else {
					logger.warn("Could not find API properties to load: " + propsFileName);
				}
			}
			else {
				logger.info("Load property file from:" + file.getAbsolutePath());
        		loadProperties(file);					
			}
			
        } catch (Exception ioe) {
        	// Every failure, including the IOException from loadProperties(File), is logged here
        	// and not rethrown.
        	logger.error("Could not load engine properties", ioe);
        }		
	}
	
	public void loadProperties(File file) throws IOException {
		try {
			
			// The file must be set before load() and before the reloading strategy, which watches
			// this file's modification time.
			setFile(file);
			
			setReloadingStrategy(new FileChangedReloadingStrategy());
			// With auto-save, each later property change rewrites the bound file.
			this.setAutoSave(true);
			
			load();
				
			logger.info("Loaded engine properties" + " from " 
					+ propsFile);
		
		} catch (Exception e) {
			e.printStackTrace();
			// The message uses propsFile, which holds the default name or the last searched
			// resource path, not necessarily the file passed in.
			throw new IOException("Failed to load properties from "
					+ propsFile);
		}		
	}

	
	public final static PropertiesFile getInstance()
    {
            return getInstance(PROPS_RESOURCE_DEFAULT);
    }
    
    public final static PropertiesFile getInstance(String propsFileName)
    {
    	PropertiesFile i = null;
            // On first request a new instance is created and cached even if its loading failed, so
            // later calls return that same empty instance.
            if(instances.containsKey(propsFileName))
            {
                    i = (PropertiesFile) instances.get(propsFileName);
            }
            else
            {
                    i = new PropertiesFile(propsFileName);
                    instances.put(propsFileName, i);
            }
            return i;
    }

	public String getStringUTF8(String property) {
		return getStringUTF8(property, null);
	}
	
	
	public String getStringUTF8(String property, String defaultValue) {
		String value = getString(property);
		try {
			if (value == null) {
				return defaultValue;
			}
			// The string's ISO-8859-1 bytes are re-read as UTF-8. This restores UTF-8 text from a
			// properties file that was decoded as ISO-8859-1.
			return new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when decoding throws.
		return defaultValue;
	}

	public String[] getStringArrayUTF8(String property) {
		String[] result = null;
 		try {
			String[] values = getStringArray(property);
			if (values != null) {
				result = new String[values.length];
				for (int i=0; i<values.length; i++) {
					result[i] = new String(values[i].getBytes("ISO-8859-1"), "UTF-8");
				}
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the lookup returned null or any conversion threw.
		return result;
		
	}

}
