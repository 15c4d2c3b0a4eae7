/*
 * Drives the test components against one shared, activated provider. Marker records measure how
 * many records a component wrote to a topic between two points.
 */
package com.priverix.kafka.test;

import static org.junit.jupiter.api.Assertions.*;

import com.priverix.kafka.provider.KafkaProvider;

import java.io.*;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class ComponentsTest {
	private static final KafkaProvider kafka = new KafkaProvider();

	static {
		kafka.activate();
	}

	/**
	 * Waits for the marker's offset, so the gap between two marks counts the records written in
	 * between.
	 */
	private static long mark(String topic) throws Exception {
		CompletableFuture<RecordMetadata> sent = new CompletableFuture<>();
		kafka.publish(topic, "mark".getBytes(), sent::complete, sent::completeExceptionally);
		return sent.get().offset();
	}

	@Test
	void publisherProfilesOnBloep() throws Exception {
		TestPublisher publisher = new TestPublisher();
		publisher.setProducer(kafka);
		long before = mark("bloep");
		assertTrue(publisher.profile(100, "small_message") >= 0);
		publisher.activate();
		// Expects 100 plus 10,000 records between the marks, and one more for the second mark
		// itself.
		assertEquals(before + 100 + 10_000 + 1, mark("bloep"));
	}

	@Test
	void reactivePublisherTicksUntilDeactivated() throws Exception {
		long topic0 = mark("topic0");
		long topic1 = mark("topic1");
		TestReactivePublisher publisher = new TestReactivePublisher();
		publisher.setProducer(kafka);
		publisher.activate();
		Thread.sleep(1500);
		publisher.deactivate();
		Thread.sleep(1000);
		assertEquals(topic1 + 1, mark("topic1"));
		// A group named per run reads topic0 from the start, and the first record after the mark
		// must be Tralala-0.
		assertEquals("Tralala-0", new String(kafka.subscribe("topic0", "check-" + topic0, true)
				.filter(record -> record.offset() > topic0).toBlocking().first().value()));
	}

	@Test
	void subscriberPrintsUntilDeactivated() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		TestSubscriber subscriber = new TestSubscriber();
		subscriber.setSubscriber(kafka);
		subscriber.activate();
		// Keeps publishing every 500 ms until the message shows on stderr, so the test does not
		// depend on when the subscriber starts reading.
		while (!err.toString().contains("Incoming message: hello")) {
			kafka.publish("testtopic", "hello".getBytes());
			Thread.sleep(500);
		}
		subscriber.deactivate();
		Thread.sleep(500);
		int printed = err.size();
		kafka.publish("testtopic", "hello".getBytes());
		Thread.sleep(2000);
		// After deactivation stderr must not grow, even though another message was published.
		assertEquals(printed, err.size());
	}
}
