/*
 * Builds each knowledge server URL from the endpoint and hands it to a new KnowledgeOperation
 * through run, with a parser for the JSON body. The operation calls back into this client for what
 * they share: the OkHttp client, the Gson instance, the connectivity check, the main-thread
 * handler and a SharedPreferences cache. The cache is keyed by the full URL string and holds raw
 * response bodies. A cached answer is therefore found again only by a request that builds exactly
 * the same URL.
 */
package com.salesforce.android.knowledge.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.salesforce.android.knowledge.core.internal.http.KnowledgeOperation;
import com.salesforce.android.knowledge.core.internal.http.response.ArticleDetailsResponse;
import com.salesforce.android.knowledge.core.internal.http.response.ArticlesResponse;
import com.salesforce.android.knowledge.core.internal.http.response.DataCategoryGroupsResponse;
import com.salesforce.android.knowledge.core.internal.model.ArticleDetailsModel;
import com.salesforce.android.knowledge.core.internal.model.ArticleListModel;
import com.salesforce.android.knowledge.core.internal.model.DataCategoryGroupListModel;
import com.salesforce.android.knowledge.core.internal.model.DataCategoryGroupModel;
import com.salesforce.android.knowledge.core.internal.model.DataCategoryListModel;
import com.salesforce.android.knowledge.core.internal.model.DataCategorySummaryModel;
import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.knowledge.core.model.DataCategoryGroup;
import com.salesforce.android.knowledge.core.model.DataCategoryGroupList;
import com.salesforce.android.knowledge.core.model.DataCategoryList;
import com.salesforce.android.knowledge.core.requests.ArticleDetailRequest;
import com.salesforce.android.knowledge.core.requests.ArticleListRequest;
import com.salesforce.android.knowledge.core.requests.DataCategoriesRequest;
import com.salesforce.android.knowledge.core.requests.DataCategoryGroupListRequest;
import com.salesforce.android.knowledge.core.requests.DataCategoryGroupRequest;
import com.salesforce.android.knowledge.core.requests.KnowledgeRequest;
import com.salesforce.android.knowledge.ui.internal.util.Connectivity;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Reads a knowledge base from its server at the endpoint set, keeping the answers for offline use.
 */
public class KnowledgeClient {
    /**
     * The application context is kept, so the client holds on to no activity.
     */
    private final Context context;
    private final String endpoint;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * The quoted T and Z are matched as plain letters, so the trailing Z is not read as a time
     * zone.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One private preferences file: each key is a request URL, each value the body last saved for
     * it.
     */
    private final SharedPreferences cache;
    private final OfflineResourceCacher offlineResourceCacher;

    private KnowledgeClient(Context context, String endpoint) {
        this.context = context.getApplicationContext();
        this.endpoint = endpoint;
        this.cache = this.context.getSharedPreferences("knowledge_cache", Context.MODE_PRIVATE);
        // The resource cacher gets this client to reach its endpoint, HTTP client and connectivity
        // check.
        this.offlineResourceCacher = new OfflineResourceCacher(this);
    }

    /**
     * Creates a client for the server at the endpoint, a URL with no path such as http://host:port.
     */
    public static Async<KnowledgeClient> create(Context context, String endpoint) {
        // The client is built right away; the Async only carries it to the caller.
        return BasicAsync.of(new KnowledgeClient(context, endpoint));
    }

    public String getEndpoint() {
        return endpoint;
    }

    public OfflineResourceCacher getOfflineResourceCacher() {
        return offlineResourceCacher;
    }

    public Async<DataCategoryGroupList> getDataCategoryGroupList(DataCategoryGroupListRequest request) {
        // The group list lives at endpoint/dataCategoryGroups and is always saved for offline use.
        return run(request, url().addPathSegment("dataCategoryGroups"), true,
                new KnowledgeOperation.Parser<DataCategoryGroupList>() {
                    @Override
                    public DataCategoryGroupList parse(String body) {
                        return DataCategoryGroupListModel.fromResponse(gson.fromJson(body, DataCategoryGroupsResponse.class));
                    }
                });
    }

    public Async<DataCategoryGroup> getDataCategoryGroup(DataCategoryGroupRequest request) {
        // addPathSegment percent-encodes the name, so a group called Products & Services stays one
        // segment.
        return run(request, url().addPathSegment("dataCategoryGroups").addPathSegment(request.getGroupName()), true,
                new KnowledgeOperation.Parser<DataCategoryGroup>() {
                    @Override
                    public DataCategoryGroup parse(String body) {
                        return DataCategoryGroupModel.fromGroup(
                                gson.fromJson(body, DataCategoryGroupsResponse.DataCategoryGroup.class));
                    }
                });
    }

    public Async<DataCategoryList> listDataCategories(final DataCategoriesRequest request) {
        // Example: group Products and category Phones give
        // endpoint/dataCategoryGroups/Products/dataCategories/Phones.
        HttpUrl.Builder url = url().addPathSegment("dataCategoryGroups").addPathSegment(request.getGroupName())
                .addPathSegment("dataCategories").addPathSegment(request.getCategoryName());
        return run(request, url, true, new KnowledgeOperation.Parser<DataCategoryList>() {
            @Override
            public DataCategoryList parse(String body) {
                DataCategoryGroupsResponse.DataCategory category =
                        gson.fromJson(body, DataCategoryGroupsResponse.DataCategory.class);
                List<DataCategorySummaryModel> children = new ArrayList<>();
                // Only the children of the fetched category are listed, each given the parent's
                // name; the category itself is not part of the result.
                for (DataCategoryGroupsResponse.DataCategory child : category.getChildren()) {
                    children.add(DataCategorySummaryModel.fromCategory(child, category.getName()));
                }
                return DataCategoryListModel.create(children);
            }
        });
    }

    public Async<ArticleList> listArticles(final ArticleListRequest request) {
        // Page size, page and sort are always sent, so each distinct combination gives a distinct
        // URL and its own cache entry.
        HttpUrl.Builder url = url().addPathSegment("articles")
                .addQueryParameter("pageSize", String.valueOf(request.getPageSize()))
                .addQueryParameter("page", String.valueOf(request.getPage()))
                .addQueryParameter("sort", String.valueOf(request.getSort()));
        // The category filter is sent only when a category is set, and it is sent together with
        // its group.
        if (request.getCategory() != null) {
            url.addQueryParameter("group", request.getCategoryGroup()).addQueryParameter("category", request.getCategory());
        }
        // Search adds q and searchMode. Example: page 2 of size 10 searching wifi gives
        // articles?pageSize=10&page=2&sort=…&q=wifi&searchMode=…, with sort and searchMode holding
        // the request's values.
        if (request.getQuery() != null) {
            url.addQueryParameter("q", request.getQuery())
                    .addQueryParameter("searchMode", String.valueOf(request.getSearchMode()));
        }
        return run(request, url, true, new KnowledgeOperation.Parser<ArticleList>() {
            @Override
            public ArticleList parse(String body) {
                return ArticleListModel.fromResponse(request, gson.fromJson(body, ArticlesResponse.class));
            }
        });
    }

    public Async<ArticleDetails> getArticleDetails(ArticleDetailRequest request) {
        // Unlike the lists, an article body is saved only when the request asks for offline mode.
        return run(request, url().addPathSegment("articles").addPathSegment(request.getArticleId()),
                request.isOfflineMode(), new KnowledgeOperation.Parser<ArticleDetails>() {
                    @Override
                    public ArticleDetails parse(String body) {
                        return ArticleDetailsModel.fromResponse(gson.fromJson(body, ArticleDetailsResponse.class));
                    }
                });
    }

    private <S extends KnowledgeRequest, T> Async<T> run(
            S request, HttpUrl.Builder url, boolean saveResults, KnowledgeOperation.Parser<T> parser) {
        // Each call builds a new operation and starts it at once; the caller gets that operation's
        // Async.
        return new KnowledgeOperation<>(this, request, url.build(), saveResults, parser).start().getAsync();
    }

    private HttpUrl.Builder url() {
        // HttpUrl.get throws IllegalArgumentException when the endpoint is not an http or https
        // URL. Path segments that callers add follow the endpoint's own path.
        return HttpUrl.get(endpoint).newBuilder();
    }

    public boolean isConnected() {
        // Read by each operation's connectivity check and by the resource cache before it fetches.
        return Connectivity.isConnected(context);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Gson getGson() {
        return gson;
    }

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        // Operations deliver results and errors through this, so Async callbacks run on the main
        // thread.
        mainHandler.post(task);
    }

    @Nullable
    public String readCache(String key) {
        // Null when nothing was ever saved under the key.
        return cache.getString(key, null);
    }

    public void writeCache(String key, String body) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right afterwards sees the new body.
        cache.edit().putString(key, body).apply();
    }
}
