/*
 * Runs one auto-suggest request in the background and hands its result or error code back to a
 * listener on the UI thread. execute builds a RequestTask and starts it. With a search term, the
 * task gets only the term; with an empty term, it gets the query settings held by the base class.
 * The task's callbacks read the weakly held listener and post notifyListener through UiThread.
 * cancel stops the task that execute created last, so it has an effect only after execute has run.
 */
package app.geo.core;

import android.text.TextUtils;

import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class AutoSuggestSearch extends BaseSearchTask<List<AutoSuggest>> {

    /**
     * Holds the task from the latest execute call; it stays null until then, which cancel checks
     * for.
     */
    private RequestTask<List<AutoSuggest>> currentTask = null;


    public AutoSuggestSearch() {
        super(RequestTypes.RequestType.TEXT_AUTOSUGGEST);
    }

    /**
     * Stores the term in the inherited field that execute later tests for emptiness.
     */
    public AutoSuggestSearch(String term) {
        super(RequestTypes.RequestType.TEXT_AUTOSUGGEST);
        super.term = term;
    }

    @Override
    void execute(final WeakReference<ResultListener<List<AutoSuggest>>> reference) {


        // An empty or null term selects the query-based request, which copies query, location,
        // area, result limit, language and filters onto the task. A non-empty term builds the task
        // from the term only and sets none of those.
        if (TextUtils.isEmpty(term)) {
            currentTask = new RequestTask<List<AutoSuggest>>(requestType) {
                @Override
                protected void onSuccess(final List<AutoSuggest> result) {
                    // The listener is held weakly, so if it has been collected by the time the
                    // result arrives, the result is dropped and nothing is posted.
                    final ResultListener<List<AutoSuggest>> listener = reference.get();
                    if (null != listener) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                AutoSuggestSearch.this.notifyListener(listener,
                                        result,
                                        ErrorCode.NONE);
                            }
                        });
                    }
                }

                @Override
                protected void onFailure(
                        BackgroundTask<Void, List<AutoSuggest>>.Failure taskResult) {

                    final ResultListener<List<AutoSuggest>> listener =
                            reference.get();
                    if (null != listener) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the listener gets a null result together with the
                                // task's own error code.
                                AutoSuggestSearch.this.notifyListener(listener,
                                        null,
                                        taskResult.getErrorCode());
                            }
                        });
                    }
                }
            };
            currentTask.setQuery(query);
            currentTask.setLocation(location);
            currentTask.setArea(area);
            currentTask.setResultLimit(resultLimit);
            currentTask.setLanguage(language);
            currentTask.setFilters(filters);
        } else {
            currentTask = new RequestTask<List<AutoSuggest>>(requestType, term) {
                @Override
                protected void onSuccess(final List<AutoSuggest> result) {
                    final ResultListener<List<AutoSuggest>> listener = reference.get();
                    if (null != listener) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                AutoSuggestSearch.this.notifyListener(listener,
                                        result,
                                        ErrorCode.NONE);
                            }
                        });
                    }
                }

                @Override
                protected void onFailure(
                        BackgroundTask<Void, List<AutoSuggest>>.Failure taskResult) {

                    final ResultListener<List<AutoSuggest>> listener =
                            reference.get();
                    if (null != listener) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                AutoSuggestSearch.this.notifyListener(listener,
                                        null,
                                        taskResult.getErrorCode());
                            }
                        });
                    }
                }
            };
        }
        // Starting comes after every setter, so the task has the full query before it runs.
        currentTask.start();
    }

    @Override
    boolean cancel() {
        if (null != currentTask) {
            currentTask.cancel(true);
        }
        // Returns true whether or not there was a task to cancel.
        return true;
    }

    @Override
    ErrorCode getErrorCode() {
        return ErrorCode.NONE;
    }
}
