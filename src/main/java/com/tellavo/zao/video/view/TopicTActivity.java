/*
 * Hosts one TopicFragment under a toolbar titled with the topic name. start puts the name and
 * label type into the intent. onCreate reads them back, passes them to the fragment and places it
 * in the container.
 */
package com.tellavo.zao.video.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class TopicTActivity extends BaseToolbarActivity {

    private String topicName;
    private int labelType;

    public static void start(Context context, String name, int labelType) {
        Intent in = new Intent(context, TopicTActivity.class);
        in.putExtra("name", name);
        in.putExtra("label_type", labelType);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initToolbar();
        // Must run before newInstance below, which copies topicName and labelType into the
        // fragment's arguments.
        parseIntent(getIntent());

        TopicFragment mTF = TopicFragment.newInstance(topicName, labelType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction replaced = transaction.replace(R.id.fragment_container, mTF);
        // Reports the replace to the GrowingIO agent, using the same transaction, container and
        // fragment, before the commit.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fragment_container, mTF, replaced);
        replaced.commit();
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        topicName = intent.getStringExtra("name");
        // A missing label type defaults to 0; a missing or empty name leaves the default title in
        // place.
        labelType = intent.getIntExtra("label_type", 0);
        if (!TextUtils.isEmpty(topicName)) {
            setTitle(topicName);
        }
    }
}
