/*
 * Publishes one message per second through the injected KafkaPublisher, 100 in all, each to a
 * topic named after the tick count. The Rx interval ticks on a scheduler thread, so activate
 * returns at once. The Subscription is kept so deactivate can cancel ticks that have not yet
 * fired.
 */
package com.priverix.kafka.test;

import com.priverix.kafka.api.KafkaPublisher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

import rx.Observable;
import rx.Subscription;

@Component(name = "kafka.test.reactivepublisher", immediate = true)
public class TestReactivePublisher {

        private KafkaPublisher publisher;
        private Subscription publishSubscription;

        @Activate
        public void activate() throws IOException {
                System.err.println("Activated!!");
                publishSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS).take(100).subscribe(l->{
                    // Tick 3 sends "Tralala-3" to "topic3". The metadata callback ignores its
                    // argument, and send errors are only printed.
                    publisher.publish("topic"+l, ("Tralala-"+l).getBytes(),metadata->{} , e->e.printStackTrace());
                });
        }

        @Deactivate
        public void deactivate() {
                if(publishSubscription!=null) {
                    publishSubscription.unsubscribe();
                }
        }

        @Reference
        public void setProducer(KafkaPublisher publisher) {
                this.publisher = publisher;
        }

}
