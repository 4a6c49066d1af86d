/*
 * Singleton serializable factory that registers every request and response message class under its
 * simple class name. This lets the name-based lookup inherited from
 * DefaultNamedTypeSerializableFactory build them. It also exposes public ways to set a message's
 * ids, because the id setters on AMSBaseMessage are package-private. All registration happens
 * once, in the private constructor.
 */
package com.lanrelor.ams.message;

import com.lanrelor.ams.message.impl.AssetUpdateMessage;
import com.lanrelor.ams.message.impl.AutoTransferAssetMessage;
import com.lanrelor.ams.message.impl.ChangeAssetMessage;
import com.lanrelor.ams.message.impl.CreateAssetMessage;
import com.lanrelor.ams.message.impl.FetchAssetMessage;
import com.lanrelor.ams.message.impl.FetchLogAssetMessage;
import com.lanrelor.ams.message.impl.FetchMultiAssetMessage;
import com.lanrelor.ams.message.impl.FetchTopAssetMessage;
import com.lanrelor.ams.message.impl.GetTotalAssetMessage;
import com.lanrelor.ams.message.impl.SetAssetMessage;
import com.lanrelor.ams.message.impl.resp.AutoTransferMessageResponse;
import com.lanrelor.ams.message.impl.resp.ChangeAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.CreateAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.FetchAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.FetchLogAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.FetchMultiAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.FetchTopAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.GetTotalAssetByTypeMessageResponse;
import com.lanrelor.ams.message.impl.resp.SetAssetMessageResponse;
import com.nhb.common.serializable.impl.DefaultNamedTypeSerializableFactory;
import com.nhb.common.utils.Converter;

import java.util.UUID;

public class AMSSerializableFactory extends DefaultNamedTypeSerializableFactory {

    /**
     * Created eagerly when the class initializes, so every registration is done before getInstance
     * can return the instance.
     */
    private static AMSSerializableFactory _instance = new AMSSerializableFactory();

    public static AMSSerializableFactory getInstance() {
        return _instance;
    }

    /**
     * These wrappers keep the base setter behaviour, so replacing an existing id is allowed but
     * logged as a warning.
     */
    public void setApplicationId(AMSBaseMessage message, byte[] applicationId) {
        message.setApplicationId(applicationId);
    }

    public void setMessageId(AMSBaseMessage message, byte[] messageId) {
        message.setMessageId(messageId);
    }

    /**
     * Assigns a new random UUID as bytes. Calling this on a message that already has an id
     * replaces it and logs the warning.
     */
    public void autoMessageId(AMSBaseMessage message) {
        message.setMessageId(Converter.uuidToBytes(UUID.randomUUID()));
    }

    /**
     * The key is the simple name, for example CreateAssetMessage.class registers as
     * "CreateAssetMessage". Both sides must therefore use classes with identical simple names.
     */
    private void autoRegisterWithName(Class<? extends AMSMessage> clazz) {
        this.register(clazz.getSimpleName(), clazz);
    }

    /**
     * Only the classes listed here can be built by name, so a new message or response type needs
     * its own line. Each class is registered under its own name; names are not derived from the
     * paired request, so GetTotalAssetMessage's response registers as
     * GetTotalAssetByTypeMessageResponse.
     */
    private AMSSerializableFactory() {
        this.autoRegisterWithName(CreateAssetMessage.class);
        this.autoRegisterWithName(ChangeAssetMessage.class);
        this.autoRegisterWithName(FetchAssetMessage.class);
        this.autoRegisterWithName(FetchMultiAssetMessage.class);
        this.autoRegisterWithName(FetchTopAssetMessage.class);
        this.autoRegisterWithName(FetchLogAssetMessage.class);
        this.autoRegisterWithName(GetTotalAssetMessage.class);
        this.autoRegisterWithName(SetAssetMessage.class);

        this.autoRegisterWithName(CreateAssetMessageResponse.class);
        this.autoRegisterWithName(ChangeAssetMessageResponse.class);
        this.autoRegisterWithName(FetchAssetMessageResponse.class);
        this.autoRegisterWithName(FetchMultiAssetMessageResponse.class);
        this.autoRegisterWithName(FetchLogAssetMessageResponse.class);
        this.autoRegisterWithName(FetchTopAssetMessageResponse.class);
        this.autoRegisterWithName(GetTotalAssetByTypeMessageResponse.class);
        this.autoRegisterWithName(SetAssetMessageResponse.class);

        this.autoRegisterWithName(AutoTransferAssetMessage.class);

        this.autoRegisterWithName(AutoTransferMessageResponse.class);

        this.autoRegisterWithName(AssetUpdateMessage.class);
    }
}
