package com.salesforce.android.knowledge.ui.internal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;

import java.lang.ref.WeakReference;

/**
 * An activity which holds a {@link com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl}
 * and hosts the views required for displaying the results
 */
public class KnowledgeActivity extends AppCompatActivity {

    /**
     * Held weakly so the activity does not keep the client alive. It starts empty, so getClient
     * returns null until setClient is called.
     */
    private WeakReference<KnowledgeUIClientImpl> clientRef = new WeakReference<>(null);

    /**
     * Navigate to this activity.
     *
     * @param context used for navigation
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, KnowledgeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The client handles back while one is set. With no client, or once it has been collected
        // or cleared in onDestroy, the default behaviour runs.
        if (clientRef.get() != null) {
            clientRef.get().handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_ui_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy, back presses and getClient no longer reach the client.
        clientRef.clear();
    }

    /**
     * @return the client which backs this activity
     */
    @Nullable
    public KnowledgeUIClientImpl getClient() {
        return clientRef.get();
    }

    /**
     * Set the client which controls this view
     * @param client to for the activity to manage
     */
    public void setClient(@NonNull KnowledgeUIClientImpl client) {
        clientRef = new WeakReference<>(client);
    }
}
