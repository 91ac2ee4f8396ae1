/*
 * Implements the remote side of the case features over HTTP. Each public fetch method builds a URL
 * by appending path segments to the base URL, then goes through get or post into call, which adds
 * the user header, queues the request on OkHttp, parses the body text with the shared Gson into a
 * wire type and maps it with a Function into a public model. Results and errors reach the caller
 * only through the returned BasicAsync, completed on OkHttp's callback thread. isConnected is a
 * separate check that call itself never consults.
 */
package com.salesforce.android.cases.core.internal.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.salesforce.android.cases.core.internal.http.response.CaseDetailResponse;
import com.salesforce.android.cases.core.internal.http.response.CaseFeedResponse;
import com.salesforce.android.cases.core.internal.http.response.CommentPostResponse;
import com.salesforce.android.cases.core.internal.http.response.CreateCaseRecordResultResponse;
import com.salesforce.android.cases.core.internal.http.response.DefaultValuesResponse;
import com.salesforce.android.cases.core.internal.http.response.ListViewResponse;
import com.salesforce.android.cases.core.internal.http.response.QuickActionResponse;
import com.salesforce.android.cases.core.internal.http.util.CaseDetailResponseAdapter;
import com.salesforce.android.cases.core.internal.http.util.DefaultValuesResponseAdapter;
import com.salesforce.android.cases.core.internal.http.util.HttpConstants;
import com.salesforce.android.cases.core.internal.model.CaseDetailRecordModel;
import com.salesforce.android.cases.core.internal.model.CaseFeedModel;
import com.salesforce.android.cases.core.internal.model.CaseLayoutDataModel;
import com.salesforce.android.cases.core.internal.model.CaseListRecordModel;
import com.salesforce.android.cases.core.internal.model.CommunityModel;
import com.salesforce.android.cases.core.internal.model.DefaultValuesModel;
import com.salesforce.android.cases.core.internal.model.ListViewDescribeModel;
import com.salesforce.android.cases.core.internal.util.DateUtils;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListView;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.http.ResponseException;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The case service over HTTP: JSON read with Gson, requests made for one user against a base URL.
 */
public class HttpRemoteRepository implements RemoteRepository {
    /** Names the user to the service. */
    static final String USER_HEADER = "X-User-Id";

    /**
     * The application context, not the one passed in, is kept; it is used only to look up the
     * connectivity service.
     */
    private final Context context;
    /**
     * Parsed once; url() starts each request from a new builder copy, so this base is never
     * changed.
     */
    private final HttpUrl baseUrl;
    private final AuthenticatedUser user;
    /**
     * One OkHttpClient is shared by every request of this repository.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * One Gson parses every answer and writes every POST body; the date format applies to Date
     * fields read reflectively, such as those in case-list records, while the two adapters take
     * over their own types.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat(DateUtils.DATE_FORMAT)
            .registerTypeAdapter(CaseDetailResponse.class, CaseDetailResponseAdapter.create())
            .registerTypeAdapter(DefaultValuesResponse.class, DefaultValuesResponseAdapter.create())
            .create();

    public HttpRemoteRepository(Context context, String baseUrl, AuthenticatedUser user) {
        this.context = context.getApplicationContext();
        // HttpUrl.get throws IllegalArgumentException for a string that isn't a well-formed HTTP
        // or HTTPS URL, so a bad base fails here rather than on the first request.
        this.baseUrl = HttpUrl.get(baseUrl);
        this.user = user;
    }

    @Override
    public boolean isConnected() {
        // A missing connectivity service gives false rather than an exception.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which also gives false.
        return network != null && network.isConnected();
    }

    @Override
    public Async<List<CaseListRecord>> getCaseList(CaseListRequest request) {
        // With a base path of /api and filter id 7, the request goes to /api/cases?filter=7; a
        // null filter id still adds the filter parameter, only without a value.
        HttpUrl url = url("cases").addQueryParameter("filter", request.getFilterId()).build();
        return get(url, com.salesforce.android.cases.core.internal.http.response.CaseListRecord[].class,
                new Function<com.salesforce.android.cases.core.internal.http.response.CaseListRecord[], List<CaseListRecord>>() {
                    @Override
                    public List<CaseListRecord> apply(com.salesforce.android.cases.core.internal.http.response.CaseListRecord[] records) {
                        List<CaseListRecord> list = new ArrayList<>();
                        // If the body is empty or the JSON null, Gson yields null and this loop
                        // throws NullPointerException, which call catches and delivers as the
                        // Async's error.
                        for (com.salesforce.android.cases.core.internal.http.response.CaseListRecord record : records) {
                            // Records are converted one by one, keeping the server's order.
                            list.add(CaseListRecordModel.fromRecord(record));
                        }
                        return list;
                    }
                });
    }

    @Override
    public Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request) {
        // The case id becomes one encoded path segment after cases under the base path.
        return get(url("cases", request.getCaseId()).build(), CaseDetailResponse.class,
                new Function<CaseDetailResponse, CaseDetailRecord>() {
                    @Override
                    public CaseDetailRecord apply(CaseDetailResponse response) {
                        return CaseDetailRecordModel.fromResponse(response);
                    }
                });
    }

    @Override
    public Async<CaseFeed> getCaseFeed(CaseFeedRequest request) {
        HttpUrl url = url("cases", request.getCaseId(), "feed")
                .addQueryParameter("communityId", request.getCommunityId()).build();
        return get(url, CaseFeedResponse.class, new Function<CaseFeedResponse, CaseFeed>() {
            @Override
            public CaseFeed apply(CaseFeedResponse response) {
                return CaseFeedModel.fromResponse(response);
            }
        });
    }

    @Override
    public Async<CommentPost> postComment(CommentPostRequest request) {
        // The comment goes out as a JSON object with the keys body and parentId; the case id
        // travels in the path instead.
        Map<String, String> comment = new HashMap<>();
        comment.put("body", request.getBody());
        comment.put("parentId", request.getParentId());
        return call(post(url("cases", request.getCaseId(), "comments").build(), comment),
                CommentPostResponse.class, new Function<CommentPostResponse, CommentPost>() {
                    @Override
                    public CommentPost apply(CommentPostResponse response) {
                        // CommentPostResponse already implements CommentPost, so the parsed object
                        // itself is the result.
                        return response;
                    }
                });
    }

    @Override
    public Async<List<Community>> getCommunities() {
        return get(url("communities").build(), CommunityModel[].class,
                new Function<CommunityModel[], List<Community>>() {
                    @Override
                    public List<Community> apply(CommunityModel[] communities) {
                        // Arrays.asList alone gives a fixed-size list; wrapping it in an ArrayList
                        // lets callers add or remove entries, and list views below get the same
                        // treatment.
                        return new ArrayList<Community>(Arrays.asList(communities));
                    }
                });
    }

    @Override
    public Async<List<ListView>> getListViews() {
        return get(url("listviews").build(), ListViewResponse[].class,
                new Function<ListViewResponse[], List<ListView>>() {
                    @Override
                    public List<ListView> apply(ListViewResponse[] listViews) {
                        return new ArrayList<ListView>(Arrays.asList(listViews));
                    }
                });
    }

    @Override
    public Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request) {
        return get(url("listviews", request.getListViewId(), "describe").build(), ListViewDescribeModel.class,
                new Function<ListViewDescribeModel, ListViewDescribe>() {
                    @Override
                    public ListViewDescribe apply(ListViewDescribeModel describe) {
                        return describe;
                    }
                });
    }

    @Override
    public Async<CaseLayoutData> getCaseLayoutData(CreateCaseQuickActionRequest request) {
        return get(url("quickactions", request.getActionId()).build(), QuickActionResponse.class,
                new Function<QuickActionResponse, CaseLayoutData>() {
                    @Override
                    public CaseLayoutData apply(QuickActionResponse response) {
                        return CaseLayoutDataModel.fromResponse(response);
                    }
                });
    }

    @Override
    public Async<DefaultValues> getDefaultValues(DefaultValuesRequest request) {
        return get(url("defaultvalues", request.getRecordType()).build(), DefaultValuesResponse.class,
                new Function<DefaultValuesResponse, DefaultValues>() {
                    @Override
                    public DefaultValues apply(DefaultValuesResponse response) {
                        // The response's map is handed over as the same object; a null response
                        // makes this throw, and call turns that into the Async's error.
                        return new DefaultValuesModel(response.getValues());
                    }
                });
    }

    @Override
    public Async<CreateCaseRecordResult> createCaseRecord(CreateCaseRecordRequest request) {
        // POSTs the record's field map as a JSON object to the same cases path that the case list
        // reads with GET; only the method differs.
        return call(post(url("cases").build(), request.getCaseRecord().getFields()),
                CreateCaseRecordResultResponse.class,
                new Function<CreateCaseRecordResultResponse, CreateCaseRecordResult>() {
                    @Override
                    public CreateCaseRecordResult apply(CreateCaseRecordResultResponse response) {
                        return response;
                    }
                });
    }

    /**
     * Segments are appended in order and percent-encoded by OkHttp, so one holding a slash stays a
     * single segment; base path /api with cases, 42, feed gives /api/cases/42/feed. A null segment
     * throws here, before any Async exists.
     */
    private HttpUrl.Builder url(String... segments) {
        HttpUrl.Builder builder = baseUrl.newBuilder();
        for (String segment : segments) {
            builder.addPathSegment(segment);
        }
        return builder;
    }

    private Request.Builder post(HttpUrl url, Object body) {
        // The body object is serialized with the shared Gson and sent with
        // HttpConstants.jsonMediaType as its content type.
        return new Request.Builder().url(url).post(RequestBody.create(gson.toJson(body), HttpConstants.jsonMediaType));
    }

    private <R, T> Async<T> get(HttpUrl url, Class<R> type, Function<R, T> convert) {
        // A Request.Builder with no method set sends GET, so this differs from post only in
        // carrying no body.
        return call(new Request.Builder().url(url), type, convert);
    }

    /**
     * Sends the request; delivers the converted answer, an IOException when the service can't be
     * reached, or a ResponseException for an answer that isn't a success.
     */
    private <R, T> Async<T> call(Request.Builder request, final Class<R> type, final Function<R, T> convert) {
        // The Async is created first and returned right after enqueueing, before any answer; the
        // callback fills it later on an OkHttp thread.
        final BasicAsync<T> async = BasicAsync.create();
        // The user header is added here for every request, GET and POST alike, reading the user id
        // anew each call; header() replaces any earlier value of that name.
        client.newCall(request.header(USER_HEADER, user.getUserId()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers failures to connect or read, timeouts and cancellation; no response
                // exists, so only the IOException is passed on.
                async.setError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return and
                // thrown exceptions; string() reads the whole body into memory first.
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    // Any status outside 200 to 299 counts as a failure: a 404 with body text T
                    // becomes ResponseException(404, T), and the converter never runs.
                    if (!response.isSuccessful()) {
                        async.setError(new ResponseException(response.code(), text));
                        return;
                    }
                    // Parsing and conversion run on the callback thread; if either throws, neither
                    // setResult nor complete is reached and the catch delivers the error instead.
                    async.setResult(convert.apply(gson.fromJson(text, type)));
                    async.complete();
                } catch (IOException | RuntimeException e) {
                    async.setError(e);
                }
            }
        });
        return async;
    }
}
