/*
 * Plain holder for one comment's avatar, nickname and text, filled through setters that do no
 * checks.
 */
package com.jalmeren.volute.model;

/**
 * 评论
 */
public class Comment {
	private String header;		// 头像
	private String name;		// 昵称
	private String comment;		// 内容

	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
