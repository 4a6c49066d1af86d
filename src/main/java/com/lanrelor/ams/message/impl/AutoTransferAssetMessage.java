/*
 * Describes a transfer request: whether to scan all accounts, a list of account ids, the source
 * asset types, one target type and a description. Both lists are written as nested arrays and read
 * back by iterating those arrays, with the five values in the same order on both sides.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuValue;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class AutoTransferAssetMessage extends AMSBaseMessage {

	@Getter
	@Setter
	private boolean scanAll = false;

	@Getter
	private final List<byte[]> accountList = new ArrayList<>();

	@Getter
	private final List<Integer> fromTypes = new ArrayList<>();

	@Getter
	@Setter
	private int toType = -1;

	@Getter
	@Setter
	private String description;

	@Override
	protected void _write(PuArray puArray) {
		puArray.addFrom(this.isScanAll());
		puArray.addFrom(this.getAccountList());
		puArray.addFrom(this.getFromTypes());
		puArray.addFrom(this.getToType());
		puArray.addFrom(this.getDescription());
	}

	@Override
	public void _read(PuArray puArray) {
		// Each value is taken from index 0, so the read order must match the write order above.
		this.setScanAll(puArray.remove(0).getBoolean());

		PuArray accountList = puArray.remove(0).getPuArray();
		for (PuValue value : accountList) {
			this.getAccountList().add(value.getRaw());
		}

		PuArray fromTypes = puArray.remove(0).getPuArray();
		for (PuValue value : fromTypes) {
			this.getFromTypes().add(value.getInteger());
		}

		this.setToType(puArray.remove(0).getInteger());

		this.setDescription(puArray.remove(0).getString());
	}

}
