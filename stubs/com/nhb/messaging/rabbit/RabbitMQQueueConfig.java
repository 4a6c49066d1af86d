// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.messaging.rabbit;

import com.nhb.messaging.MessagingModel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RabbitMQQueueConfig {

	private String queueName;
	private String exchangeName;
	private String exchangeType;
	private boolean autoAck;
	private MessagingModel type;
}
