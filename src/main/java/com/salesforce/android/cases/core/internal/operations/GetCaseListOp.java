/*
 * Loads the user's case list from the server or from the local cache and, on both paths, marks
 * each record as unread and then as hidden or shown before handing the list on. The unread pass
 * compares each case's newest feed entry with that case's cache timestamp held in LocalRepository
 * and with the signed-in user's id. The hidden pass reads per-case flags from LocalRepository and
 * depends on the unread marks set by the first pass, so the two functions must run in that order.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.http.util.CaseConstants;
import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.internal.util.StringUtils;
import com.salesforce.android.cases.core.model.CaseListFeedRecord;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class GetCaseListOp extends CaseFetchSaveOperation<CaseListRequest, List<CaseListRecord>> {

    /**
     * The user whose id is compared with the name on a case's newest feed entry; an entry whose
     * name equals this id never makes the case unread.
     */
    final AuthenticatedUser authenticatedUser;

    GetCaseListOp(CaseListRequest request, LocalRepository localRepository, RemoteRepository remoteRepository,
                  AuthenticatedUser authenticatedUser) {
        super(request, localRepository, remoteRepository);
        this.authenticatedUser = authenticatedUser;
    }

    @Override
    protected Async<List<CaseListRecord>> fetchRemote(RemoteRepository remoteRepository, CaseListRequest request) {
        // Unread marking must come first because SetHiddenStatusFunction reads isSelected, which
        // SetUnreadStatusFunction sets.
        return remoteRepository.getCaseList(request).j(new SetUnreadStatusFunction()).j(new SetHiddenStatusFunction());
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, CaseListRequest request, @NonNull List<CaseListRecord> value) {
        return localRepository.setCaseListRecords(request, value);
    }

    @Override
    protected Async<List<CaseListRecord>> fetchLocal(LocalRepository localRepository, CaseListRequest request) {
        // The cached list goes through the same two passes in the same order, so a list read from
        // the cache gets the same unread and hidden marks as one from the server.
        return localRepository.getCaseListRecords(request).j(new SetUnreadStatusFunction()).j(new SetHiddenStatusFunction());
    }

    @Override
    protected String getOfflineMessage() {
        return "Cannot Get Case List, Offline";
    }

    /**
     * Sets the hidden state of each record from the flags map in LocalRepository, keyed by case
     * id, and changes the records in place.
     */
    private class SetHiddenStatusFunction implements Function<List<CaseListRecord>, Async<List<CaseListRecord>>> {
        private Async<List<CaseListRecord>> applyHiddenStatus(List<CaseListRecord> list) {
            // Without a local repository there are no flags to read, and BasicAsync.completed() is
            // returned in place of BasicAsync.of(list).
            if (localRepository == null) {
                return BasicAsync.completed();
            }
            return localRepository.getFlags().j(new Function<Map<String, Boolean>, Async<List<CaseListRecord>>>() {
                @Override
                public Async<List<CaseListRecord>> apply(Map<String, Boolean> flags) {
                    for (CaseListRecord caseListRecord : list) {
                        String key = caseListRecord.getId();
                        // Records whose id has no entry in the flags map are left with whatever
                        // hidden state they already had.
                        if (flags.containsKey(key)) {
                            if (flags.get(key)) {
                                // A flagged case that is unread gets its flag cleared instead of being hidden
                                if (caseListRecord.isSelected()) {
                                    // For example, with flags {"A": true, "B": false}: if A is
                                    // unread, A's flag is set to false and A stays visible; if A
                                    // is read, A is hidden; B is set visible either way.
                                    if (StringUtils.isNotEmpty(caseListRecord.getId())) {
                                        localRepository.setFlag(caseListRecord.getId(), false);
                                    }
                                } else {
                                    caseListRecord.setHidden(true);
                                }
                            } else {
                                // A flag stored as false clears the hidden state explicitly
                                // instead of leaving it as it was.
                                caseListRecord.setHidden(false);
                            }
                        }
                    }
                    // The same list object is returned, now carrying the hidden marks set above.
                    return BasicAsync.of(list);
                }
            });
        }

        @Override
        public Async<List<CaseListRecord>> apply(List<CaseListRecord> value) {
            return applyHiddenStatus(value);
        }
    }

    /**
     * Stores in each record's selected state whether the case has feed activity newer than its
     * cache timestamp that came from someone other than the signed-in user.
     */
    private class SetUnreadStatusFunction implements Function<List<CaseListRecord>, Async<List<CaseListRecord>>> {
        private boolean isUnread(CaseListRecord caseListRecord, Date cacheTimestamp) {
            CaseListFeedRecord feed = caseListRecord.getFeedRecord();

            // A record with no feed record, or with a feed that has no created date, is treated as
            // read.
            if (feed == null) {
                return false;
            }

            Date lastFeedUpdateOn = feed.getCreatedDate();

            if (lastFeedUpdateOn == null) {
                return false;
            }

            // The feed date must be strictly after the timestamp: with a cache timestamp of 09:00,
            // a feed created at 09:30 goes on to the user check, while one created at exactly
            // 09:00 counts as read.
            if (!lastFeedUpdateOn.after(cacheTimestamp)) {
                return false;
            }

            String lastFeedUserId = feed.getName();

            // With no name to compare against the user id, the activity cannot be told apart from
            // the user's own, so the case is treated as read.
            if (lastFeedUserId == null || lastFeedUserId.isEmpty()) {
                return false;
            }

            // The feed's name is compared with the user id: for user "U1", a name of "U2" makes
            // the case unread, while "U1" means the user's own post and the case stays read.
            return !authenticatedUser.getUserId().equals(lastFeedUserId);
        }

        private Async<List<CaseListRecord>> applyUnreadStatus(List<CaseListRecord> list) {
            // Without a local repository there are no cache timestamps, and BasicAsync.completed()
            // is returned in place of the marked list.
            if (localRepository == null) {
                return BasicAsync.completed();
            }
            return localRepository.getCacheTimestamps()
                .j(new Function<Map<String, Date>, Async<List<CaseListRecord>>>() {
                        @Override
                        public Async<List<CaseListRecord>> apply(Map<String, Date> caseCacheTimestamps) {
                            for (CaseListRecord caseListRecord : list) {
                                String caseId = caseListRecord.getId();
                                // A case that has no cache timestamp is judged against
                                // CaseConstants.DEFAULT_CACHE_TIMESTAMP instead.
                                if (caseCacheTimestamps.containsKey(caseId)) {
                                    Date cacheTimestamp = caseCacheTimestamps.get(caseId);
                                    caseListRecord.setSelected(isUnread(caseListRecord, cacheTimestamp));
                                } else {
                                    caseListRecord.setSelected(isUnread(caseListRecord, CaseConstants.DEFAULT_CACHE_TIMESTAMP));
                                }
                            }
                            // Records are changed in place, and the same list is passed on to the
                            // hidden-status pass.
                            return BasicAsync.of(list);
                        }
                    });
        }

        @Override
        public Async<List<CaseListRecord>> apply(List<CaseListRecord> value) {
            return applyUnreadStatus(value);
        }
    }
}
