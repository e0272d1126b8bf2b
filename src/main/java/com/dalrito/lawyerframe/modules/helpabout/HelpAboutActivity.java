/*
 * Shows a title with a back button, plus the app's version name read from the package manager when
 * the screen is created.
 */
package com.dalrito.lawyerframe.modules.helpabout;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.title.MyTitle;

/**
 * Shows the app's version and a short help text.
 */
public class HelpAboutActivity extends BaseActivity {

    private MyTitle myTitle;
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_about);
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("帮助与关于");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(HelpAboutActivity.this.getClass().getName());
            }
        });
        versionTv = (TextView) findViewById(R.id.versionTv);
        try {
            // The version comes from the installed package, so it follows the build and not a
            // string in the layout.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTv.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps its text from the layout.
            e.printStackTrace();
        }
    }
}
