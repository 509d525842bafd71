/*
 * Looks up named parameters first in its own table, then in a parent source, so local values
 * override inherited ones. The no-argument constructor chains onto whatever the static default
 * factory creates.
 */
package unnamed;

import java.util.Hashtable;

public class ChainedParameterSource implements ParameterSource {
	private static final Logger log = Logger.getLogger(ChainedParameterSource.class);
	private static ParameterSourceFactory defaultFactory = new DefaultParameterSourceFactory();
	private ParameterSource parent = null;
	private Hashtable params = null;
	public static ParameterSource getInstance() {
		return defaultFactory.create();
	}

	public ChainedParameterSource(ParameterSource parent) {
		this.parent = parent;
	}

	public ChainedParameterSource() {
		this(ChainedParameterSource.getInstance());
	}
	/**
	 * A key holding no value falls through to the parent; Hashtable also refuses null values in
	 * set, so null can never override a parent value.
	 */
	public synchronized Object get(String paramName) {
		Object val = null;
		if (params != null) {
			val = params.get(paramName);
		}
		if (val != null)
			return val;
		if (parent != null)
			return parent.get(paramName);
		return null;
	}

	public synchronized void set(String paramName, Object val) {
		if (params == null)
			params = new Hashtable();
		params.put(paramName, val);
		if (log.isDebugEnabled() && log.isDebugEnabled()) {
			log.debug("Set parameter " + paramName + " = " + val);
		}
	}
}
