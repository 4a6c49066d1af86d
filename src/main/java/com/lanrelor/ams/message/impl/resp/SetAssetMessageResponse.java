/*
 * Reports the value before and after a set operation as two longs. They are written old then new
 * and read back from the head of the PuArray in that same order.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.nhb.common.data.PuArray;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SetAssetMessageResponse extends AMSBaseMessageResponse {

    private long oldValue;
    private long newValue;

    @Override
    protected void __write(PuArray params) {
        params.addFrom(this.getOldValue());
        params.addFrom(this.getNewValue());
    }

    @Override
    protected void __read(PuArray params) {
        this.setOldValue(params.remove(0).getLong());
        this.setNewValue(params.remove(0).getLong());
    }

}
