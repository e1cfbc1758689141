/*
 * Base activity for screens made of one fragment. onCreate inflates the container layout and adds
 * the fragment from createFragment, then requests those permissions from getPermissions that are
 * not yet granted. hasUpArrow is false by default; a subclass that returns true gets an up arrow
 * in onResume, and tapping it finishes the activity.
 */
package young.editor.mediator.SingleFragmentActivity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import young.editor.mediator.R;

/**
 * Shows the one fragment that createFragment gives, and asks at run time for the permissions
 * that getPermissions names.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 100;

    protected abstract Fragment createFragment();

    protected abstract String[] getPermissions();

    /**
     * Screens opened from another one show the up arrow, which closes them.
     */
    protected boolean hasUpArrow() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager puts the old fragment back into the container. A
        // new one is added only when the container is empty, which keeps two fragments from
        // stacking.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }

        List<String> missing = new ArrayList<>();
        // getPermissions must not return null, because the loop reads it directly. An empty array
        // means nothing is requested.
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Only permissions that have not been granted are asked for, and nothing is asked when all
        // are granted. For example, with two permissions of which one is granted, one is
        // requested.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSupportActionBar is null when the theme has no action bar, and in that case no arrow
        // is set.
        if (hasUpArrow() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow. finish() closes this screen, and the call still goes on
        // to super.
        if (hasUpArrow() && item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
