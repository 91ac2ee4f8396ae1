package com.synevik.library.ui.screens.chat.adapters;

import com.synevik.library.ui.models.chat.HcUserModel;
import com.synevik.library.ui.models.messages.MessageModel;
import com.synevik.library.utils.uri.SUri;

import kotlin.jvm.functions.Function1;

public interface MessagesListener {
   /**
    * Boxed, so implementations must handle a null id.
    */
   HcUserModel getUserById(Integer id);

   /**
    * position is boxed and may be null; the same holds for the retry and delete callbacks.
    */
   void onBroadcastClick(String messageId, MessageModel.Broadcast.Type type, Integer position);

   void onArticleClick(MessageModel.Article article);

   void onFileDownload(String url, SUri uri, String name);

   HcUserModel getCurrentUser();

   void onFileMessageClick(String url, String name, SUri uri, MessageModel message);

   boolean isAtBottom();

   void refreshList();

   void requestConfirmation(String url, Function1 callback);

   void updateMessage(MessageModel message, boolean flag);

   /**
    * Returns nothing, so any loaded result can only come back through callback, which is a raw
    * Function1.
    */
   void loadMessages(int offset, int count, Function1 callback);

   void onMessageReply(String text, MessageModel message);

   void onBroadcastRetry(String messageId, MessageModel.Broadcast.Type type, Integer position);

   void onBroadcastDelete(String messageId, MessageModel.Broadcast.Type type, Integer position);

   void sendBroadcast(String title, String text, String image, String link, String anchor, MessageModel.Broadcast.Type type, Integer position);

   public static final class DefaultImpls {}
}
