/*
 * Builds a fixed FAQ from ten question and ten answer string resources and shows it in an
 * expandable list through FaqAdapter. Each question is a group, and its answer is looked up by the
 * question's text. The lists are filled once in onCreate and nothing changes them afterwards. Back
 * navigation plays a fade animation pair.
 */
package com.gallarex.delifood.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.FaqAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionsActivity extends AppCompatActivity {
    /**
     * The order of this list is the order in which the questions are shown.
     */
    List<String> questions;
    /**
     * Keyed by question text, not by position: if two question resources held identical text, the
     * later put would overwrite the earlier answer and both groups would show it.
     */
    HashMap<String, String> answers;
    FaqAdapter adapter;
    ExpandableListView listView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        listView = (ExpandableListView) findViewById(R.id.activity_questions_exlv);

        questions = new ArrayList<>();
        answers = new HashMap<>();

        questions.add(this.getString(R.string.q1));
        questions.add(this.getString(R.string.q2));
        questions.add(this.getString(R.string.q3));
        questions.add(this.getString(R.string.q4));
        questions.add(this.getString(R.string.q5));
        questions.add(this.getString(R.string.q6));
        questions.add(this.getString(R.string.q7));
        questions.add(this.getString(R.string.q8));
        questions.add(this.getString(R.string.q9));
        questions.add(this.getString(R.string.q10));

        // Pairs each question index with the answer of the same number, q1 with a1 through q10
        // with a10, so the two resource sets must stay aligned.
        answers.put(questions.get(0), this.getString(R.string.a1));
        answers.put(questions.get(1), this.getString(R.string.a2));
        answers.put(questions.get(2), this.getString(R.string.a3));
        answers.put(questions.get(3), this.getString(R.string.a4));
        answers.put(questions.get(4), this.getString(R.string.a5));
        answers.put(questions.get(5), this.getString(R.string.a6));
        answers.put(questions.get(6), this.getString(R.string.a7));
        answers.put(questions.get(7), this.getString(R.string.a8));
        answers.put(questions.get(8), this.getString(R.string.a9));
        answers.put(questions.get(9), this.getString(R.string.a10));

        adapter = new FaqAdapter(this, questions, answers);
        listView.setAdapter(adapter);
    }
}
