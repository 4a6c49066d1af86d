/*
 * Response contract adding a status, a message text and conversion to a PuElement.
 */
package com.lanrelor.ams.message;

import com.lanrelor.ams.utils.Status;
import com.nhb.common.data.PuElement;

public interface AMSMessageResponse extends AMSMessage {
    Status getStatus();

    String getMessage();

    PuElement toPuElement();
}
