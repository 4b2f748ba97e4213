/*
 * Shows a service-request web page in a WebView inside the shared navigation frame, and links that
 * page back to native screens. onCreate sets up the WebView and its cookies, picks the start URL
 * from the brand and the current language, and installs a WebViewClient and a WebChromeClient.
 * When the page asks for a file, the chrome client stores the page's callback in filePathCallback
 * and starts a picker with request code 1. onActivityResult later answers that callback. URLs
 * ending in a return fragment, and the back key, hand control back to native activities.
 */
package com.evvolin.kiosoft2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.lang.reflect.Method;

public class ServiceRequestWebActivity extends BaseActivity {
  public WebView webView;

  public RelativeLayout progressBar;
  public String lastUrl = "", lastMessage = "";
  public int loadCount = 0;
  public boolean pageFlag = false;
  public String pending_message_id = "";
  public byte[] pendingBytes = null;

  /**
   * Set by onShowFileChooser and answered in onActivityResult; the WebView expects one
   * onReceiveValue per chooser request, with null meaning cancelled.
   */
  public ValueCallback<Uri[]> filePathCallback;

  /**
   * CookieSyncManager.createInstance must come before getInstance, which throws if no instance
   * exists. Session cookies are removed before the single cookie is set for url, so only
   * persistent cookies survive alongside it.
   */
  public static void syncCookie(Context context, String url, String cookie) {
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.removeSessionCookie();
    cookieManager.setCookie(url, cookie);
    CookieSyncManager.getInstance().sync();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {

    // Code 1 matches the picker started in onShowFileChooser. Every branch under it answers the
    // callback. A ClipData with 3 items gives an array of 3 Uris, a single getData result gives a
    // one-element array, and a cancel or empty result gives null.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {

        if (intent != null) {
          if (intent.getClipData() != null) {
            int sum = intent.getClipData().getItemCount();
            Uri[] selectedResources = new Uri[sum];
            for (int i = 0; i < sum; i++) {
              selectedResources[i] = intent.getClipData().getItemAt(i).getUri();
            }
            filePathCallback.onReceiveValue(selectedResources);
          } else if (intent.getData() != null) {
            Uri data = intent.getData();
            filePathCallback.onReceiveValue(new Uri[]{data});
          } else {
            filePathCallback.onReceiveValue(null);
          }
        } else {
          filePathCallback.onReceiveValue(null);
        }
      } else {
        filePathCallback.onReceiveValue(null);
      }
    }
    // Results for other request codes go only to the superclass.
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initFrame(R.layout.activity_refill);
    mTitle.setText(getString(R.string.navi_sr));
    mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);

    //update task bar menu
    mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);

    // Highlights the service-request tab in the bottom bar and greys out the home and room-status
    // tabs.
    bottom_home_tv.setTextColor(getResources().getColor(R.color.col03));
    bottom_room_status_tv.setTextColor(getResources().getColor(R.color.col03));
    bottom_request_service_tv.setTextColor(getResources().getColor(R.color.color_bottom_button));
    bottom_home_img.setImageResource(R.drawable.bottom_home_off);
    bottom_room_status_img.setImageResource(R.drawable.bottom_roomstatus_off);
    bottom_request_service_img.setImageResource(R.drawable.bottom_request_on);
    bottom_request_service_img.setColorFilter(getResources().getColor(R.color.color_bottom_button));

    mMenuBtn = findViewById(R.id.actionbar_menu_icon);
    webView = findViewById(R.id.webView1);
    progressBar = findViewById(R.id.progress_bar);

    progressBar.setVisibility(View.VISIBLE);
    final WebSettings webSettings = webView.getSettings();

    // The page runs with JavaScript, DOM storage, file access and mixed HTTP/HTTPS content
    // allowed.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBlockNetworkImage(false);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings settings = webView.getSettings();
    settings.setAllowFileAccess(true);
    settings.setBuiltInZoomControls(true);
    settings.setMediaPlaybackRequiresUserGesture(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    int os_version = Build.VERSION.SDK_INT;

    if (os_version >= Build.VERSION_CODES.KITKAT) {
      // Remote WebView debugging follows the application's IS_AUTOMATION flag.
      WebView.setWebContentsDebuggingEnabled(MyApplication.getInstance().IS_AUTOMATION);
    }

    if (os_version >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    settings.setDomStorageEnabled(true);

    // Cache mode is written several times, and the last write wins. The LOAD_DEFAULT below
    // replaces the earlier LOAD_NO_CACHE calls, so pages use the normal cache.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    webSettings.setAllowFileAccess(true);
    webSettings.setAllowFileAccessFromFileURLs(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);

    CookieManager cookieManager = CookieManager.getInstance();
    // All stored cookies are cleared before the first load, so the page starts with no saved
    // session. From Lollipop, third-party cookies are also accepted for this view.
    CookieManager.getInstance().removeAllCookie();
    cookieManager.setAcceptCookie(true);

    if (os_version >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    try {
      if (os_version >= Build.VERSION_CODES.JELLY_BEAN) {
        // Sets the same flag through reflection. Any exception is swallowed, and the direct call
        // above has already applied it.
        Method settingsMethod = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
        if (settingsMethod != null) {
          settingsMethod.invoke(webSettings, true);
        }
      } else {
        webSettings.setAllowUniversalAccessFromFileURLs(true);
      }

    } catch (Exception e) {
    }

    // Older releases persist cookies through CookieSyncManager; Lollipop and later use
    // CookieManager.flush.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      CookieSyncManager.getInstance().sync();
    } else {
      cookieManager.flush();
    }

    toolbar.setVisibility(View.VISIBLE);
    mTitleImg.setVisibility(View.GONE);
    mTitle.setVisibility(View.VISIBLE);

    pendingBytes = null;
    String url = "";

    // The first brand gets a French page when CURRENT_LANGUAGE is "fr" and its default page
    // otherwise. If neither AppDict check passes, url stays "" and that empty string is what gets
    // loaded.
    if (AppDict.isCoinamatic())
      url = AppConfig.CURRENT_LANGUAGE.equals("fr") ? "https://laundry-operator.example/fr/formulaire-de-demande-de-service/" : "https://laundry-operator.example/service/";
    else if (AppDict.isCleanCash()) url = "https://customer-portal.example/service-request/?Source=Kio%20App";

    // Its host is the only origin allowed to receive page permission grants in
    // onPermissionRequest.
    final Uri startUri = Uri.parse(url);
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // the web page asks to return to the app through this URL fragment
        if (url.endsWith("#back_to_Kiosoft")) {
          // A URL ending in "home#back_to_Kiosoft" opens MainActivity before closing. Any other
          // return fragment only finishes, which shows whatever activity lies below in the stack.
          if (url.endsWith("home#back_to_Kiosoft")) {
            Intent it = new Intent(ServiceRequestWebActivity.this, MainActivity.class);
            ServiceRequestWebActivity.this.startActivity(it);
            ServiceRequestWebActivity.this.finish();
          } else {
            ServiceRequestWebActivity.this.finish();
          }
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Shows one of two dialogs, depending on whether a network connection is available when
        // the load fails.
        if (isNetworkAvailable()) {
          CommonDialog.openSingleDialog(ServiceRequestWebActivity.this, getResources().getString(R.string.err_load_failed),
            getResources().getString(R.string.err_msg_try_again));
        } else {
          CommonDialog.openSingleDialog(ServiceRequestWebActivity.this, getResources().getString(R.string.err_refill_title),
            getResources().getString(R.string.err_refill_msg));
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
          if (url != null) {
            if (url.startsWith("tel:")) {
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
              startActivity(intent);
            } else if (url.startsWith("mailto:")) {
              Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
              startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
              view.loadUrl(url);
            }
          }
        } catch (Exception e) {
          return false;
        }
        return true;
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // Grants every requested resource only to an https origin whose host matches the start
          // URL's host, ignoring case. For example, https on that host is granted, while http on
          // the same host or https on another host is denied.
          Uri origin = request.getOrigin();
          if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
            && origin.getHost() != null && startUri.getHost() != null
            && origin.getHost().equalsIgnoreCase(startUri.getHost())) {
            request.grant(request.getResources());
          } else {
            request.deny();
          }
        }
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // After the increment loadCount is at least 1, so the first completed load hides a visible
        // bar and resets the count to 0. setTitle changes the activity title, not mTitle.
        if (newProgress == 100) {
          loadCount++;
          setTitle(getString(R.string.load_completed));

          // the progress bar is hidden once a load completes
          if (progressBar.getVisibility() != View.GONE && loadCount >= 1) {
            progressBar.setVisibility(View.GONE);
            loadCount = 0;
          }
        } else {
          if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
          }
          setTitle(getString(R.string.loading));
        }
      }

      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // EXTRA_ALLOW_MULTIPLE is false, so the picker normally returns one Uri via getData.
        // Returning true tells the WebView the request is being handled, and the answer comes
        // later in onActivityResult.
        ServiceRequestWebActivity.this.filePathCallback = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Select File");
        startActivityForResult(chooserIntent, 1);
        return true;
      }
    });

    // The WebView can only pass camera access to the page when the app itself holds CAMERA, so it
    // is requested here with code 5268.
    int permissionCheck = ContextCompat.checkSelfPermission(this,
      Manifest.permission.CAMERA);

    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
        new String[]{Manifest.permission.CAMERA},
        5268);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With WebView history, back steps back a page. On a URL ending in "/tenant/profile" or
    // "/tenant", finish() is also called, yet goBack still runs. Without history, back goes to
    // NewRoomStatusActivity in campus mode and to MainActivity otherwise, closing this screen.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      if (webView.getUrl() != null) {
        if (webView.getUrl().endsWith("/tenant/profile") || webView.getUrl().endsWith("/tenant")) {
          finish();
        }
      }

      webView.goBack();
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (AppConfig.APP_IS_CAMPUS) {
        Intent intent = new Intent(this, NewRoomStatusActivity.class);
        startActivity(intent);
        finish();
        return true;
      } else {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
