/*
 * A generic view contract with one call that gives the view its presenter.
 */
package app.call.util;

/**
 * The view side of a contract; its presenter hands itself in.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
