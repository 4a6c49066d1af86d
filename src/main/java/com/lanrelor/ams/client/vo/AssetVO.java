/*
 * Holds one asset record (account, asset type, balance, id, status and lower bound) and serializes
 * it by position into a PuArray. write appends six values in a fixed order and read takes them
 * back from the front in that same order, so the two methods must always change together.
 * toPuArray is write applied to a new list.
 */
package com.lanrelor.ams.client.vo;

import com.lanrelor.ams.utils.Status;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuArrayList;
import com.nhb.common.data.PuValue;
import com.nhb.common.serializable.PuSerializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@AllArgsConstructor
@Builder
@ToString
public class AssetVO implements PuSerializable {

    private byte[] accountId;

    private int assetType = 0;

    private long balance = 0;

    private byte[] id;

    private Status status;

    private long lowerBound;

    /**
     * Each constructor calls the next shorter one and then sets one more field. Fields that are
     * not passed keep their defaults: assetType and balance 0, lowerBound 0, and id and status
     * null.
     */
    public AssetVO(byte[] accountId) {
        this();
        setAccountId(accountId);
    }

    public AssetVO(byte[] accountId, int assetType) {
        this(accountId);
        setAssetType(assetType);
    }

    public AssetVO(byte[] accountId, int assetType, long balance) {
        this(accountId, assetType);
        setBalance(balance);
    }

    public AssetVO(byte[] accountId, int assetType, long balance, byte[] id) {
        this(accountId, assetType, balance);
        setId(id);
    }

    public AssetVO(byte[] accountId, int assetType, long balance, byte[] id, Status status) {
        this(accountId, assetType, balance, id);
        setStatus(status);
    }

    @Override
    public void write(PuArray puArray) {
        // A null status is written as OK's code, so the reader always receives a status code
        // rather than a missing value.
        puArray.addFrom(status == null ? Status.OK.getCode() : status.getCode());
        puArray.addFrom(getId());
        puArray.addFrom(getAccountId());
        puArray.addFrom(getAssetType());
        puArray.addFrom(getBalance());
        puArray.addFrom(getLowerBound());
    }

    @Override
    public void read(PuArray puArray) {
        // remove(0) takes the front element each time, so the order must be status, id, accountId,
        // assetType, balance, lowerBound, exactly as written. The six values are consumed from the
        // caller's array.
        setStatus(Status.fromCode(((PuValue) puArray.remove(0)).getInteger()));
        setId(((PuValue) puArray.remove(0)).getRaw());
        setAccountId(((PuValue) puArray.remove(0)).getRaw());
        setAssetType(((PuValue) puArray.remove(0)).getInteger());
        setBalance(((PuValue) puArray.remove(0)).getLong());
        setLowerBound(((PuValue) puArray.remove(0)).getLong());
    }

    @Override
    public PuArray toPuArray() {
        PuArray arr = new PuArrayList();
        this.write(arr);
        return arr;
    }
}
