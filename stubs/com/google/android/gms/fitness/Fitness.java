// Stand-in for Google Fit (play-services-fitness is not served here); see the class comment.
package com.google.android.gms.fitness;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Fit's Fitness entry point (play-services-fitness is not served): a history
 * store on this device keeping the data sets written per account, and the switch that turns Fit
 * off for an account (clearing what it kept).
 */
public class Fitness {
    private static final Map<String, List<DataSet>> HISTORY = new HashMap<>();

    public static ConfigClient getConfigClient(Activity activity, GoogleSignInAccount account) {
        return new ConfigClient(key(account));
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(key(account));
    }

    private static String key(GoogleSignInAccount account) {
        return account == null ? "" : String.valueOf(account.getEmail());
    }

    public static class ConfigClient {
        private final String account;

        ConfigClient(String account) {
            this.account = account;
        }

        public Task<Void> disableFit() {
            synchronized (HISTORY) {
                HISTORY.remove(account);
            }
            return Tasks.forResult(null);
        }
    }

    public static class HistoryClient {
        private final String account;

        HistoryClient(String account) {
            this.account = account;
        }

        public Task<Void> updateData(DataUpdateRequest request) {
            if (request.getDataSet().getDataPoints().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("empty data set"));
            }
            synchronized (HISTORY) {
                HISTORY.computeIfAbsent(account, k -> new ArrayList<>()).add(request.getDataSet());
            }
            return Tasks.forResult(null);
        }

        /** The data sets written for this account. */
        public List<DataSet> readData() {
            synchronized (HISTORY) {
                return new ArrayList<>(HISTORY.getOrDefault(account, new ArrayList<>()));
            }
        }
    }
}
