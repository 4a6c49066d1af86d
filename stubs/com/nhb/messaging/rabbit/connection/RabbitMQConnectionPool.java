// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.messaging.rabbit.connection;

import com.nhb.common.vo.HostAndPort;
import com.nhb.common.vo.UserNameAndPassword;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * One connection to the first reachable endpoint, shared by its users. Its threads are daemons, so
 * an open connection does not keep the JVM alive.
 */
public class RabbitMQConnectionPool {

	private final List<Address> addresses = new ArrayList<>();
	private UserNameAndPassword credential;
	private Connection connection;

	public void addEndpoints(HostAndPort... endpoints) {
		for (HostAndPort endpoint : endpoints) {
			addresses.add(new Address(endpoint.getHost(), endpoint.getPort()));
		}
	}

	public void setCredential(UserNameAndPassword credential) {
		this.credential = credential;
	}

	public void init() {
		final ConnectionFactory factory = new ConnectionFactory();
		if (credential != null) {
			factory.setUsername(credential.getUserName());
			factory.setPassword(credential.getPassword());
		}
		factory.setThreadFactory(runnable -> {
			final Thread thread = Executors.defaultThreadFactory().newThread(runnable);
			thread.setDaemon(true);
			return thread;
		});
		try {
			connection = factory.newConnection(addresses);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot connect to " + addresses, e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public void close() throws IOException {
		connection.close();
	}
}
