/*
 * Sends AMS messages to a server as RPC requests over RabbitMQ, and can also receive asset update
 * notifications. The properties constructor builds a connection pool from a comma-separated
 * endpoint list, optional credentials and a queue name, then creates the RPC producer. When
 * notifications are enabled, it also binds one notification consumer to each configured asset
 * type. send starts the producer on its first call, stamps AMSBaseMessage instances with the
 * application id and a message id, then serializes and publishes the message, returning the reply
 * as an AMSRPCFuture. Notifications are decoded on the consumer's thread and handed to the update
 * callback on an executor.
 */
package com.lanrelor.ams.client;

import com.lanrelor.ams.message.AMSBaseMessage;
import com.lanrelor.ams.message.AMSMessage;
import com.lanrelor.ams.message.AMSSerializableFactory;
import com.lanrelor.ams.message.impl.AssetUpdateMessage;
import com.lanrelor.ams.utils.RoutingKeyUtils;
import com.nhb.common.BaseLoggable;
import com.nhb.common.async.Callback;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.msgpkg.PuElementTemplate;
import com.nhb.common.utils.Converter;
import com.nhb.common.vo.HostAndPort;
import com.nhb.common.vo.UserNameAndPassword;
import com.nhb.messaging.MessagingModel;
import com.nhb.messaging.rabbit.RabbitMQConsumer;
import com.nhb.messaging.rabbit.RabbitMQQueueConfig;
import com.nhb.messaging.rabbit.connection.RabbitMQConnectionPool;
import com.nhb.messaging.rabbit.producer.RabbitMQRPCProducer;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Envelope;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AMSClient extends BaseLoggable implements Closeable {

	/**
	 * Property keys read by the properties constructor. The servers value is split on commas, each
	 * non-blank entry is parsed by HostAndPort.fromString, and blank entries are skipped.
	 */
	public static final String ENPOINT_KEY = "ams.rabbitmq.servers";
	public static final String USER_KEY = "ams.rabbitmq.username";
	public static final String PASSWORD_KEY = "ams.rabbitmq.password";
	public static final String QUEUE_NAME_KEY = "ams.rabbitmq.queueName";

	public static final String NOTIFICATION_ENABLED_KEY = "ams.rabbitmq.notification.enabled";
	public static final String NOTIFICATION_EXCHANGE_NAME_KEY = "ams.rabbitmq.notification.exchangeName";
	/**
	 * Comma-separated integers, read only when notifications are enabled; each entry is trimmed,
	 * and one that is not a valid Integer makes the constructor throw NumberFormatException.
	 */
	public static final String NOTIFICATION_ASSET_TYPES = "ams.notification.asset.types";

	/**
	 * Set by send once the producer has started; until then every send goes through the start
	 * check.
	 */
	private final AtomicBoolean started = new AtomicBoolean(false);
	private final byte[] applicationId;

	private final RabbitMQRPCProducer producer;
	private RabbitMQConnectionPool connectionPool = null;
	private ExecutorService notificationProcessingExecutor = null;
	/**
	 * close shuts the executor down only when this flag is set, so an executor passed to
	 * setNotificationProcessingExecutor before any notification arrives is left to its owner.
	 */
	private boolean notificationProcessingExecutorCreated = false;
	/**
	 * Guards initNotificationConsumer so a client never gets more than one notification consumer.
	 */
	private final AtomicBoolean notificationConsumerSet = new AtomicBoolean(false);
	private RabbitMQConsumer notificationConsumer;

	/**
	 * Read on each delivery; while it is null, incoming notifications are dropped without being
	 * decoded.
	 */
	private Callback<AssetUpdateMessage> onUpdateCallback = null;

	public AMSClient(final byte[] applicationId, final Properties properties) {
		getLogger().info("[AMSClient] Start init");
		this.applicationId = applicationId;
		getLogger().info("[AMSClient] create connection pool");
		final RabbitMQConnectionPool connectionPool = new RabbitMQConnectionPool();
		this.connectionPool = connectionPool;
		// The servers property is required: without it, endpoint is null and split throws.
		final String endpoint = properties.getProperty(ENPOINT_KEY);
		final String[] arr = endpoint.split(",");
		for (final String str : arr) {
			if (str.trim().length() > 0) {
				connectionPool.addEndpoints(HostAndPort.fromString(str));
			}
		}

		// Credentials are set only when both the user and the password keys are present; if only
		// one is present, neither is used.
		if (properties.containsKey(USER_KEY) && properties.containsKey(PASSWORD_KEY)) {
			final UserNameAndPassword credential = new UserNameAndPassword();
			credential.setUserName(properties.getProperty(USER_KEY));
			credential.setPassword(properties.getProperty(PASSWORD_KEY));
			connectionPool.setCredential(credential);
		}

		final RabbitMQQueueConfig queueConfig = new RabbitMQQueueConfig();
		queueConfig.setQueueName(properties.getProperty(QUEUE_NAME_KEY));

		getLogger().info("[AMSClient] Init connnection pool");
		// The pool is initialized here, before the producer and the notification consumer are
		// built on top of it.
		connectionPool.init();

		getLogger().info("[AMSClient] Create rpc producer from connection pool");
		this.producer = new RabbitMQRPCProducer(connectionPool, queueConfig);
		getLogger().info("[AMSClient] producer created successfully");

		// Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes"
		// leaves notifications off.
		if (Boolean.valueOf(properties.getProperty(NOTIFICATION_ENABLED_KEY, "false"))) {
			final String sAssetTypes = properties.getProperty(NOTIFICATION_ASSET_TYPES);
			// For example, "1, 2" becomes the set {1, 2}. The asset types property must be present
			// once notifications are on, or split throws on null.
			final String[] sAssetTypeArr = sAssetTypes.split(",");
			final Set<Integer> assetTypes = new HashSet<>();
			for (String s : sAssetTypeArr) {
				assetTypes.add(Integer.valueOf(s.trim()));
			}
			// With no exchange name configured, null is passed, and initNotificationConsumer
			// throws NullPointerException.
			initNotificationConsumer(properties.getProperty(NOTIFICATION_EXCHANGE_NAME_KEY, null), assetTypes,
					connectionPool);
		}
	}

	/**
	 * Uses a producer the caller supplies. connectionPool stays null, so close leaves the
	 * producer's connections alone, and notifications need an explicit initNotificationConsumer
	 * call with a pool.
	 */
	public AMSClient(final byte[] applicationId, RabbitMQRPCProducer producer) {
		this.producer = producer;
		this.applicationId = applicationId;
	}

	/**
	 * Lazily creates a cached thread pool under double-checked locking on this client; its threads
	 * are named with a counter that starts at 1.
	 */
	private ExecutorService getNotificationProcessingExecutor() {
		if (this.notificationProcessingExecutor == null) {
			synchronized (this) {
				if (this.notificationProcessingExecutor == null) {
					final AtomicInteger idSeed = new AtomicInteger(0);
					this.notificationProcessingExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
						@Override
						public Thread newThread(final Runnable r) {
							return new Thread(r, "AMS Client Notification Handle #" + idSeed.incrementAndGet());
						}
					});
					this.notificationProcessingExecutorCreated = true;
				}
			}
		}
		return this.notificationProcessingExecutor;
	}

	/**
	 * Only the first call on a client creates and binds a consumer. Later calls log a warning with
	 * a stack trace and change nothing.
	 */
	public void initNotificationConsumer(final String exchangeName,
			final Set<Integer> assetTypes,
			final RabbitMQConnectionPool connectionPool) {
		if (exchangeName == null || connectionPool == null) {
			throw new NullPointerException("Exchange name and connection pool must not be null");
		}

		getLogger().debug("************ Initializing AMS notification consumer with exchange name: " + exchangeName);

		if (this.notificationConsumerSet.compareAndSet(false, true)) {
			final RabbitMQQueueConfig queueConfig = new RabbitMQQueueConfig();
			// Auto-ack is requested for a direct exchange using the routing model; a delivery that
			// fails to decode below is only logged.
			queueConfig.setAutoAck(true);
			queueConfig.setExchangeType("direct");
			queueConfig.setExchangeName(exchangeName);
			queueConfig.setType(MessagingModel.ROUTING);

			this.notificationConsumer = new RabbitMQConsumer(queueConfig, connectionPool.getConnection()) {

				@Override
				protected void handleDelivery(final String consumerTag, final Envelope envelope,
						final AMQP.BasicProperties properties, final byte[] body) {
					if (onUpdateCallback != null) {
						try {
							// The body is read as a msgpack PuArray and then turned into an
							// AssetUpdateMessage by the shared factory.
							final PuArray puArray = (PuArray) PuElementTemplate.getInstance().read(body);
							final AssetUpdateMessage message = AMSSerializableFactory.getInstance()
									.deserialize(puArray);
							if (message != null) {
								getLogger().debug("Got AMS update message: {}", message);
								// The callback runs on the executor, so the consumer's delivery
								// thread is not held while it works.
								getNotificationProcessingExecutor().execute(new Runnable() {
									@Override
									public void run() {
										onUpdateCallback.apply(message);
									}
								});
							} else {
								getLogger().warn("Data cannot deserialized as AMS message: {}", body);
							}
						} catch (IOException e) {
							getLogger().error("Cannot decode message as msgpack format", e);
						}
					}
				}

			};

			// The consumer is started before its queue is bound. Each asset type gets a routing
			// key built from the application id and that type. If one bind fails, a
			// RuntimeException is thrown, and any bindings made before it stay in place.
			this.notificationConsumer.start();
			for (final Integer assetType : assetTypes) {
				try {
					this.notificationConsumer
							.queueBind(RoutingKeyUtils.routingKey(this.getApplicationId(), assetType));
				} catch (IOException e) {
					getLogger().error("error when bind consumer to routing key of appId {} and assetType {}",
							Converter.bytesToUUID(this.getApplicationId()),
							assetType);
					throw new RuntimeException(e);
				}
			}
		} else {
			getLogger().warn("Notification consumer has been set", new Exception());
		}
	}

	@Override
	public void close() throws IOException {
		// Releases resources in this order: the consumer, then the pool this client built, then
		// the executor it created itself.
		if (this.notificationConsumer != null) {
			this.notificationConsumer.close();
		}
		// The connection pool and notification executor that this client created are released
		// too; closing the connection also closes the producer's channel.
		if (this.connectionPool != null) {
			this.connectionPool.close();
		}
		if (this.notificationProcessingExecutorCreated) {
			this.notificationProcessingExecutor.shutdown();
		}
	}

	public boolean isNotificationConsumerSet() {
		return this.notificationConsumerSet.get();
	}

	public boolean isStarted() {
		return started.get();
	}

	/**
	 * Even a null message starts the producer before it is rejected, and for a null message the
	 * caller gets null instead of a future.
	 */
	public AMSRPCFuture send(AMSMessage message) {
		getLogger().info("[AMSClient] Sending message");
		// The first call to send starts the producer; the flag is set only once it has started, so
		// concurrent first calls wait for it instead of publishing on an unstarted producer.
		if (!started.get()) {
			synchronized (producer) {
				if (!started.get()) {
					getLogger().info("[AMSClient] producer not started, trying to start");
					producer.start();
					started.set(true);
					getLogger().info("[AMSClient] producer started successfully");
				}
			}
		}

		if (message == null) {
			getLogger().warn("Message cannot be null, ignored by default", new Exception());
			return null;
		}

		// Only AMSBaseMessage instances get the application id and, when they have none, a
		// generated message id. An existing message id is kept, and other AMSMessage types are
		// serialized as they are.
		if (message instanceof AMSBaseMessage) {
			AMSSerializableFactory.getInstance().setApplicationId((AMSBaseMessage) message, this.getApplicationId());
			if (message.getMessageId() == null) {
				AMSSerializableFactory.getInstance().autoMessageId((AMSBaseMessage) message);
			}
		}
		final PuArray data = AMSSerializableFactory.getInstance().serialize(message);
		try {
			// A publish failure is logged and rethrown as a RuntimeException. On success, the
			// reply is later turned into an AMSMessageResponse by AMSRPCFuture.
			return new AMSRPCFuture(this.producer.publish(data));
		} catch (Exception ex) {
			getLogger().error("[AMSClient] Error while sending message", ex);
			throw new RuntimeException(ex);
		} finally {
			getLogger().info("[AMSClient] Sending message done");
		}
	}

	public byte[] getApplicationId() {
		return this.applicationId;
	}

	public void setUpdateCallback(Callback<AssetUpdateMessage> callback) {
		this.onUpdateCallback = callback;
	}

	/**
	 * Has effect only if called before the first notification creates the default executor; close
	 * does not shut down an executor supplied here first.
	 */
	public void setNotificationProcessingExecutor(ExecutorService notificationProcessingExecutor) {
		this.notificationProcessingExecutor = notificationProcessingExecutor;
	}
}
