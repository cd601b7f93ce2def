/*
 * Pairs a first-level comment with one second-level comment.
 */
package com.fenlalia.app.bean;

/**
 * 用于存放一级评论与二级评论数据对象
 */
public class CommentRecipeInfo {

    public CommentMessageInfo fatherComment;

    public CommentMessageInfo childComment;

}
