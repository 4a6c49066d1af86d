// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.async;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Completed once, by a result or a failure. The callback fires once, also when set after
 * completion; on failure it gets null and getFailedCause() tells why.
 */
public class RPCFuture<T> {

	private final CountDownLatch done = new CountDownLatch(1);
	private T result;
	private Throwable failedCause;
	private Callback<T> callback;

	public T get() throws InterruptedException, ExecutionException {
		done.await();
		if (failedCause != null) {
			throw new ExecutionException(failedCause);
		}
		return result;
	}

	public Throwable getFailedCause() {
		return failedCause;
	}

	public void setCallback(Callback<T> callback) {
		synchronized (this) {
			this.callback = callback;
			if (done.getCount() > 0) {
				return;
			}
		}
		callback.apply(result);
	}

	public void setResult(T result) {
		complete(result, null);
	}

	public void setFailedCause(Throwable cause) {
		complete(null, cause);
	}

	private void complete(T result, Throwable cause) {
		final Callback<T> toCall;
		synchronized (this) {
			if (done.getCount() == 0) {
				return;
			}
			this.result = result;
			this.failedCause = cause;
			done.countDown();
			toCall = callback;
		}
		if (toCall != null) {
			toCall.apply(result);
		}
	}
}
