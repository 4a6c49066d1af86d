package com.lanrelor.ams.message.impl;

import com.lanrelor.ams.message.AMSBaseMessage;

import lombok.ToString;

/**
 * Asks for the sum of balances per asset type; it carries no fields of its own.
 */
@ToString
public class GetTotalAssetMessage extends AMSBaseMessage {
}
