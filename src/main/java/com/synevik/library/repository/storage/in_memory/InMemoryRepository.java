/*
 * Declares the getters and setters for app-wide session state: foreground status, chat view type,
 * chat lists, cached users and agents, login and initialization flags, and toggles for sounds,
 * vibration, notifications, typing indicators, read receipts and the knowledge base. Pre-chat form
 * items are kept separately for desktop and mobile, each with its own setter, clear method and
 * enabled flag, alongside a numeric show mode. Reset and clear operations are declared for the
 * cache, session and state, but what each one drops is left to implementations.
 */
package com.synevik.library.repository.storage.in_memory;

import com.synevik.library.repository.models.remote.application.prechat.GdprModel;
import com.synevik.library.ui.models.chat.HcUserModel;
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem;
import com.synevik.library.ui.screens.main.SyneVikMainViewModel;

import java.util.List;
import java.util.Map;

public interface InMemoryRepository {
  void setAppInForeground(boolean inForeground);

  boolean isAppInForeground();

  void setChatViewType(SyneVikMainViewModel.ChatViewType chatViewType);

  SyneVikMainViewModel.ChatViewType getChatViewType();

  /**
   * Raw List, so the element type of stored chats is not fixed by this contract.
   */
  void setChats(List chats);

  List getChats();

  void setAuthToken(String token);
  /**
   * Raw Map; key and value types are left to the implementation.
   */
  void setCustomerAttributes(Map attributes);

  void setGdprModel(GdprModel gdprModel);

  GdprModel getGdprModel();

  void setChatOpen(boolean open);

  boolean isChatActive();

  String getUserName();

  List getCachedUsers();

  HcUserModel getUserById(int id);

  void setChatList(List chats);

  void setSoundsEnabled(boolean enabled);

  void setVibrationEnabled(boolean enabled);

  void setNotificationsEnabled(boolean enabled);

  boolean isNotificationsEnabled();

  void setTypingIndicatorEnabled(boolean enabled);

  void setReadReceiptsEnabled(boolean enabled);

  void setOfflineMode(boolean offline);

  boolean hasUnreadMessages();

  boolean isLoggedIn();

  boolean isInitialized();

  void clearCache();

  void resetSession();

  void resetState();

  boolean isRefreshing();

  boolean isPreChatRequired();

  void setCustomerBlocked(boolean blocked);

  List<PreChatItem> getPreChatItems();

  boolean isPreChatEnabled();

  void setChatsEnabled(boolean enabled);

  List<String> getPendingMessages();

  boolean isKbEnabled();

  void setKbEnabled(boolean enabled);

  String getSavedLocale();

  void saveAppName(String name);

  void setKbVisible(boolean visible);

  void setKbSearchEnabled(boolean enabled);

  boolean isKbSearchEnabled();

  void setHasChats(boolean hasChats);

  void setDesktopPreChatItems(List<PreChatItem> items);

  void clearDesktopPreChatItems();

  void setMobilePreChatItems(List<PreChatItem> items);

  void clearMobilePreChatItems();

  /**
   * The meaning of each int mode is not defined in this interface.
   */
  void setPreChatShowMode(int mode);

  void setDesktopPreChatEnabled(boolean enabled);

  void setMobilePreChatEnabled(boolean enabled);

  /**
   * Agents are keyed by Integer id, with HcUserModel values.
   */
  void saveAgents(Map<Integer, HcUserModel> agents);

  boolean hasPendingUpdates();
}
