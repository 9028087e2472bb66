/*
 * Wraps a Play Services Task object, reached at runtime through reflection, so callers can query
 * it and attach completion callbacks without depending on the library at compile time. init must
 * run first: it fills the static Class and Method handles that every instance method and the proxy
 * handler use. addOnCompleteListener builds a dynamic proxy of the library's OnCompleteListener
 * interface. Its handler forwards onComplete to the local listener, wrapping the library's task
 * argument in a new Task. The reflective calls swallow failures and return null or do nothing.
 */
package com.briroto.android.hal.gms.gms11.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Task {
    public static Class<?> taskClass;             // com.google.android.gms.tasks.Task
    private static Class<?> onCompleteListenerClass;    // com.google.android.gms.tasks.OnCompleteListener

    private static Method addOnCompleteListenerMethod;  // com.google.android.gms.tasks.Task.addOnCompleteListener()
    private static Method getExceptionMethod;           // com.google.android.gms.tasks.Task.getException()
    private static Method getResultMethod;              // com.google.android.gms.tasks.Task.getResult()
    private static Method isCompleteMethod;             // com.google.android.gms.tasks.Task.isComplete()
    private static Method isSuccessfulMethod;           // com.google.android.gms.tasks.Task.isSuccessful()

    private static Method onCompleteMethod;             // com.google.android.gms.tasks.OnCompleteListener.onComplete()
    /**
     * Looked up on Object so the proxy handler can recognise hashCode and equals calls that arrive
     * on the proxy.
     */
    private static Method hashCodeMethod;
    private static Method equalsMethod;

    /**
     * If this is null, every query returns null, because invoke throws and the exception is
     * swallowed.
     */
    private Object task = null;

    public interface OnCompleteListener {
        void onComplete(Task task);
    }

    public Task(Object task) {
        this.task = task;
    }

    public static boolean init() {
        try {
            taskClass = Class.forName("com.google.android.gms.tasks.Task");
            onCompleteListenerClass = Class.forName("com.google.android.gms.tasks.OnCompleteListener");

            getResultMethod = taskClass.getMethod("getResult");
            isCompleteMethod = taskClass.getMethod("isComplete");
            isSuccessfulMethod = taskClass.getMethod("isSuccessful");
            getExceptionMethod = taskClass.getMethod("getException");
            addOnCompleteListenerMethod = taskClass.getMethod("addOnCompleteListener", onCompleteListenerClass);

            onCompleteMethod = onCompleteListenerClass.getMethod("onComplete", taskClass);

            hashCodeMethod = Object.class.getMethod("hashCode");
            equalsMethod = Object.class.getMethod("equals", Object.class);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public void addOnCompleteListener(final OnCompleteListener listener) {
        try {
            // The proxy is passed rather than the listener itself, because the library method
            // accepts only its own listener type.
            addOnCompleteListenerMethod.invoke(task, OnCompleteListenerHandler.create(listener));
        } catch (Throwable ignored) {
        }
    }

    public Object getException() {
        try {
            return getExceptionMethod.invoke(task);
        } catch (Throwable ignored) {
        }

        return null;
    }

    public Object getResult() {
        try {
            return getResultMethod.invoke(task);
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Returns the library's boxed Boolean, or null if the call failed, so callers must check for
     * null before unboxing.
     */
    public Object isComplete() {
        try {
            return isCompleteMethod.invoke(task);
        } catch (Throwable ignored) {
        }

        return null;
    }

    public Object isSuccessful() {
        try {
            return isSuccessfulMethod.invoke(task);
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * hashCode and equals are answered from the wrapped listener, so two proxies built over the
     * same listener compare equal and hash alike.
     */
    public static class OnCompleteListenerHandler implements InvocationHandler {
        private OnCompleteListener listener;

        public static Object create(OnCompleteListener listener) {
            return Proxy.newProxyInstance(
                    onCompleteListenerClass.getClassLoader(),
                    new Class[] { onCompleteListenerClass },
                    new OnCompleteListenerHandler(listener));
        }

        private OnCompleteListenerHandler(OnCompleteListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                if (method.equals(onCompleteMethod)) {
                    // args[0] is the library Task that completed; it is wrapped so the listener
                    // only sees this class.
                    listener.onComplete(new Task(args[0]));
                } else if (method.equals(hashCodeMethod)) {
                    return listener.hashCode();
                } else if (method.equals(equalsMethod)) {
                    try {
                        // Throws if args[0] is null, is not a proxy or has another handler type;
                        // in each case the catch reports not equal.
                        OnCompleteListenerHandler listenerHandler = (OnCompleteListenerHandler) Proxy.getInvocationHandler(args[0]);
                        return listener.equals(listenerHandler.listener) ? Boolean.TRUE : Boolean.FALSE;
                    } catch (Exception e) {
                        return Boolean.FALSE;
                    }
                } else {
                    // Other Object methods, such as toString, are invoked on the listener with the
                    // same arguments.
                    return method.invoke(listener, args);
                }
            } catch (Throwable ignored) {
            }

            return null;
        }
    }
}
