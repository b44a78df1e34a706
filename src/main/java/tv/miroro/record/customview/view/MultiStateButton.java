/*
 * A text button with extra custom drawable states. Each setter changes its flag and, only when the
 * value changes, calls refreshDrawableState. That call rebuilds the state set through
 * onCreateDrawableState, which adds one attribute for each flag that is true. A state-list
 * drawable or color in XML can then react to those attributes.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.miroro.record.R;

public class MultiStateButton extends TextView {
    /**
     * selected is stored here, separate from the platform's selected state, and it maps to
     * state_multi_selected.
     */
    private boolean mute, speaker, male, record, mic, filter, privacy, selected;

    /**
     * Each array holds one custom attribute and is merged into the state set when its flag is
     * true.
     */
    private final static int[] muteState = {R.attr.state_mute};
    private final static int[] speakerState = {R.attr.state_speaker};
    private final static int[] maleState = {R.attr.state_male};
    private final static int[] recordState = {R.attr.state_record};
    private final static int[] micState = {R.attr.state_mic};
    private final static int[] filterState = {R.attr.state_filter};
    private final static int[] privacyState = {R.attr.state_privacy};
    private final static int[] multiSelectedState = {R.attr.state_multi_selected};

    public MultiStateButton(Context context) {
        super(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The check on a real change skips redundant state rebuilds. The other setters follow the same
     * pattern.
     */
    public void setMale(boolean male) {
        if (this.male != male) {
            this.male = male;
            refreshDrawableState();
        }
    }

    public void setRecord(boolean record) {
        if (this.record != record) {
            this.record = record;
            refreshDrawableState();
        }
    }

    public void setFilter(boolean filter) {
        if (this.filter != filter) {
            this.filter = filter;
            refreshDrawableState();
        }
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        if (this.privacy != privacy) {
            this.privacy = privacy;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called, so only state_multi_selected reflects this flag, not
        // the platform selected state.
        if (this.selected != selected) {
            this.selected = selected;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Extra room is reserved in the array so that mergeDrawableStates can add custom states
        // after the states the superclass fills in.
        final int[] desiredDrawbleStates = super.onCreateDrawableState(extraSpace + 7);
        if (mute) {
            mergeDrawableStates(desiredDrawbleStates, muteState);
        }
        if (speaker) {
            mergeDrawableStates(desiredDrawbleStates, speakerState);
        }
        if (male) {
            mergeDrawableStates(desiredDrawbleStates, maleState);
        }
        if (record) {
            mergeDrawableStates(desiredDrawbleStates, recordState);
        }
        if (mic) {
            mergeDrawableStates(desiredDrawbleStates, micState);
        }
        if (filter) {
            mergeDrawableStates(desiredDrawbleStates, filterState);
        }
        if (privacy) {
            mergeDrawableStates(desiredDrawbleStates, privacyState);
        }
        // Flags are merged in a fixed order, and each true flag adds its single attribute.
        if (selected) {
            mergeDrawableStates(desiredDrawbleStates, multiSelectedState);
        }
        return desiredDrawbleStates;
    }
}
