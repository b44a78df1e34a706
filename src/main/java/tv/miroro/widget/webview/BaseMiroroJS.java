/*
 * Exposes the public methods of a subclass to JavaScript through a JsBridge, using reflection.
 * injectMethods scans the methods declared on the concrete runtime class and skips any name in
 * getInjectableNames(). Each remaining method that takes no arguments or a single String is
 * registered as a bridge handler under its own name. Each handler invokes the method on this
 * object, wraps the outcome in a Result and sends the encodeResult() string back through the
 * callback. setDefaultHandler answers calls to names that have no handler, and both methods share
 * the context and bridge passed to the constructor.
 */
package tv.miroro.widget.webview;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import tv.miroro.widget.jsbridge.BridgeHandler;
import tv.miroro.widget.jsbridge.CallBackFunction;
import tv.miroro.widget.jsbridge.JsBridge;

/**
 * js注入
 */
@Keep
public abstract class BaseMiroroJS implements Injectable {
    protected final String tag = getClass().getSimpleName();

    /**
     * 不注入的js 函数名
     */
    protected final Set<String> injectableNames = new HashSet<>();
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 发生异常
     */
    public static final int CODE_EXCEPTION = -1;
    /**
     * 未找到
     */
    public static final int CODE_NOT_FOUND = -2;

    /**
     * Response shape handed to encodeResult for every bridge reply; code holds one of the CODE_
     * constants, message is empty on success, and data carries the method's return value.
     */
    @Keep
    public static class Result {
        public int code;
        public String message;
        public Object data;

        public Result() {
        }

        public Result(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /**
     * A null bridge turns both setDefaultHandler and injectMethods into no-ops; context must be
     * non-null once handlers run, because they read string resources from it.
     */
    public BaseMiroroJS(Context context, JsBridge jsBridge) {
        this.context = context;
        this.bridge = jsBridge;
    }

    protected Context context;
    protected JsBridge bridge;


    @Override
    public Set<String> getInjectableNames() {
        // Adds the base exclusions to the shared field on every call, which is harmless because a
        // Set ignores duplicates; overriding classes can call super and add their own names to
        // keep methods off the bridge.
        injectableNames.add("registerHandler");
        injectableNames.add("unregisterHandler");
        injectableNames.add("setDefaultHandler");
        injectableNames.add("inject");
        return injectableNames;
    }

    /**
     * 设置默认分发
     *
     * @param defaultHandler
     */
    public void setDefaultHandler(BridgeHandler defaultHandler) {
        if (bridge != null) {
            // Without a given handler, answers any call to an unregistered handler name with
            // CODE_NOT_FOUND and empty data, so the JavaScript caller still gets a callback.
            bridge.setDefaultHandler(defaultHandler != null ? defaultHandler : new BridgeHandler() {
                @Override
                public void handle(Object o, CallBackFunction callBackFunction) {
                    Result result = new Result();
                    result.code = CODE_NOT_FOUND;
                    // Needs context at call time, not at registration time.
                    result.message = context.getString(R.string.webview_handler_not_found);
                    result.data = "";
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(encodeResult(result));
                    }
                }
            });
        }
    }

    /**
     * 注入 public方法
     */
    public void injectMethods() {
        if (bridge != null) {
            Class clazz = getClass();
            // In the base implementation this is the injectableNames field itself, so the add
            // below also changes that field.
            Set<String> set = getInjectableNames();
            if (set == null) {
                set = new HashSet<>();
            }
            set.add("namesShouldNotInjected");

            // getDeclaredMethods returns only the methods declared on the subclass itself, so
            // inherited public methods are never registered unless the subclass overrides them.
            Method[] methods = clazz.getDeclaredMethods();
            for (final Method method : methods) {
                if (Modifier.isPublic(method.getModifiers())) {
                    String methodName = method.getName();
                    if (!set.contains(methodName)
                            && !TextUtils.isEmpty(methodName)
                            && !methodName.contains("$")) {
                        final Class returnType = method.getReturnType();
                        final Class[] parameterTypes = method.getParameterTypes();
                        // Only signatures like foo() or foo(String) are bridged; a method such as
                        // foo(int) is skipped without any message.
                        if (parameterTypes.length == 0 || (parameterTypes.length == 1 && parameterTypes[0] == String.class)) {
                            bridge.registerHandler(methodName, new BridgeHandler() {
                                @Override
                                public void handle(Object o, CallBackFunction callBackFunction) {
                                    Result result = new Result();
                                    try {
                                        Object invoke = null;
                                        if (parameterTypes.length == 0) {
                                            if (void.class.equals(returnType)) {
                                                method.invoke(BaseMiroroJS.this);
                                            } else {
                                                invoke = method.invoke(BaseMiroroJS.this);
                                            }
                                        } else {
                                            // The raw bridge payload o is passed through
                                            // unchanged; if it is not a String, invoke throws
                                            // IllegalArgumentException, which the catch below
                                            // turns into CODE_EXCEPTION.
                                            if (void.class.equals(returnType)) {
                                                method.invoke(BaseMiroroJS.this, o);
                                            } else {
                                                invoke = method.invoke(BaseMiroroJS.this, o);
                                            }
                                        }
                                        result.code = CODE_SUCCESS;
                                        result.message = "";
                                        // A void method reports an empty string, while a non-void
                                        // method reports its return value, which may be null.
                                        result.data = void.class.equals(returnType) ? "" : invoke;
                                    } catch (Exception e) {
                                        result.code = CODE_EXCEPTION;
                                        result.message = context.getString(R.string.webview_handler_executed_exception);
                                        result.data = null;
                                    }
                                    // Without a callback the result is built but dropped.
                                    if (callBackFunction != null) {
                                        callBackFunction.onCallBack(encodeResult(result));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 序列化
     *
     * @param baseResult
     */
    public abstract String encodeResult(Object baseResult);
}
