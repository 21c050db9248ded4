/*
 * Writes the StoriesManager export to a timestamped JSON file in a folder under external storage,
 * then either reports the path or opens a share chooser. It also imports a file the user picks
 * from that folder back through StoriesManager.applyImport. Outcomes are reported as localized
 * messages to the optional OnResultListener, and a null listener simply drops them. Import runs in
 * two stages: the folder listing happens now, while parsing and applying happen later in the
 * dialog's selection callback.
 */
package ru.melvomex.goodapps1.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import np.NPFog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStoriesContainer;

public class ExportImportManager {

    /**
     * Receives one human-readable result string per attempt.
     */
    public interface OnResultListener {
        public void onResult(String resultMessage);
    }

    public static void Export(final Context context, boolean showResult, String folder, String namePrefix, final OnResultListener onResultListener)
    {
        File dir = Environment.getExternalStorageDirectory();
        String dirPath = dir.getPath();

        File file;

        try {
            String jsonStories = StoriesManager.getInstance().getExportData();
            if (jsonStories == null || jsonStories.isEmpty()) {
                if (onResultListener != null) {
                    onResultListener.onResult(context.getString(NPFog.d(2144981074)));
                }
                return;
            }

            // Names are the prefix, then year_month_day_hour_minute_second, then ".json". Two
            // exports in the same second get the same name; createNewFile then returns false
            // without error, and the write overwrites the earlier file.
            String filename = namePrefix + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".json";

            // Paths are joined by plain concatenation, so folder must start and end with a
            // separator; for example, "/Stories/" gives root + "/Stories/" + name. Only the last
            // directory level is created, its result is ignored, and a failure shows up as a
            // failed write below.
            new File(dirPath + folder).mkdir();
            file = new File(dirPath + folder + filename);
            file.createNewFile();

            if (!FilesystemHelper.write(file, jsonStories)) {
                throw new Exception("Can't write file");
            }
        } catch (Exception ex) {
            if (onResultListener != null) {
                onResultListener.onResult(context.getString(NPFog.d(2144981077)));
            }
            return;
        }

        // file is always assigned at this point, because every path out of the try that skips the
        // assignment returns.
        if (showResult) {
            if (onResultListener != null) {
                String message = context.getString(NPFog.d(2144981176)) + file.getPath();
                onResultListener.onResult(message);
            }
            return;
        }

        // Without showResult the listener is never called, and success shows only as the chooser
        // opening.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        sendIntent.setType("*/*");
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.to_share)));
    }

    public static void Import(final Context context, String folder, final OnResultListener onResultListener)
    {
        File dir = Environment.getExternalStorageDirectory();
        String dirPath = dir.getPath();

        try {
            // Built with the same concatenation rule as Export, so the folder string must begin
            // with a separator.
            final File dirFile = new File(dirPath + folder);
            if (!dirFile.exists()) {
                if (onResultListener != null) {
                    onResultListener.onResult(context.getString(R.string.import_no_dir) + dirFile.getPath());
                }
                return;
            }

            // If the path exists but is not a directory, listFiles returns null, and the resulting
            // exception reaches the outer catch.
            final File[] files = dirFile.listFiles();

            if (files.length < 1) {
                if (onResultListener != null) {
                    onResultListener.onResult(context.getString(R.string.import_no_dir) + dirFile.getPath());
                }
                return;
            }

            // The dialog lists bare names in listing order, and the chosen name is later joined
            // back onto the directory's absolute path.
            CharSequence[] filenames = new CharSequence[files.length];
            for (int i = 0; i < files.length; i++) {
                filenames[i] = files[i].getName();
            }

            // Выбор файла
            new MaterialDialog.Builder(context)
                    .title(R.string.import_choice_title)
                    .items(filenames)
                    .negativeText(R.string.cancel)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Импорт выбоного файла

                            File file = new File(dirFile.getAbsolutePath() + "/" + text);

                            // read returns an empty string when the file cannot be read, so
                            // unreadable files and empty files get the same message.
                            String file_data = FilesystemHelper.read(file);
                            if (file_data == null || file_data.isEmpty()) {
                                if (onResultListener != null) {
                                    onResultListener.onResult(context.getString(NPFog.d(2144981073)));
                                }
                                return;
                            }

                            try {
                                JsonSyncStoriesContainer stories = LoganSquare.parse(file_data, JsonSyncStoriesContainer.class);
                                // A file that parses but holds no stories is reported as an import
                                // error, just like one that fails to parse.
                                if (stories == null || stories.stories == null || stories.stories.isEmpty()) {
                                    if (onResultListener != null) {
                                        onResultListener.onResult(context.getString(R.string.import_error));
                                    }
                                    return;
                                }

                                // Применяем импорт
                                int operations = StoriesManager.getInstance().applyImport(stories);
                                if (operations == 0) {
                                    if (onResultListener != null) {
                                        onResultListener.onResult(context.getString(NPFog.d(2144981072)));
                                    }
                                } else if (operations == stories.stories.size()) {
                                    if (onResultListener != null) {
                                        onResultListener.onResult(context.getString(NPFog.d(2144981177)));
                                    }
                                } else {
                                    if (onResultListener != null) {
                                        onResultListener.onResult(String.format(context.getString(NPFog.d(2144981174)), operations, stories.stories.size()));
                                    }
                                }
                                return;
                            } catch (Exception ex) {
                                if (onResultListener != null) {
                                    onResultListener.onResult(context.getString(R.string.import_error));
                                }
                                return;
                            }
                        }
                    }).show();

        } catch (Exception ex) {
            // This catch covers only the setup before the dialog appears. Exceptions inside the
            // selection callback are handled by that callback's own try.
            if (onResultListener != null) {
                onResultListener.onResult(context.getString(NPFog.d(2144981072)));
            }
        }
    }
}
