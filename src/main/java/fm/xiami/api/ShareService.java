/*
 * Serializable bean for a sharing service, holding its name, ID, icon, the user's nickname on it
 * and whether the account is bound.
 */
package fm.xiami.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareService implements Serializable {
	private static final long serialVersionUID = 8336320826194444157L;
	private String name;
	private String serviceId;
	/**
	 * The JSON key binded fills isBinded, and because the field is a Boolean it stays null when
	 * the key is absent.
	 */
	@SerializedName("binded")
	private Boolean isBinded;
	private String nickname;
	private String serviceIcon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public Boolean getIsBinded() {
		return isBinded;
	}

	public void setIsBinded(Boolean isBinded) {
		this.isBinded = isBinded;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getServiceIcon() {
		return serviceIcon;
	}

	public void setServiceIcon(String serviceIcon) {
		this.serviceIcon = serviceIcon;
	}
}
