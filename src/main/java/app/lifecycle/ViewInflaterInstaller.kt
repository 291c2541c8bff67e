/*
 * Replaces a LayoutInflater's factory with one that links inflated views to a LifecycleRegistrar.
 * A null return from the factory lets the inflater build the view by its normal path, and in that
 * case nothing is registered.
 */
package app.lifecycle

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat
import androidx.core.view.LayoutInflaterFactory

object ViewInflaterInstaller {

    fun installFactory(inflater: LayoutInflater, register: LifecycleRegistrar){
        // AppCompat creates the view first; fully qualified custom views fall back to the inflater
        // and get their lifecycle listener registered
        LayoutInflaterCompat.setFactory(inflater, object: LayoutInflaterFactory {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                var ctx = context
                // Only one layer of the platform ContextThemeWrapper is peeled off; if what
                // remains is not an AppCompatActivity, the factory returns null.
                if(ctx is ContextThemeWrapper) ctx = ctx.baseContext
                var view: View? = null
                if(ctx is AppCompatActivity) {
                    view = ctx.delegate.createView(parent, name, context, attrs)
                    if(view == null && name.indexOf('.') != -1){
                        // No prefix is passed, so only a full class name resolves; any failure is
                        // swallowed and leaves view null.
                        try {  view = inflater.createView(name, null, attrs) } catch (e: Exception){ }
                        if(view != null && view is LifecycleCallbacks) register.setLifecycleListener(view.getDelegate())
                    }
                }
                return view
            }
        })
    }
}
