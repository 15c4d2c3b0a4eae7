/*
 * Consumes "testtopic" as group "testgroup" through the KafkaSubscriber and prints each record
 * value as text. activate builds the Rx chain that maps records to their byte values. It keeps the
 * Subscription so deactivate can end consumption.
 */
package com.priverix.kafka.test;

import com.priverix.kafka.api.KafkaSubscriber;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

import rx.Subscription;

@Component(name = "kafka.test.subscriber", immediate = true)
public class TestSubscriber {
	private KafkaSubscriber subscriber;
	private Subscription consumerSubscription;

	@Activate
	public void activate() {
		System.err.println("Subscribing......");
		consumerSubscription = subscriber.subscribe("testtopic", "testgroup", false)
		.map(record -> record.value())
		.doOnSubscribe(() -> System.err.println(">>>> subscribe <<<<"))
		.subscribe(s -> System.err.println("Incoming message: " + new String(s)), e -> e.printStackTrace());

		System.err.println("Activation done");
	}



	@Deactivate
	public void deactivate() {
		if(consumerSubscription!=null) {
			consumerSubscription.unsubscribe();
		}
	}

	/**
	 * With a dynamic reference the subscriber can be unbound while the component stays active.
	 * clearSubscriber then only nulls the field and leaves the subscription made in activate
	 * running.
	 */
	@Reference(unbind="clearSubscriber",policy=ReferencePolicy.DYNAMIC)
	public void setSubscriber(KafkaSubscriber subscriber) {
		this.subscriber = subscriber;
	}


	public void clearSubscriber(KafkaSubscriber subscriber) {
		this.subscriber = null;
	}


}
