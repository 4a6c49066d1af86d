/*
 * Shared string and number constants. They cover configuration keys for the storage backends, the
 * names of Hazelcast maps and locks, MongoDB database and collection names, and a lock wait time.
 * Code that opens a map or collection by these names sees the same data only when every caller
 * uses the same constant.
 */
package com.lanrelor.ams.utils;

public interface C {
	public static final long INIT_ASSET_TRY_LOCK_TIME = 5000;
	public static final String INIT_NEW = "initNew";
	public static final String CONTEXT = "context";

	public static final String MONGODB = "mongodb";
	public static final String HAZELCAST = "hazelcast";
	/**
	 * Holds the same string as F.DATABASE_NAME, so either constant reads the same configuration
	 * key.
	 */
	public static final String DATABASE_NAME = "databaseName";
	public static final String DAO_MAPPING_FILE = "daoMappingFile";

	/**
	 * Every Hazelcast name shares this one namespace prefix; changing a value here changes which
	 * distributed structure is opened.
	 */
	public static final String HAZELCAST_ASSETS_MAP = "gaia:ams:assets";
	public static final String HAZELCAST_ASSET_LOCK_PREFIX = "gaia:ams:lock:";
	public final static String HAZELCAST_ASSET_TO_TRANSACTION_BOUNDARY_MAP = "gaia:ams:asset:transaction-boundary";
	public final static String HAZELCAST_TRANSACTION_BOUNDARY_TO_ASSETS_MAP = "gaia:ams:transaction-boundary:assets";
	public static final String MONGO_DATABASE_NAME = "gaia_ams";
	public static final String MONGO_ASSETS_COLLECTION_NAME = "assets";
	public static final String MONGO_ACCOUNT_COLLECTION_NAME = "accounts";
	public static final String MONGO_LOG_COLLECTION = "logs";

	public static final String HAZELCAST_ASSET_INFO_BY_ACCOUNTID_AND_TYPE_MAP = "gaia:ams:asset_info:by:account_id:and:type";
	public static final String HAZELCAST_ASSET_INFO_BY_ID_MAP = "gaia:ams:asset_info:by:id";

	public static final String MYSQL = "mysql";
	public static final String SQL_PATH = "sqlPath";
}
