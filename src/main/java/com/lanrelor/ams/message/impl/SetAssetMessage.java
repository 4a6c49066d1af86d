/*
 * Sets one asset's balance to a given value with a description. The message is serialized as asset
 * id, balance, description and read back from the front of the array in that same order.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class SetAssetMessage extends AMSBaseMessage {

	@Getter
	@Setter
	private String description;

	@Getter
	@Setter
	private byte[] assetId;

	@Getter
	@Setter
	private long balance;

	@Override
	protected void _write(PuArray puArray) {
		puArray.addFrom(this.getAssetId());
		puArray.addFrom(this.getBalance());
		puArray.addFrom(this.getDescription());
	}

	@Override
	protected void _read(PuArray puArray) {
		this.setAssetId(puArray.remove(0).getRaw());
		this.setBalance(puArray.remove(0).getLong());
		this.setDescription(puArray.remove(0).getString());
	}

}
