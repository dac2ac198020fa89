/*
 * Shows the backup page layout and looks up the account text view. loadingTask builds a NormalWork
 * whose background step returns true and whose post step reads the stored account from
 * UserConfigs.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.backup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;

public class BackupPage extends Activity {
    private TextView mLastBaskupDateText;
    private TextView mUserAccountText;
    private TextView mBackupStatus;
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_page);
        mContext = this;
        mUserAccountText = (TextView)findViewById(R.id.mail_text);
    }

    /**
     * The work's result is not examined, and the account string read in onPostExecute stays local
     * to it.
     */
    private void loadingTask(){
        NormalWork dataWork = new NormalWork(mContext) {
            @Override
            public Object doInBackground() {
                return true;
            }

            @Override
            public void onPostExecute(Object result) {

                UserConfigs uc = UserConfigs.getInstance(mContext);
                String userAccount = uc.getUserAccount();
            }
        };
    }
}
