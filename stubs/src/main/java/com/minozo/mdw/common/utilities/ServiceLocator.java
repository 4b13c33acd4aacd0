// Stand-in for the app server's EJB lookup. getEJB(name) gives the @Stateless bean of the deployed
// application (classes under com.minozo.epwf) whose mappedName is that name, or else the framework
// stand-in class "<name>Bean". Its `entityManager` field is set, its @EJB fields get the beans of their
// types, and each call through its interfaces runs in one JPA transaction, joined when the calling
// thread already has one open (REQUIRED), as an activity's (inTransaction).
// A RuntimeException rolls the transaction back; a checked exception does not, unless the transaction
// was marked for rollback.
package com.minozo.mdw.common.utilities;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import com.minozo.mdw.common.exception.ServiceLocatorException;

public class ServiceLocator {

    /** The package of the deployed application, whose beans are looked up by mappedName. */
    public static final String APPLICATION_PACKAGE = "com.minozo.epwf";

    private static final ServiceLocator instance = new ServiceLocator();
    private static final ThreadLocal<EntityManager> current = new ThreadLocal<EntityManager>();

    private Map<String, Class<?>> beanClasses;
    private final Map<String, Object> beans = new HashMap<String, Object>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    public synchronized Object getEJB(String name) throws ServiceLocatorException {
        Object bean = beans.get(name);
        if (bean == null) {
            try {
                Class<?> beanClass = findBeanClass(name);
                bean = wrap(beanClass.getDeclaredConstructor().newInstance());
            } catch (ServiceLocatorException e) {
                throw e;
            } catch (Exception e) {
                throw new ServiceLocatorException(-1, "Cannot create " + name + ": " + e, e);
            }
            beans.put(name, bean);
        }
        return bean;
    }

    private Class<?> findBeanClass(String name) throws Exception {
        if (beanClasses == null) {
            beanClasses = scanStatelessBeans();
        }
        Class<?> beanClass = beanClasses.get(name);
        if (beanClass == null) {
            try {
                beanClass = Class.forName(name + "Bean");
            } catch (ClassNotFoundException e) {
                throw new ServiceLocatorException("No bean is bound to the name " + name);
            }
        }
        return beanClass;
    }

    private Object wrap(final Object target) throws Exception {
        boolean entityManagerSet = false;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                EJB ejb = field.getAnnotation(EJB.class);
                if (ejb != null || (!entityManagerSet && field.getName().equals("entityManager"))) {
                    field.setAccessible(true);
                    field.set(target, ejb == null ? currentEntityManager()
                            : getEJB(ejb.mappedName().length() > 0 ? ejb.mappedName() : field.getType().getName()));
                    entityManagerSet |= ejb == null;
                }
            }
        }
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        if (interfaces.isEmpty()) {
            return target;
        }
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(target, args);
                }
                return inTransaction(target, method, args);
            }
        };
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), handler);
    }

    /**
     * Runs the work in one transaction that the bean calls of this thread join, as the engine ran an
     * activity: committed when it ends normally, rolled back when it throws or was marked for rollback.
     */
    public static <T> T inTransaction(Callable<T> work) throws Exception {
        try {
            return inTransaction(work::call, true);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    /** A bean call: a checked exception commits the work done, unless the transaction was marked for rollback. */
    private static Object inTransaction(Object target, Method method, Object[] args) throws Throwable {
        return inTransaction(() -> call(target, method, args), false);
    }

    private interface Work<T> {
        T call() throws Throwable;
    }

    /** The work in the thread's transaction, or in a new one that ends with it; a RuntimeException or Error rolls it back. */
    private static <T> T inTransaction(Work<T> work, boolean checkedRollsBack) throws Throwable {
        if (current.get() != null) {
            return work.call();
        }
        EntityManager em = ApplicationContext.getEntityManagerFactory().createEntityManager();
        current.set(em);
        EntityTransaction tx = em.getTransaction();
        tx.begin();
        try {
            T result = work.call();
            end(tx, false);
            return result;
        } catch (RuntimeException | Error e) {
            rollback(tx);
            throw e;
        } catch (Throwable e) {
            end(tx, checkedRollsBack);
            throw e;
        } finally {
            current.remove();
            em.close();
        }
    }

    private static void end(EntityTransaction tx, boolean rollBack) {
        if (rollBack || tx.getRollbackOnly()) {
            rollback(tx);
        } else if (tx.isActive()) {
            tx.commit();
        }
    }

    private static void rollback(EntityTransaction tx) {
        if (tx.isActive()) {
            tx.rollback();
        }
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The container-managed entity manager: the one of the calling thread's transaction. */
    public static EntityManager currentEntityManager() {
        return (EntityManager) Proxy.newProxyInstance(EntityManager.class.getClassLoader(),
                new Class<?>[] { EntityManager.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        EntityManager em = current.get();
                        if (em == null) {
                            throw new IllegalStateException("No transaction: the entity manager is used outside a bean call");
                        }
                        return call(em, method, args);
                    }
                });
    }

    private static Map<String, Class<?>> scanStatelessBeans() throws Exception {
        Map<String, Class<?>> found = new HashMap<String, Class<?>>();
        String root = APPLICATION_PACKAGE.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> classNames = new ArrayList<String>();
        for (Enumeration<URL> urls = loader.getResources(root); urls.hasMoreElements();) {
            URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(root) && entry.endsWith(".class")) {
                        classNames.add(entry);
                    }
                }
            } else {
                File dir = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
                collect(dir, root, classNames);
            }
        }
        for (String entry : classNames) {
            if (entry.contains("$")) {
                continue;
            }
            String className = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
            Class<?> c;
            try {
                c = Class.forName(className, false, loader);
            } catch (Throwable e) {
                continue;
            }
            Stateless stateless = c.getAnnotation(Stateless.class);
            if (stateless != null) {
                found.put(stateless.mappedName().length() > 0 ? stateless.mappedName() : c.getName(), c);
            }
        }
        return found;
    }

    private static void collect(File dir, String path, List<String> classNames) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, path + "/" + f.getName(), classNames);
            } else if (f.getName().endsWith(".class")) {
                classNames.add(path + "/" + f.getName());
            }
        }
    }
}
