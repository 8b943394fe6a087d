/*
 * Finds a user by exact user id: it first checks the local contact database and, only when there
 * is no match there, asks the server through DataOperation.batchQueryServerUid. A match from
 * either source opens ContactInfoActivity and closes this screen; an empty server answer or a
 * failed query shows a toast instead.
 */
package com.zenrimex.cloud.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.juphooncommon.data.BatchQueryServerUidData;
import com.zenrimex.cloud.juphooncommon.data.DataOperation;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.List;

public class SearchUserActivity extends AppCompatActivity {

    private EditText mUserIdEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_search_user);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        mUserIdEdt = findViewById(R.id.edt_content);
    }

    public void onSearchUser(View view) {
        // Taps are ignored when UiUtils.isFastClick returns false, and an empty or blank id is
        // ignored before any query runs.
        if(!UiUtils.isFastClick()) return;
        String userId = mUserIdEdt.getText().toString().trim();
        if(TextUtils.isEmpty(userId)) return;
        JCCloudManager.getInstance().dispatchIm(()-> {
            CommonContactData contactBean = CommonDatabase.INSTANCE.queryContactByUserId(userId);
            if (contactBean != null) {
                // Finishing after the launch means Back from the contact screen skips this search
                // page.
                ContactInfoActivity.launch(SearchUserActivity.this, contactBean.getServerUid(),contactBean.getDisplayName(),userId);
                finish();
            } else {
                BatchQueryServerUidData data = new BatchQueryServerUidData(userId);
                DataOperation.Companion.get().batchQueryServerUid(data, new DataOperation.BatchQueryServerUidCallback() {
                    @Override
                    public void success(List<CommonContactData> resultList) {
                        // An empty list means the server knows no such id; otherwise only the
                        // first entry is used.
                        if (resultList.size() == 0) {
                            Toast.makeText(SearchUserActivity.this,  getString(R.string.im_not_find_in_server), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CommonContactData contactData = resultList.get(0);
                        // The server's user id is passed here, whereas the local branch passes the
                        // typed id.
                        ContactInfoActivity.launch(SearchUserActivity.this, contactData.getServerUid(),contactData.getDisplayName(),contactData.getUserId());
                        finish();
                    }

                    @Override
                    public void failed(String reason) {
                        // The failure reason is shown as given, prefixed with the name of the
                        // call.
                        Toast.makeText(SearchUserActivity.this, "batchQueryServerUid failed:" + reason, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }
}
