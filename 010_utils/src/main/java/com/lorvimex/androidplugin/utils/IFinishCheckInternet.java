/*
 * One-method callback that hands the outcome of the connection check back to its caller.
 */
package com.lorvimex.androidplugin.utils;

/**
 * Callback of CheckInternetConnectionTask: val is true when the checked url answered.
 */
public interface IFinishCheckInternet {
    public void checkInternetComplete(boolean val);
}
