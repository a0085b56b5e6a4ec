// Stand-in for the Facebook SDK (sign-in and sharing; no served build of it resolves here): the
// result callback type that the app's callbacks implement.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
