// Stand-in for the TagsEditText widget (mabbas007, not served): an EditText whose words are tags,
// each drawn in the tag text colour on the tag background colour the app sets.
package mabbas007.tagsedittext;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class TagsEditText extends EditText {

	private Integer tagsBackgroundColor;
	private Integer tagsTextColor;

	public TagsEditText(Context context) {
		super(context);
		init();
	}

	public TagsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				colourTags(s);
			}
		});
	}

	/** colorRes: a colour resource id. */
	public void setTagsBackgroundColor(int colorRes) {
		tagsBackgroundColor = getContext().getResources().getColor(colorRes, getContext().getTheme());
		colourTags(getText());
	}

	/** colorRes: a colour resource id. */
	public void setTagsTextColor(int colorRes) {
		tagsTextColor = getContext().getResources().getColor(colorRes, getContext().getTheme());
		colourTags(getText());
	}

	/** Marks each run of non-blank characters as one tag. */
	private void colourTags(Editable text) {
		for (Object span : text.getSpans(0, text.length(), BackgroundColorSpan.class))
			text.removeSpan(span);
		for (Object span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
			text.removeSpan(span);
		int i = 0;
		while (i < text.length()) {
			if (Character.isWhitespace(text.charAt(i))) {
				i++;
				continue;
			}
			int end = i;
			while (end < text.length() && !Character.isWhitespace(text.charAt(end)))
				end++;
			if (tagsBackgroundColor != null)
				text.setSpan(new BackgroundColorSpan(tagsBackgroundColor), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (tagsTextColor != null)
				text.setSpan(new ForegroundColorSpan(tagsTextColor), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			i = end;
		}
	}
}
