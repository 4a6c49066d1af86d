/*
 * Holds one integer count of affected accounts, written as a single PuArray element and read back
 * by removing the array's head element.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.nhb.common.data.PuArray;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class AutoTransferMessageResponse extends AMSBaseMessageResponse {

    private int affectedAccounts = 0;

    @Override
    protected void __write(PuArray params) {
        params.addFrom(getAffectedAccounts());
    }

    @Override
    protected void __read(PuArray params) {
        this.setAffectedAccounts(params.remove(0).getInteger());
    }

}
