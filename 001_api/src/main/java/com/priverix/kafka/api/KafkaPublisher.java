/*
 * Declares publishing of raw byte payloads to named Kafka topics, plus an explicit flush that can
 * fail with IOException.
 */
package com.priverix.kafka.api;

import aQute.bnd.annotation.ProviderType;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.kafka.clients.producer.RecordMetadata;

@ProviderType
public interface KafkaPublisher {
	public void publish(String topic, byte[] payload);
	/**
	 * Callback variant: onSuccess receives the RecordMetadata, onError the Throwable.
	 */
	public void publish(String topic, byte[] payload, Consumer<RecordMetadata> onSuccess, Consumer<Throwable> onError);
	public void flush() throws IOException;
}
