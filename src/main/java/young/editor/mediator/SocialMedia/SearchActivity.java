/*
 * Shows a text field and a button. A press sends the trimmed words as the query of a web-search
 * intent, or shows a toast when only spaces were typed. onResume turns on the action bar's up
 * arrow, and choosing that arrow finishes the screen.
 */
package young.editor.mediator.SocialMedia;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import young.editor.mediator.R;

/**
 * Hands the typed words to the device's web search, to find songs to download.
 */
public class SearchActivity extends AppCompatActivity {

    private EditText mSearchText;
    private Button mSearchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_songs);
        mSearchText = (EditText) findViewById(R.id.search_text);
        mSearchButton = (Button) findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field of only spaces count as empty, so "   " gives the toast
                // rather than a blank search.
                String words = mSearchText.getText().toString().trim();
                if (words.isEmpty()) {
                    Toast.makeText(SearchActivity.this, R.string.search_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                // SearchManager.QUERY is the extra that the web-search action reads its words
                // from.
                intent.putExtra(SearchManager.QUERY, words);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSupportActionBar returns null when the theme has no action bar, so the arrow is set
        // only when one exists.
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
