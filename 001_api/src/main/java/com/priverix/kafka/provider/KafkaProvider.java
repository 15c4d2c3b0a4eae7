/*
 * Sends byte payloads through one producer made in activate and closed in deactivate, which must
 * bracket every publish or flush. Reads come back as Observables whose every subscription opens
 * its own consumer on a new thread. The group form runs until unsubscribed. The keyed form seeks
 * all partitions to from, completes once each reaches to, and keeps only records with the key and
 * an offset in [from, to).
 */
package com.priverix.kafka.provider;

import com.priverix.kafka.api.*;

import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.*;
import org.apache.kafka.clients.producer.*;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.*;
import org.osgi.service.component.annotations.*;

import rx.Observable;

/** Publishes to and subscribes from the Kafka broker at localhost:9092. */
@Component
public class KafkaProvider implements KafkaPublisher, KafkaSubscriber {
	private KafkaProducer<String, byte[]> producer;

	@Activate
	public void activate() {
		producer = new KafkaProducer<>(Map.of("bootstrap.servers", "localhost:9092"), new StringSerializer(),
				new ByteArraySerializer());
	}

	@Deactivate
	public void deactivate() {
		producer.close();
	}

	public void publish(String topic, byte[] payload) {
		producer.send(new ProducerRecord<>(topic, payload));
	}

	public void publish(String topic, byte[] payload, Consumer<RecordMetadata> onSuccess,
			Consumer<Throwable> onError) {
		// Kafka calls this once per record, on its own I/O thread, with either metadata or an
		// exception, so exactly one handler runs.
		producer.send(new ProducerRecord<>(topic, payload), (metadata, e) -> {
			if (e == null) {
				onSuccess.accept(metadata);
			} else {
				onError.accept(e);
			}
		});
	}

	public void flush() {
		producer.flush();
	}

	public Observable<ConsumerRecord<String, byte[]>> subscribe(String topic, String group, boolean fromBeginning) {
		// Each subscriber gets a new consumer in the group, and more is always true, so only
		// unsubscribing or an error ends it.
		return poll(Map.of("bootstrap.servers", "localhost:9092", "group.id", group, "auto.offset.reset",
				fromBeginning ? "earliest" : "latest"), consumer -> consumer.subscribe(List.of(topic)), consumer -> true);
	}

	public Observable<ConsumerRecord<String, byte[]>> subscribe(String topic, String key, long from, long to) {
		return poll(Map.of("bootstrap.servers", "localhost:9092"), consumer -> {
			consumer.assign(consumer.partitionsFor(topic).stream()
					.map(info -> new TopicPartition(topic, info.partition())).toList());
			// With no group.id the partitions are assigned directly. Polling goes on while any
			// partition is below to, and the filter drops what the last poll overshoots: from 1
			// and to 5 over offsets 0 to 5 keeps 1 to 4.
			consumer.assignment().forEach(partition -> consumer.seek(partition, from));
		}, consumer -> consumer.assignment().stream().anyMatch(partition -> consumer.position(partition) < to))
				.filter(record -> key.equals(record.key()) && from <= record.offset() && record.offset() < to);
	}

	/** For each subscriber, polls a new consumer set up by start on a thread of its own while more holds. */
	private static Observable<ConsumerRecord<String, byte[]>> poll(Map<String, Object> config,
			Consumer<KafkaConsumer<String, byte[]>> start, Predicate<KafkaConsumer<String, byte[]>> more) {
		return Observable.unsafeCreate(subscriber -> new Thread(() -> {
			try (KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(config, new StringDeserializer(),
					new ByteArrayDeserializer())) {
				start.accept(consumer);
				// Unsubscribing is noticed only between polls of up to 100 ms, and the try block
				// closes the consumer afterwards.
				while (!subscriber.isUnsubscribed() && more.test(consumer)) {
					consumer.poll(Duration.ofMillis(100)).forEach(subscriber::onNext);
				}
				subscriber.onCompleted();
			} catch (RuntimeException e) {
				subscriber.onError(e);
			}
		}).start());
	}
}
