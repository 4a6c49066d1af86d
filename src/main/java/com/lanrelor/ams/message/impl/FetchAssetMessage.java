/*
 * Requests assets for one account, optionally narrowed by asset types and asset ids, and writes
 * these three values in that order. _read takes them back in the same order.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class FetchAssetMessage extends AMSBaseMessage {

	@Setter
	@Getter
	private byte[] accountId;

	@Getter
	private final List<Integer> assetTypes = new ArrayList<>();

	@Getter
	private final Set<byte[]> assetIds = new HashSet<>();

	@Override
	protected void _write(PuArray puArray) {
		puArray.addFrom(this.getAccountId());
		puArray.addFrom(this.assetTypes);
		puArray.addFrom(this.assetIds);
	}

	@Override
	protected void _read(PuArray puArray) {
		this.setAccountId(puArray.remove(0).getRaw());
		PuArray arr = puArray.remove(0).getPuArray();
		// A null nested array leaves the list empty instead of failing; the same guard applies to
		// the asset ids below.
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++)
				this.assetTypes.add(arr.getInteger(i));
		}

		arr = puArray.remove(0).getPuArray();
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++)
				this.assetIds.add(arr.getRaw(i));
		}
	}

}
