/*
 * String keys for message fields, stored record fields and configuration entries. Lookups match on
 * the string value, not the constant name, so two constants with different values never reach the
 * same entry.
 */
package com.lanrelor.ams.utils;

public interface F {
	public static final String MESSAGE_ID = "messageId";
	public static final String APPLICATION_ID = "applicationId";
	/**
	 * TYPE_ID and LOG_ID use snake_case values while most keys here are camelCase, so the value
	 * has to be copied exactly.
	 */
	public static final String TYPE_ID = "type_id";
	public static final String CASSANDRA = "cassandra";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	public static final String LOG_ID = "log_id";

	public static final String TIMESTAMP = "timestamp";
	public static final String STATUS = "status";
	/**
	 * LOGID and LOG_ID are different strings, "logId" and "log_id". Data stored under one is not
	 * found under the other.
	 */
	public static final String LOGID = "logId";
	public static final String COMMAND = "command";
	public static final String DATA = "data";
	public static final String ID = "id";
	public static final String COMMANDS = "commands";
	public static final String PROCESSOR_BY_MESSAGE_MAP = "processorByMessageMap";
	public static final String MODEL_MAPPING_FILE = "modelMappingFile";
	public static final String RING_BUFFER_SIZE = "ringBufferSize";
	public static final String WORKER_POOL_SIZE = "workerPoolSize";
	public static final String CREATED_TIME = "createdTime";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String ASSET_ID = "assetId";
	public static final String INCREMENT = "increment";
	public static final String KEY = "key";
	public static final String NAME = "name";
	public static final String BALANCE = "balance";
	public static final String NEW_BALANCE = "newBalance";
	public static final String OPENING_BALANCE = "openingBalance";
	public static final String CLOSING_BALANCE = "closingBalance";
	public static final String ASSET_IDS = "assetIds";
	public static final String OLD_TRANSACTION_BOUNDARY = "oldTransactionBoundary";
	public static final String ACCOUNT_ID = "accountId";
	public static final String SUCCESS = "success";
	public static final String CHANGED_ASSETS = "changedAssets";
	public static final String MESSAGE = "message";
	public static final String STACKTRACE = "stacktrace";
	public static final String ASSETS = "assets";
	public static final String DESCRIPTION = "description";
	/**
	 * Holds the same value as C.DATABASE_NAME, so either constant resolves to the same key.
	 */
	public static final String DATABASE_NAME = "databaseName";
	/**
	 * The configuration key is the string value, which starts with "asset" and has no "hazelcast"
	 * in it, so the constant name does not tell you what must appear in the configuration source.
	 */
	public static final String HAZELCAST_MAPSTORE_WRITE_DELAY_SECONDS = "assetMapStoreWriteDelaySeconds";
	public static final String HAZELCAST_MAPSTORE_WRITE_BATCH_SIZE = "assetMapStoreWriteBatchSize";
	public static final String RABBITMQ_AMS_PRODUCER = "rabbitmqAMSProducer";
	public static final String ASSET_TYPES = "assetTypes";
	public static final String UUID = "uuid";
	public static final String ERROR = "error";
	public static final String ISSUER = "issuer";
	public static final String TOP = "top";
	public static final String SKIP = "skip";
	public static final String LIMIT = "limit";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String TOTAL = "total";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String REASON = "reason";
	public static final String SERVER_ID = "serverId";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String WEBSOCKET_PORT = "webSocketPort";
	public static final String NOTIFICATION = "notification";
	public static final String PRODUCER = "producer";

}
