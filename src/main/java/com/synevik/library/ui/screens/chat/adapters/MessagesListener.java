package com.synevik.library.ui.screens.chat.adapters;

import com.gapps.library.api.models.video.VideoPreviewModel;
import com.synevik.library.ui.models.chat.HcUserModel;
import com.synevik.library.ui.models.messages.MessageModel;
import com.synevik.library.utils.uri.SUri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface MessagesListener {
   /**
    * Boxed, so implementations must handle a null id.
    */
   HcUserModel getAgent(Integer id);

   /**
    * id is boxed and may be null; the same holds for the contact and video callbacks.
    */
   void onUrlClick(String text, MessageModel.Broadcast.Type type, Integer id);

   void onArticleClick(MessageModel.Article article);

   void onDownloadClick(String url, SUri fileUri, String name);

   HcUserModel getCurrentUser();

   void onImageClick(String link, String name, SUri fileSUri, MessageModel message);

   boolean isAtBottom();

   void refreshList();

   void loadReply(String replyBy, Function1<VideoPreviewModel, Unit> callback);

   void onUploadFailed(MessageModel message, boolean isCancelled);

   /**
    * Returns nothing, so any loaded result can only come back through callback.
    */
   void loadArticle(int categoryId, int articleId, Function1<MessageModel.Article, Unit> callback);

   void onMessageLongClick(String link, MessageModel message);

   void onContactLinkClick(String text, MessageModel.Broadcast.Type type, Integer id);

   void onVideoClick(String url, String text, String title, String description, String preview, MessageModel.Broadcast.Type type, Integer id);
}
