package com.lanrelor.ams.message.impl.resp;

import lombok.ToString;

/**
 * Same wire form as FetchMultiAssetMessageResponse: the assets, highest balance first.
 */
@ToString(callSuper = true)
public class FetchTopAssetMessageResponse extends FetchMultiAssetMessageResponse {
}
