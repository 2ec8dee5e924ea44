/*
 * Shows one FAQ section as expandable question-and-answer rows, read from the remote config
 * manager by section index. Each row is bound collapsed and gets a click listener that toggles the
 * answer and the arrow and records the state per position in mIsExpanded. getView then replays a
 * click for rows recorded as expanded.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.NameValuePair;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.spacego.R;

import java.util.List;

/**
 * Settings FAQ adapter
 */
public class SettingsHelpFAQAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * One flag per row. It is rebuilt with all flags false whenever the row count changes, so a
     * changed section starts fully collapsed.
     */
    private boolean[] mIsExpanded = null;
    private int mFAQSectionIndex;

    /**
     * Settings FAQ adapter constructor
     *
     * @param context           Context
     * @param FAQSectionIndex   FAQSectionIndex for which the adapter will be initialized for
     */
    public SettingsHelpFAQAdapter(Context context, int FAQSectionIndex) {
        mContext = context;
        mFAQSectionIndex = FAQSectionIndex;
    }

    @Override
    public int getCount() {

        // Queried on every call, so the count follows the current config; a missing section gives
        // no rows.
        List faqSection = RemoteDestinationConfigManager.getInstance().getFAQSection(mFAQSectionIndex);
        if (faqSection == null) {
            return 0;
        }
        return faqSection.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (null == mIsExpanded || mIsExpanded.length != getCount()) {
            mIsExpanded = new boolean[getCount()];
        }

        View v = null;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView == null) {
            v = vi.inflate(R.layout.settings_help_faq_row, parent, false);
        } else {
            v = convertView;
        }

        final View faqRow = v;

        TextView question = (TextView)v.findViewById(R.id.question);
        final TextView answer = (TextView)v.findViewById(R.id.answer);
        final ImageView arrow = (ImageView)v.findViewById(R.id.arrow);

        // On API 21 and up, the question's padding is cleared and the view is redrawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            question.setPadding(0, 0, 0, 0);
            question.invalidate();
        }

        // The pair's first value is the question and its second value is the answer.
        NameValuePair faqPair = (NameValuePair) RemoteDestinationConfigManager.getInstance().getFAQSection(mFAQSectionIndex).get(position);

        question.setText(faqPair.first);
        answer.setText(faqPair.second);
        // Every bind starts collapsed, so a recycled row never carries over another row's open
        // answer.
        answer.setVisibility(View.GONE);
        arrow.setImageResource(R.drawable.chevron_down);

        faqRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The toggle is decided by the answer's visibility, not the flag, so the replayed
                // click below always expands a row that was just collapsed.
                if (answer.getVisibility() != View.VISIBLE) {
                    mIsExpanded[position] = true;
                    answer.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.chevron_up);
                } else {
                    mIsExpanded[position] = false;
                    answer.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.chevron_down);
                }
            }
        });

        // restore the expanded state of recycled rows
        if (mIsExpanded[position]) {
            faqRow.callOnClick();
        }

        return v;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

}
