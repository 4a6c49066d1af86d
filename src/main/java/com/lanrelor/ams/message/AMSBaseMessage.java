/*
 * Base for messages that carry a message id and an application id, written ahead of any subclass
 * data. The final write and read handle messageId and then applicationId, and then hand the rest
 * of the array to the _write/_read hooks that subclasses override. A second read path fills the
 * ids from named UUID strings in a PuObjectRO.
 */
package com.lanrelor.ams.message;

import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuObjectRO;
import com.nhb.common.data.PuValue;
import com.nhb.common.serializable.impl.BasePuSerializable;
import com.nhb.common.utils.Converter;

public abstract class AMSBaseMessage extends BasePuSerializable implements AMSMessage {

    private byte[] applicationId;

    private byte[] messageId;

    @Override
    public final void write(PuArray puArray) {
        puArray.addFrom(this.getMessageId());
        puArray.addFrom(this.getApplicationId());
        _write(puArray);
    }

    @Override
    public final void read(PuArray puArray) {
        // This is the same order that write uses. Removing from the front leaves the subclass hook
        // with only its own fields.
        this.setMessageId(((PuValue) puArray.remove(0)).getRaw());
        this.setApplicationId(((PuValue) puArray.remove(0)).getRaw());
        _read(puArray);
    }

    @Override
    public void read(PuObjectRO puObject) {
        // Both keys are optional, and a missing key leaves the current id unchanged. The value is
        // parsed as UUID text into bytes.
        if (puObject.variableExists("messageId"))
            setMessageId(Converter.uuidToBytes(puObject.getString("messageId")));

        if (puObject.variableExists("applicationId"))
            setApplicationId(Converter.uuidToBytes(puObject.getString("applicationId")));

        _read(puObject);
    }

    protected void _write(PuArray puArray) {}

    protected void _read(PuArray puArray) {}

    protected void _read(PuObjectRO puObject) {}

    /**
     * These setters are package-private, so other code sets ids through AMSSerializableFactory.
     * Replacing a non-null value still happens, but it logs a warning with a fresh Exception so
     * the caller's stack appears in the log.
     */
    void setApplicationId(byte[] applicationId) {
        if (this.applicationId != null)
            getLogger().warn("applicationId has been set for the AMSBaseMessage instance, replacing...", new Exception());
        this.applicationId = applicationId;
    }

    void setMessageId(byte[] messageId) {
        if (this.messageId != null)
            getLogger().warn("messageId has been set for the AMSBaseMessage instance, replacing...", new Exception());
        this.messageId = messageId;
    }

    @Override
    public byte[] getApplicationId() {
        return applicationId;
    }

    @Override
    public byte[] getMessageId() {
        return messageId;
    }

}
