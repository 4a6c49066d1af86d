// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.messaging.rabbit.producer;

import com.nhb.common.async.RPCFuture;
import com.nhb.common.data.PuElement;
import com.nhb.common.data.msgpkg.PuElementTemplate;
import com.nhb.messaging.rabbit.RabbitMQQueueConfig;
import com.nhb.messaging.rabbit.connection.RabbitMQConnectionPool;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishes to the configured queue with a reply queue of its own and a correlation id; the reply
 * with that id completes the future.
 */
public class RabbitMQRPCProducer {

	private final RabbitMQConnectionPool connectionPool;
	private final RabbitMQQueueConfig queueConfig;
	private final Map<String, RPCFuture<PuElement>> pending = new ConcurrentHashMap<>();
	private Channel channel;
	private String replyQueue;

	public RabbitMQRPCProducer(RabbitMQConnectionPool connectionPool, RabbitMQQueueConfig queueConfig) {
		this.connectionPool = connectionPool;
		this.queueConfig = queueConfig;
	}

	public void start() {
		try {
			channel = connectionPool.getConnection().createChannel();
			channel.queueDeclare(queueConfig.getQueueName(), false, false, false, null);
			replyQueue = channel.queueDeclare().getQueue();
			channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) {
					final RPCFuture<PuElement> future = pending.remove(String.valueOf(properties.getCorrelationId()));
					if (future != null) {
						try {
							future.setResult(PuElementTemplate.getInstance().read(body));
						} catch (IOException e) {
							future.setFailedCause(e);
						}
					}
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start producer", e);
		}
	}

	public RPCFuture<PuElement> publish(PuElement data) throws IOException {
		final String correlationId = UUID.randomUUID().toString();
		final RPCFuture<PuElement> future = new RPCFuture<>();
		pending.put(correlationId, future);
		final AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder().correlationId(correlationId)
				.replyTo(replyQueue).build();
		final byte[] body = PuElementTemplate.getInstance().write(data);
		synchronized (channel) {
			channel.basicPublish("", queueConfig.getQueueName(), properties, body);
		}
		return future;
	}
}
