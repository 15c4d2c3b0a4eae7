/*
 * Measures how long the injected KafkaPublisher takes to publish and flush messages, once, when
 * the immediate component activates. activate runs profile ten times with 1000 messages each, sums
 * the elapsed milliseconds and prints rate figures. The static mandatory reference binds the
 * publisher before activate runs.
 */
package com.priverix.kafka.test;

import com.priverix.kafka.api.KafkaPublisher;

import java.io.IOException;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(name = "kafka.test.publisher", immediate = true)
public class TestPublisher {

	private KafkaPublisher publisher;

	@Activate
	public void activate() throws IOException {
		System.err.println("Activated!!");

		int countPerBatch = 1000;
		int batches = 10;
		long total = 0;
		for (int ii = 0; ii < batches; ii++) {
			total += profile(countPerBatch, "small_message");
		}
		int msgcount = countPerBatch * batches;
		System.err.println("Totaltime: " + total + " total msgs: " + msgcount
				+ " perf: " + 1000 * msgcount / total);
		System.err.println("Avg mps: "
				+ total / (1.0f + msgcount) * 1000);
	}

	protected long profile(int count, String message) {
		long now = System.currentTimeMillis();
		try {
			for (int i = 0; i < count; i++) {
				publisher.publish("bloep", "Messssssage".getBytes());
			}
			// The clock stops only after flush returns, so buffered messages count toward the
			// batch time.
			publisher.flush();
			long time = System.currentTimeMillis() - now;
			System.err.println("Publishing " + count + " messages took: "
					+ time);
			return time;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed batch returns -1, and activate still adds that to total.
		return -1l;
	}

	@Deactivate
	public void deactivate() {
		System.err.println("Deactivated");
	}

	@Reference
	public void setProducer(KafkaPublisher publisher) {
		this.publisher = publisher;
	}

}
