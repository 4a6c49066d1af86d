/*
 * Queries asset log entries with paging (skip, limit), a time range (from, to), an optional
 * transaction id and a list of asset ids. The six values are written and read in the same order,
 * and _read assigns each field through the explicit setters below.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class FetchLogAssetMessage extends AMSBaseMessage {

	@Getter
	private int skip;
	/**
	 * The default page size is 10, which _read always overwrites with the sent value, zero
	 * included.
	 */
	@Getter
	private int limit = 10;
	@Getter
	private long from;
	@Getter
	private long to;
	@Getter
	private byte[] transactionId;
	@Getter
	private List<byte[]> assetIds = new ArrayList<>();

	@Override
	protected void _write(PuArray puArray) {

		puArray.addFrom(this.getSkip());
		puArray.addFrom(this.getLimit());
		puArray.addFrom(this.getFrom());
		puArray.addFrom(this.getTo());
		puArray.addFrom(this.getTransactionId());
		puArray.addFrom(this.getAssetIds());

	}

	@Override
	protected void _read(PuArray puArray) {

		this.setSkip(puArray.remove(0).getInteger());
		this.setLimit(puArray.remove(0).getInteger());
		this.setFrom(puArray.remove(0).getLong());
		this.setTo(puArray.remove(0).getLong());
		this.setTransactionId(puArray.remove(0).getRaw());

		PuArray ids = puArray.remove(0).getPuArray();
		// A null ids array leaves the existing asset id list unchanged.
		if (ids != null) {
			for (int i = 0; i < ids.size(); i++) {
				this.getAssetIds().add(ids.getRaw(i));
			}
		}
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public void setTransactionId(byte[] transactionId) {
		this.transactionId = transactionId;
	}

	public void setAssetIds(List<byte[]> assetIds) {
		this.assetIds = assetIds;
	}

}
