/*
 * Runs a configurable chain of map-editing tasks over a Mule payload that must be a java.util.Map.
 * doTransform picks the input: the payload, or a fresh empty HashMap when createNew is set. It can
 * deep-copy that input by Java serialization, then hands one map to each configured task in turn,
 * so every task sees the edits made before it. Listed tasks run first, each gated by its optional
 * Filter. Single-purpose tasks follow in a fixed order. Setters supply all configuration before
 * the transformer is used.
 */
package org.util.mule.transformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.DefaultMuleMessage;
import org.mule.api.routing.filter.Filter;
import org.mule.api.transformer.TransformerException;
import org.mule.config.i18n.MessageFactory;
import org.mule.transformer.AbstractTransformer;
import org.mule.transformer.types.DataTypeFactory;

/**
 * Converter common transform task
 * 
 */
public class MapTransformer extends AbstractTransformer {

    ////true = 可取得多個符合的值，false = 取得第一個符合的值
    private boolean matchAll = true;
    /**
     * Replaceable through setLogger; every log call in this class goes through this field.
     */
    private Log logger = LogFactory.getLog(MapTransformer.class);
    private String transformerName;

    @SuppressWarnings("unchecked")
    public MapTransformer() {
	// Any payload type is accepted at registration; doTransform does the Map check and throws for
	// anything else unless createNew is set.
	registerSourceType(DataTypeFactory.OBJECT);
	setReturnDataType(DataTypeFactory.create(Map.class));
    }

    public void setLogger(Log logger) {
	this.logger = logger;
    }

    @Override
    public Object doTransform(Object src, String encoding) throws TransformerException {
	logger.debug("******************************************************************");
	Map inMsg = null, outMsg = null;
	// With createNew the incoming payload is ignored entirely and the tasks build the result from
	// an empty HashMap.
	if (createNew) {
	    inMsg = new HashMap();
	} else {
	    if (src instanceof Map) {
		inMsg = (Map) src;
	    } else {
		throw new TransformerException(MessageFactory.createStaticMessage("Message to transform must be of type java.util.Map:" + src.getClass()));
	    }
	}
	if (inMsg != null) {
	    // Cloning leaves the caller's map unchanged; without it the tasks edit src in place and
	    // that same instance is returned.
	    if (clone) {
		outMsg = (Map) cloneObject(inMsg);
		// cloneObject returns null on any serialization failure, such as a map value that is not
		// Serializable, so null here means the copy failed.
		if (outMsg == null) {
		    throw new TransformerException(MessageFactory.createStaticMessage("Message to clone must be Serializable:" + src));
		}
	    } else {
		outMsg = inMsg;
	    }
	    try {
		if (tasks != null) {
		    for (Iterator it = tasks.iterator(); it.hasNext(); ) {
			IMapTransformTask task = (IMapTransformTask) it.next();
			Filter filter = (Filter) task.getFilter();
			// The filter sees a new DefaultMuleMessage wrapping the current outMsg, so it judges
			// the map as already edited by earlier tasks, not the original payload.
			if (filter != null && !filter.accept(new DefaultMuleMessage(outMsg, muleContext))) {
			    continue;
			}
			task.execute(outMsg);
			// With matchAll false, the first task that has no filter or whose filter accepts is
			// the only one run; a rejected task does not count.
			if (!matchAll) {
			    break;
			}
		    }
		}
		// These run after the listed tasks, in this order: sql, put, regex replace, regex put,
		// retain, remove; each one left unset is skipped.
		if (sqlTask != null) {
		    sqlTask.execute(outMsg);
		}

		if (putTask != null) {
		    putTask.execute(outMsg);
		}
		if (regexReplaceTask != null) {
		    regexReplaceTask.execute(outMsg);
		}
		if (regexPutTask != null) {
		    regexPutTask.execute(outMsg);
		}
		if (retainTask != null) {
		    retainTask.execute(outMsg);
		}
		if (removeTask != null) {
		    removeTask.execute(outMsg);
		}
	    } catch (Exception e) {
		// Any exception from a filter or task is logged with this instance's name and hash code,
		// then rethrown wrapped in a TransformerException.
		logger.error("MapTransformer[" + this.getName() + "-" + this.hashCode() + "] Err:", e);
		throw new TransformerException(this, e);
	    }
	} else {
	    logger.error("Error: src is not Map:" + src);
	}
	logger.debug("return " + outMsg);
	logger.debug("******************************************************************");
	return outMsg;
    }


    private boolean createNew = false;
    private boolean clone = true;
    private List<IMapTransformTask> tasks;
    private IMapTransformTask putTask;
    private IMapTransformTask regexPutTask;
    private IMapTransformTask regexReplaceTask;
    private IMapTransformTask removeTask;
    private IMapTransformTask retainTask;
    private IMapTransformTask sqlTask = null;

    public String getTransformerName() {
	return transformerName;
    }

    public void setTransformerName(String transformerName) {
	this.transformerName = transformerName;
    }

    public void setCreateNew(boolean createNew) {
	logger.info("createNew=" + createNew);
	this.createNew = createNew;
    }


    public void setClone(boolean clone) {
	this.clone = clone;
    }

    public void setTasks(List<IMapTransformTask> tasks) throws Exception {
	this.tasks = tasks;
    }

    public void setSqlTask(IMapTransformTask sqlTask) {
	this.sqlTask = sqlTask;
    }

    public void setPutTask(IMapTransformTask putTask) {
	this.putTask = putTask;
    }

    public void setRegexReplaceTask(IMapTransformTask regexReplaceTask) {
	this.regexReplaceTask = regexReplaceTask;
    }

    public void setRegexPutTask(IMapTransformTask regexPutTask) {
	this.regexPutTask = regexPutTask;
    }

    public void setRetainTask(IMapTransformTask retainTask) {
	this.retainTask = retainTask;
    }

    public void setRemoveTask(IMapTransformTask removeTask) {
	this.removeTask = removeTask;
    }

    public void setMatchAll(boolean matchAll) {
	this.matchAll = matchAll;
    }

    /**
     * Use Java Serialization API clone object
     */
    private Object cloneObject(Object obj) {
	// Writes the object to an in-memory byte array and reads it back, giving a deep copy of the
	// map and every value in it; any exception is logged and null returned.
	Object cloneObj = null;
	try {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(bos);
	    oos.writeObject(obj);
	    oos.flush();
	    oos.close();
	    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
	    cloneObj = ois.readObject();
	    ois.close();
	} catch (Exception e) {
	    logger.error("", e);
	}
	return cloneObj;
    }

}
