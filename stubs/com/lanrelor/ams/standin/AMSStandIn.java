// Stand-in for the AMS server, which can't be had here; written for this project from the client's
// messages. It keeps assets and their change logs in memory, answers each request on the RPC queue
// and publishes asset updates to the notification exchange.
package com.lanrelor.ams.standin;

import com.lanrelor.ams.client.AMSClient;
import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSBaseMessage;
import com.lanrelor.ams.message.AMSBaseMessageResponse;
import com.lanrelor.ams.message.AMSSerializableFactory;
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
import com.lanrelor.ams.utils.RoutingKeyUtils;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.BaseLoggable;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.msgpkg.PuElementTemplate;
import com.nhb.common.utils.Converter;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

public class AMSStandIn extends BaseLoggable implements Closeable {

	private final Properties properties;
	private final List<AssetVO> assets = new ArrayList<>();
	/** Newest first. */
	private final List<AssetUpdateMessage> logs = new ArrayList<>();
	private Connection connection;
	private Channel channel;

	public AMSStandIn(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Serves the queue of conf/ams.properties until the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		try (InputStream is = new FileInputStream("conf/ams.properties")) {
			properties.load(is);
		}
		new AMSStandIn(properties).start();
		Thread.currentThread().join();
	}

	public void start() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUsername(properties.getProperty(AMSClient.USER_KEY, "guest"));
		factory.setPassword(properties.getProperty(AMSClient.PASSWORD_KEY, "guest"));
		connection = factory.newConnection(Address.parseAddresses(properties.getProperty(AMSClient.ENPOINT_KEY)));
		channel = connection.createChannel();
		channel.exchangeDeclare(exchangeName(), "direct");
		String queueName = properties.getProperty(AMSClient.QUEUE_NAME_KEY);
		channel.queueDeclare(queueName, false, false, false, null);
		// Deliveries of one channel come one at a time, so the state needs no lock.
		channel.basicConsume(queueName, true, new DefaultConsumer(channel) {
			@Override
			public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties props, byte[] body)
					throws IOException {
				reply(props, body);
			}
		});
		getLogger().info("AMS stand-in serving queue {}", queueName);
	}

	@Override
	public void close() throws IOException {
		connection.close();
	}

	private String exchangeName() {
		return properties.getProperty(AMSClient.NOTIFICATION_EXCHANGE_NAME_KEY);
	}

	private void reply(AMQP.BasicProperties props, byte[] body) throws IOException {
		AMSBaseMessage request = null;
		AMSBaseMessageResponse response;
		try {
			request = AMSSerializableFactory.getInstance()
					.deserialize((PuArray) PuElementTemplate.getInstance().read(body));
			response = handle(request);
		} catch (Exception e) {
			getLogger().error("Cannot serve request {}", request, e);
			response = new FetchAssetMessageResponse();
			response.setStatus(Status.INVALID_REQUEST);
			response.setMessage(e.toString());
		}
		if (request != null) {
			AMSSerializableFactory.getInstance().setMessageId(response, request.getMessageId());
			AMSSerializableFactory.getInstance().setApplicationId(response, request.getApplicationId());
		}
		channel.basicPublish("", props.getReplyTo(),
				new AMQP.BasicProperties.Builder().correlationId(props.getCorrelationId()).build(),
				PuElementTemplate.getInstance().write(AMSSerializableFactory.getInstance().serialize(response)));
	}

	private AMSBaseMessageResponse handle(AMSBaseMessage request) throws IOException {
		if (request instanceof CreateAssetMessage message) {
			CreateAssetMessageResponse response = new CreateAssetMessageResponse();
			for (AssetVO wanted : message.getTobeCreatedAssets()) {
				// One asset per account and type.
				AssetVO asset = find(wanted);
				if (asset == null) {
					asset = new AssetVO(wanted.getAccountId(), wanted.getAssetType(), wanted.getBalance(),
							Converter.uuidToBytes(UUID.randomUUID()), Status.OK);
					assets.add(asset);
				}
				response.getCreateAssetResults().add(asset);
			}
			return response;
		}
		if (request instanceof FetchAssetMessage message) {
			FetchAssetMessageResponse response = new FetchAssetMessageResponse();
			for (AssetVO asset : assets) {
				if (message.getAssetIds().isEmpty()
						? Arrays.equals(asset.getAccountId(), message.getAccountId()) && (message.getAssetTypes()
								.isEmpty() || message.getAssetTypes().contains(asset.getAssetType()))
						: contains(message.getAssetIds(), asset.getId())) {
					response.getAssets().add(asset);
				}
			}
			return response;
		}
		if (request instanceof FetchMultiAssetMessage message) {
			FetchMultiAssetMessageResponse response = new FetchMultiAssetMessageResponse();
			for (AssetVO wanted : message.getAssets()) {
				AssetVO asset = find(wanted);
				if (asset != null) {
					response.getAssets().add(asset);
				}
			}
			return response;
		}
		if (request instanceof ChangeAssetMessage message) {
			return change(message);
		}
		if (request instanceof FetchTopAssetMessage message) {
			FetchTopAssetMessageResponse response = new FetchTopAssetMessageResponse();
			assets.stream()
					.filter(asset -> message.getAssetTypes().isEmpty()
							|| message.getAssetTypes().contains(asset.getAssetType()))
					.sorted(Comparator.comparingLong(AssetVO::getBalance).reversed()).skip(message.getSkip())
					.limit(message.getLimit()).forEach(response.getAssets()::add);
			return response;
		}
		if (request instanceof FetchLogAssetMessage message) {
			FetchLogAssetMessageResponse response = new FetchLogAssetMessageResponse();
			logs.stream()
					.filter(log -> message.getAssetIds().isEmpty() || log.getChangedAssets().keySet().stream()
							.anyMatch(asset -> contains(message.getAssetIds(), asset.getId())))
					.filter(log -> message.getTransactionId() == null
							|| Arrays.equals(message.getTransactionId(), log.getTransactionId()))
					.filter(log -> message.getFrom() <= 0 || log.getTimestamp() >= message.getFrom())
					.filter(log -> message.getTo() <= 0 || log.getTimestamp() <= message.getTo())
					.skip(message.getSkip()).limit(message.getLimit()).forEach(response.getLogs()::add);
			return response;
		}
		if (request instanceof GetTotalAssetMessage) {
			GetTotalAssetByTypeMessageResponse response = new GetTotalAssetByTypeMessageResponse();
			for (AssetVO asset : assets) {
				response.getTotalByType().merge(asset.getAssetType(), asset.getBalance(), Long::sum);
			}
			return response;
		}
		if (request instanceof SetAssetMessage message) {
			SetAssetMessageResponse response = new SetAssetMessageResponse();
			AssetVO asset = find(AssetVO.builder().id(message.getAssetId()).build());
			if (asset == null) {
				response.setStatus(Status.NOT_FOUND);
				response.setMessage("Unknown asset");
				return response;
			}
			response.setOldValue(asset.getBalance());
			apply(message, Map.of(asset, message.getBalance() - asset.getBalance()), null, message.getDescription(), 0);
			response.setNewValue(asset.getBalance());
			return response;
		}
		if (request instanceof AutoTransferAssetMessage message) {
			return autoTransfer(message);
		}
		throw new IllegalArgumentException("Not a request that the AMS serves: " + request);
	}

	/**
	 * All or nothing: an unknown asset or a balance that would fall below its lower bound changes
	 * nothing and is reported as the issuer.
	 */
	private AMSBaseMessageResponse change(ChangeAssetMessage message) throws IOException {
		ChangeAssetMessageResponse response = new ChangeAssetMessageResponse();
		Map<AssetVO, Long> deltas = new LinkedHashMap<>();
		for (Entry<AssetVO, Long> entry : message.getChangedAssets().entrySet()) {
			AssetVO asset = find(entry.getKey());
			if (asset == null) {
				return refuse(response, Status.NOT_FOUND, entry.getKey());
			}
			deltas.merge(asset, entry.getValue(), Long::sum);
		}
		for (Entry<AssetVO, Long> entry : deltas.entrySet()) {
			if (entry.getKey().getBalance() + entry.getValue() < entry.getKey().getLowerBound()) {
				return refuse(response, Status.INSUFFICIENT_BALANCE, entry.getKey());
			}
		}
		apply(message, deltas, message.getTransactionId(), message.getDescription(), message.getReason());
		response.getChangedAssets().addAll(deltas.keySet());
		return response;
	}

	private AMSBaseMessageResponse refuse(ChangeAssetMessageResponse response, Status status, AssetVO issuer) {
		response.setStatus(status);
		response.setMessage(status.name());
		response.setIssuer(issuer);
		response.setIssuerBalance(issuer.getBalance());
		return response;
	}

	/**
	 * Moves each listed account's balances of the from-types into its asset of the to-type.
	 */
	private AMSBaseMessageResponse autoTransfer(AutoTransferAssetMessage message) throws IOException {
		AutoTransferMessageResponse response = new AutoTransferMessageResponse();
		if (message.getToType() < 0) {
			response.setStatus(Status.INVALID_REQUEST);
			response.setMessage("No to-type set");
			return response;
		}
		Map<AssetVO, Long> deltas = new LinkedHashMap<>();
		for (AssetVO target : assets) {
			if (target.getAssetType() != message.getToType()
					|| !(message.isScanAll() || contains(message.getAccountList(), target.getAccountId()))) {
				continue;
			}
			long moved = 0;
			for (AssetVO source : assets) {
				if (source != target && Arrays.equals(source.getAccountId(), target.getAccountId())
						&& message.getFromTypes().contains(source.getAssetType()) && source.getBalance() != 0) {
					deltas.put(source, -source.getBalance());
					moved += source.getBalance();
				}
			}
			if (moved != 0) {
				deltas.put(target, moved);
				response.setAffectedAccounts(response.getAffectedAccounts() + 1);
			}
		}
		apply(message, deltas, null, message.getDescription(), 0);
		return response;
	}

	/**
	 * Applies the deltas, logs them as one change and publishes one update per asset type to the
	 * requesting application.
	 */
	private void apply(AMSBaseMessage request, Map<AssetVO, Long> deltas, byte[] transactionId, String description,
			int reason) throws IOException {
		if (deltas.isEmpty()) {
			return;
		}
		byte[] txId = transactionId != null ? transactionId : Converter.uuidToBytes(UUID.randomUUID());
		long timestamp = System.currentTimeMillis();
		Supplier<AssetUpdateMessage> newUpdate = () -> AssetUpdateMessage.builder().transactionId(txId)
				.description(description).reason(reason).timestamp(timestamp).build();
		AssetUpdateMessage log = newUpdate.get();
		Map<Integer, AssetUpdateMessage> updates = new HashMap<>();
		for (Entry<AssetVO, Long> entry : deltas.entrySet()) {
			AssetVO asset = entry.getKey();
			asset.setBalance(asset.getBalance() + entry.getValue());
			AssetVO changed = AssetVO.builder().id(asset.getId()).accountId(asset.getAccountId())
					.assetType(asset.getAssetType()).balance(asset.getBalance()).lowerBound(asset.getLowerBound())
					.status(Status.OK).build();
			log.getChangedAssets().put(changed, entry.getValue());
			updates.computeIfAbsent(asset.getAssetType(), type -> newUpdate.get()).getChangedAssets().put(changed,
					entry.getValue());
		}
		logs.add(0, log);
		for (Entry<Integer, AssetUpdateMessage> update : updates.entrySet()) {
			channel.basicPublish(exchangeName(), RoutingKeyUtils.routingKey(request.getApplicationId(), update.getKey()),
					null, PuElementTemplate.getInstance()
							.write(AMSSerializableFactory.getInstance().serialize(update.getValue())));
		}
	}

	/**
	 * By id when the key has one, else by account and type.
	 */
	private AssetVO find(AssetVO key) {
		for (AssetVO asset : assets) {
			if (key.getId() != null ? Arrays.equals(asset.getId(), key.getId())
					: Arrays.equals(asset.getAccountId(), key.getAccountId())
							&& asset.getAssetType() == key.getAssetType()) {
				return asset;
			}
		}
		return null;
	}

	private static boolean contains(Collection<byte[]> ids, byte[] id) {
		return ids.stream().anyMatch(each -> Arrays.equals(each, id));
	}
}
