/*
 * Joins the hex form of the application id and the asset type with a dot, for example type 5 gives
 * "<hex>.5".
 */
package com.lanrelor.ams.utils;

import com.nhb.common.utils.Converter;

public interface RoutingKeyUtils {
	static String routingKey(byte[] applicationId, int assetType) {
		return String.join(".", Converter.bytesToHex(applicationId), String.valueOf(assetType));
	}
}
