/*
 * Requests a top list of assets by limit, skip and optional asset types, written and read in that
 * order.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class FetchTopAssetMessage extends AMSBaseMessage {

	@Getter
	@Setter
	private int limit = 10;

	@Getter
	@Setter
	private int skip = 0;

	@Getter
	@Setter
	private List<Integer> assetTypes = new ArrayList<>();

	@Override
	protected void _write(PuArray puArray) {
		puArray.addFrom(this.getLimit());
		puArray.addFrom(this.getSkip());
		puArray.addFrom(this.getAssetTypes());
	}

	@Override
	protected void _read(PuArray puArray) {
		int valueLimit = puArray.remove(0).getInteger();
		// Only a positive limit replaces the default, so a sent limit of 0 or -5 leaves limit at
		// 10.
		if (valueLimit > 0) {
			this.setLimit(valueLimit);
		}

		this.setSkip(puArray.remove(0).getInteger());

		PuArray types = puArray.remove(0).getPuArray();
		// A null or empty types array adds nothing to assetTypes.
		if (types != null && types.size() > 0) {
			for (int i = 0; i < types.size(); i++) {
				this.assetTypes.add(types.getInteger(i));
			}
		}
	}
}
