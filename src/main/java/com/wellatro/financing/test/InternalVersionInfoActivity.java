/*
 * Shows a fixed list of build and channel details, followed by the installed package's version
 * code, which is read from the package manager when the activity is created.
 */
package com.wellatro.financing.test;

import android.app.ListActivity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

public class InternalVersionInfoActivity extends ListActivity
{

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.getListView();

        PackageInfo packageInfo;
        // If the package lookup fails, the version code stays 0 and the list still shows, with the
        // last entry reading "Version Code:0".
        int versionCode = 0;
        try
        {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The first four entries are fixed text, and only the last one depends on the running
        // install.
        String[] values =
            new String[] { "版本: 1.0.3(24090:6)", "发行渠道: www.wandoujia.com", "OEM APPID: financing",
                "API Server: http://api.server.example:80/Website/", "Version Code:" + versionCode };
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values);
        getListView().setAdapter(adapter);

    }

}
