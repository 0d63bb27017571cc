/*
 * Groups the effect pickers' callback types; the outer class has no members of its own and only
 * namespaces SelectionListener.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/** Callbacks of the effect pickers (EffectAdapter2 categories, EffectAdapter effects). */
public class EffectCallbacks {

    /** The item at position was tapped. */
    public interface SelectionListener {
        void onEffectSelected(int position);
    }
}
