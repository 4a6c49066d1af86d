/*
 * Requests several assets at once: a count, then each asset written by its own write method in
 * sequence, then a flag saying whether extra asset info is wanted.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import java.util.Collection;
import java.util.LinkedList;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class FetchMultiAssetMessage extends AMSBaseMessage {

	@Getter
	private final Collection<AssetVO> assets = new LinkedList<>();

	@Override
	protected void _write(PuArray puArray) {

		puArray.addFrom(this.getAssets().size());
		for (AssetVO vo : this.getAssets()) {
			vo.write(puArray);
		}

		puArray.addFrom(this.isAlsoGetAssetInfo());
	}

	@Override
	protected void _read(PuArray puArray) {
		int size = puArray.remove(0).getInteger();

		for (int i = 0; i < size; i++) {

			AssetVO vo = new AssetVO();
			// AssetVO.read consumes its fields straight from the shared array, so each asset's
			// values must sit together before the next asset's.
			vo.read(puArray);
			this.getAssets().add(vo);
		}

		this.setAlsoGetAssetInfo(puArray.remove(0).getBoolean());
	}

	@Getter
	@Setter
	private boolean alsoGetAssetInfo = false;

}
