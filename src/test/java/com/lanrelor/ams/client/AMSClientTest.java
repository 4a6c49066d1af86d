/*
 * Drives each request type of AMSClient end to end and checks the answers against the in-memory
 * state that AMSStandIn keeps. One AMSStandIn and one shared client live for the whole class, set
 * up in start and closed in stop, so assets from earlier tests stay around. Tests therefore make
 * fresh account ids with newId and, where they count or rank by type, fresh types with newType.
 * The helpers send, create and balance wrap the shared client and block on each answer. Later
 * tests build their own clients for notifications, concurrency and property parsing, and one runs
 * PerformanceTest as a separate process.
 */
package com.lanrelor.ams.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSMessage;
import com.lanrelor.ams.message.AMSMessageResponse;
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
import com.lanrelor.ams.standin.AMSStandIn;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.utils.Converter;
import com.nhb.common.vo.ByteArrayWrapper;
import com.nhb.common.vo.HostAndPort;
import com.nhb.messaging.rabbit.RabbitMQQueueConfig;
import com.nhb.messaging.rabbit.connection.RabbitMQConnectionPool;
import com.nhb.messaging.rabbit.producer.RabbitMQRPCProducer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every job through AMSClient, against RabbitMQ and an AMS stand-in on a queue of this run's own.
 */
@Timeout(60)
class AMSClientTest {

	/**
	 * Loaded once from conf/ams.properties and then given this run's own queue and exchange names;
	 * tests that need other values copy it before changing anything.
	 */
	private static final Properties properties = new Properties();
	private static AMSStandIn standIn;
	private static AMSClient client;

	@BeforeAll
	static void start() throws Exception {
		// A relative path, so the file is looked up in the JVM's working directory.
		try (InputStream is = new FileInputStream("conf/ams.properties")) {
			properties.load(is);
		}
		// Random names keep this run's requests and updates apart from any other run on the same
		// broker.
		properties.setProperty(AMSClient.QUEUE_NAME_KEY, "ams.test." + UUID.randomUUID());
		properties.setProperty(AMSClient.NOTIFICATION_EXCHANGE_NAME_KEY, "ams.test.notification." + UUID.randomUUID());
		// The shared client takes no notifications; only the subscriber test turns them on, on a
		// copy.
		properties.setProperty(AMSClient.NOTIFICATION_ENABLED_KEY, "false");
		// Started before the client so that the queue and the notification exchange it declares
		// already exist.
		standIn = new AMSStandIn(properties);
		standIn.start();
		client = new AMSClient(newId(), properties);
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		standIn.close();
	}

	@Test
	void createsAssetsAndFetchesThemByIdsAndByAccountAndTypes() throws Exception {
		// Both assets share one account, so the account-and-type fetch below can narrow the result
		// to the type-2 asset.
		byte[] account = newId();
		CreateAssetMessage create = new CreateAssetMessage();
		create.getTobeCreatedAssets().add(new AssetVO(account, 1, 100));
		create.getTobeCreatedAssets().add(new AssetVO(account, 2, 200));
		CreateAssetMessageResponse created = send(create);
		assertEquals(Status.OK, created.getStatus());
		// send fills in the message id and the client's application id on the request object
		// itself.
		assertNotNull(create.getMessageId());
		assertArrayEquals(client.getApplicationId(), create.getApplicationId());

		FetchAssetMessage byIds = new FetchAssetMessage();
		// With a non-empty id list, AMSStandIn matches by id and ignores account and types.
		created.getCreateAssetResults().forEach(asset -> byIds.getAssetIds().add(asset.getId()));
		assertEquals(2, ((FetchAssetMessageResponse) send(byIds)).getAssets().size());

		FetchAssetMessage byAccount = new FetchAssetMessage();
		byAccount.setAccountId(account);
		// With no ids, the account must match and, since the type list is non-empty, the type must
		// be one of those listed.
		byAccount.getAssetTypes().add(2);
		FetchAssetMessageResponse fetched = send(byAccount);
		assertEquals(1, fetched.getAssets().size());
		assertEquals(200, fetched.getAssetMap().get(2).getBalance());
		// Create results keep the request's order, so index 1 is the type-2 asset.
		assertArrayEquals(created.getCreateAssetResults().get(1).getId(), fetched.getAssetMap().get(2).getId());
	}

	@Test
	void sendNullReturnsNull() {
		// send(null) is expected to return null itself rather than fail.
		assertNull(client.send(null));
	}

	@Test
	void changesBalancesAndGroupsThemByAccount() throws Exception {
		AssetVO first = create(newId(), 1, 100);
		AssetVO second = create(newId(), 1, 100);
		ChangeAssetMessage change = new ChangeAssetMessage();
		// The two keys name their assets in the two ways AMSStandIn.find accepts: by id alone, and
		// by account and type with no id.
		change.getChangedAssets().put(AssetVO.builder().id(first.getId()).build(), 50L);
		change.getChangedAssets().put(new AssetVO(second.getAccountId(), 1), -20L);
		ChangeAssetMessageResponse response = send(change);

		assertEquals(Status.OK, response.getStatus());
		// Wrapped because byte arrays compare by identity and cannot serve as map keys directly;
		// 100 + 50 gives 150 and 100 - 20 gives 80.
		assertEquals(150, response.getChangedAssetMap().get(new ByteArrayWrapper(first.getAccountId())).get(0).getBalance());
		assertEquals(80, response.getChangedAssetMap().get(new ByteArrayWrapper(second.getAccountId())).get(0).getBalance());
	}

	@Test
	void changeBelowLowerBoundNamesTheIssuerAndChangesNothing() throws Exception {
		AssetVO low = create(newId(), 1, 10);
		AssetVO other = create(newId(), 1, 100);
		ChangeAssetMessage change = new ChangeAssetMessage();
		// 10 - 20 would end at -10, which the test expects to be refused, while the +5 on the
		// other asset is valid on its own.
		change.getChangedAssets().put(AssetVO.builder().id(low.getId()).build(), -20L);
		change.getChangedAssets().put(AssetVO.builder().id(other.getId()).build(), 5L);
		ChangeAssetMessageResponse response = send(change);

		// AMSStandIn checks every delta before applying any, so the refusal leaves both balances
		// as they were, as the re-fetched values below confirm.
		assertEquals(Status.INSUFFICIENT_BALANCE, response.getStatus());
		assertArrayEquals(low.getId(), response.getIssuer().getId());
		// The issuer's balance is the one from before the refused change.
		assertEquals(10, response.getIssuerBalance());
		assertEquals(10, balance(low));
		assertEquals(100, balance(other));
	}

	@Test
	void fetchesSeveralAssetsByIdOrByAccountAndType() throws Exception {
		AssetVO first = create(newId(), 1, 1);
		AssetVO second = create(newId(), 2, 2);
		FetchMultiAssetMessage message = new FetchMultiAssetMessage();
		// One asset is named by id, the other by account and type; the distinct balances 1 and 2
		// show that the answer keeps the request's order.
		message.getAssets().add(AssetVO.builder().id(first.getId()).build());
		message.getAssets().add(new AssetVO(second.getAccountId(), 2));
		FetchMultiAssetMessageResponse response = send(message);
		assertEquals(List.of(1L, 2L), response.getAssets().stream().map(AssetVO::getBalance).toList());
	}

	@Test
	void fetchesTopAssetsOfATypeAfterSkip() throws Exception {
		// A fresh type keeps assets from other tests out of the ranking.
		int type = newType();
		create(newId(), type, 5);
		create(newId(), type, 30);
		create(newId(), type, 20);
		FetchTopAssetMessage message = new FetchTopAssetMessage();
		message.getAssetTypes().add(type);
		// Ranked highest first, the balances are 30, 20, 5; skipping one and taking one leaves 20.
		message.setSkip(1);
		message.setLimit(1);
		FetchTopAssetMessageResponse response = send(message);
		assertEquals(List.of(20L), response.getAssets().stream().map(AssetVO::getBalance).toList());
	}

	@Test
	void fetchesTheLogOfAnAsset() throws Exception {
		AssetVO asset = create(newId(), 1, 100);
		ChangeAssetMessage change = new ChangeAssetMessage();
		// The generated transaction id stays on the message, so the log entry can be matched
		// against it.
		byte[] transactionId = change.autoTransactionId();
		change.setDescription("bonus");
		change.getChangedAssets().put(AssetVO.builder().id(asset.getId()).build(), 7L);
		send(change);

		FetchLogAssetMessage message = new FetchLogAssetMessage();
		message.getAssetIds().add(asset.getId());
		// Creating an asset writes no log entry in AMSStandIn, so this change is the only entry
		// for the fresh asset.
		FetchLogAssetMessageResponse response = send(message);
		assertEquals(1, response.getLogs().size());
		AssetUpdateMessage log = response.getLogs().get(0);
		assertArrayEquals(transactionId, log.getTransactionId());
		assertEquals("bonus", log.getDescription());
		// Log entries carry the delta, 7, not the new balance of 107.
		assertEquals(List.of(7L), List.copyOf(log.getChangedAssets().values()));
	}

	@Test
	void totalsBalancesByType() throws Exception {
		// A fresh type keeps other tests' balances out of this sum: 7 + 8 = 15.
		int type = newType();
		create(newId(), type, 7);
		create(newId(), type, 8);
		GetTotalAssetByTypeMessageResponse response = send(new GetTotalAssetMessage());
		assertEquals(15L, response.getTotalByType().get(type));
	}

	@Test
	void setsABalance() throws Exception {
		AssetVO asset = create(newId(), 1, 100);
		SetAssetMessage message = new SetAssetMessage();
		message.setAssetId(asset.getId());
		// AMSStandIn applies the difference, 500 - 100 = 400, as one logged change.
		message.setBalance(500);
		SetAssetMessageResponse response = send(message);
		assertEquals(100, response.getOldValue());
		assertEquals(500, response.getNewValue());
		assertEquals(500, balance(asset));
	}

	@Test
	void autoTransferMovesFromTypesIntoToType() throws Exception {
		byte[] account = newId();
		// Fresh types and a fresh account mean only these two assets take part: all 30 leaves the
		// source, and 5 + 30 = 35 arrives in the target.
		int from = newType();
		int to = newType();
		AssetVO source = create(account, from, 30);
		AssetVO target = create(account, to, 5);
		AutoTransferAssetMessage message = new AutoTransferAssetMessage();
		message.getAccountList().add(account);
		message.getFromTypes().add(from);
		message.setToType(to);
		AutoTransferMessageResponse response = send(message);
		// Counts each account whose target asset received a nonzero amount.
		assertEquals(1, response.getAffectedAccounts());
		assertEquals(0, balance(source));
		assertEquals(35, balance(target));
	}

	@Test
	void updatesOfSubscribedTypesReachTheCallback() throws Exception {
		// A copy, so turning notifications on affects only this subscriber and not the shared
		// client.
		Properties notified = new Properties();
		notified.putAll(properties);
		notified.setProperty(AMSClient.NOTIFICATION_ENABLED_KEY, "true");
		// Subscribes to type 1 only, so the type-2 half of the change below must not arrive.
		notified.setProperty(AMSClient.NOTIFICATION_ASSET_TYPES, "1");
		// Baseline taken before the subscriber opens its connection, so the check after closing
		// can tell whether its own connection threads are gone.
		long connectionThreads = threads("AMQP Connection");
		try (AMSClient subscriber = new AMSClient(newId(), notified)) {
			BlockingQueue<AssetUpdateMessage> updates = new LinkedBlockingQueue<>();
			subscriber.setUpdateCallback(updates::add);
			byte[] account = newId();
			// Created through the shared client; create publishes no update in AMSStandIn, so
			// nothing is queued before the change.
			AssetVO subscribed = create(account, 1, 10);
			create(account, 2, 10);
			ChangeAssetMessage change = new ChangeAssetMessage();
			change.getChangedAssets().put(new AssetVO(account, 1), 3L);
			change.getChangedAssets().put(new AssetVO(account, 2), 4L);
			// Sent through the subscriber itself because AMSStandIn routes updates by the
			// requesting application id and the asset type.
			assertEquals(Status.OK, subscriber.send(change).get().getStatus());

			// AMSStandIn publishes one update per asset type, so the type-1 update holds exactly
			// one asset, with its delta of 3.
			AssetUpdateMessage update = updates.poll(10, TimeUnit.SECONDS);
			assertNotNull(update);
			assertEquals(1, update.getChangedAssets().size());
			AssetVO changed = update.getChangedAssets().keySet().iterator().next();
			assertArrayEquals(subscribed.getId(), changed.getId());
			assertEquals(3L, update.getChangedAssets().get(changed));
			// A short extra wait shows the type-2 update did not reach this subscriber.
			assertNull(updates.poll(500, TimeUnit.MILLISECONDS));
		}
		// Closing releases the client's own connection and notification threads.
		for (int i = 0; i < 50 && threads("AMQP Connection") + threads("AMS Client Notification")
				> connectionThreads; i++) {
			// Polls up to 50 times at 100 ms, about 5 seconds, because threads may still be ending
			// just after close.
			Thread.sleep(100);
		}
		// Connections of the shared client and AMSStandIn were already in the baseline, so only
		// the subscriber's own threads must be gone.
		assertEquals(connectionThreads, threads("AMQP Connection"));
		assertEquals(0, threads("AMS Client Notification"));
	}

	@Test
	void concurrentFirstSendsAreAllAnswered() throws Exception {
		ExecutorService senders = Executors.newFixedThreadPool(8);
		// The race is short, so several fresh clients each take a burst of first sends.
		for (int round = 0; round < 10; round++) {
			AMSClient fresh = new AMSClient(newId(), properties);
			// The latch holds every task until all eight are submitted, so their first sends on
			// the fresh client start together.
			CountDownLatch start = new CountDownLatch(1);
			List<Future<AMSMessageResponse>> answers = new ArrayList<>();
			for (int i = 0; i < 8; i++) {
				answers.add(senders.submit(() -> {
					start.await();
					return fresh.send(new GetTotalAssetMessage()).get();
				}));
			}
			start.countDown();
			for (Future<AMSMessageResponse> answer : answers) {
				// Each send must get its own OK answer; an answer that never comes blocks get
				// until the 60-second timeout fails the test.
				assertEquals(Status.OK, answer.get().getStatus());
			}
		}
		senders.shutdown();
	}

	@Test
	void propertiesSkipBlankServersIgnoreALoneUserNameAndTrimTypes() throws Exception {
		Properties odd = new Properties();
		odd.putAll(properties);
		// A blank entry before the real endpoint list and an empty one after it.
		odd.setProperty(AMSClient.ENPOINT_KEY, " ," + properties.getProperty(AMSClient.ENPOINT_KEY) + ",");
		// A user name with no password.
		odd.setProperty(AMSClient.USER_KEY, "nobody");
		odd.remove(AMSClient.PASSWORD_KEY);
		// Upper case, so the flag must not be read case-sensitively.
		odd.setProperty(AMSClient.NOTIFICATION_ENABLED_KEY, "TRUE");
		// Padded with spaces and with type 1 listed twice.
		odd.setProperty(AMSClient.NOTIFICATION_ASSET_TYPES, " 1 , 2,1");
		try (AMSClient oddClient = new AMSClient(newId(), odd)) {
			assertTrue(oddClient.isNotificationConsumerSet());
			assertEquals(Status.OK, oddClient.send(new GetTotalAssetMessage()).get().getStatus());
		}
	}

	@Test
	void clientFromAProducerSends() throws Exception {
		RabbitMQConnectionPool pool = new RabbitMQConnectionPool();
		// The configured endpoint is parsed as a single host and port here, so this test expects
		// ENPOINT_KEY to hold just one.
		pool.addEndpoints(HostAndPort.fromString(properties.getProperty(AMSClient.ENPOINT_KEY)));
		pool.init();
		RabbitMQQueueConfig queueConfig = new RabbitMQQueueConfig();
		queueConfig.setQueueName(properties.getProperty(AMSClient.QUEUE_NAME_KEY));
		// The producer is pointed at the same queue that AMSStandIn consumes.
		AMSClient fromProducer = new AMSClient(newId(), new RabbitMQRPCProducer(pool, queueConfig));
		assertEquals(Status.OK, fromProducer.send(new GetTotalAssetMessage()).get().getStatus());
	}

	@Test
	void performanceTestRunsToDone(@TempDir Path dir) throws Exception {
		// The child runs in dir, so its relative conf/ams.properties resolves to this copy, which
		// carries the run's queue and exchange names.
		Files.createDirectory(dir.resolve("conf"));
		try (FileOutputStream out = new FileOutputStream(dir.resolve("conf/ams.properties").toFile())) {
			properties.store(out, null);
		}
		// Uses the same JVM binary and class path as the test, so PerformanceTest and its
		// dependencies are found.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), PerformanceTest.class.getName(), "21", "10", "2")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a child that fills the pipe buffer cannot
		// stall. Stderr is merged into this output, which also serves as the failure message.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		// Only the 20 assets that the two threads create are counted and updated.
		assertTrue(output.contains("20 accounts created"), output);
		assertTrue(output.contains("get total result: GetTotalAssetByTypeMessageResponse"), output);
		assertTrue(output.contains("*** DONE ***"), output);
	}

	@SuppressWarnings("unchecked")
	private static <T extends AMSMessageResponse> T send(AMSMessage message) throws Exception {
		return (T) client.send(message).get();
	}

	private static AssetVO create(byte[] account, int type, long balance) throws Exception {
		CreateAssetMessage message = new CreateAssetMessage();
		message.getTobeCreatedAssets().add(new AssetVO(account, type, balance));
		// AMSStandIn answers with the asset it already holds for that account and type, if any, so
		// a repeated create returns the existing one unchanged.
		return ((CreateAssetMessageResponse) send(message)).getCreateAssetResults().get(0);
	}

	private static long balance(AssetVO asset) throws Exception {
		FetchAssetMessage message = new FetchAssetMessage();
		message.getAssetIds().add(asset.getId());
		// Fetches by id, so the balance reflects changes made since the AssetVO was obtained.
		return ((FetchAssetMessageResponse) send(message)).getAssets().get(0).getBalance();
	}

	private static long threads(String namePrefix) {
		// Counts live threads across the whole JVM whose names start with the prefix.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith(namePrefix))
				.count();
	}

	private static byte[] newId() {
		// Random ids serve both as account ids and as application ids.
		return Converter.uuidToBytes(UUID.randomUUID());
	}

	/** An asset type that no other test uses. */
	private static int newType() {
		// Ranges from 1000 to 1000999, clear of types 1 and 2, which other tests use.
		return 1000 + (int) (Math.random() * 1_000_000);
	}
}
