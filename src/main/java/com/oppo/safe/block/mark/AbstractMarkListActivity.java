/*
 * onCreate puts the list in multiple-choice mode, wires the mark-all and mark-none buttons and the
 * single delete indicator, and reads the subclass's config XML before the indicator count is set.
 * Every change to the checks, whether by a row tap or by the buttons, ends in refreshCount. That
 * keeps the count text and the indicator's enabled state in step with the list's checked
 * positions.
 */
package com.oppo.safe.block.mark;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.widget.OppoShortCutIndicators;

import org.xmlpull.v1.XmlPullParser;

/**
 * A screen for marking rows: a multiple-choice list under a title bar (mark all, mark none and the
 * "marked/total" count) and over one shortcut indicator that hands the marked rows to
 * onDeleteMarksClick. The subclass gives the list its adapter and calls refreshCount when its rows
 * change. Its config XML (getConfigXml) is one element whose "title" and "delete" attributes name
 * the screen's title and the indicator's label.
 */
public abstract class AbstractMarkListActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The click listener compares this with the id of the clicked indicator view.
     */
    private static final int INDICATOR_DELETE = 0;

    private ListView mListView;

    private TextView mMarkedCount;

    private OppoShortCutIndicators mShortCutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oppo_default_mark_list);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mMarkedCount = (TextView) findViewById(R.id.marked_count);
        findViewById(R.id.mark_all).setOnClickListener(this);
        findViewById(R.id.mark_none).setOnClickListener(this);
        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        // The labelled indicator is added from the config before setIndicatorsCount. The delete
        // indicator then starts disabled until a row is marked.
        loadConfig();
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setIndicatorEnable(INDICATOR_DELETE, false);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {

            @Override
            public void onIndicatorClick(View v) {
                if (v.getId() == INDICATOR_DELETE) {
                    onDeleteMarksClick();
                }
            }
        });
    }

    private void loadConfig() {
        XmlResourceParser parser = getResources().getXml(getConfigXml());
        try {
            int type;
            // Skips the prolog and whitespace events up to the first start tag, which is the root
            // element whose attributes are read next.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
            }
            // A missing attribute yields resource id 0, which the resource lookups reject by
            // throwing. The catch logs that, and the rest of the config is skipped.
            setTitle(parser.getAttributeResourceValue(null, "title", 0));
            mShortCutButton.addIndicator(getString(parser.getAttributeResourceValue(null, "delete", 0)),
                    null);
        } catch (Exception e) {
            log("bad config: " + e);
        } finally {
            // Closed on success and on failure alike.
            parser.close();
        }
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Shows "marked/total" and enables the delete indicator while at least one row is marked.
     * Counts the true entries, since subclasses may clear the checked positions themselves.
     */
    public void refreshCount() {
        int marked = 0;
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        // Positions that were unticked stay in the array with false, so only true values count.
        // For example, rows 0 and 2 ticked and row 1 ticked then unticked give 2, not 3. A null
        // array leaves the count at 0.
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                marked++;
            }
        }
        mMarkedCount.setText(marked + "/" + mListView.getCount());
        mShortCutButton.setIndicatorEnable(INDICATOR_DELETE, marked > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        refreshCount();
    }

    /** Mark all ticks every row, mark none unticks them. */
    @Override
    public void onClick(View v) {
        boolean mark = v.getId() == R.id.mark_all;
        // Covers every adapter position, so mark all on 5 rows shows 5/5 and enables delete.
        for (int i = 0; i < mListView.getCount(); i++) {
            mListView.setItemChecked(i, mark);
        }
        refreshCount();
    }

    public abstract void log(String message);

    /** The config XML of this screen. */
    public abstract int getConfigXml();

    /** Called when the delete indicator is clicked; the marked rows are the list's checked ones. */
    public abstract void onDeleteMarksClick();
}
