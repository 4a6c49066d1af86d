/*
 * Load-test driver that reads conf/ams.properties, builds an AMSClient and runs a sequence of
 * timed phases. It creates numAssets assets, picks random balance changes for the created ids,
 * fetches each chosen asset, then sends the changes, and ends with one fetch-top, one fetch-log
 * and one get-total request. Each bulk phase splits its prepared message array evenly across
 * nThreads threads and waits on a CountDownLatch. Command-line arguments override the counts in
 * the order assets, updates, threads.
 */
package com.lanrelor.ams.client;

import com.lanrelor.ams.client.vo.AssetVO;
import com.lanrelor.ams.message.AMSMessageResponse;
import com.lanrelor.ams.message.impl.ChangeAssetMessage;
import com.lanrelor.ams.message.impl.CreateAssetMessage;
import com.lanrelor.ams.message.impl.FetchAssetMessage;
import com.lanrelor.ams.message.impl.FetchLogAssetMessage;
import com.lanrelor.ams.message.impl.FetchTopAssetMessage;
import com.lanrelor.ams.message.impl.GetTotalAssetMessage;
import com.lanrelor.ams.message.impl.resp.ChangeAssetMessageResponse;
import com.lanrelor.ams.message.impl.resp.CreateAssetMessageResponse;
import com.lanrelor.ams.utils.Status;
import com.nhb.common.BaseLoggable;
import com.nhb.common.async.Callback;
import com.nhb.common.async.RPCFuture;
import com.nhb.common.utils.Converter;
import com.nhb.common.utils.Initializer;
import com.rabbitmq.client.AlreadyClosedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class PerformanceTest extends BaseLoggable {
	static {
		Initializer.bootstrap(PerformanceTest.class);
	}

	/**
	 * Defaults, used when main gets fewer arguments; they are static, so the test instance reads
	 * whatever main set.
	 */
	private static int nThreads = 10;
	private static int numAssets = 200;
	private static int numUpdates = 100;

	public static void main(String[] args) throws IOException, InterruptedException, ExecutionException {
		Properties properties = new Properties();
		try (InputStream is = new FileInputStream("conf/ams.properties")) {
			properties.load(is);
		}
		try {
			
			// try-with-resources closes the client, its pool and its consumer before the final
			// sleep and exit. AlreadyClosedException is swallowed, while any other failure prints
			// a stack trace and exits with status 1.
			try (AMSClient client = new AMSClient(
					Converter.uuidToBytes(UUID.fromString("00000000-0000-0000-0000-000000000000")), properties)) {
				// Arguments are read in nesting order, so later ones count only when earlier ones
				// exist. For example, "500 50" gives 500 assets and 50 updates and keeps 10
				// threads.
				if (args.length > 0) {
					numAssets = Integer.valueOf(args[0]);
					if (args.length > 1) {
						numUpdates = Integer.valueOf(args[1]);
						if (args.length > 2) {
							nThreads = Integer.valueOf(args[2]);
						}
					}
				}
				new PerformanceTest(client).start();
			}
		} catch (AlreadyClosedException ex) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		Thread.sleep(500);
		System.out.println("*** DONE ***");
		System.exit(0);
	}

	private DecimalFormat df = new DecimalFormat("0.##");

	private AMSClient amsClient;

	public PerformanceTest(AMSClient client) {
		this.amsClient = client;
	}

	private void start() throws InterruptedException, ExecutionException {
		getLogger().debug("Start testing...");
		long start = System.nanoTime();
		List<byte[]> ids = createAssets();
		// Elapsed time is in seconds and the rate is count divided by time; for example, 200
		// assets in 0.5 s log as 400 msg/s.
		double time = (System.nanoTime() - start) / 1E09;
		getLogger().debug("{} accounts created in {}s -> {} msg/s", ids.size(), df.format(time),
				df.format(ids.size() / time));

		start = System.nanoTime();
		Map<byte[], Long> randomUpdates = randomUpdates(ids);
		getLogger().debug("Init random updates in {}s", df.format((System.nanoTime() - start) / 1E09));

		start = System.nanoTime();
		fetchAssets(randomUpdates.keySet());
		time = (System.nanoTime() - start) / 1E09;
		getLogger().debug("Fetch {} asset in {}s -> {} msg/s", randomUpdates.size(), df.format(time),
				df.format(randomUpdates.size() / time));

		start = System.nanoTime();
		changeAssets(randomUpdates);
		time = (System.nanoTime() - start) / 1E09;
		getLogger().debug("Update {} messages in {}s -> {} msg/s", randomUpdates.size(), df.format(time),
				df.format(randomUpdates.size() / time));

		// These three requests run one after another, and each blocks on its own reply.
		fetchTopByType();
		fetchLog("7cfba05e-de16-4a90-9674-43505e00b97a");
		getTotal();

	}

	/**
	 * Blocks on future.get; any failure, including a reply that cannot be translated, is printed
	 * and does not stop the run.
	 */
	private void getTotal() {
		GetTotalAssetMessage message = new GetTotalAssetMessage();
		RPCFuture<AMSMessageResponse> future = amsClient.send(message);
		System.out.println("=============================");
		try {
			System.out.println("get total result: " + future.get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchLog(String id) {
		FetchLogAssetMessage message = new FetchLogAssetMessage();
		message.getAssetIds().add(Converter.uuidToBytes(UUID.fromString(id)));
		RPCFuture<AMSMessageResponse> future = amsClient.send(message);
		System.out.println("=============================");
		try {
			System.out.println("fetch log result: " + future.get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchTopByType() {
		FetchTopAssetMessage message = new FetchTopAssetMessage();
		List<Integer> types = new ArrayList<>();
		types.add(1);
		types.add(2);
		message.setAssetTypes(types);
		message.setLimit(2);
		// The second setLimit overwrites the first, so the request goes out with a limit of 0.
		message.setLimit(0);

		RPCFuture<AMSMessageResponse> future = amsClient.send(message);

		try {
			System.out.println(future.get());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one ChangeAssetMessage per chosen asset, each holding a single id and amount, then
	 * sends them from nThreads threads.
	 */
	private void changeAssets(Map<byte[], Long> randomUpdates) throws InterruptedException {
		long start = System.nanoTime();
		ChangeAssetMessage[] messages = new ChangeAssetMessage[randomUpdates.size()];
		int idx = 0;
		for (Map.Entry<byte[], Long> entry : randomUpdates.entrySet()) {
			ChangeAssetMessage msg = new ChangeAssetMessage();
			msg.getChangedAssets().put(AssetVO.builder().id(entry.getKey()).build(), entry.getValue());
			messages[idx++] = msg;
		}
		getLogger().debug("Init update messages in {}s", df.format((System.nanoTime() - start) / 1E09));

		// Integer division drops the remainder. For example, 95 updates on 10 threads gives 9 per
		// thread, so 90 are sent and the last 5 messages are never sent.
		final int messagePerThread = randomUpdates.size() / nThreads;
		CountDownLatch startSignal = new CountDownLatch(1);
		// Counts threads, not replies, so the await returns once every thread has issued its
		// sends, and replies can still arrive afterwards.
		CountDownLatch doneSignal = new CountDownLatch(nThreads);

		start = System.nanoTime();
		for (int i = 0; i < nThreads; i++) {
			final int threadId = i;
			new Thread() {

				{
					setName("Thread #" + threadId);
				}

				@Override
				public void run() {
					try {
						// Every thread waits here until all threads are created, then they all
						// start sending together.
						startSignal.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					execute();
					doneSignal.countDown();
				}

				private void execute() {
					int startIndex = threadId * messagePerThread;
					int endIndex = startIndex + messagePerThread;
					for (int i = startIndex; i < endIndex; i++) {
						ChangeAssetMessage messageTobeSent = messages[i];
						AMSRPCFuture future = amsClient.send(messageTobeSent);
						future.setCallback(new Callback<AMSMessageResponse>() {

							@Override
							public void apply(AMSMessageResponse result) {
								// A null result marks a failed call, whose cause is read from the
								// future. The cast assumes every reply to a change message is a
								// ChangeAssetMessageResponse.
								if (result == null) {
									getLogger().error("Error while getting result: ", future.getFailedCause());
								} else {
									ChangeAssetMessageResponse response = (ChangeAssetMessageResponse) result;
									if (result.getStatus() != Status.OK) {
										getLogger().error("Error while changing asset, status: " + response.getStatus()
												+ ", issuer's id: "
												+ Converter.bytesToUUIDString(response.getIssuer().getId())
												+ ", balanceIssuer: " + response.getIssuerBalance());
									}
								}
							}
						});
					}
				}
			}.start();
		}
		getLogger().debug("Init {} update threads in {}s", nThreads,
				df.format((System.nanoTime() - start) / 1E09));
		startSignal.countDown();
		doneSignal.await();
	}

	private void fetchAssets(Set<byte[]> ids) throws InterruptedException {
		getLogger().debug("Fetch {} assets...", ids.size());
		FetchAssetMessage[] messages = new FetchAssetMessage[ids.size()];
		int index = 0;
		for (byte[] id : ids) {
			FetchAssetMessage message = new FetchAssetMessage();
			message.getAssetIds().add(id);
			messages[index++] = message;
		}

		// As in changeAssets, the remainder after dividing by nThreads is never sent, and the
		// latch is sized to the messages that are sent.
		final int messagePerThread = messages.length / nThreads;
		final int numMessages = nThreads * messagePerThread;
		CountDownLatch doneSignal = new CountDownLatch(numMessages);

		getLogger().debug("Start sending {} fetch messages", numMessages);
		for (int i = 0; i < nThreads; i++) {
			final int threadId = i;
			new Thread() {
				{
					setName("Fetch Asset Thread #" + threadId);
				}

				public void run() {
					int startIndex = threadId * messagePerThread;
					int endIndex = startIndex + messagePerThread;
					for (int i = startIndex; i < endIndex; i++) {
						amsClient.send(messages[i]).setCallback(new Callback<AMSMessageResponse>() {

							@Override
							public void apply(AMSMessageResponse _result) {
								// Counts down on every reply, including a null one from a failed
								// call, so the await returns once all sent fetches have been
								// answered.
								doneSignal.countDown();
							}
						});
					}
				}
			}.start();
		}
		doneSignal.await();
	}

	private List<byte[]> createAssets() throws InterruptedException, ExecutionException {
		getLogger().debug("Create {} assets...", numAssets);
		// Each message asks for one asset with a random UUID id.
		CreateAssetMessage[] messages = new CreateAssetMessage[numAssets];
		for (int i = 0; i < messages.length; i++) {
			CreateAssetMessage message = new CreateAssetMessage();
			message.getTobeCreatedAssets().add(new AssetVO(Converter.uuidToBytes(UUID.randomUUID()), 1));
			messages[i] = message;
		}
		// With 205 assets and 10 threads this is 20 per thread, so 200 messages are sent and 5 are
		// built but never sent.
		final int messagePerThread = messages.length / nThreads;
		// Indexed by message number, so callbacks on different threads write distinct slots. Only
		// sent messages have a slot, so no id stays null.
		final byte[][] ids = new byte[nThreads * messagePerThread][];
		// Counts replies, so createAssets returns only after every sent create has been answered.
		CountDownLatch doneSignal = new CountDownLatch(nThreads * messagePerThread);
		for (int i = 0; i < nThreads; i++) {
			final int threadId = i;
			new Thread() {
				{
					setName("Create Asset Thread #" + threadId);
				}

				@Override
				public void run() {
					int startIndex = threadId * messagePerThread;
					int endIndex = startIndex + messagePerThread;
					for (int i = startIndex; i < endIndex; i++) {
						int messageIndex = i;
						amsClient.send(messages[i]).setCallback(new Callback<AMSMessageResponse>() {

							@Override
							public void apply(AMSMessageResponse _result) {
								CreateAssetMessageResponse result = (CreateAssetMessageResponse) _result;
								// A failed call or any non-OK status ends the whole process.
								if (result == null) {
									getLogger().error("Cannot create asset", new Exception());
									System.exit(1);
								} else if (result.getStatus() == Status.OK) {
									// Only the first create result is read, since each message
									// carries exactly one asset.
									ids[messageIndex] = result.getCreateAssetResults().get(0).getId();
								} else {
									getLogger().error("Cannot create asset, status: {}, message: {} ",
											result.getStatus(), result.getMessage(), new Exception());
									System.exit(1);
								}
								doneSignal.countDown();
							}
						});
					}
				}
			}.start();
		}
		doneSignal.await();
		// Arrays.asList wraps the array as a fixed-size list without copying it.
		return Arrays.asList(ids);
	}

	private Map<byte[], Long> randomUpdates(List<byte[]> ids) {
		getLogger().debug("Start init random updates...");
		Map<byte[], Long> updates = new HashMap<>();
		// Seeded from the clock, so each run picks a different set of ids and amounts.
		Random rand = new Random(System.nanoTime());
		for (int i = 0; i < numUpdates && !ids.isEmpty(); i++) {
			// Amounts fall in the range -2000 to 999. Keys are byte arrays compared by identity,
			// so picking the same id again overwrites its entry, and the map can hold fewer than
			// numUpdates entries; none when no asset was created.
			updates.put(ids.get(rand.nextInt(ids.size())), (rand.nextInt(3000) - 2000L));
		}
		return updates;
	}
}
