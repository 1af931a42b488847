/*
 * Stand-in for the Tuya base SDK (not served): the application the SDK runs in, as the
 * platform's ActivityThread knows it, and the SDK-wide event bus.
 */
package com.tuya.smart.android.base;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TuyaSmartSdk {
    private static final EventBus BUS = new EventBus();

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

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
