// Stand-in for Android Architecture Components' LifecycleRegistry: the Lifecycle that activities and
// fragments drive. Observers are brought up to the current state when added and get each event in
// order; @OnLifecycleEvent methods are called by reflection.
package android.arch.lifecycle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, State> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        State initial = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        observers.put(observer, initial);
        moveTo(observer, state);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(stateAfter(event));
    }

    public void markState(State state) {
        setCurrentState(state);
    }

    public void setCurrentState(State next) {
        if (state == next) {
            return;
        }
        state = next;
        for (LifecycleObserver observer : new ArrayList<>(observers.keySet())) {
            if (observers.containsKey(observer)) {
                moveTo(observer, next);
            }
        }
    }

    private void moveTo(LifecycleObserver observer, State target) {
        State current = observers.get(observer);
        while (current != null && current != target && observers.containsKey(observer)) {
            Event event;
            State next;
            if (current.compareTo(target) < 0) {
                event = current == State.INITIALIZED ? Event.ON_CREATE
                        : current == State.CREATED ? Event.ON_START : Event.ON_RESUME;
                next = stateAfter(event);
            } else {
                event = current == State.RESUMED ? Event.ON_PAUSE
                        : current == State.STARTED ? Event.ON_STOP : Event.ON_DESTROY;
                next = current == State.CREATED || current == State.INITIALIZED ? State.DESTROYED : stateAfter(event);
            }
            if (current == State.INITIALIZED && target == State.DESTROYED) {
                observers.put(observer, State.DESTROYED);
                return;
            }
            observers.put(observer, next);
            dispatch(observer, event);
            current = next;
        }
    }

    private static State stateAfter(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
            default:
                throw new IllegalArgumentException("Unexpected event " + event);
        }
    }

    private void dispatch(LifecycleObserver observer, Event event) {
        if (observer instanceof EventObserver) {
            ((EventObserver) observer).onStateChanged(owner, event);
            return;
        }
        for (Method method : annotatedMethods(observer.getClass())) {
            Event wanted = method.getAnnotation(OnLifecycleEvent.class).value();
            if (wanted != event && wanted != Event.ON_ANY) {
                continue;
            }
            try {
                method.setAccessible(true);
                int params = method.getParameterCount();
                if (params == 0) {
                    method.invoke(observer);
                } else if (params == 1) {
                    method.invoke(observer, owner);
                } else {
                    method.invoke(observer, owner, event);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Failed to call observer method", e.getCause());
            }
        }
    }

    private static List<Method> annotatedMethods(Class<?> type) {
        List<Method> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(OnLifecycleEvent.class)) {
                    result.add(method);
                }
            }
        }
        return result;
    }
}
