/*
 * Holds a transaction id, description, reason and a map of assets to amounts. It serializes them
 * in the order transaction id, description, count, asset and amount pairs, reason. Each asset is
 * written as its own nested PuArray, and _read expects a nested array followed by a long for every
 * entry.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;
import com.nhb.common.utils.Converter;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ChangeAssetMessage extends AMSBaseMessage {

	@Setter
	@Getter
	private byte[] transactionId;

	@Setter
	@Getter
	private String description;

	@Setter
	@Getter
	private int reason;

	@Getter
	private final Map<AssetVO, Long> changedAssets = new HashMap<>();

	/**
	 * Builds a new id from a random UUID, stores it on the message and returns the same bytes to
	 * the caller.
	 */
	public byte[] autoTransactionId() {
		byte[] transactionId = Converter.uuidToBytes(UUID.randomUUID());
		this.setTransactionId(transactionId);
		return transactionId;
	}

	@Override
	protected void _write(PuArray puArray) {
		puArray.addFrom(this.getTransactionId());
		puArray.addFrom(this.getDescription());
		puArray.addFrom(this.getChangedAssets().size());
		for (Entry<AssetVO, Long> entry : changedAssets.entrySet()) {
			puArray.addFrom(entry.getKey().toPuArray(), entry.getValue());
		}
		puArray.addFrom(this.getReason());
	}

	@Override
	protected void _read(PuArray puArray) {
		this.setTransactionId(puArray.remove(0).getRaw());
		this.setDescription(puArray.remove(0).getString());
		int size = puArray.remove(0).getInteger();
		for (int i = 0; i < size; i++) {
			AssetVO vo = new AssetVO();
			vo.read(puArray.remove(0).getPuArray());
			changedAssets.put(vo, puArray.remove(0).getLong());
		}
		this.setReason(puArray.remove(0).getInteger());
	}

}
