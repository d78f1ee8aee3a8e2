/*
 * Stand-in for the application server's JNDI naming (osgi:service/wm/<name> work managers,
 * "UserRegistry", JMS connection factories and queues): a map-backed InitialContextFactory that
 * stubs/src/main/resources/jndi.properties selects. The start binds the objects with bind/rebind.
 */
package com.cyrelor.stub.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives contexts that all share one flat map of names to objects. They support lookup, bind,
 * rebind, unbind, getEnvironment and close; other operations throw OperationNotSupportedException.
 */
public class MapContextFactory implements InitialContextFactory {

    private static final ConcurrentMap<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

    @Override
    public Context getInitialContext(final Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws NamingException {
                    String op = method.getName();
                    String name = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    // An empty name is looked up as an ordinary key here, so it throws
                    // NameNotFoundException unless something is bound under it, whereas JNDI's
                    // Context.lookup returns a new instance of the context.
                    if (op.equals("lookup")) {
                        Object value = BINDINGS.get(name);
                        if (value == null) {
                            throw new NameNotFoundException(name);
                        }
                        return value;
                    } else if (op.equals("bind")) {
                        // A null object makes ConcurrentHashMap throw NullPointerException here,
                        // though JNDI lets bind and rebind take null.
                        if (BINDINGS.putIfAbsent(name, args[1]) != null) {
                            throw new NameAlreadyBoundException(name);
                        }
                    } else if (op.equals("rebind")) {
                        BINDINGS.put(name, args[1]);
                    } else if (op.equals("unbind")) {
                        BINDINGS.remove(name);
                    } else if (op.equals("getEnvironment")) {
                        return environment == null ? new Hashtable<Object, Object>() : environment.clone();
                    } else if (op.equals("close")) {
                        return null;
                    } else if (op.equals("toString")) {
                        return "MapContext" + BINDINGS.keySet();
                    } else if (op.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    } else if (op.equals("equals")) {
                        return proxy == args[0];
                    } else {
                        throw new OperationNotSupportedException(op);
                    }
                    return null;
                }
            });
    }
}
