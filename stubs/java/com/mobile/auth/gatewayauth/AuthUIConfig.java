/*
 * Stand-in for the phone-number sign-in SDK's page configuration (a sign-in service that is not
 * rebuilt here): the builder keeps each setting by name; no page is drawn.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder setter stores its arguments under a fixed key, with two-argument settings kept as a
 * two-element Object array. A repeated call replaces the earlier value. create() copies the map,
 * so later builder calls leave an already built config unchanged.
 */
public class AuthUIConfig {
    final Map<String, Object> settings;

    private AuthUIConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        public Builder setAppPrivacyOne(String name, String url) {
            settings.put("AppPrivacyOne", new Object[]{name, url});
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            settings.put("AppPrivacyTwo", new Object[]{name, url});
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            settings.put("AppPrivacyColor", new Object[]{baseColor, protocolColor});
            return this;
        }

        public Builder setNavColor(int color) {
            settings.put("NavColor", color);
            return this;
        }

        public Builder setWebNavColor(int color) {
            settings.put("WebNavColor", color);
            return this;
        }

        public Builder setNavText(String text) {
            settings.put("NavText", text);
            return this;
        }

        public Builder setNavReturnImgPath(String path) {
            settings.put("NavReturnImgPath", path);
            return this;
        }

        public Builder setLogoImgPath(String path) {
            settings.put("LogoImgPath", path);
            return this;
        }

        public Builder setLogoWidth(int width) {
            settings.put("LogoWidth", width);
            return this;
        }

        public Builder setLogoHeight(int height) {
            settings.put("LogoHeight", height);
            return this;
        }

        public Builder setLogoOffsetY(int offset) {
            settings.put("LogoOffsetY", offset);
            return this;
        }

        public Builder setPageBackgroundPath(String path) {
            settings.put("PageBackgroundPath", path);
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            settings.put("UncheckedImgPath", path);
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            settings.put("CheckedImgPath", path);
            return this;
        }

        public Builder setSloganTextColor(int color) {
            settings.put("SloganTextColor", color);
            return this;
        }

        public Builder setSloganOffsetY(int offset) {
            settings.put("SloganOffsetY", offset);
            return this;
        }

        public Builder setSloganTextSize(int size) {
            settings.put("SloganTextSize", size);
            return this;
        }

        public Builder setNumberColor(int color) {
            settings.put("NumberColor", color);
            return this;
        }

        public Builder setNumFieldOffsetY(int offset) {
            settings.put("NumFieldOffsetY", offset);
            return this;
        }

        public Builder setSwitchAccTextColor(int color) {
            settings.put("SwitchAccTextColor", color);
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            settings.put("PrivacyState", checked);
            return this;
        }

        public Builder setStatusBarColor(int color) {
            settings.put("StatusBarColor", color);
            return this;
        }

        public Builder setStatusBarUIFlag(int flag) {
            settings.put("StatusBarUIFlag", flag);
            return this;
        }

        public Builder setLightColor(boolean light) {
            settings.put("LightColor", light);
            return this;
        }

        public Builder setAuthPageActIn(String enter, String exit) {
            settings.put("AuthPageActIn", new Object[]{enter, exit});
            return this;
        }

        public Builder setAuthPageActOut(String enter, String exit) {
            settings.put("AuthPageActOut", new Object[]{enter, exit});
            return this;
        }

        public Builder setProtocolShakePath(String path) {
            settings.put("ProtocolShakePath", path);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            settings.put("VendorPrivacyPrefix", prefix);
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            settings.put("VendorPrivacySuffix", suffix);
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            settings.put("ScreenOrientation", orientation);
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean show) {
            settings.put("PrivacyAlertIsNeedShow", show);
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean autoLogin) {
            settings.put("PrivacyAlertIsNeedAutoLogin", autoLogin);
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int color) {
            settings.put("PrivacyAlertBackgroundColor", color);
            return this;
        }

        public Builder setPrivacyAlertMaskAlpha(float alpha) {
            settings.put("PrivacyAlertMaskAlpha", alpha);
            return this;
        }

        public Builder setPrivacyAlertAlignment(int gravity) {
            settings.put("PrivacyAlertAlignment", gravity);
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] radii) {
            settings.put("PrivacyAlertCornerRadiusArray", radii);
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int size) {
            settings.put("PrivacyAlertTitleTextSize", size);
            return this;
        }

        public Builder setPrivacyAlertTitleBackgroundColor(int color) {
            settings.put("PrivacyAlertTitleBackgroundColor", color);
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int color) {
            settings.put("PrivacyAlertTitleColor", color);
            return this;
        }

        public Builder setPrivacyAlertContentBackgroundColor(int color) {
            settings.put("PrivacyAlertContentBackgroundColor", color);
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int size) {
            settings.put("PrivacyAlertContentTextSize", size);
            return this;
        }

        public Builder setPrivacyAlertWidth(int width) {
            settings.put("PrivacyAlertWidth", width);
            return this;
        }

        public Builder setPrivacyAlertHeight(int height) {
            settings.put("PrivacyAlertHeight", height);
            return this;
        }

        public Builder setPrivacyAlertContentColor(int color) {
            settings.put("PrivacyAlertContentColor", color);
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int margin) {
            settings.put("PrivacyAlertContentHorizontalMargin", margin);
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int margin) {
            settings.put("PrivacyAlertContentVerticalMargin", margin);
            return this;
        }

        public Builder setPrivacyAlertBtnHeigth(int height) {
            settings.put("PrivacyAlertBtnHeigth", height);
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable drawable) {
            settings.put("PrivacyAlertBtnBackgroundImgDrawable", drawable);
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int color) {
            settings.put("PrivacyAlertBtnTextColor", color);
            return this;
        }

        public Builder setPrivacyAlertEntryAnimation(String animation) {
            settings.put("PrivacyAlertEntryAnimation", animation);
            return this;
        }

        public Builder setPrivacyAlertExitAnimation(String animation) {
            settings.put("PrivacyAlertExitAnimation", animation);
            return this;
        }

        public Builder setPrivacyAlertCloseImagPath(String path) {
            settings.put("PrivacyAlertCloseImagPath", path);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(settings));
        }
    }
}
