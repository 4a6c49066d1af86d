/*
 * Common contract for serializable messages exposing their message and application ids as bytes.
 */
package com.lanrelor.ams.message;

import com.nhb.common.serializable.PuSerializable;

public interface AMSMessage extends PuSerializable {

    byte[] getMessageId();

    byte[] getApplicationId();

}
