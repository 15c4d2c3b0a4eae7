/*
 * Checks the provider against a broker at localhost:9092: a bad topic name reaches the error
 * handler, and a keyed range read keeps to its bounds and then completes.
 */
package com.priverix.kafka.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.*;
import org.apache.kafka.common.errors.InvalidTopicException;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class KafkaProviderTest {
	private final KafkaProvider kafka = new KafkaProvider();

	@Test
	void publishReportsInvalidTopic() throws Exception {
		kafka.activate();
		CompletableFuture<Object> result = new CompletableFuture<>();
		// Both handlers complete the same future, so the test sees whichever one fires, and the
		// spaces make the topic name invalid.
		kafka.publish("no spaces allowed", new byte[0], result::complete, result::complete);
		assertInstanceOf(InvalidTopicException.class, result.get());
		kafka.deactivate();
	}

	@Test
	void keyedSubscribeKeepsBoundsAndCompletes() {
		String topic = "keyed-" + System.nanoTime();
		try (KafkaProducer<String, String> producer = new KafkaProducer<>(
				Map.of("bootstrap.servers", "localhost:9092"), new StringSerializer(), new StringSerializer())) {
			for (String key : List.of("a", "b", "a", "a", "b", "a")) {
				producer.send(new ProducerRecord<>(topic, key, key));
			}
		}
		// Key a sits at offsets 0, 2, 3 and 5, and the range [1, 5) keeps 2 and 3; single()
		// returns only because the read completes.
		assertEquals(List.of(2L, 3L),
				kafka.subscribe(topic, "a", 1, 5).map(ConsumerRecord::offset).toList().toBlocking().single());
	}
}
