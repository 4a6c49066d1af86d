/*
 * Encodes the outcome of an asset change as an optional issuer (its asset plus a balance),
 * followed by a counted list of changed assets, each with a status code. __write appends fields to
 * the PuArray in a fixed order. __read consumes them from the front with remove(0), so the two
 * methods must keep the same fields in the same order. getChangedAssetMap works on the decoded
 * list and groups those assets by account id.
 */
package com.lanrelor.ams.message.impl.resp;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.annotations.Transparent;
import com.nhb.common.data.PuArray;
import com.nhb.common.vo.ByteArrayWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeAssetMessageResponse extends AMSBaseMessageResponse {

    private AssetVO issuer;
    private long issuerBalance;
    private final List<AssetVO> changedAssets = new ArrayList<>();

    @Override
    protected void __write(PuArray params) {
        boolean hasIssuer = issuer != null;
        // The boolean goes first so the reader knows whether the four issuer elements (id, account
        // id, type, balance) follow or are absent.
        params.addFrom(hasIssuer);
        if (hasIssuer) {
            // The issuer gets only these three fields, not a full AssetVO.write block, so __read
            // rebuilds it from exactly these three; its balance travels separately.
            params.addFrom(issuer.getId(), issuer.getAccountId(), issuer.getAssetType());
            params.addFrom(issuerBalance);
        }
        params.addFrom(changedAssets.size());
        for (AssetVO vo : changedAssets) {
            vo.write(params);
            // Each entry is the AssetVO.write fields plus one status code; a null status is sent
            // as the OK code.
            params.addFrom(vo.getStatus() == null ? Status.OK.getCode() : vo.getStatus().getCode());
        }
    }

    @Override
    protected void __read(PuArray params) {
        boolean hasIssuer = params.remove(0).getBoolean();
        if (hasIssuer) {
            AssetVO issuer = AssetVO.builder()
                    .id(params.remove(0).getRaw())
                    .accountId(params.remove(0).getRaw())
                    .assetType(params.remove(0).getInteger(0))
                    .build();
            this.setIssuer(issuer);
            this.setIssuerBalance(params.remove(0).getLong());
        }
        // The count comes before the entries. Each iteration then consumes one AssetVO.read block
        // and one status code, so a wrong count misaligns everything after it.
        int size = params.remove(0).getInteger();
        for (int i = 0; i < size; i++) {
            AssetVO vo = new AssetVO();
            vo.read(params);
            vo.setStatus(Status.fromCode(params.remove(0).getInteger()));
            changedAssets.add(vo);
        }
    }

    @Transparent
    public Map<ByteArrayWrapper, List<AssetVO>> getChangedAssetMap() {
        Map<ByteArrayWrapper, List<AssetVO>> map = new HashMap<>();
        // A raw byte[] key would compare by identity, so account ids are wrapped. The grouping
        // relies on ByteArrayWrapper.equals to match assets of the same account.
        Set<ByteArrayWrapper> userIds = new HashSet<>();
        if (this.changedAssets != null && this.changedAssets.size() > 0) {
            for (AssetVO assetVO : this.changedAssets) {
                userIds.add(new ByteArrayWrapper(assetVO.getAccountId()));
            }
            // For each distinct account the full list is scanned again, so the cost is accounts
            // times assets, and list order is kept inside each group. For example, assets on
            // accounts A, B, A give A to the first and third, and B to the second.
            for (ByteArrayWrapper userId : userIds) {
                map.put(userId, new ArrayList<AssetVO>());
                for (AssetVO asset : this.changedAssets) {
                    ByteArrayWrapper arrayWrapper = new ByteArrayWrapper(asset.getAccountId());
                    if (arrayWrapper.equals(userId)) {
                        map.get(userId).add(asset);
                    }
                }
            }
        }
        return map;
    }

    public AssetVO getIssuer() {
        return issuer;
    }

    public long getIssuerBalance() {
        return issuerBalance;
    }

    public List<AssetVO> getChangedAssets() {
        return changedAssets;
    }

    public void setIssuer(AssetVO issuer) {
        this.issuer = issuer;
    }

    public void setIssuerBalance(long issuerBalance) {
        this.issuerBalance = issuerBalance;
    }

}
