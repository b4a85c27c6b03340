/*
 * Declares a package-private type that ConfirmDialog can take as a button click listener.
 */
package com.wellavan.dhcloud.module.login;

import com.wellavan.dhcloud.common.view.ConfirmDialog;

class SplashViewListener implements ConfirmDialog.ButtonClickListener {


}
