/*
 * Read-only comment-list row holding the content, btitle and regtime strings.
 */
package tsou.bean;

public class BBSMessageListBean {
	private String content;
	private String btitle;
	private String regtime;

	public String getContent() {
		return content;
	}

	public String getBtitle() {
		return btitle;
	}

	public String getRegtime() {
		return regtime;
	}
}
