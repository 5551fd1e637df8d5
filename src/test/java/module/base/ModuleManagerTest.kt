/*
 * Robolectric tests of module loading and lifecycle through the global ModuleManager. Before each
 * test the manager gets the application context and an SdkConfig, loads the modules, and
 * lifecycleCalls is cleared so the asserted lists hold only calls made inside the test; after each
 * test all modules are released. The account, pay and broken Lifecycle classes in the test sources
 * are what init and load reach.
 */
package module.base

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the test modules' Lifecycle classes were called with, in order. */
val lifecycleCalls = mutableListOf<String>()

@RunWith(RobolectricTestRunner::class)
class ModuleManagerTest {

    @Before
    fun loadModules() {
        ModuleManager.appContext = RuntimeEnvironment.getApplication()
        ModuleManager.sdkConfig = SdkConfig()
        ModuleManager.loadModules()
        // Cleared after loading, so only calls the test itself causes are compared.
        lifecycleCalls.clear()
    }

    @After
    fun releaseModules() {
        ModuleManager.releaseAllModules()
    }

    @Test
    fun loadModulesReadsEveryDescriptor() {
        // A pay version of "unknown" and null for an unlisted name are expected as well.
        assertEquals(setOf("account", "pay", "share"), ModuleManager.getAllModules().map { it.name }.toSet())
        val account = ModuleManager.getModuleByName("account")!!
        assertEquals("2.1.0", account.versionName)
        assertFalse(account.optional)
        assertTrue(account.hasService("module.base.GreetApi"))
        assertFalse(account.hasService("module.base.NoImplApi"))
        assertEquals("unknown", ModuleManager.getModuleByName("pay")!!.versionName)
        assertNull(ModuleManager.getModuleByName("chat"))
    }

    @Test
    fun initRunsUsedModulesFirstAndReleaseCallsOnRelease() {
        val pay = ModuleManager.getModuleByName("pay")!!
        // Initialising pay first runs account's onInit and leaves account initialised too.
        pay.init()
        assertEquals(listOf("account.onInit", "pay.onInit"), lifecycleCalls)
        assertTrue(ModuleManager.getModuleByName("account")!!.isInitialized())

        // Only pay's onRelease runs here; releaseAllModules then reaches account, whose onRelease
        // comes last.
        pay.release()
        assertEquals("pay.onRelease", lifecycleCalls.last())
        ModuleManager.releaseAllModules()
        assertEquals("account.onRelease", lifecycleCalls.last())
        assertFalse(pay.isInitialized())
    }

    @Test
    fun lifecycleChecks() {
        // A module without a Lifecycle class still loads and initialises.
        val share = ModuleManager.getModuleByName("share")!!
        share.init()
        assertTrue(share.isInitialized())

        // Init twice calls onInit once; release before init calls nothing.
        val account = ModuleManager.getModuleByName("account")!!
        account.release()
        account.init()
        account.init()
        assertEquals(listOf("account.onInit"), lifecycleCalls)

        // A Module built directly instead of through loadModules throws IllegalStateException on
        // init.
        val notLoaded = Module("account", false, "1", "1", emptyMap(), emptyList())
        assertThrows(IllegalStateException::class.java) { notLoaded.init() }

        val broken = Module("broken", false, "1", "1", emptyMap(), emptyList())
        // broken's Lifecycle class does not implement ModuleLifecycle, so load throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { broken.load() }
    }
}
