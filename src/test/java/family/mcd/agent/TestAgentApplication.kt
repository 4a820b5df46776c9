/*
 * Starts the app in tests so that every test begins with the update singletons empty.
 */
package family.mcd.agent

import family.mcd.updates.Updates

/**
 * The app's own start, for a test process that starts it anew for every test: the singletons of
 * the test before are cleared first, as a new process would have them.
 */
class TestAgentApplication : AgentApplication() {
    override fun onCreate() {
        // Both fields are static, so set takes a null receiver. Clearing them before
        // super.onCreate makes the start build them anew, which also lets a test call onCreate as
        // a restart.
        Updates::class.java.getDeclaredField("controller").apply { isAccessible = true }.set(null, null)
        AgentUpdates::class.java.getDeclaredField("message").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
