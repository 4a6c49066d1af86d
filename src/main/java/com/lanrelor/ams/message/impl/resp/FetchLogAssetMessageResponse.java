package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.lanrelor.ams.message.impl.AssetUpdateMessage;
import com.nhb.common.data.PuArray;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public class FetchLogAssetMessageResponse extends AMSBaseMessageResponse {

	/**
	 * Each logged change: its assets with their deltas, transaction id, reason, description and
	 * timestamp; newest first.
	 */
	private final List<AssetUpdateMessage> logs = new ArrayList<>();

	@Override
	protected void __write(PuArray params) {
		params.addFrom(this.getLogs().size());
		for (AssetUpdateMessage log : this.getLogs()) {
			// Each entry goes as its own nested array.
			params.addFrom(log.toPuArray());
		}
	}

	@Override
	protected void __read(PuArray params) {
		int size = params.remove(0).getInteger();
		for (int i = 0; i < size; i++) {
			AssetUpdateMessage log = new AssetUpdateMessage();
			log.read(params.remove(0).getPuArray());
			this.getLogs().add(log);
		}
	}

}
