/*
 * Keeps named handlers in registration order and hands each posted event to all of them on the
 * posting thread. postEvent copies the handler list under the lock and calls the handlers outside
 * it, so a handler may register others without blocking, and new ones only see later events. All
 * handlers get the same Event and the same extra map.
 */
package com.game.usdk.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * sdk 内部事件分发：每个事件立即交给所有已注册的处理者
 */
public class EventManager {

    private static final Map<String, EventHandler> sHandlers = new LinkedHashMap<>();

    public interface EventHandler {
        void onEvent(Event event);
    }

    public static class Event {
        private final int flag;
        private final HashMap<String, String> extra;

        /**
         * Package-private, so events are made only inside this package, as postEvent does.
         */
        Event(int flag, HashMap<String, String> extra) {
            this.flag = flag;
            this.extra = extra;
        }

        public int getFlag() {
            return flag;
        }

        public HashMap<String, String> getExtra() {
            return extra;
        }
    }

    /**
     * A handler registered again under the same name replaces the earlier one.
     */
    public static void registerEventHandler(String name, EventHandler handler) {
        synchronized (sHandlers) {
            // Replacing an existing name keeps its original place in the order.
            sHandlers.put(name, handler);
        }
    }

    public static void postEvent(int flag, HashMap<String, String> extra) {
        List<EventHandler> handlers;
        synchronized (sHandlers) {
            handlers = new ArrayList<>(sHandlers.values());
        }
        Event event = new Event(flag, extra);
        for (EventHandler handler : handlers) {
            // An exception from one handler stops delivery to the handlers after it.
            handler.onEvent(event);
        }
    }
}
