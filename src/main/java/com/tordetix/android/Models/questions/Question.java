package com.tordetix.android.Models.questions;

/**
 * A test question. options is the text of a JSON object of key to option text, shown in its
 * order; answers holds the right keys.
 */
public class Question {
    String title;

    String options;

    String answers;

    public String getTitle() {
        return title;
    }

    public String getOptions() {
        return options;
    }

    public String getAnswers() {
        return answers;
    }
}
