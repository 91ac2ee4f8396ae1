package com.synevik.library.repository.storage.local.client;

import com.synevik.library.core.models.user.HCUser;

import kotlin.Pair;

public interface CustomerRepository {
  void clear(boolean force);

  void removeUser();

  void resetCustomer();

  /**
   * The Pair is raw, so the types of its two components are not checked.
   */
  Pair getCredentials();

  void setToken(String token);

  void setCustomerEmail(String email);

  /**
   * Boxed, so null is accepted; resetUserId depends on passing null.
   */
  void setUserId(Integer userId);

  Integer getSavedCustomerId();

  void setSavedCustomerId(Integer customerId);

  String getAuthToken();

  Integer getCustomerId();

  void setCustomerIdValue(int customerId);

  int getVersion();

  HCUser getUser();

  void setUser(HCUser user);

  /** The registered device id, -1 when none. */
  int getDeviceId();

  void setLoggedIn(boolean loggedIn);

  boolean isLoggedIn();

  String getUserId();

  void saveUserId(String userId);

  void clearCustomer();

  void saveVersion(int version);

  void saveDeviceId(int deviceId);

  void saveDeviceActive(boolean active);

  boolean isDeviceActive();

  void addTag(String tag);

  /** The current chat (the one a message without UI goes to), null when none. */
  Integer getChatId();

  void saveChatId(Integer chatId);

  public static final class DefaultImpls {
    public static void resetUserId(CustomerRepository repository) {
      repository.setUserId(null);
    }

    // Applies the default argument of clear when bit 0 of the mask is set.
    public static void clearDefaults(CustomerRepository repository, boolean force, int mask, Object handler) {
      // A non-null handler marks a super call with default arguments, which is rejected.
      if (handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: clear");
      } else {
        // Bit 0 set means the caller omitted force, so it takes its default of false.
        if ((mask & 1) != 0) {
          force = false;
        }

        repository.clear(force);
      }
    }
  }
}
