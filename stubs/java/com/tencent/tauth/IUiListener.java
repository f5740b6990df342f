// Stand-in for the QQ SDK's IUiListener (sign-in stand-in): the result callbacks of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
