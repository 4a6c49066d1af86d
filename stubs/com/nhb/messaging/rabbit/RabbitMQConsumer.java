// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.messaging.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Consumes from a queue of its own, bound to the configured exchange by queueBind.
 */
public abstract class RabbitMQConsumer {

	private final RabbitMQQueueConfig config;
	private final Connection connection;
	private Channel channel;
	private String queueName;

	public RabbitMQConsumer(RabbitMQQueueConfig config, Connection connection) {
		this.config = config;
		this.connection = connection;
	}

	protected abstract void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
			byte[] body);

	public void start() {
		try {
			channel = connection.createChannel();
			channel.exchangeDeclare(config.getExchangeName(), config.getExchangeType());
			queueName = channel.queueDeclare().getQueue();
			channel.basicConsume(queueName, config.isAutoAck(), new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					RabbitMQConsumer.this.handleDelivery(consumerTag, envelope, properties, body);
					if (!config.isAutoAck()) {
						channel.basicAck(envelope.getDeliveryTag(), false);
					}
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start consumer", e);
		}
	}

	public void queueBind(String routingKey) throws IOException {
		channel.queueBind(queueName, config.getExchangeName(), routingKey);
	}

	public void close() throws IOException {
		try {
			channel.close();
		} catch (TimeoutException e) {
			throw new IOException(e);
		}
	}
}
