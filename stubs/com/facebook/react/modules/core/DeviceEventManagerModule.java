// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule, here only
// for its RCTDeviceEventEmitter: the JS module through which Java sends events to JS listeners.
// There is no JS engine: the emitter records each event (name and payload) in order, which is what
// JS would receive; a test reads them with getEvents().
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter implements JavaScriptModule {
        private final List<Event> mEvents = new ArrayList<>();

        public void emit(String eventName, Object data) {
            mEvents.add(new Event(eventName, data));
        }

        public List<Event> getEvents() {
            return mEvents;
        }

        /**
         * One emitted event: its name and the payload JS receives with it (may be null).
         */
        public static class Event {
            public final String name;
            public final Object data;

            Event(String name, Object data) {
                this.name = name;
                this.data = data;
            }
        }
    }
}
