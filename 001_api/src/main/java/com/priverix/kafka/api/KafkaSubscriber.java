/*
 * Declares reading Kafka records with String keys and byte-array values as RxJava Observables,
 * selected either by key with long bounds or by consumer group.
 */
package com.priverix.kafka.api;

import org.apache.kafka.clients.consumer.ConsumerRecord;

import rx.Observable;

public interface KafkaSubscriber {
	public Observable<ConsumerRecord<String,byte[]>> subscribe(String topic, String key, long from, long to);
	public Observable<ConsumerRecord<String,byte[]>> subscribe(String topic, String group, boolean fromBeginning);
}
