/*
 * Delivers topic events to @Handle methods of registered objects, one Handler per receiver.
 * register scans the object's class and keeps the bus in a static queue. push copies one message
 * per queued bus, and each bus's handleMessage later invokes the matching methods with the pushed
 * arguments on its own looper thread.
 */
package com.velnerel.dispatcher;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velnerel.model.gcm.GCMMessage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Minimal EventBus implementation.
 */
public class NanoEventBus extends Handler {

    /**
     * Payload shared by all copies of one pushed message: the filter action and the handler
     * arguments.
     */
    private static class Data {

        private final Object[] data;
        private final GCMMessage.Action action;

        public Data(GCMMessage.Action action, Object[] data) {
            this.data = data;
            this.action = action;
        }
    }

    private static final ConcurrentLinkedQueue<NanoEventBus> handlers = new ConcurrentLinkedQueue<>();

    /**
     * Held weakly so that registering does not keep the receiver alive; once the receiver is
     * collected, the bus removes itself on its next message.
     */
    private final WeakReference<Object> receiver;
    private final WeakHashMap<Integer, List<Method>> map = new WeakHashMap<>();

    /**
     * Uses the implicit Handler constructor, so this must run on a thread with a Looper, and
     * unregister calls it too. Only methods declared on the receiver's own class are scanned, and
     * a method annotated with several topics is listed under each of them.
     */
    private NanoEventBus(Object obj) {
        this.receiver = new WeakReference<>(obj);

        // Create internal map with method reference as {Integer topic.ordinal() -> List<Method>}
        for(Method m : obj.getClass().getDeclaredMethods()) {
            if(!m.isAnnotationPresent(Handle.class))
                continue;

            final Handle handle = m.getAnnotation(Handle.class);

            for(Topic t : handle.value()) {
                List<Method> methods = map.get(t.ordinal());

                if(methods == null) {
                    methods = new ArrayList<Method>();
                    map.put(t.ordinal(), methods);
                }

                methods.add(m);
            }
        }
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        if(receiver.get() == null) {
            handlers.remove(this);
            return;
        }

        // Methods registered for the topic
        List<Method> methods = map.get(msg.what);

        if(methods != null) {
            // Loop through methods and pass appropriate data:
            for(Method m : methods) {
                // A failing invoke, such as arguments that do not match the method signature, is
                // logged and the remaining methods still run.
                try {
                    Data data = (Data) msg.obj;
                    // An empty action list accepts every action, including the null passed by the
                    // two-argument push; otherwise the pushed action must be listed.
                    List<GCMMessage.Action> actions = Arrays.asList(m.getAnnotation(Handle.class).action());

                    if (actions.isEmpty() || actions.contains(data.action))
                        m.invoke(receiver.get(), data.data);
                } catch(Exception e) {
                    Log.e("Global Cricket", "MessageDispatch catcher", e);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof NanoEventBus) && (receiver.get() == ((NanoEventBus) o).receiver.get());
    }

    public static synchronized void register(Object obj) {
        if(obj != null) {
            final NanoEventBus nb = new NanoEventBus(obj);

            // equals compares receivers by identity, so registering the same object a second time
            // keeps the first bus.
            if(!handlers.contains(nb)) {
                handlers.add(nb);
            }
        }
    }

    /** Removes the handler registered for the given receiver */
    public static synchronized void unregister(Object obj) {
        if(obj != null) {
            final NanoEventBus nb = new NanoEventBus(obj);

            handlers.remove(nb);
        }
    }

    public static void push(Topic topic, Object ...data) {
        push(topic, null, data);
    }

    /** Publishes topic (with accompanying data) to all registered receivers
     * @param topic Topic to publish
     * @param action Action the receiving methods are filtered by
     * @param data  Accompanying data:  [ ordered ...N]
     *              Subscriber methods must have the exact parameter signature.
     * */
    public static void push(Topic topic, GCMMessage.Action action, Object ...data) {
        final Message m = Message.obtain();
        m.what = topic.ordinal();
        m.obj = new Data(action, data);

        for(NanoEventBus nb : handlers)
            nb.sendMessage(Message.obtain(m));
    }
}
