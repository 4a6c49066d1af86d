/*
 * Carries a collection of assets encoded as a count followed by one AssetVO.write block each, with
 * no status code per entry. __read removes the count first, then reads that many blocks from the
 * front of the array.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class FetchMultiAssetMessageResponse extends AMSBaseMessageResponse {

	private final Collection<AssetVO> assets = new ArrayList<>();

	@Override
	protected void __write(PuArray params) {
		params.addFrom(this.getAssets().size());
		for (AssetVO vo : this.getAssets()) {
			vo.write(params);
		}
	}

	@Override
	protected void __read(PuArray params) {
		int size = params.remove(0).getInteger();
		for (int i = 0; i < size; i++) {
			AssetVO vo = new AssetVO();
			vo.read(params);
			this.getAssets().add(vo);
		}
	}

}
