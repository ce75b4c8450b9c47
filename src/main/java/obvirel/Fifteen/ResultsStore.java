/*
 * Keeps the best finishing times for three levels, sorted fastest first, with addResult trimming
 * each list to ten. The lists are stored by Java serialization in results.dat in the app's files
 * directory. The constructor loads the file, and save must be called to write changes back.
 * showResults adds a ranked scrolling list, and hideResults fades out and removes the list it last
 * added.
 */
package obvirel.Fifteen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ResultsStore {
    private ArrayList<Long>[] resultsByLevel;
    private ViewGroup resultsView;

    public ResultsStore(Context context) {
        resultsByLevel = null;
        resultsView = null;
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "results.dat")));
            resultsByLevel = (ArrayList<Long>[])is.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Any read failure, including a missing file, leaves resultsByLevel null, so three empty
        // lists are created here.
        if (resultsByLevel == null) {
            resultsByLevel = new ArrayList[3];
            resultsByLevel[0] = new ArrayList<>();
            resultsByLevel[1] = new ArrayList<>();
            resultsByLevel[2] = new ArrayList<>();
        }
    }

    public Long getBestTime(int levelIndex) {
        // -1 marks no result, and formatTime turns any negative time into an empty string.
        if (resultsByLevel[levelIndex].isEmpty()) return -1L;
        return resultsByLevel[levelIndex].get(0); // first one is always the best
    }

    public void addResult(long time, int levelIndex) {
        resultsByLevel[levelIndex].add(time);
        // Ascending order keeps the fastest at index 0. With one entry added per call, removing
        // index 10 drops the slowest, e.g. an eleventh time slower than all ten is dropped at
        // once.
        Collections.sort(resultsByLevel[levelIndex]);
        if (resultsByLevel[levelIndex].size() > 10)
            resultsByLevel[levelIndex].remove(10); // only keep the top 10 results
    }

    public void showResults(Activity parent, FrameLayout content, int levelIndex) {
        // The view is kept so hideResults can remove it later.
        resultsView = (ScrollView)parent.getLayoutInflater().inflate(R.layout.results_activity_layout, null);

        LinearLayout linearLayout = resultsView.findViewById(R.id.results_linearlayout);
        // Ranks start at 1 in fastest-first order.
        int i = 1;
        for (Long l : resultsByLevel[levelIndex]) {
            View subView = parent.getLayoutInflater().inflate(R.layout.result_view, null);
            ((TextView)subView.findViewById(R.id.result_number)).setText(i + ". ");
            ((TextView)subView.findViewById(R.id.result_time)).setText(ViewAnimations.formatTime(l));
            linearLayout.addView(subView);
            i++;
        }

        content.addView(resultsView);
        ViewAnimations.fadeIn(resultsView);
    }

    public void save(Context context) {
        ObjectOutputStream os = null;
        // Write errors are only printed, and the lists in memory stay as they are.
        try {
            os = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), "results.dat")));
            os.writeObject(resultsByLevel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideResults(FrameLayout content) {
        if (resultsView != null) {
            ViewAnimations.fadeOutAndRemove(resultsView, content);
            // Clearing the reference makes another call do nothing until showResults runs again.
            resultsView = null;
        }
    }
}
