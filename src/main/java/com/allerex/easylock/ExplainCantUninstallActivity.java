package com.allerex.easylock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Explains why device admin is needed and that the app must be deactivated before it can be
 * uninstalled, then hands on to DeviceAdminAddActivity.
 */
public class ExplainCantUninstallActivity extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_explain_cant_uninstall);
    findViewById(R.id.button_activate).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        startActivity(new Intent(ExplainCantUninstallActivity.this, DeviceAdminAddActivity.class));
        finish();
      }
    });
  }
}
