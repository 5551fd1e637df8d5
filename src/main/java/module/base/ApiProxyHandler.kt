/*
 * Serves as the handler behind a dynamic Proxy: each call is first checked for InternalApi on the
 * method or its declaring interface, then forwarded reflectively to impl.
 */
package module.base

import com.bytedance.ttgame.framework.module.spi.annotation.InternalApi

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * 公开服务的代理：InternalApi 标记的方法，或 InternalApi 标记的接口中的方法，调用时抛出 ModuleException；
 * 其余调用交给实现，实现抛出的异常原样抛给调用者
 */
class ApiProxyHandler(private val impl: Any) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.isAnnotationPresent(InternalApi::class.java)
            || method.declaringClass.isAnnotationPresent(InternalApi::class.java)) {
            throw ModuleException("${method.declaringClass.name}.${method.name} 是内部 Api，不允许调用！")
        }
        try {
            // Proxy passes null args for a no-argument method, so an empty array is spread
            // instead.
            return method.invoke(impl, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            // Unwrapped so callers see the implementation's own exception type.
            throw e.targetException
        }
    }
}
