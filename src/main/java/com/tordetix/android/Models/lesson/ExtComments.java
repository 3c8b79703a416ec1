package com.tordetix.android.Models.lesson;

import com.tordetix.android.Models.User.User;

/**
 * A comment with its author and, for a reply, the comment it answers.
 */
public class ExtComments extends Comments {
    User user;

    ExtComments origComment;

    public User getUser() {
        return user;
    }

    public ExtComments getOrigComment() {
        return origComment;
    }
}
