/*
 * Carries the results of creating assets as a counted list. Each entry is written field by field
 * as account id, asset type, balance, id and status code, rather than through AssetVO.write.
 * __read rebuilds each AssetVO with the builder, taking the fields from the head of the array in
 * that same order.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.List;

import lombok.ToString;

@ToString
public class CreateAssetMessageResponse extends AMSBaseMessageResponse {

	private final List<AssetVO> createAssetResults = new ArrayList<>();

	@Override
	protected void __write(PuArray params) {
		params.addFrom(createAssetResults.size());
		for (AssetVO vo : getCreateAssetResults()) {
			params.addFrom(vo.getAccountId());
			params.addFrom(vo.getAssetType());
			params.addFrom(vo.getBalance());
			params.addFrom(vo.getId());
			// A null status is written as the OK code.
			params.addFrom(vo.getStatus() == null ? Status.OK.getCode() : vo.getStatus().getCode());
		}
	}

	@Override
	protected void __read(PuArray params) {
		// Fields are taken by position, so any change to the order in __write must be made here
		// too.
		int size = params.remove(0).getInteger();
		for (int i = 0; i < size; i++) {
			AssetVO.AssetVOBuilder builder = AssetVO.builder();
			builder.accountId(params.remove(0).getRaw());
			builder.assetType(params.remove(0).getInteger());
			builder.balance(params.remove(0).getLong());
			builder.id(params.remove(0).getRaw());
			builder.status(Status.fromCode(params.remove(0).getInteger()));
			createAssetResults.add(builder.build());
		}
	}

	public List<AssetVO> getCreateAssetResults() {
		return this.createAssetResults;
	}

}
