// Stand-in for the Android Support Library's Fragment: the framework android.app.Fragment with a
// Lifecycle and a ViewModelStore. The support-typed accessors (activity, fragmentManager,
// childFragmentManager, parentFragment) have the JVM names and return types of the real library, so
// compiled callers such as Glide link; they are synthetic, so Java sources see the framework ones.
package android.support.v4.app

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.ViewModelStore
import android.arch.lifecycle.ViewModelStoreOwner
import android.content.Context
import android.os.Bundle
import android.view.View

open class Fragment : android.app.Fragment(), LifecycleOwner, ViewModelStoreOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private var viewModelStore: ViewModelStore? = null
    private var supportChildManager: FragmentManager? = null
    private var supportManager: FragmentManager? = null

    // Like the library's (unannotated) Java getters these may return null while typed non-null.
    val activity: FragmentActivity
        @JvmSynthetic @JvmName("getActivity") get() = platform(super.getActivity())

    val fragmentManager: FragmentManager
        @JvmSynthetic @JvmName("getFragmentManager") get() {
            val framework = super.getFragmentManager() ?: return platform(null)
            if (supportManager?.framework !== framework) {
                supportManager = FragmentManager(framework)
            }
            return supportManager!!
        }

    val childFragmentManager: FragmentManager
        @JvmSynthetic @JvmName("getChildFragmentManager") get() {
            val framework = super.getChildFragmentManager()
            if (supportChildManager?.framework !== framework) {
                supportChildManager = FragmentManager(framework)
            }
            return supportChildManager!!
        }

    val parentFragment: Fragment
        @JvmSynthetic @JvmName("getParentFragment") get() = platform(super.getParentFragment() as? Fragment)

    fun requireActivity(): FragmentActivity =
        super.getActivity() as FragmentActivity? ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    fun requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    fun requireContext(): Context =
        context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun getViewModelStore(): ViewModelStore {
        if (super.getActivity() == null) {
            throw IllegalStateException("Can't access ViewModels from detached fragment")
        }
        return viewModelStore ?: ViewModelStore().also { viewModelStore = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
        val activity = super.getActivity()
        if (activity == null || !activity.isChangingConfigurations) {
            viewModelStore?.clear()
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun instantiate(context: Context, fname: String, args: Bundle? = null): Fragment {
            try {
                val fragment = Class.forName(fname, true, context.classLoader)
                    .getConstructor().newInstance() as Fragment
                if (args != null) {
                    args.classLoader = fragment.javaClass.classLoader
                    fragment.arguments = args
                }
                return fragment
            } catch (e: ReflectiveOperationException) {
                throw android.app.Fragment.InstantiationException("Unable to instantiate fragment $fname", e as? Exception)
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun <T> platform(value: Any?): T = value as T
