package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.TestApp.openFromLauncher;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

/** Robolectric's WebView loads nothing: the page's side is played through the screen's clients. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestWebTest {
  private ServiceRequestWebActivity web;
  private ShadowWebView page;

  @Before
  public void openFromTheBottomBar() {
    AppConfig.APP_IS_CAMPUS = false;
    web = openFromLauncher(R.id.bottom_request_service, ServiceRequestWebActivity.class);
    page = shadowOf(web.webView);
    shadowOf(web).getNextStartedActivity(); // the camera permission's request
  }

  private String nextScreen() {
    Intent next = shadowOf(web).getNextStartedActivity();
    return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
  }

  @Test
  public void theBrandsPageOpensAndItsHomeLinkReturnsToTheApp() {
    assertEquals("https://laundry-operator.example/service/", page.getLastLoadedUrl());
    assertEquals(Manifest.permission.CAMERA, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
    page.getWebViewClient().onPageFinished(web.webView, "https://laundry-operator.example/home#back_to_Kiosoft");
    assertEquals(MainActivity.class.getName(), nextScreen());
    assertTrue(web.isFinishing());
  }

  @Test
  public void thePageFollowsLanguageAndBrand() {
    AppConfig.CURRENT_LANGUAGE = "fr";
    openFromTheBottomBar();
    assertEquals("https://laundry-operator.example/fr/formulaire-de-demande-de-service/", page.getLastLoadedUrl());
    AppConfig.BRAND = "cleancash";
    openFromTheBottomBar();
    assertEquals("https://customer-portal.example/service-request/?Source=Kio%20App", page.getLastLoadedUrl());
  }

  @Test
  public void anotherBackToAppEndingClosesTheScreen() {
    page.getWebViewClient().onPageFinished(web.webView, "https://laundry-operator.example/done#back_to_Kiosoft");
    assertTrue(web.isFinishing());
    assertNull(nextScreen());
  }

  @Test
  public void phoneAndMailLinksOpenTheirAppsAndWebLinksLoadInPlace() {
    WebViewClient client = page.getWebViewClient();
    assertTrue(client.shouldOverrideUrlLoading(web.webView, "tel:5550100"));
    assertEquals(Intent.ACTION_DIAL, nextScreen());
    assertTrue(client.shouldOverrideUrlLoading(web.webView, "mailto:help@example.org"));
    assertEquals(Intent.ACTION_SENDTO, nextScreen());
    assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://laundry-operator.example/faq"));
    assertEquals("https://laundry-operator.example/faq", page.getLastLoadedUrl());
  }

  @Test
  public void aChosenFileReachesThePage() {
    AtomicReference<Uri[]> received = new AtomicReference<>();
    page.getWebChromeClient().onShowFileChooser(web.webView, received::set, null);
    Intent chooser = shadowOf(web).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri photo = Uri.parse("content://media/photo/1");
    shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
    assertArrayEquals(new Uri[]{photo}, received.get());
  }

  @Test
  public void theOverlayHidesOnceThePageHasLoaded() {
    page.getWebChromeClient().onProgressChanged(web.webView, 100);
    assertEquals(View.GONE, web.progressBar.getVisibility());
  }

  @Test
  public void backWalksThePageHistoryThenLeavesForTheRoom() {
    web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    assertNull(nextScreen());
    assertFalse(web.isFinishing());
    page.pushEntryToHistory("https://laundry-operator.example/service/");
    page.pushEntryToHistory("https://laundry-operator.example/faq");
    assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, null));
    assertNull(nextScreen());
    assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, null));
    assertEquals(MainActivity.class.getName(), nextScreen());
    AppConfig.APP_IS_CAMPUS = true;
    web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    assertEquals(NewRoomStatusActivity.class.getName(), nextScreen());
  }
}
