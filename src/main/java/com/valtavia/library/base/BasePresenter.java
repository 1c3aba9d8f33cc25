package com.valtavia.library.base;

/**
 * Base of the presenters; it declares nothing of its own.
 */
public abstract class BasePresenter {
}
