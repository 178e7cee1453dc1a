/*
 * Holds the attached view only through a WeakReference, so the presenter does not keep the view
 * from being collected. attachView replaces any earlier view, and detachView drops it.
 */
package app.call.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class BasePresenter<T> {

    protected boolean               attached;
    private   Reference<T>          viewRef = null;

    public void attachView(T attachedView) {
        this.viewRef = new WeakReference<>(attachedView);
        this.attached = true;
    }

    public boolean isAttach() {
        // Tests the reference, not the attached flag, so this turns false once the view is
        // collected, even before detachView.
        return viewRef != null && viewRef.get() != null;
    }

    protected T getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        this.attached = false;
    }
}
