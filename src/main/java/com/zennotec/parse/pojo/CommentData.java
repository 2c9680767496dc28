/*
 * Adds one Comment, created with the object, to the BaseData status strings.
 */
package com.zennotec.parse.pojo;

import com.zennotec.model.Comment;

public class CommentData extends BaseData {
    public Comment cmt = new Comment();
}
