/*
 * Holds up to three alternative implementations of an API type: cache, agent cache and server
 * cache. Each one is created with a no-argument constructor from a class named in Properties under
 * "cache", "agentcache" and "servercache", loaded through the thread's context class loader.
 * BeanProxy.invokeAPI reads them, trying the server or agent cache first and switching to
 * getCacheImpl() on a miss. A missing property leaves its slot null. Any load or instantiation
 * failure is rethrown as a RuntimeException, leaving slots set before the failure in place.
 */
package com.adventnet.zoho;

import java.lang.reflect.Method;
import java.util.Properties;

public class Cacheable <T> {
    T cacheImpl = null;
    T agentCacheImpl = null;
    T serverCacheImpl = null;
    public void init(Properties props){
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            String cacheImplName = props.getProperty("cache");
            if(cacheImplName != null){
                this.cacheImpl = (T) cl.loadClass(cacheImplName).newInstance();
            }
            String agentCacheImplName = props.getProperty("agentcache");
            if(agentCacheImplName != null) {
                Class<?> classObj = cl.loadClass(agentCacheImplName);
                if(classObj != null){
                    this.agentCacheImpl = (T) classObj.newInstance();
                }
            }
            String serverAgentCacheImplName = props.getProperty("servercache");
            if(serverAgentCacheImplName != null){
                Class<?> classObj = cl.loadClass(serverAgentCacheImplName);
                if(classObj != null){
                    this.serverCacheImpl = (T) classObj.newInstance();
                }
            }
        } catch(Exception e){
            throw new RuntimeException(e);
        }
    }
    public T getCacheImpl() {
        return cacheImpl;
    }
    /**
     * The cache implementation, else the server cache one, that serves the method; the bean
     * itself when neither does.
     */
    public Object getCacheImpl(Method m) {
        Class<?> api = m.getDeclaringClass();
        if(api.isInstance(cacheImpl)) {
            return cacheImpl;
        }
        if(api.isInstance(serverCacheImpl)) {
            return serverCacheImpl;
        }
        return this;
    }
    /**
     * Delegates to BeanProxy's shared setting, so this is not configured per instance.
     */
    public boolean isCacheEnabled(){
        return BeanProxy.isCacheEnabled();
    }
    public T getAgentCacheImpl() {
        return agentCacheImpl;
    }
    public T getServerCacheImpl() {
        return serverCacheImpl;
    }
}
