package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public class FetchTopAssetMessageResponse extends AMSBaseMessageResponse {

	private final List<AssetVO> assets = new ArrayList<>();

	/**
	 * Count, then each asset's AssetVO.write fields, highest balance first.
	 */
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
