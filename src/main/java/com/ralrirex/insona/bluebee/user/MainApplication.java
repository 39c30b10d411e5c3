/*
 * Boots the React Native runtime for the app. The Application subclass owns one ReactNativeHost,
 * which supplies the native packages, the JavaScript entry module and the developer-support
 * switch. On process start, onCreate stores the application context in a static field and then
 * initializes SoLoader. After that, getContext hands the context to code that holds no Context of
 * its own. Before onCreate has run, getContext returns null.
 */
package com.ralrirex.insona.bluebee.user;

import android.app.Application;
import android.content.Context;

import cn.jystudio.local.barcode.recognizer.LocalBarcodeRecognizerPackage;
import cn.reactnative.httpcache.HttpCachePackage;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.ashideas.rnrangeslider.RangeSliderPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.wumke.RNExitApp.RNExitAppPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.koperadev.react.dnssd.RNDNSSDPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.ralrirex.insona.bluebee.user.pack.RalrirexBlePackage;
import com.ralrirex.insona.bluebee.user.pack.ViewPackage;
import com.ralrirex.insona.bluebee.user.umeng.DplusReactPackage;
import com.pusherman.networkinfo.RNNetworkInfoPackage;
import com.reactlibrary.LHPing.RNReactNativePingPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.rnziparchive.RNZipArchivePackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.tuanpm.RCTMqtt.RCTMqttPackage;

import io.realm.react.RealmReactPackage;

import it.innove.BleManagerPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.reactnative.camera.RNCameraPackage;
import org.wonday.pdf.RCTPdfView;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support follows the build flag, and BuildConfig sets that flag to false for this
      // release build, so developer tooling stays off.
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each native module or view manager that the JavaScript side uses must appear in this list,
      // or it is not registered with the React instance. The list is built anew on every call.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new OrientationPackage(),
          new RNDeviceInfo(),
          new RNDNSSDPackage(),
          new SplashScreenReactPackage(),
          new HttpCachePackage(),
          new RNExitAppPackage(),
          new RNReactNativePingPackage(),
          new RNNetworkInfoPackage(),
          new BleManagerPackage(),
          new RNZipArchivePackage(),
          new LinearGradientPackage(),
          new RangeSliderPackage(),
          new ARTPackage(),
          new RNFSPackage(),
          new LocalBarcodeRecognizerPackage(),
          new ImagePickerPackage(),
          new RNCameraPackage(),
          new SvgPackage(),
          new ReactSliderPackage(),
          new RCTPdfView(),
          new RNFetchBlobPackage(),
          new RNI18nPackage(),
          new RealmReactPackage(),
          new RNGestureHandlerPackage(),
          new RalrirexBlePackage(),
          new ViewPackage(),
          new RNCWebViewPackage(),
          new DplusReactPackage(),
          new RCTMqttPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      // The bundle's entry point is the module named index.
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  /**
   * The field is static so getContext works without an Application reference. It is null until
   * onCreate assigns it.
   */
  private static Context context;

  @Override
  public void onCreate() {
    super.onCreate();
    // The Application object is created once per process, so this stored context stays valid for
    // the life of the process.
    context = getApplicationContext();
    // The false argument tells SoLoader not to use native exopackage loading. This call must run
    // before any code loads native React Native libraries.
    SoLoader.init(this, /* native exopackage */ false);
  }

  public static Context getContext() {
    return context;
  }
}
