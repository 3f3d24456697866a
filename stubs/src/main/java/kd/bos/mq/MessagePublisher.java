// Stand-in for the business platform: a publisher on the message queue; it records what is published.
package kd.bos.mq;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.standin.Platform;

public class MessagePublisher implements AutoCloseable {

    private final String queue;

    MessagePublisher(String queue) {
        this.queue = queue;
    }

    public void publish(Object message) {
        Map<String, Object> published = new LinkedHashMap<>();
        published.put("queue", queue);
        published.put("message", message);
        synchronized (Platform.class) {
            Platform.PUBLISHED.add(published);
        }
    }

    @Override
    public void close() {
    }
}
