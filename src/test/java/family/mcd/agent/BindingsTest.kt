/*
 * Checks that every view-binding layout inflates under the app theme, so a missing view, a view of
 * another class or a theme attribute a layout needs makes the test fail. Ten layouts are only
 * inflated. Four more also assert that the root is the very view named updateCard or pullRefresh,
 * which fails when another view wraps that view.
 */
package family.mcd.agent

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import family.mcd.agent.databinding.ActivityBlockedBinding
import family.mcd.agent.databinding.ActivityMainBinding
import family.mcd.agent.databinding.CardUpdatesBinding
import family.mcd.agent.databinding.DialogAccessibilityConsentBinding
import family.mcd.agent.databinding.DialogBrowserConsentBinding
import family.mcd.agent.databinding.DialogMonitoringConsentBinding
import family.mcd.agent.databinding.DialogParentPinBinding
import family.mcd.agent.databinding.DialogSetupBinding
import family.mcd.agent.databinding.DialogTransferStatisticsBinding
import family.mcd.agent.databinding.RowRequestBinding
import family.mcd.agent.databinding.ScreenHomeBinding
import family.mcd.agent.databinding.ScreenRequestsBinding
import family.mcd.agent.databinding.ScreenScanBinding
import family.mcd.agent.databinding.ScreenSettingsBinding
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /** bind() throws when a layout lacks a view it binds or holds one of another class. */
    @Test
    fun everyLayoutInflatesUnderTheThemeWithTheViewsItsBindingBinds() {
        // ContextThemeWrapper puts R.style.Theme_MCD over the Robolectric application, so the
        // theme attributes the layouts use resolve as they do in the app.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MCD))
        val bindings: List<(LayoutInflater) -> ViewBinding> = listOf(
            { ActivityBlockedBinding.inflate(it) },
            { ActivityMainBinding.inflate(it) },
            { DialogAccessibilityConsentBinding.inflate(it) },
            { DialogBrowserConsentBinding.inflate(it) },
            { DialogMonitoringConsentBinding.inflate(it) },
            { DialogParentPinBinding.inflate(it) },
            { DialogSetupBinding.inflate(it) },
            { DialogTransferStatisticsBinding.inflate(it) },
            { RowRequestBinding.inflate(it) },
            { ScreenScanBinding.inflate(it) },
        )
        // Each layout is inflated with no parent, and any exception from inflation or binding
        // fails the test.
        bindings.forEach { it(inflater) }
        // assertSame compares identity, so root and updateCard must be one view object.
        CardUpdatesBinding.inflate(inflater).run { assertSame(root, updateCard) }
        ScreenHomeBinding.inflate(inflater).run { assertSame(root, pullRefresh) }
        ScreenRequestsBinding.inflate(inflater).run { assertSame(root, pullRefresh) }
        ScreenSettingsBinding.inflate(inflater).run { assertSame(root, pullRefresh) }
    }
}
