/*
 * Channel record used by Skip and the city list. id, logo and area are read-only, while title,
 * des, type and typeid also have setters.
 */
package tsou.bean;

import java.util.List;

public class ChannelBean {
	private String id;
	private String title;
	private String des;
	private String logo;
	private String type;
	private String typeid;
	private String area;
	/** 子频道（首个频道下为城市列表） */
	private List<ChannelBean> son;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getLogo() {
		return logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getArea() {
		return area;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller's changes show in the bean; it is null
	 * unless the bean was filled with one.
	 */
	public List<ChannelBean> getSon() {
		return son;
	}
}
