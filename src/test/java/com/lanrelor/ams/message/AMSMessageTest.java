/*
 * Checks two conversions of the message base classes: reading message and application ids given as
 * UUID strings in map form, and rendering a response as a map of its properties.
 */
package com.lanrelor.ams.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.impl.FetchAssetMessage;
import com.lanrelor.ams.message.impl.resp.FetchAssetMessageResponse;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.data.PuObject;
import com.nhb.common.data.PuObjectRO;
import com.nhb.common.utils.Converter;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AMSMessageTest {

	@Test
	void readsIdsFromMapForm() {
		UUID messageId = UUID.randomUUID();
		UUID applicationId = UUID.randomUUID();
		FetchAssetMessage message = new FetchAssetMessage();
		// The ids arrive as UUID strings and must come out as the same bytes that
		// Converter.uuidToBytes gives.
		message.read(PuObject.fromObject(Map.of("messageId", messageId.toString(), "applicationId", applicationId.toString())));
		assertArrayEquals(Converter.uuidToBytes(messageId), message.getMessageId());
		assertArrayEquals(Converter.uuidToBytes(applicationId), message.getApplicationId());
	}

	@Test
	void responseRendersItsPropertiesButNotTheDerivedMap() {
		FetchAssetMessageResponse response = new FetchAssetMessageResponse();
		response.setStatus(Status.OK);
		response.getAssets().add(new AssetVO(Converter.uuidToBytes(UUID.randomUUID()), 1, 5));
		PuObjectRO rendered = (PuObjectRO) response.toPuElement();
		// Status is rendered by its name, not by its numeric code.
		assertEquals("OK", rendered.getString("status"));
		assertTrue(rendered.variableExists("assets"));
		// assetMap is derived from assets, so it must not appear as a property of its own.
		assertFalse(rendered.variableExists("assetMap"));
	}
}
