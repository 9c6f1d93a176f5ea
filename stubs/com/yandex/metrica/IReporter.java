// Stand-in for Yandex AppMetrica's com.yandex.metrica.IReporter (reports events under one API
// key). Nothing is sent anywhere: the reported events are kept, in order, where a test can read
// them (YandexMetrica.getReporter(context, apiKey).getEvents()).
package com.yandex.metrica;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IReporter {
    private final String apiKey;
    private final List<Event> events = new ArrayList<>();

    IReporter(String apiKey) {
        this.apiKey = apiKey;
    }

    public synchronized void reportEvent(String eventName, Map<String, Object> attributes) {
        events.add(new Event(eventName, attributes == null ? null : new LinkedHashMap<>(attributes)));
    }

    public String getApiKey() {
        return apiKey;
    }

    public synchronized List<Event> getEvents() {
        return events;
    }

    public static class Event {
        public final String name;
        public final Map<String, Object> attributes;

        Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }
}
