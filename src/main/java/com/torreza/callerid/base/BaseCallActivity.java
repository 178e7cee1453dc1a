package com.torreza.callerid.base;

import app.call.util.BasePresenter;

/**
 * Adds nothing to BaseActivity. Call screens get the same presenter and status-bar setup through it.
 */
public abstract class BaseCallActivity<T extends BasePresenter> extends BaseActivity<T> {

}
