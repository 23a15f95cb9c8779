// Stand-in for Fabric API's EventFactory: array-backed events whose invoker calls every listener in
// registration order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {

    private EventFactory() {}

    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
        return new ArrayBacked<>(type, invokerFactory);
    }

    private static final class ArrayBacked<T> extends Event<T> {

        private final Function<T[], T> invokerFactory;
        private T[] listeners;
        private volatile T current;

        @SuppressWarnings("unchecked")
        ArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
            this.invokerFactory = invokerFactory;
            listeners = (T[]) Array.newInstance(type, 0);
            current = invokerFactory.apply(listeners);
            // The invoker handed out stays one object and calls through to the listeners of the
            // moment, so one taken early also reaches the listeners registered after it.
            invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> {
                        try {
                            return method.invoke(current, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }));
        }

        @Override
        public synchronized void register(T listener) {
            listeners = Arrays.copyOf(listeners, listeners.length + 1);
            listeners[listeners.length - 1] = listener;
            current = invokerFactory.apply(listeners);
        }
    }
}
