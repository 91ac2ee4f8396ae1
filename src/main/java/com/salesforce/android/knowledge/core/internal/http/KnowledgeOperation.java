/*
 * Supplies the hooks FetchSaveOp calls for one URL. queryCache reads the stored body and parses
 * it, and fetchRemote does the GET on OkHttp's thread and posts the outcome through the client.
 * saveCache stores the body, and getHttpService decides whether the network counts as reachable.
 * fetchedBody links the fetch to the save: deliver keeps the raw body of a parsed response so
 * saveCache can store it as received.
 */
package com.salesforce.android.knowledge.core.internal.http;

import androidx.annotation.NonNull;

import com.google.gson.JsonSyntaxException;
import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.internal.http.response.ErrorResponse;
import com.salesforce.android.knowledge.core.requests.KnowledgeRequest;
import com.salesforce.android.knowledge.core.util.LanguageManager;
import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;
import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.fetchsave.internal.operations.FetchSaveOp;
import com.salesforce.android.service.common.http.ResponseException;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One GET of the knowledge server through the cache. The request asks for the device language;
 * when the server refuses that filter, it is asked again without it. Results arrive on the main
 * thread.
 */
public class KnowledgeOperation<S extends KnowledgeRequest, T> extends FetchSaveOp<S, T> {

    /**
     * Turns a response body into the result.
     */
    public interface Parser<T> {
        /**
         * May throw a RuntimeException on a bad body; both callers turn that into an error on the
         * Async.
         */
        T parse(String body);
    }

    private final KnowledgeClient client;
    private final HttpUrl url;
    private final Parser<T> parser;
    /**
     * Set from the request; makes isConnected answer false whatever the network state.
     */
    private final boolean cacheOnly;
    private final boolean saveResults;
    /**
     * Body of the last response that deliver parsed; null until then.
     */
    private String fetchedBody;

    public KnowledgeOperation(KnowledgeClient client, S request, HttpUrl url, boolean saveResults, Parser<T> parser) {
        super(request);
        this.client = client;
        this.url = url;
        this.parser = parser;
        this.cacheOnly = request.isCacheOnly();
        this.saveResults = saveResults;
    }

    @Override
    protected Async<T> queryCache(S request) {
        // The cache key is the URL without the language parameter, the same key saveCache writes.
        String body = client.readCache(url.toString());
        if (body == null) {
            return BasicAsync.failed(new NoCachedResultsException());
        }
        try {
            return BasicAsync.of(parser.parse(body));
        } catch (RuntimeException e) {
            return BasicAsync.failed(e);
        }
    }

    @Override
    protected Async<T> fetchRemote(S request) {
        BasicAsync<T> async = BasicAsync.create();
        // Null means no supported language matches the device's, so no language parameter is sent;
        // otherwise the locale's toString is sent, such as en_US.
        Locale language = LanguageManager.getSupportedLocale(Locale.getDefault());
        if (language == null) {
            get(async, url, false);
        } else {
            get(async, url.newBuilder().addQueryParameter("language", language.toString()).build(), true);
        }
        return async;
    }

    private void get(final BasicAsync<T> async, HttpUrl target, final boolean languageFilter) {
        client.getHttpClient().newCall(new Request.Builder().url(target).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                client.post(new Runnable() {
                    @Override
                    public void run() {
                        async.setError(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The code and body are read, and the response closed, on OkHttp's thread before
                // anything is posted.
                final int code = response.code();
                final String body = response.body().string();
                response.close();
                // The retry goes to the plain url with the filter off, so at most one retry
                // happens. It runs straight from this callback without posting.
                if (code >= 300 && languageFilter && isInvalidFilter(body)) {
                    get(async, url, false);
                    return;
                }
                client.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(async, code, body);
                    }
                });
            }
        });
    }

    void deliver(BasicAsync<T> async, int code, String body) {
        // Any code from 300 up becomes an error carrying the body, such as a 404 with the server's
        // JSON.
        if (code >= 300) {
            async.setError(new ResponseException(code, body));
            return;
        }
        try {
            // The body is parsed first, so one that fails to parse is never kept in fetchedBody.
            T result = parser.parse(body);
            fetchedBody = body;
            async.setResult(result);
            async.complete();
        } catch (RuntimeException e) {
            async.setError(e);
        }
    }

    boolean isInvalidFilter(String body) {
        try {
            ErrorResponse[] errors = client.getGson().fromJson(body, ErrorResponse[].class);
            // Only the first error in the array decides; a body that isn't JSON counts as no
            // invalid filter.
            return errors != null && errors.length >= 1 && errors[0].isInvalidFilter();
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

    @Override
    protected Async<Void> saveCache(S request, T result) {
        // When saving is off nothing is written, yet the save still reports completion.
        if (saveResults) {
            client.writeCache(url.toString(), fetchedBody);
        }
        return BasicAsync.completed();
    }

    @Override
    protected HttpService getHttpService() {
        return new HttpService() {
            @Override
            public boolean isConnected() {
                // cacheOnly reports offline even when a network is available.
                return !cacheOnly && client.isConnected();
            }
        };
    }

    @Override
    protected OfflineException createOfflineException() {
        return new OfflineException("The knowledge server can't be reached");
    }
}
