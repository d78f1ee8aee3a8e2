package com.ibm.mdm.mds.lifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * Base of components that need OSGi services. {@link #init()} begins tracking the required
 * services in the bundle context's service registry: while all of them are registered the
 * component is started ({@link #start()}), and when one goes away it is stopped ({@link #stop()}).
 * {@link #shutdown()} ends the tracking and stops the component. Subclasses override start and
 * stop, and call super.init() / super.shutdown() from their own init and shutdown. Without a
 * bundle context every required service counts as present.
 */
public abstract class LifecycleListener implements Lifecycle {

    private static final Log log = LogFactory.getLog(LifecycleListener.class);

    private final BundleContext m_bundleContext;
    private final List<Class<?>> m_requiredServices = new ArrayList<Class<?>>();
    private boolean m_tracking = false;
    private boolean m_started = false;

    private final ServiceListener m_listener = new ServiceListener() {
        public void serviceChanged(ServiceEvent event) {
            update(event.getType() == ServiceEvent.UNREGISTERING ? event.getServiceReference() : null);
        }
    };

    public LifecycleListener(BundleContext bundleContext, Class<?>... requiredServices) {
        m_bundleContext = bundleContext;
        m_requiredServices.addAll(Arrays.asList(requiredServices));
    }

    /** Adds a service that must be registered before the component starts. */
    protected synchronized void addRequiredService(Class<?> requiredService) {
        if (!m_requiredServices.contains(requiredService)) {
            m_requiredServices.add(requiredService);
        }
    }

    /** Begins tracking the required services; starts at once if all are present. */
    @Override
    public void init() {
        synchronized (this) {
            if (m_tracking) {
                return;
            }
            m_tracking = true;
        }
        if (m_bundleContext != null) {
            m_bundleContext.addServiceListener(m_listener);
        }
        update(null);
    }

    /** Called when all required services are present. */
    @Override
    public void start() {
    }

    /** Called when a required service has gone away, and on shutdown. */
    @Override
    public void stop() {
    }

    /** Ends the tracking and stops the component if it is started. */
    @Override
    public void shutdown() {
        boolean wasStarted;
        synchronized (this) {
            if (!m_tracking) {
                return;
            }
            m_tracking = false;
            wasStarted = m_started;
            m_started = false;
        }
        if (m_bundleContext != null) {
            try {
                m_bundleContext.removeServiceListener(m_listener);
            } catch (IllegalStateException e) {
                // the bundle is already stopped
            }
        }
        if (wasStarted) {
            stop();
        }
    }

    /** True while all required services are present and the component has been started. */
    @Override
    public synchronized boolean isStarted() {
        return m_started;
    }

    /**
     * Starts or stops the component after a registry change. A reference being removed does not
     * count as present.
     */
    private synchronized void update(ServiceReference<?> leaving) {
        if (!m_tracking) {
            return;
        }
        boolean present = allPresent(leaving);
        if (present && !m_started) {
            m_started = true;
            start();
        } else if (!present && m_started) {
            m_started = false;
            stop();
        }
    }

    private boolean allPresent(ServiceReference<?> leaving) {
        if (m_bundleContext == null) {
            return true;
        }
        for (Class<?> service : m_requiredServices) {
            ServiceReference<?>[] refs;
            try {
                refs = m_bundleContext.getServiceReferences(service.getName(), null);
            } catch (InvalidSyntaxException e) {
                throw new IllegalStateException(e);
            } catch (IllegalStateException e) {
                log.warn("Bundle context is no longer valid", e);
                return false;
            }
            int count = 0;
            if (refs != null) {
                for (ServiceReference<?> ref : refs) {
                    if (!ref.equals(leaving)) {
                        count++;
                    }
                }
            }
            if (count == 0) {
                if (log.isDebugEnabled()) {
                    log.debug(getClass().getSimpleName() + " waits for service " + service.getName());
                }
                return false;
            }
        }
        return true;
    }
}
