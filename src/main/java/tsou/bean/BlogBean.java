/*
 * Read-only list row with title and regtime strings.
 */
package tsou.bean;

public class BlogBean {
	private String title;
	private String regtime;

	public String getTitle() {
		return title;
	}

	public String getRegtime() {
		return regtime;
	}
}
