package com.ixneto.view;

/**
 * One headline slide: the news id, its title and the picture's url.
 */
public class Item {
	private String tid;
	private String title;
	private String url;

	public Item(String tid, String title, String url) {
		this.tid = tid;
		this.title = title;
		this.url = url;
	}
	public String getTid(){return tid;}
	public String getTitle(){return title;}
	public String getUrl(){return url;}
}
