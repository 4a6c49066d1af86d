// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.async.translator;

import com.nhb.common.async.RPCFuture;

/**
 * Completes with translate(result) once the source future completes, or fails with its cause.
 */
public abstract class RPCFutureTranslator<F, T> extends RPCFuture<T> {

	protected RPCFutureTranslator(RPCFuture<F> future) {
		future.setCallback(sourceResult -> {
			if (future.getFailedCause() != null) {
				setFailedCause(future.getFailedCause());
				return;
			}
			try {
				setResult(translate(sourceResult));
			} catch (Exception e) {
				setFailedCause(e);
			}
		});
	}

	protected abstract T translate(F sourceResult) throws Exception;
}
