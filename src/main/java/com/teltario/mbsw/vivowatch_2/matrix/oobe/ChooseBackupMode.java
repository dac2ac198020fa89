/*
 * Lets the user choose automatic or manual cloud backup during setup. The choice is stored as 0 or
 * 1 in UserConfigs, and then SetProfileActivity opens. Automatic is preselected, so pressing next
 * without touching the radios stores 0.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;

public class ChooseBackupMode extends BaseActivity{
  private RadioButton mAutomaticButton;
  private RadioButton mManualButton;
  private TextView mNextStepButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
  }

  private void initView() {
    setContentView(R.layout.activity_simple_backup);
    setTitle(getString(R.string.backup_page_title));

    mAutomaticButton = findViewById(R.id.automatic_button);
    mAutomaticButton.setChecked(true);
    mManualButton = findViewById(R.id.manual_button);
    mNextStepButton = findViewById(R.id.next_button);
    mNextStepButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view){
        final UserConfigs configs = UserConfigs.getInstance();
        // Any state other than automatic being checked stores 1.
        if(mAutomaticButton.isChecked()){
          configs.setCloudBackupWay(0);
        }else{
          configs.setCloudBackupWay(1);
        }
        // This page is not finished, so going back from the profile screen returns here.
        Intent intent = new Intent();
        intent.setClass(view.getContext(), SetProfileActivity.class);
        startActivity(intent);
      }
    });
  }
}
