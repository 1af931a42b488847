/* Stand-in for the Tuya SDK's base (not served): the SDK-wide event bus. */
package com.tuya.smart.android.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TuyaSmartSdk {
    private static final EventBus BUS = new EventBus();

    public static EventBus getEventBus() {
        return BUS;
    }

    public static class EventBus {
        private final List<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();

        public void register(Consumer<Object> subscriber) {
            subscribers.add(subscriber);
        }

        public void post(Object event) {
            for (Consumer<Object> s : subscribers) {
                s.accept(event);
            }
        }
    }
}
