/*
 * Fills the shared ClientInfo fields with the device, OS, app and SDK details, plus the access
 * keys and license key held by EchoResponse.
 */
package app.geo.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class SdkInfo {
   /**
    * Builds manufacturer, model and default locale as "maker model; locale".
    */
   private static String getDeviceModel() {
      return Build.MANUFACTURER + " " + Build.MODEL + "; "
            + LanguageTags.getDefaultLocale();
   }

   public static void reportInfo(Context context) {
      final EchoResponse response = EchoResponse.getInstance();
      final String accessKeyId = response.getAccessKeyId();
      final String accessKeySecret = response.getAccessKeySecret();
      // Keys are copied only when both are non-empty; otherwise ClientInfo keeps its earlier
      // values.
      if (accessKeyId.length() > 0 && accessKeySecret.length() > 0) {
         ClientInfo.setAccessKeyId(accessKeyId);
         ClientInfo.setAccessKeySecret(accessKeySecret);
      }
      ClientInfo.setSdkName(getSdkName());
      ClientInfo.setOsVersion(Build.VERSION.RELEASE);
      ClientInfo.setDeviceModel(getDeviceModel());
      ClientInfo.setEdition("StarterSDK");
      ClientInfo.setSdkVersion(BuildVersion.getVersion());
      ClientInfo.setAppVersion(getAppVersion(context));
      ClientInfo.setLicenseKey(response.getLicenseKey());
   }

   /**
    * Returns an empty string when the package lookup fails or the package has no version name.
    */
   static String getAppVersion(Context context) {
      String version = "";
      try {
         PackageInfo packageInfo;
         packageInfo = context.getPackageManager().getPackageInfo(
               context.getPackageName(), 0);
         if (packageInfo.versionName != null) {
            version = packageInfo.versionName;
         }
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         // Ignore exception, supply placeholder for when
         // PackageManager.getPackageInfo() fails
      }
      return version;
   }

   static String getSdkName() {
      return "HERE SDK for Android";
   }
}
