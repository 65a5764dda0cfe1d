// Stand-in for the Facebook photo picker: lists the local user's photos (LocalFacebook.photos) and returns
// the chosen one's file:// Uri as the result Intent's data with RESULT_OK; back gives RESULT_CANCELED.
package com.facebook.standin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

public class PhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File[] photos = LocalFacebook.photos(this);
        String[] names = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            names[i] = photos[i].getName();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photos[position])));
                finish();
            }
        });
        setContentView(list);
    }
}
