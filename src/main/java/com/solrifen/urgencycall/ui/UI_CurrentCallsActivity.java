/*
 * Shows the calls held by UrgencyCallManager in a ListView with a placeholder for the empty case,
 * building the adapter once in onCreate after the layout, title and views are set up.
 */
package com.solrifen.urgencycall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;

public class UI_CurrentCallsActivity extends BaseActivity {

    private ListView callList;
    private View emptyView;

    private void loadCalls() {
        CallingAdapter adapter = new CallingAdapter(this, UrgencyCallManager.getInstance().getCallInfos(), null);
        callList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_current_calls);
        setTitleRes(R.string.at_title_calling);

        emptyView = findViewById(R.id.ll_empty);
        callList = (ListView)findViewById(android.R.id.list);
        // The empty view is attached before loadCalls sets the adapter, so an empty call list
        // shows the ll_empty placeholder at once.
        callList.setEmptyView(emptyView);

        loadCalls();
    }

}
