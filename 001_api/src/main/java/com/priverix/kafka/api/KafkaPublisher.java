package com.priverix.kafka.api;

import aQute.bnd.annotation.ProviderType;

/**
 * ProviderType marks this interface as implemented by providers, so adding methods breaks
 * implementers but not callers.
 */
@ProviderType
public interface KafkaPublisher {
	public void publish(String topic, byte[] payload);
}
