package ru.melvomex.goodapps1.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import galderix.reader.Reader;
import galderix.reader.interfaces.OnLinkClickedListener;
import galderix.reader.interfaces.OnReaderChangesListener;
import galderix.reader.theme.Theme;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.Story;
import ru.melvomex.goodapps1.dialogs.SupportProjectDialog;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.views.ReaderMenu;

/**
 * Shows one story, whose id comes as an int extra under R.string.storyId. The toolbar and the
 * window background follow the reader theme.
 */
public class ReaderActivity extends AppCompatActivity {

    Toolbar mToolbar;
    Reader mReader;
    Story mStory;
    int mStoryId;
    Theme mTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mStoryId = getIntent().getIntExtra(getString(R.string.storyId), -1);
        mStory = StoriesManager.getInstance().getStory(mStoryId);
        getSupportActionBar().setTitle(mStory.getTitle());

        mReader = (Reader) findViewById(R.id.reader);
        // Called at once with the current theme, so the toolbar is colored before the text shows.
        mReader.setOnReaderChangesListener(new OnReaderChangesListener() {
            @Override
            public void onThemeChanged(Theme theme) {
                mTheme = theme;
                applyTheme();
            }

            @Override
            public void onTextLoaded() {
                // Nothing to do: the text needs no further setup once loaded.
            }
        });

        mReader.setOpenUrlsLocally(false);
        mReader.setOnLinkClickedListener(new OnLinkClickedListener() {
            @Override
            public boolean linkClicked(String url) {
                // A link to another story of the catalogue opens it in a new reader,
                // anything else goes to the browser.
                int storyId = StoriesManager.getInstance().getStory(url);
                if (storyId != -1) {
                    Intent intent = new Intent(ReaderActivity.this, ReaderActivity.class);
                    intent.putExtra(getString(R.string.storyId), storyId);
                    startActivity(intent);
                } else {
                    mReader.openUrl(url);
                }
                return true;
            }
        });

        mReader.setText(StoriesManager.getInstance().getStoryText(mStoryId));
    }

    /**
     * Background color on the toolbar and the window, text color on the title and the toolbar
     * icons (the menu icons too, once the menu exists).
     */
    void applyTheme() {
        if (mTheme == null) return;
        int backgroundColor = mTheme.getBackgroundColor();
        int textColor = mTheme.getTextColor();

        getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        mToolbar.setBackgroundColor(backgroundColor);
        mToolbar.setTitleTextColor(textColor);

        Drawable navigationIcon = mToolbar.getNavigationIcon();
        if (navigationIcon != null)
            navigationIcon.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        Menu menu = mToolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null)
                icon.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        applyTheme();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_reader_settings) {
            mReader.toggleSettingsMenuVisibility();
            return true;
        } else if (id == R.id.action_vote) {
            vote();
            return true;
        } else if (id == R.id.action_story_menu) {
            showStoryMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Voting needs one of the purchases; without one the support dialog is shown instead.
     */
    void vote() {
        InAppPreferences.getInstance().init(this);
        if (!InAppPreferences.getInstance().getFullVersionPurchased() &&
                !InAppPreferences.getInstance().getDisableAdsPurchased()) {
            SupportProjectDialog.show(this, "from story vote");
            return;
        }

        if (!mStory.isVoted()) {
            mStory.setVoted(true);
            StoriesManager.getInstance().setStoryVoted(mStory);
            Toast.makeText(this, "Спасибо за ваш голос!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Вы уже голосовали за эту историю", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The popup is anchored to the menu item's view in the toolbar and built anew on every call,
     * so its labels match the story's current flags.
     */
    void showStoryMenu() {
        ReaderMenu readerMenu = new ReaderMenu(this, findViewById(R.id.action_story_menu));
        readerMenu.setStoryRead(mStory.isRead());
        readerMenu.setStoryFavorited(mStory.isFavorite());
        readerMenu.setOnStoryParamsChangedListener(new ReaderMenu.StoryParametersChangedListener() {
            @Override
            public void onToggleStoryRead() {
                mStory.setRead(!mStory.isRead());
                StoriesManager.getInstance().setStoryRead(mStory);
            }

            @Override
            public void onToggleStoryFavorite() {
                mStory.setFavorite(!mStory.isFavorite());
                StoriesManager.getInstance().setStoryFavorite(mStory);
            }

            @Override
            public void onStoryShare() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, mStory.getTitle());
                share.putExtra(Intent.EXTRA_TEXT, mStory.getTitle() + "\n" +
                        StoriesManager.getInstance().getStoryUrl(mStoryId));
                startActivity(Intent.createChooser(share, "Поделиться историей"));
            }
        });
        readerMenu.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The manifest keeps the activity on orientation changes; the reader rebuilds its
        // settings dialog for the new size.
        mReader.onOrientationChanged();
    }
}
