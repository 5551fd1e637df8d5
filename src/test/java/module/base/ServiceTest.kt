/*
 * Service lookup tests through ModuleManager, using test interfaces declared here: GreetApi mixes
 * a public and an InternalApi method, AdminApi is InternalApi as a whole, LoaderApi is found only
 * through META-INF/services, DoubleApi has two listed implementations and NoImplApi has none.
 * getService hands back the implementation itself, while getPublicService returns a dynamic Proxy
 * that refuses InternalApi calls, as the tests check.
 */
package module.base

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.framework.module.spi.annotation.InternalApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

interface GreetApi : IModuleApi {
    fun greet(name: String): String

    @InternalApi
    fun secret(): String
}

class GreetImpl : GreetApi {
    override fun greet(name: String): String {
        // Throws IllegalArgumentException on an empty name, which proxyRules expects to pass
        // through the proxy unchanged.
        require(name.isNotEmpty()) { "empty name" }
        return "Hello, $name"
    }

    override fun secret() = "secret"
}

/**
 * Marking the interface makes every method it declares refused through a public proxy.
 */
@InternalApi
interface AdminApi : IModuleApi {
    fun reset(): String
}

class AdminImpl : AdminApi {
    override fun reset() = "reset"
}

/** Listed only in META-INF/services. */
interface LoaderApi : IModuleApi

class LoaderImpl : LoaderApi

/** Listed twice in its asset. */
interface DoubleApi : IModuleApi

class DoubleImplA : DoubleApi

class DoubleImplB : DoubleApi

/**
 * Has no implementation anywhere, so lookups return null instead of throwing.
 */
interface NoImplApi : IModuleApi

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    @Before
    fun setContext() {
        ModuleManager.appContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun getServiceFindsTheListedImplementation() {
        assertTrue(ModuleManager.getService(GreetApi::class.java) is GreetImpl)
        // Lookup by the fully qualified interface name yields the same implementation class.
        assertTrue(ModuleManager.getService("module.base.GreetApi") is GreetImpl)
        // Not in the assets: found through META-INF/services.
        assertTrue(ModuleManager.getService(LoaderApi::class.java) is LoaderImpl)
    }

    @Test
    fun getPublicServiceGuardsInternalApi() {
        val greet = ModuleManager.getPublicService(GreetApi::class.java)!!
        assertTrue(Proxy.isProxyClass(greet.javaClass))
        assertEquals("Hello, Ann", greet.greet("Ann"))
        assertThrows(ModuleException::class.java) { greet.secret() }

        // For LoaderApi, getPublicService returns the bare LoaderImpl, not a proxy.
        assertTrue(ModuleManager.getPublicService(LoaderApi::class.java) is LoaderImpl)
    }

    @Test
    fun lookupRules() {
        val first = ModuleManager.getService(GreetApi::class.java)
        // Repeated lookups give the same cached instance until forceLoad = true creates a new one.
        assertSame(first, ModuleManager.getService(GreetApi::class.java))
        assertNotSame(first, ModuleManager.getService(GreetApi::class.java, forceLoad = true))

        // Two listed implementations make both lookup forms throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { ModuleManager.getService(DoubleApi::class.java) }
        assertThrows(IllegalStateException::class.java) { ModuleManager.getService("module.base.DoubleApi") }
        assertNull(ModuleManager.getService(NoImplApi::class.java))
        assertNull(ModuleManager.getService("no.such.Api"))
        assertNull(ModuleManager.getPublicService(NoImplApi::class.java))
    }

    @Test
    fun proxyRules() {
        val admin = ModuleManager.getPublicService(AdminApi::class.java)!!
        assertThrows(ModuleException::class.java) { admin.reset() }
        // The implementation's own exception reaches the caller as thrown.
        val greet = ModuleManager.getPublicService(GreetApi::class.java)!!
        // The exception from require arrives as IllegalArgumentException, not wrapped in
        // InvocationTargetException.
        assertThrows(IllegalArgumentException::class.java) { greet.greet("") }
    }
}
