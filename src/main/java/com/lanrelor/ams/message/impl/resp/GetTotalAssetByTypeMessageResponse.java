/*
 * Holds a sum of balances per asset type and moves it on the wire as a count followed by that many
 * (type, sum) pairs.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.nhb.common.data.PuArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public class GetTotalAssetByTypeMessageResponse extends AMSBaseMessageResponse {

	private final Map<Integer, Long> totalByType = new HashMap<>();

	/**
	 * Count, then count pairs of (asset type, sum of balances).
	 */
	@Override
	protected void __write(PuArray params) {
		params.addFrom(this.getTotalByType().size());
		for (Entry<Integer, Long> entry : this.getTotalByType().entrySet()) {
			params.addFrom(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected void __read(PuArray params) {
		int size = params.remove(0).getInteger();
		for (int i = 0; i < size; i++) {
			// Java evaluates arguments left to right, so the first remove(0) yields the type and
			// the second its sum, matching the write order.
			this.getTotalByType().put(params.remove(0).getInteger(), params.remove(0).getLong());
		}
	}

}
