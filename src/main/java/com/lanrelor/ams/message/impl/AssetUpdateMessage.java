/*
 * Carries the per-asset amounts for one transaction, along with a reason code, a timestamp and a
 * description, and converts them to and from a flat PuArray. _write lays out the asset count, then
 * each asset's own fields followed by its amount, then reason, transaction id, timestamp and
 * description. _read removes values from the front in exactly that order, so the two methods must
 * change together.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@NoArgsConstructor
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AssetUpdateMessage extends AMSBaseMessage {

	@Getter
	final Map<AssetVO, Long> changedAssets = new HashMap<>();
	@Setter
	@Getter
	String description = null;
	@Setter
	@Getter
	byte[] transactionId;
	@Setter
	@Getter
	int reason;
	@Setter
	@Getter
	long timestamp;

	/**
	 * Stamps the message with the current time in epoch milliseconds; the constructor and builder
	 * keep whatever timestamp they are given.
	 */
	public void autoTimestamp() {
		this.setTimestamp(System.currentTimeMillis());
	}

	@Override
	protected void _write(PuArray puArray) {

		// With two changed assets the layout is 2, asset one's fields, its amount, asset two's
		// fields, its amount, then the four scalar fields.
		puArray.addFrom(this.getChangedAssets().size());
		for (Entry<AssetVO, Long> entry : this.getChangedAssets().entrySet()) {
			AssetVO vo = entry.getKey();
			vo.write(puArray);
			puArray.addFrom(entry.getValue());
		}

		puArray.addFrom(this.getReason());
		puArray.addFrom(this.getTransactionId());
		puArray.addFrom(this.getTimestamp());
		puArray.addFrom(this.getDescription());
	}

	@Override
	protected void _read(PuArray puArray) {

		int size = puArray.remove(0).getInteger();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				var vo = new AssetVO();
				vo.read(puArray);
				Long delta = puArray.remove(0).getLong();
				this.getChangedAssets().put(vo, delta);
			}
		}

		this.setReason(puArray.remove(0).getInteger());

		this.setTransactionId(puArray.remove(0).getRaw());

		this.setTimestamp(puArray.remove(0).getLong());
		this.setDescription(puArray.remove(0).getString());
	}

	@Builder
	@ConstructorProperties({ "description", "transactionId", "reason", "timestamp" })
	public AssetUpdateMessage(String description, byte[] transactionId, int reason, long timestamp) {
		super();
		this.description = description;
		this.transactionId = transactionId;
		this.reason = reason;
		this.timestamp = timestamp;
	}

}
