/*
 * Returns a list of assets, with the size written first and then one AssetVO.write block plus one
 * status code for each asset. __read uses the size to know how many blocks and codes to consume.
 * getAssetMap indexes the decoded assets by asset type.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.annotations.Transparent;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

@Getter
public class FetchAssetMessageResponse extends AMSBaseMessageResponse {

	private final List<AssetVO> assets = new ArrayList<>();

	@Override
	protected void __write(PuArray params) {
		params.addFrom(assets.size());
		for (AssetVO vo : getAssets()) {
			vo.write(params);
			// A status code follows each AssetVO.write block; a null status is sent as the OK code.
			params.addFrom(vo.getStatus() == null ? Status.OK.getCode() : vo.getStatus().getCode());
		}
	}

	@Override
	protected void __read(PuArray params) {
		int size = params.remove(0).getInteger();
		for (int i = 0; i < size; i++) {
			AssetVO vo = new AssetVO();
			vo.read(params);
			vo.setStatus(Status.fromCode(params.remove(0).getInteger()));
			this.assets.add(vo);
		}
	}

	@Transparent
	public Map<Integer, AssetVO> getAssetMap() {
		Map<Integer, AssetVO> map = new HashMap<>();
		if (this.assets != null && this.assets.size() > 0) {
			for (AssetVO assetVO : this.assets) {
				// Assets that share a type overwrite each other, so only the last one in the list
				// stays. For example, two type-1 entries leave just the second in the map.
				map.put(assetVO.getAssetType(), assetVO);
			}
		}
		return map;
	}

}
