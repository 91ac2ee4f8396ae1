/*
 * Declares persisted app settings: app key and token, version code, sync and cooldown times,
 * locales for the app and articles, HCOptions, feature toggles such as rating, branding and
 * tracking, and chat-count thresholds. Application responses are stored and fetched by an int id,
 * while bot and panel settings are saved as Gson JsonObject values. Implementers must also supply
 * default themes, since the interface extends ThemeController.DefaultThemeProvider.
 */
package com.synevik.library.repository.storage.local.settings;

import com.google.gson.JsonObject;
import com.synevik.library.core.options.HCOptions;
import com.synevik.library.repository.models.remote.application.NApplicationResponse;
import com.synevik.library.utils.theme_controller.ThemeController;

public interface SettingsRepository extends ThemeController.DefaultThemeProvider {

  int getVersionCode();

  String getAppKey();
  boolean isAnalyticsEnabled();
  void setAppToken(String token);
  void setDebugMode(boolean enabled);
  long getChatsCooldownTime();
  /**
   * Takes a boxed Long while the getter returns a primitive long, so null can be passed; what the
   * getter then returns is up to the implementation.
   */
  void setChatsCooldownTime(Long time);

  long getLastSyncTime();

  void setLastSyncTime(long time);

  String getLanguage();

  boolean isFirstLaunch();

  HCOptions getOptions();

  void setOptions(HCOptions options);

  boolean isTrackingEnabled();

  void setTrackingEnabled(boolean enabled);

  void setVibrationOn(boolean enabled);

  boolean isSoundEnabled();

  void setBadgeEnabled(boolean enabled);

  void setLocale(String locale);

  NApplicationResponse getApplicationResponse(int id);

  void saveApplication(int id, NApplicationResponse response);

  void setVersionCode(int versionCode);

  void clear();

  boolean isAdvancedEnabled();

  void setRatingEnabled(boolean enabled);

  boolean isRatingEnabled();

  void setBrandingEnabled(boolean enabled);

  boolean isBrandingEnabled();

  void setOutOfOfficeEnabled(boolean enabled);

  void saveChatsLimit(int limit);

  void saveBotSettings(JsonObject bot);

  void savePanelSettings(JsonObject panel);

  String getDefaultLocale();

  void saveDefaultLocale(String locale);

  String getArticleLocale();

  void saveArticleLocale(String locale);

  boolean getNotificationsEnabled();

  boolean getVisitorDataEnabled();

  boolean isChatsThresholdEnabled();

  int getMaxChatsCount();

  long getChatsThresholdTime();

  /**
   * Declares no members.
   */
  public static final class DefaultImpls {}
}
