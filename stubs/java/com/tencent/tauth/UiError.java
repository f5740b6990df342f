// Stand-in for the QQ SDK's UiError (sign-in stand-in): the error a QQ sign-in reports.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
}
