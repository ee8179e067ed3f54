/*
 * Callback interface receiving one boolean outcome of a permission request.
 */
package com.lorvimex.androidplugin.permission;

/**
 * Unity Permission Callback
 *
 */
public interface IPermission
{
    public void HandlePermission(boolean status);
}
