package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityPermissions;

/**
 * Hosts EqualizerFragment, which works on the shared player.
 */
public class EqualizerActivity extends SingleFragmentActivityPermissions {

    @Override
    protected Fragment createFragment() {
        return new EqualizerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
