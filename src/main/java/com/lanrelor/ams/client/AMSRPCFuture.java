/*
 * Adapts an RPC future of raw PuElement replies into one that yields AMSMessageResponse,
 * deserializing each reply with AMSSerializableFactory.
 */
package com.lanrelor.ams.client;

import com.lanrelor.ams.message.AMSMessageResponse;
import com.lanrelor.ams.message.AMSSerializableFactory;
import com.nhb.common.async.RPCFuture;
import com.nhb.common.async.translator.RPCFutureTranslator;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuElement;
import com.nhb.common.data.exception.InvalidDataException;

public class AMSRPCFuture extends RPCFutureTranslator<PuElement, AMSMessageResponse> {

	protected AMSRPCFuture(RPCFuture<PuElement> future) {
		super(future);
	}

	@Override
	protected AMSMessageResponse translate(PuElement sourceResult) throws Exception {
		if (sourceResult instanceof PuArray) {
			return AMSSerializableFactory.getInstance().deserialize((PuArray) sourceResult);
		}
		// Any reply that is not a PuArray fails translation with InvalidDataException, which names
		// the class that arrived.
		throw new InvalidDataException("Expected for PuArray, got " + sourceResult.getClass());
	}

}
