/*
 * Marker type for events sent on RxBus; BusEventDefaults.publish posts any such event to the
 * shared bus.
 */
package com.syvonix.finochat.repository.event;

public interface BusEvent {
    public final class BusEventDefaults {
        public static void publish(BusEvent event) {
            RxBus.instance.post(event);
        }
    }
}
