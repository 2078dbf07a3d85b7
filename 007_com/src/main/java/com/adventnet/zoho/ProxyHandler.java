package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.stats.APIStats;
import com.zoho.protobuf.Message;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * ProxyHandler class helps to customize the remote call which will be invoked by the API.
 */
public abstract class ProxyHandler
{
    static final Logger LOGGER = Logger.getLogger(ProxyHandler.class.getName());

    /**
     * Checks whether the thread local may be used for the given call.
     *
     * @param method        --invoked API method
     * @param arguments     --collection of request arguments
     * @return boolean
     */
    public abstract boolean isBeanProxyThreadLocalApplicable(Method method, Object[] arguments);

    /**
     * Returns the object kept in the thread local for the given call.
     *
     * @param method        --invoked API method
     * @param arguments     --collection of request arguments
     * @param appName       --name of the invoking application
     * @return Object
     */
    public abstract Object getFromThreadLocal(Method method, Object[] arguments, String appName);

    /**
     * Keeps the given object in the thread local for the given call.
     *
     * @param method        --invoked API method
     * @param arguments     --collection of request arguments
     * @param appName       --name of the invoking application
     * @param obj           --Object to be stored
     */
    public abstract void addToThreadLocal(Method method, Object[] arguments, String appName, Object obj);

    /**
     * isCacheEnabled helps to enable/disable caching for the APIs.
     *
     * @return boolean
     */
    public abstract boolean isCacheEnabled();

    /**
     * isServerCacheEnabled helps to enable/disable server caching for the APIs.
     *
     * @return boolean
     */
    public boolean isServerCacheEnabled()
    {
        return false;
    }

    /**
     * recordStatisticWithMessage records the result of the given API operation together with a message.
     *
     * @param method        --invoked API method
     * @param arguments     --collection of request arguments
     * @param resultType    --Status of operation
     * @param msg           --Message If any
     */
    public abstract void recordStatisticWithMessage(Method method, Object[] arguments, APIStats.APIResultType resultType, String msg);

    /**
     * recordStatistic records the result of the given API operation.
     *
     * @param method        --invoked API method
     * @param arguments     --collection of request arguments
     * @param resultType    --Status of operation
     */
    public abstract void recordStatistic(Method method, Object[] arguments, APIStats.APIResultType resultType);

    /**
     * isXMLEventStreamEnabled tells whether the XML event stream is enabled.
     *
     * @return boolean
     */
    public abstract boolean isXMLEventStreamEnabled();

    /**
     * invokerPreHandler helps to perform the custom pre action before the actual remote call.
     *
     * @param req               --Request object
     * @param arguments         --Collection of arguments that came for the current operation
     * @param method            --invoked API method
     * @param opType            --Operation Type that the remote call performs
     * @param curDomain         --current domain of the remote call
     * @throws Exception        --In case of error
     */
    public abstract void invokerPreHandler(HttpServletRequest req, Object[] arguments, Method method, String opType,
                                           String curDomain) throws Exception;

    /**
     * invokerPostHandler helps to perform the custom post action after the actual remote call.
     *
     * @param req               --Request object
     * @param arguments         --Collection of arguments that came for the current operation
     * @param method            --invoked API method
     * @param opType            --Operation Type that the remote call performs
     * @param curDomain         --current domain of the remote call
     * @param response          -- Response of the remote call
     */
    public abstract void invokerPostHandler(HttpServletRequest req, Object[] arguments, Method method, String opType,
                                            String curDomain, Object response);

    /**
     * getSwitchRemoteService returns the service against which the given API call should be executed.
     *
     * @param method        --invoked API method
     * @param arguments     --collection of request arguments
     * @return SwitchService
     */
    public abstract SwitchService getSwitchRemoteService(Method method, Object[] arguments);

    private static Map<String, String> processVO(VO argumentVO)
    {
        Map<String, String> loggableMap = argumentVO.getLoggableData();
        return loggableMap == null || loggableMap.isEmpty() ? null : loggableMap;
    }

    private static Map<String, Object> processMessage(Message argumentMessage)
    {
        return null;
    }

    private static Map<String, Object> processMap(Map<String, Object> argumentMap)
    {
        Map<String, Object> valueMap = new HashMap<>();
        Set<String> keys = argumentMap.keySet();
        for (String key : keys) {
            try {
                valueMap.put(key, getValue(argumentMap.get(key)));
            } catch (Exception exp) {
                LOGGER.log(Level.INFO, "Exception while processing map", exp);
            }
        }
        return valueMap;

    }

    private static String getParamName(Parameter param)
    {
        return param.getName().toLowerCase();
    }

    @SuppressWarnings("unchecked")
    private static Object getValue(Object argument) throws Exception
    {
        if (argument == null) {
            return null;
        }
        if (argument instanceof Object[]) {
            Object[] arg = (Object[]) argument;
            Object[] valueArray = null;
            if (arg.length > 0) {
                valueArray = new Object[arg.length];
                for (int j = 0; j < arg.length; j++) {
                    if (arg[j] == null) {
                        valueArray[j] = null;
                    } else if (arg[j] instanceof VO) {
                        if (arg[j].getClass().getSimpleName().equalsIgnoreCase("VOMap")) {
                            valueArray[j] = null;
                        } else {
                            valueArray[j] = processVO((VO) arg[j]);
                        }
                    } else if (arg[j] instanceof Message) {
                        valueArray[j] = processMessage((Message) arg[j]);
                    } else {
                        valueArray[j] = String.valueOf(arg[j]);
                    }
                }
            }
            return Arrays.toString(valueArray);
        } else if (argument instanceof Collection<?>) {
            Collection<Object> args = (Collection<Object>) argument;
            ArrayList<Object> valueCollection = new ArrayList<>();
            for (Object arg : args) {
                if (arg == null) {
                    continue;
                } else if (arg instanceof VO && !arg.getClass().getSimpleName().equalsIgnoreCase("VOMap")) {
                    valueCollection.add(processVO((VO) arg));
                } else if (arg instanceof Message) {
                    valueCollection.add(processMessage((Message) arg));
                } else {
                    valueCollection.add(String.valueOf(arg));
                }
            }
            return valueCollection;
        } else if (argument instanceof VO) {
            if (argument.getClass().getSimpleName().equalsIgnoreCase("VOMap")) {
                return null;
            }
            return processVO((VO) argument);
        } else if (argument instanceof Message) {
            return processMessage((Message) argument);
        }
        else if(argument instanceof Map){
            return processMap((Map<String, Object>) argument);
        } else {
            return String.valueOf(argument);
        }
    }

    /**
     * Logs the parameters of a proxied API call whose method is marked with LoggableInvokerParam,
     * leaving out secret parameters when requested by the annotation.
     */
    public void logInvokerParams(Method method, Object[] arguments)
    {
        InvokerUtil.setCurrentRequestAPI(method, arguments);
        if (InvokerUtil.isProxyAPI()) {
            try {
                Map<String, Object> loggableInvokerParams = null;
                IAMAPIAccessHandler.LoggableInvokerParam annotation = method.getAnnotation(IAMAPIAccessHandler.LoggableInvokerParam.class);
                if (annotation != null) {
                    loggableInvokerParams = new HashMap<>();
                    Parameter[] params = method.getParameters();
                    if (annotation.secretParams()) {
                        for(int i = 0; i < arguments.length; i++) {
                            if(params[i].getAnnotation(IAMAPIAccessHandler.secret.class) == null) {
                                loggableInvokerParams.put(getParamName(params[i]), getValue(arguments[i]));
                            }
                        }
                    } else {
                        for(int i = 0; i < arguments.length; i++) {
                            loggableInvokerParams.put(getParamName(params[i]), getValue(arguments[i]));
                        }
                    }
                }
                if (loggableInvokerParams != null && !loggableInvokerParams.isEmpty()) {
                    LogsThreadLocal.setCustomFields("_c_apiparam", loggableInvokerParams);
                }
            } catch (Exception exp) {
                LOGGER.log(Level.WARNING, "Error : {0} while logging Invoker Params.", exp);
            }
        }
    }

    /**
     * Logs the error code of the given exception and, when configured, a short trace of it.
     */
    public void logErrorCode(IAMException exception)
    {
        if (exception != null) {
            LogsThreadLocal.setCustomFields("_c_error_code", exception.getErrorCode());
        }
        int depth = (int) AccountsConfiguration.getConfigurationTyped("log.error.cause", 0);
        if (depth != 0) {
            LOGGER.log(Level.INFO, IAMUtil.getMinimalErrorTrace(exception, depth, true,
                        true));
        }
    }
}
