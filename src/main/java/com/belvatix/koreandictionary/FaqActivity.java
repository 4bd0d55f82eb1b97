/*
 * Shows the FAQ as an expandable list built from two parallel string-array resources, one FaqData
 * per question paired with the answer at the same index. The expand listener remembers the last
 * opened group and collapses it whenever a different one opens, so at most one answer is visible
 * at a time.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belvatix.koreandictionary.view.ExpandableAdapter;

import java.util.ArrayList;

public class FaqActivity extends Activity {
	ExpandableListView list;
	/**
	 * -1 means no group has been expanded yet, so the first expansion collapses nothing.
	 */
	private int lastExpandedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		list = (ExpandableListView)findViewById(R.id.exp_list);
		ExpandableAdapter adapter = new ExpandableAdapter(this, createData());
		list.setAdapter(adapter);
		// keep only one group expanded at a time
		list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1
						&& groupPosition != lastExpandedPosition) {
					list.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
	}
	
	public ArrayList<FaqData> createData() {
		ArrayList<FaqData> data = new ArrayList<FaqData>();
		
		String[] questions = getResources().getStringArray(R.array.faq_question_list);
		String[] answers = getResources().getStringArray(R.array.faq_answer_list);

		// Loops over the questions; answers needs at least as many entries, or answers[i] throws
		// ArrayIndexOutOfBoundsException, and any extra answers are ignored.
		for (int i = 0; i < questions.length; i++) {
			// The index is passed as the id, which FaqData does not keep.
			data.add(new FaqData(i, questions[i], answers[i]));
		}

		return data;
	}

	public void onClick(View view) {
		// Only btnClose is handled; clicks from any other id do nothing.
		switch(view.getId())
		{
		case R.id.btnClose:
			finish();
			break;
		}
	}
}
