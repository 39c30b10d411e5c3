/*
 * Stand-in for the phone-number sign-in SDK (a sign-in service that is not rebuilt here). It
 * answers as a phone that supports one-tap login and a user who taps login: the environment
 * check says available (600024), pre-login succeeds, and getLoginToken reports the page shown
 * (600001) and then success (600000) with a fresh token. Answers come on the main looper, as the
 * SDK's do on its own thread.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    private void answer(final String code, final String msg, final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTokenSuccess(new TokenRet(code, msg, token).toJsonString());
                }
            }
        });
    }

    public void checkEnvAvailable(int serviceType) {
        answer("600024", "terminal supports one-tap login", null);
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener preLoginListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                preLoginListener.onTokenSuccess("stand-in carrier");
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        answer("600001", "login page shown", null);
        answer("600000", "token obtained", UUID.randomUUID().toString());
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
