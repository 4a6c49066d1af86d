/*
 * Lists assets to create and serializes, after the count, only each asset's account id, asset type
 * and balance.
 */
package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessage;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class CreateAssetMessage extends AMSBaseMessage {

	@Getter
	private final List<AssetVO> tobeCreatedAssets = new ArrayList<>();

	@Override
	protected void _write(PuArray puArray) {

		puArray.addFrom(tobeCreatedAssets.size());
		for (AssetVO assetVO : getTobeCreatedAssets()) {
			puArray.addFrom(assetVO.getAccountId());
			puArray.addFrom(assetVO.getAssetType());
			puArray.addFrom(assetVO.getBalance());
		}
	}

	@Override
	protected void _read(PuArray puArray) {

		int size = puArray.remove(0).getInteger();

		for (int i = 0; i < size; i++) {
			// Java evaluates constructor arguments left to right, so the three removals take
			// account id, type and balance in the order _write added them.
			tobeCreatedAssets
					.add(new AssetVO(puArray.remove(0).getRaw(), puArray.remove(0).getInteger(), puArray.remove(0).getLong()));
		}

	}
}
