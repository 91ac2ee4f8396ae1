/*
 * Loads the complete feed of one case through CaseClient and turns its elements into day rules and
 * sent or received message models for a CaseFeedContract.View. It also posts comments and appends
 * each one on success. Every callback is reposted to a Handler made for the main looper before it
 * touches the view. The empty flag carries over between loads and posts. sendMessage does nothing
 * until setCaseId has stored a case.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.salesforce.android.cases.core.CaseClient;
import com.salesforce.android.cases.core.model.Actor;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.Element;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.cases.core.internal.util.StringUtils;
import com.salesforce.android.cases.ui.CasesActivity;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.HorizontalRuleModel;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.ReceivedMessageModel;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.SentMessageModel;
import com.salesforce.android.cases.ui.internal.utils.HandlerFactory;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Drives the case screen: the complete feed of a case as sent and received messages, with a
 * rule where the day changes, and posting a comment. Results arrive on worker threads and are
 * shown on the main thread.
 */
public class CaseFeedPresenterImpl implements CaseFeedContract.Presenter {

    /**
     * This field is not final because detach replaces it, so each posted Runnable reads it at run
     * time instead of capturing the original view.
     */
    private CaseFeedContract.View view;
    private final CaseClient client;
    private final CasesActivity host;
    private final String userId;
    private final String communityId;
    private final String feedId;
    /**
     * Every async callback goes through this handler, so view methods are called only on the main
     * looper's thread.
     */
    private final Handler handler = new HandlerFactory().createHandler(Looper.getMainLooper());
    private String caseId;
    /**
     * Starts true and is updated by each shown feed and each successful post. On a load error the
     * empty state appears only while it is true, so a failed refresh keeps an existing feed on
     * screen.
     */
    private boolean empty = true;

    /**
     * @param communityId the community key of the case's form data
     * @param feedId the feed id of the community whose feed is shown
     */
    public CaseFeedPresenterImpl(CaseFeedContract.View view, CaseClient client, CasesActivity host,
                                 String userId, String communityId, String feedId) {
        this.view = view;
        this.client = client;
        this.host = host;
        this.userId = userId;
        this.communityId = communityId;
        this.feedId = feedId;
        // The view gets its presenter in the constructor, before setCaseId can trigger any load.
        view.setPresenter(this);
    }

    @Override
    public void setCaseId(String caseId) {
        this.caseId = caseId;
        view.hideEmpty();
        // Progress shows before the request starts; both show and the error path hide it again.
        view.showProgress();
        load();
    }

    @Override
    public void refresh() {
        // Unlike setCaseId, this shows no progress indicator; either outcome hides the refresh
        // indicator.
        load();
    }

    private void load() {
        // A single request fetches the case, its feed under feedId and the form data keyed by
        // communityId.
        CompleteCaseFeedRequest request = new CompleteCaseFeedRequest.CompleteCaseFeedRequestBuilder(caseId, communityId, feedId)
                .a(true).build();
        client.getCompleteCaseFeed(request)
                .o(new Async.ResultHandler<CompleteCaseFeed>() {
                    @Override
                    public void l(Async<?> sender, final CompleteCaseFeed feed) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                show(feed);
                            }
                        });
                    }
                })
                .g(new Async.ErrorHandler() {
                    @Override
                    public void h(Async<?> sender, Throwable error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed load shows no error message; it only clears both
                                // indicators and falls back to the empty state if nothing has been
                                // shown yet.
                                view.hideProgress();
                                view.hideRefreshing();
                                if (empty) {
                                    view.showEmpty();
                                }
                            }
                        });
                    }
                });
    }

    private void show(CompleteCaseFeed completeFeed) {
        // A missing case detail leaves the title unchanged but still lets the feed show.
        if (completeFeed.getCaseDetail() != null) {
            view.setTitle(completeFeed.getCaseDetail().getSubject());
        }
        CaseFeed feed = completeFeed.getCaseFeed();
        // Without a feed nothing else changes: the progress and refresh indicators stay visible
        // and empty keeps its old value.
        if (feed == null) {
            return;
        }
        List<Object> messages = toMessages(feed.getElements());
        // This is recomputed on each load, so a refresh that returns no usable elements switches
        // the screen to the empty state.
        empty = messages.isEmpty();
        view.hideProgress();
        view.hideRefreshing();
        if (empty) {
            view.showEmpty();
        } else {
            view.hideEmpty();
        }
        // The feed and input are shown even when empty, so the first comment can still be written.
        view.showFeed();
        view.setMessages(messages);
        view.showInput();
        view.enableInput();
    }

    /**
     * Oldest first; the current user's elements are sent messages, all others received ones.
     */
    private List<Object> toMessages(List<? extends Element> elements) {
        // Null elements and bodiless elements are dropped here, so every later step can read
        // getBody().getText().
        List<Element> sorted = new ArrayList<>();
        for (Element element : elements) {
            if (element != null && element.getBody() != null) {
                sorted.add(element);
            }
        }
        // Collections.sort is stable, so elements with equal times, including all undated ones at
        // 0, keep the server's order.
        Collections.sort(sorted, new Comparator<Element>() {
            @Override
            public int compare(Element first, Element second) {
                return Long.compare(time(first.getCreatedDate()), time(second.getCreatedDate()));
            }
        });
        List<Object> messages = new ArrayList<>();
        String lastDay = null;
        for (Element element : sorted) {
            String day = day(element.getCreatedDate());
            // A rule is added whenever the formatted day differs from the last rule's; undated
            // elements get none and stay under the previous rule. Example: days 3, 3, 4 give rule,
            // message, message, rule, message.
            if (day != null && !day.equals(lastDay)) {
                messages.add(new HorizontalRuleModel(day));
                lastDay = day;
            }
            Actor actor = element.getActor();
            String text = element.getBody().getText();
            // A message counts as sent only when the actor's id equals userId; a null actor counts
            // as received. userId must be non-null here.
            if (actor != null && userId.equals(actor.getId())) {
                messages.add(new SentMessageModel(text, element.getCreatedDate()));
            } else {
                messages.add(new ReceivedMessageModel(text, senderName(actor), element.getCreatedDate()));
            }
        }
        return messages;
    }

    private static long time(Date date) {
        // A null date maps to 0, the epoch, so undated elements sort first.
        return date == null ? 0 : date.getTime();
    }

    private String day(Date date) {
        Context context = view.getApplicationContext();
        // The day uses the device locale's medium date format, so two elements share a rule only
        // if they format to the same string.
        return date == null || context == null ? null : DateFormat.getMediumDateFormat(context).format(date);
    }

    private static String senderName(Actor actor) {
        if (actor == null) {
            return "";
        }
        // Example: first name "A" with a null last name gives "A " and then "A" after trim; if
        // both are null the result is empty, and the username, possibly null, is used instead.
        String name = ((actor.getFirstName() == null ? "" : actor.getFirstName()) + " "
                + (actor.getLastName() == null ? "" : actor.getLastName())).trim();
        return name.isEmpty() ? actor.getUsername() : name;
    }

    @Override
    public void sendMessage(final String message) {
        // Only null or empty text is ignored; text made only of blanks is still posted.
        if (!StringUtils.isNotEmpty(message) || caseId == null) {
            return;
        }
        // Send is disabled while the post is pending so the same text cannot go out twice; the
        // error path turns it back on.
        view.disableSend();
        client.postComment(new CommentPostRequest.CommentPostRequestBuilder(message, caseId, feedId).build())
                .o(new Async.ResultHandler<CommentPost>() {
                    @Override
                    public void l(Async<?> sender, final CommentPost post) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A posted comment makes the feed non-empty, so a later failed
                                // refresh will not show the empty state.
                                empty = false;
                                view.hideEmpty();
                                // The comment is appended without a reload, so no day rule is
                                // added for it even when its day differs from the last rule's.
                                view.addMessage(new SentMessageModel(post.getText() == null ? message : post.getText(),
                                        post.getCreatedDate() == null ? new Date() : post.getCreatedDate()));
                                view.clearInput();
                            }
                        });
                    }
                })
                .g(new Async.ErrorHandler() {
                    @Override
                    public void h(Async<?> sender, Throwable error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.enableSend();
                                // The typed text stays in the input, since clearInput runs only on
                                // success.
                                view.showErrorSnackbar();
                            }
                        });
                    }
                });
    }

    @Override
    public void onNavigationClicked() {
        view.hideKeyboard();
        // Finishing the activity leads to its onDestroy, which detaches this presenter.
        host.finish();
    }

    /** Drops the view: results that arrive later are shown nowhere. */
    public void detach() {
        view = new NullCaseFeedView();
    }
}
