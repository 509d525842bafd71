package unnamed;

import java.io.InputStream;

/**
 * Abstract input stream wrapper that passes a flag
 * on to the wrapped stream when that stream supports it.
 */
abstract class FilterStream extends InputStream {

	protected final InputStream wrapped;

	FilterStream(InputStream wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * Only wrapped streams that are FlaggedStream get the flag; all others ignore it.
	 */
	protected void propagateFlag(boolean flag) {
		if (this.wrapped instanceof FlaggedStream) {
			((FlaggedStream) wrapped).setFlag(flag);
		}
	}
}
